// Stand-in for the ChinaUMS unified pay SDK's UnifyPayListener: the payment's answer, "0000" means paid.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String message);
}

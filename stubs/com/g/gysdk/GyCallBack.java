// Stand-in for the Getui one-tap login SDK's GyCallBack: the login's outcome.
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}

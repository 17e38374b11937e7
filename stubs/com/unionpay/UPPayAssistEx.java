// Stand-in for the UnionPay client's UPPayAssistEx: billing stand-in, starts PayActivity for request 10, whose
// answer (pay_result "cancel", unless a test set the next one with setNextResult) reaches the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    private static String sNextResult;

    /**
     * For tests: the pay_result of the next startPay only, then back to "cancel".
     */
    public static synchronized void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    public static void startPay(Activity activity, String unused1, String unused2, String tn, String mode) {
        Log.e("XJ=", "UPPay->tn:" + tn + " mode:" + mode);
        String result;
        synchronized (UPPayAssistEx.class) {
            result = sNextResult != null ? sNextResult : "cancel";
            sNextResult = null;
        }
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        intent.putExtra("pay_result", result);
        activity.startActivityForResult(intent, 10);
    }
}

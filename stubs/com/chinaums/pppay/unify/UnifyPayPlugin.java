// Stand-in for the ChinaUMS unified pay SDK's UnifyPayPlugin: billing stand-in, every request is answered unpaid
// ("1000" 用户取消支付) on the main thread, unless a test set the next outcome with setNextResult.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnifyPayPlugin {
    private static UnifyPayPlugin sInstance;
    private static String sNextCode;
    private static String sNextMsg;
    private UnifyPayListener mListener;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnifyPayPlugin();
        }
        return sInstance;
    }

    /**
     * For tests: the outcome of the next sendPayRequest only, then back to unpaid.
     */
    public static synchronized void setNextResult(String code, String msg) {
        sNextCode = code;
        sNextMsg = msg;
    }

    public UnifyPayPlugin setListener(UnifyPayListener listener) {
        mListener = listener;
        return this;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.e("XJ=", "UnifyPay->渠道:" + request.payChannel + " 数据:" + request.payData);
        final UnifyPayListener listener = mListener;
        final String code;
        final String msg;
        synchronized (UnifyPayPlugin.class) {
            code = sNextCode != null ? sNextCode : "1000";
            msg = sNextCode != null ? sNextMsg : "用户取消支付";
            sNextCode = null;
            sNextMsg = null;
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(code, msg);
            }
        });
    }

    public void clean() {
        mListener = null;
        synchronized (UnifyPayPlugin.class) {
            sInstance = null;
        }
    }
}

// Stand-in for the Getui one-tap login SDK's GYManager: there is no carrier network here, so eAccountLogin answers
// onFailed (当前网络环境不支持一键登录) on the main thread, unless a test set a success with setNextSuccess.
package com.g.gysdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.g.gysdk.cta.ELoginThemeConfig;

public class GYManager {
    private static final GYManager sInstance = new GYManager();
    private static String sNextSuccess;

    public static GYManager getInstance() {
        return sInstance;
    }

    /**
     * For tests: the next eAccountLogin only answers onSuccess with this message.
     */
    public static synchronized void setNextSuccess(String msg) {
        sNextSuccess = msg;
    }

    public void eAccountLogin(ELoginThemeConfig config, final GyCallBack callBack) {
        final String success;
        synchronized (GYManager.class) {
            success = sNextSuccess;
            sNextSuccess = null;
        }
        Log.e("XJ=", "GYManager->eAccountLogin:" + (success != null ? "成功" : "无运营商网络"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    callBack.onSuccess(new GYResponse(success));
                } else {
                    callBack.onFailed(new GYResponse("当前网络环境不支持一键登录"));
                }
            }
        });
    }
}

/*
 * Hands the launch information held in static fields of MainApplication to JavaScript, then clears
 * part of it.
 */
package org.apache.cordova.Scheme;

import android.content.Context;
import android.util.Log;

import cn.galritia.app.MainApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answers "openWithScheme" once: "checkOrder" when MainApplication.lunchPay is set, otherwise the
 * launch route in MainApplication.lunchData.
 */
public class Scheme extends CordovaPlugin {

    private Context mContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = webView.getContext();
        if (mContext == null) {
            mContext = cordova.getActivity().getApplication();
            if (mContext == null) {
                mContext = cordova.getContext();
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("openWithScheme")) {

            // The fields are read and reset on the UI thread. lunchData becomes "" and isWeixin 0,
            // so a second call answers "" unless they are set again. lunchPay is not reset, so
            // while it is true every call answers "checkOrder".
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.e("XJ=", "Scheme->run:" + MainApplication.lunchData+"___"+MainApplication.isWeixin);
                    if (MainApplication.lunchPay){
                        callbackContext.success("checkOrder");
                    }else {
                        callbackContext.success(MainApplication.lunchData);
                    }
                    MainApplication.lunchData = "";
                    MainApplication.isWeixin = 0;
                }
            });

            // The callback is answered from the posted Runnable, not here.
            return true;
        }

        return false;
    }

}

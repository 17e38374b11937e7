/*
 * Opens WebActivity on a URL sent from JavaScript with the "loadQuestion" action. execute rejects
 * an empty URL at once. Otherwise GoEsign moves to the UI thread, puts the callback in
 * MainApplication.WbcallbackContext and calls GoSign, which starts the activity with request code
 * 200 and "view_file" set to false. This class sends no success result itself.
 */
package org.apache.cordova.WebView;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.galritia.app.MainApplication;
import cn.galritia.app.activity.WebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugin that opens WebActivity with the URL passed to "loadQuestion".
 */
public class WebView extends CordovaPlugin {


    /**
     * Cached in initialize and filled again in GoEsign if it is null when the launch runs.
     */
    private Activity mActivity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mActivity = cordova.getActivity();

    }


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Log.e("XJ=", "WebView:" + action + "____" + args);

        if (action.equals("loadQuestion")) {
            String data = (String) args.get(0);
            // TextUtils.isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(data)) {
                callbackContext.error("地址为空");
                // Returns true because the action was recognised and an error has already been
                // sent.
                return true;
            }
            GoEsign(data, callbackContext);

            return true;
        }

        return false;
    }


    private void GoEsign(String data, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mActivity == null) {
                    mActivity = cordova.getActivity();
                }
                // The callback is stored before the launch so that it is already in place when
                // WebActivity starts.
                MainApplication.WbcallbackContext = callbackContext;
                GoSign(mActivity, data);
            }
        });
    }

    private void GoSign(Activity mActivity, String url) {
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("view_file", false);
        // The Activity starts WebActivity directly, so the result with code 200 reaches the host
        // Activity, not this plugin.
        mActivity.startActivityForResult(intent, 200);
    }


}

/*
 * Forwards analytics events from the page to GsManager. execute reads an event id, an event type
 * and optional JSON parameters. On a Cordova pool thread it maps the type to a count, begin or end
 * event, sent with or without the parameters, and answers success once the SDK call returns.
 */
package org.apache.cordova.GTCount;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.getui.gs.sdk.GsManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GTCount extends CordovaPlugin {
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
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("XJ=", "GTCount->" + action + "____" + args.toString());
        // Indexes 0 and 1 are read before the action is checked, so a short array throws
        // JSONException whatever the action is.
        final String eventId = args.getString(0);
        final String type = args.getString(1);
        String params = "";
        // A missing third entry is swallowed here and leaves params empty.
        try {
            params = args.getString(2);
        } catch (Exception e) {

        }
        // The literal text null counts as no parameters, just like an empty string.
        if (TextUtils.isEmpty(params) || "null".equals(params)) {
            if (action.equals("trackWithEvent")) {
                this.cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        if ("eventCount".equals(type)) {
                            GsManager.getInstance().onEvent(eventId);
                        } else if ("eventBegin".equals(type)) {
                            GsManager.getInstance().onBeginEvent(eventId);
                        } else if ("eventEnd".equals(type)) {
                            GsManager.getInstance().onEndEvent(eventId);
                        } else {
                            // An unknown type falls back to a plain count event.
                            GsManager.getInstance().onEvent(eventId);
                        }
                        // Answered from the pool thread after the event call.
                        callbackContext.success("成功");
                    }
                });
                return true;
            }
        } else {
            // params must be a JSON object string. A parse failure throws JSONException out of
            // execute before any event is sent.
            final JSONObject jsonObject = new JSONObject(params);
            if (action.equals("trackWithEvent")) {
                this.cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if ("eventCount".equals(type)) {
                            GsManager.getInstance().onEvent(eventId, jsonObject);
                        } else if ("eventBegin".equals(type)) {
                            GsManager.getInstance().onBeginEvent(eventId, jsonObject);

                        } else if ("eventEnd".equals(type)) {
                            GsManager.getInstance().onEndEvent(eventId, jsonObject);
                        } else {
                            GsManager.getInstance().onEvent(eventId, jsonObject);
                        }
                        callbackContext.success("成功");
                    }
                });
                return true;
            }
        }
        // Reached for any action other than trackWithEvent, after args have already been parsed.
        return false;
    }
}

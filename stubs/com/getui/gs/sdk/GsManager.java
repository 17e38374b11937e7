// Stand-in for the Getui analytics SDK's GsManager: after init, each event is logged; nothing is sent.
package com.getui.gs.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GsManager {
    private static final GsManager sInstance = new GsManager();
    private volatile boolean mInited;

    public static GsManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mInited = true;
        Log.d("XJ=", "GsManager->init");
    }

    private void log(String kind, String eventId, JSONObject params) {
        if (!mInited) {
            Log.e("XJ=", "GsManager->未初始化,丢弃:" + kind + " " + eventId);
            return;
        }
        Log.d("XJ=", "GsManager->" + kind + ":" + eventId + (params != null ? " " + params : ""));
    }

    public void onEvent(String eventId) {
        log("onEvent", eventId, null);
    }

    public void onEvent(String eventId, JSONObject params) {
        log("onEvent", eventId, params);
    }

    public void onBeginEvent(String eventId) {
        log("onBeginEvent", eventId, null);
    }

    public void onBeginEvent(String eventId, JSONObject params) {
        log("onBeginEvent", eventId, params);
    }

    public void onEndEvent(String eventId) {
        log("onEndEvent", eventId, null);
    }

    public void onEndEvent(String eventId, JSONObject params) {
        log("onEndEvent", eventId, params);
    }
}

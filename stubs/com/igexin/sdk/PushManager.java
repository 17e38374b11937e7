// Stand-in for the Getui push SDK's PushManager: initialize gives this install a client id (a UUID in hex, made once
// and kept in SharedPreferences); no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
    }

    public synchronized void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("clientid", "").isEmpty()) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Log.e("XJ=", "PushManager->initialize:" + getClientid(context));
    }

    /**
     * "" until initialize has been called on this install.
     */
    public synchronized String getClientid(Context context) {
        return prefs(context).getString("clientid", "");
    }

    public void setHwBadgeNum(Context context, int num) {
        Log.e("XJ=", "PushManager->setHwBadgeNum:" + num);
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int action) {
        Log.e("XJ=", "PushManager->sendFeedbackMessage:" + taskId + " " + messageId + " " + action);
        return true;
    }
}

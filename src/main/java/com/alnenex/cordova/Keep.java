/*
 * Keeps the screen on and temporarily changes the music volume for a Cordova web view. execute
 * posts each action to the UI thread, which calls one of four methods, and each method answers
 * through the shared callbackContext field. setDefaultVolume saves the current music level in
 * currentVolume before changing it. resumeDefaultVolume restores that level two seconds later, so
 * it only has an effect after setDefaultVolume has run at least once.
 */
package com.alnenex.cordova;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class Keep extends CordovaPlugin {
    public static final String TAG = "XJ=Keep";
    /**
     * Holds only the most recent call's callback, so each method replies to whichever call last
     * set it.
     */
    private CallbackContext callbackContext; // 回调给js
    private int CAMERA_OK = 0;

    private String permissions[] = { Manifest.permission.CAMERA };
    private static final int SCAN_REQUEST_CODE = 101;
    private AudioManager mAudioManager;
    /**
     * -1 means no level has been saved yet. setDefaultVolume writes it and the delayed task in
     * resumeDefaultVolume reads it.
     */
    private int currentVolume = -1;

    @Override public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Each runnable stores its own call's callback before it runs, so every call gets its reply.
        this.callbackContext = callbackContext;
        if ("open".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    Keep.this.callbackContext = callbackContext;
                    open();
                }
            });
            // Returning true tells Cordova the action is handled; the reply arrives later from the
            // UI-thread runnable.
            return true;
        } else if ("close".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    Keep.this.callbackContext = callbackContext;
                    close();
                }
            });
            return true;
        }else if ("setDefaultVolume".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    Keep.this.callbackContext = callbackContext;
                    setDefaultVolume(args);
                }
            });
            return true;
        }else if ("resumeDefaultVolume".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    Keep.this.callbackContext = callbackContext;
                   resumeDefaultVolume();
                }
            });
            return true;
        }
        // Any other action name returns false, so Cordova treats it as unknown and no runnable is
        // posted.
        return false;
    }

    public void open() {  // 开启屏幕常亮
        // Window flags must be changed on the UI thread, which is why execute posts this call
        // through runOnUiThread.
        cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackContext.success("OK");
        Log.i(TAG, "点击常亮");
    }

    public void close() {  // 关闭屏幕常亮
        cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callbackContext.success("OK");
        Log.i(TAG, "关闭常亮");
    }
    public void setDefaultVolume(JSONArray args) {
        mAudioManager = (AudioManager) cordova.getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The level is saved before it is changed. A second call in a row saves the already
        // changed level, so a later resume restores that level rather than the first one.
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        Log.d(TAG,"currentVolume : "+currentVolume +" max : "+maxVolume);

        // Defaults to full volume when no argument is given or the first argument cannot be read
        // as a number.
        double volume =1;
        if(args.length()>0){
            try {
                volume =     args.getDouble(0);
            } catch (Exception e) {
                Log.d(TAG, "e : " + e );
            }
        }
        // The fraction is scaled to the device's step count and truncated: with max 15 and volume
        // 0.5, 7.5 becomes step 7. Flag 0 shows no volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int) (volume * maxVolume), 0);
        callbackContext.success("OK");
    }
    public void  resumeDefaultVolume() {
        // The handler binds to the calling thread's looper; since this runs inside runOnUiThread,
        // that is the main looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Before any setDefaultVolume call there is no saved level (-1), so nothing is set.
                if (currentVolume < 0) {
                    return;
                }
                mAudioManager = (AudioManager) cordova.getContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
            }
        }, 2000);
        // Success is sent at once, before the delayed restore has run.
        callbackContext.success("OK");

    }

    /**
     * Stops at the first permission not held; it is unrelated to the volume and screen actions
     * above.
     */
    public boolean hasPermission() {
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }
}

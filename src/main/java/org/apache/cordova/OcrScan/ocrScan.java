/*
 * Starts a camera scanning screen from JavaScript, but only once four permissions are held.
 * execute saves the scan type and the optional display flag in fields, stores the callback in a
 * static field of MainApplication, and then calls openCamea on the UI thread. If every permission
 * is held, CameraActivity starts with request code 101. If not, the permissions are requested with
 * code 14, and onRequestPermissionResult either starts that same activity or sends a permission
 * error. The fields let the permission callback rebuild the launch after execute has returned.
 */
package org.apache.cordova.OcrScan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.galritia.app.MainApplication;
import cn.galritia.app.activity.CameraActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that opens CameraActivity for scanning, but only once all four entries
 * in permissions are held; otherwise it asks for them first.
 */
public class ocrScan extends CordovaPlugin {

    /**
     * Holds the callback from the latest execute call, whatever the action was. Here it is used
     * only to send the permission error.
     */
    private CallbackContext callbackContext;
    private Activity mActivity;
    /**
     * mType and isShow keep the arguments across the permission round trip, because
     * onRequestPermissionResult gets no JSON arguments of its own.
     */
    private String mType;
    private int isShow;

    /**
     * All four must be granted before the camera opens, and the same array is passed to the
     * request.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mActivity = cordova.getActivity();
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.e("XJ=", "ocrScan:" + action + "____" + args);
        this.callbackContext = callbackContext;
        if (action.equals("openOcrScan")) {
            // The first argument goes unchanged into the intent as the "type" extra.
            mType = (String) args.get(0);
            try {
                // The second argument is optional. A missing index makes get throw, and a value
                // that is not an Integer fails the cast; either way isShow becomes 0.
                isShow = (int) args.get(1);
            } catch (Exception e) {
                isShow = 0;
            }
            // The launch runs on the UI thread, and the callback is saved to the static field
            // before openCamea runs.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MainApplication.cameraBackContext = callbackContext;
                    openCamea(mType);
                }
            });
            // No result is sent here, so the JavaScript callback stays pending.
            return true;
        }

        // Returning false tells Cordova that the action is not recognised.
        return false;
    }


    /**
     * Returns false at the first permission that is not held, so true means all four are held.
     */
    private boolean hasPermission() {
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    private void openCamea(String type) {
        if (hasPermission()) {
            Intent intent = new Intent(mActivity, CameraActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isShow", isShow);
            // The activity is started on the Activity directly, not through
            // cordova.startActivityForResult, so this plugin is not registered to receive code
            // 101.
            mActivity.startActivityForResult(intent, 101);
        } else {
            // Asks for all four permissions even if some are already held; code 14 routes the
            // answer back to the method below.
            PermissionHelper.requestPermissions(this, 14, permissions);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // Answers to other request codes are ignored.
        if (requestCode == 14) {
            List<String> grantedPermissions = new ArrayList<String>();
            List<String> refusedPermissions = new ArrayList<String>();
            // grantResults matches permissions index by index. The parameter here hides the field
            // of the same name.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                } else {
                    refusedPermissions.add(permission);
                }
            }
            Log.e("XJ=", "车牌vin扫码权限:" + grantedPermissions.size() + "___" + permissions.length);
            // Example: four are asked for and three granted, so 3 ≠ 4 and nothing launches, while
            // refused holds one entry and the error below is sent. A full grant launches and sends
            // no error.
            if (!grantedPermissions.isEmpty() && grantedPermissions.size() == permissions.length) {
                Intent intent = new Intent(mActivity, CameraActivity.class);
                intent.putExtra("type", mType);
                intent.putExtra("isShow", isShow);
                mActivity.startActivityForResult(intent, 101);
            }
            // An empty result launches nothing, so it is refused like a denial.
            if (!refusedPermissions.isEmpty() || grantedPermissions.isEmpty()){
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Error code: 暂无权限!"));
            }
        }

    }

}

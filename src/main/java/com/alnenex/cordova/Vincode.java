/*
 * Scans a VIN with the camera for a Cordova web view. execute handles only "scan", running scan on
 * Cordova's thread pool. If camera and storage permissions are all held, startScan opens
 * SmartvisionCameraActivity with request code 101; otherwise it requests them with code 33, and
 * onRequestPermissionResult starts the scan or reports an error. onActivityResult turns the
 * activity's extras into a JSON string for the callback stored by execute. getToken separately
 * fetches an access token from Baidu AI over HTTP.
 */
package com.alnenex.cordova;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.kernal.smartvision.activity.SmartvisionCameraActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vincode extends CordovaPlugin {
    public static final String TAG = "XJ=Vincode";
    /**
     * Set by execute and read by the permission and activity result handlers. A newer scan
     * replaces it, so results go to the most recent caller.
     */
    private CallbackContext callbackContext; // 回调给js
    private int CAMERA_OK = 0;

    /**
     * All three must be granted before the camera activity starts.
     */
    private String permissions[] = { Manifest.permission.CAMERA  ,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    private static final int SCAN_REQUEST_CODE = 101;

    @Override public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("scan".equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override public void run() {
                    scan();
                }
            });
            // The reply comes later, from onRequestPermissionResult or onActivityResult.
            return true;
        }
        return false;
    }

    public boolean hasPermission() {
        for (String p : permissions) {
            if (!PermissionHelper.hasPermission(this, p)) {
                return false;
            }
        }
        return true;
    }

    public void scan() {
        if (hasPermission()) {
            startScan();
        } else {
            // Code 33 must match the check in onRequestPermissionResult, or the answer to this
            // request is ignored.
            PermissionHelper.requestPermissions(this, 33, permissions);
        }
    }

    @Override public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (requestCode == 33) {
            List<String> granted = new ArrayList<String>();
            List<String> refused = new ArrayList<String>();

            // grantResults is indexed in step with permissions. For example, with camera and write
            // granted but read refused, granted has 2 of 3 entries, so no scan starts and an error
            // is sent.
            for (int i = 0; i < permissions.length; i++) {
                String s = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 判断是否已经授予权限
                    granted.add(s);
                } else {
                    refused.add(s);
                }
            }
            Log.e("XJ=", "下单权限:" + granted.size() + "___" + permissions.length);
            // The scan starts only when every requested permission is granted. An empty result
            // starts no scan and is refused like a denial.
            if (!granted.isEmpty() && granted.size() == permissions.length) {
                startScan();
            }
            if (!refused.isEmpty() || granted.isEmpty()) {
                if (callbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Error code: 暂无权限!");
                    callbackContext.sendPluginResult(result);
                }
            }
        }
    }

    public void startScan() {
        if (cordova != null) {
            Intent intent = new Intent();

            //设置包名为应用安装包名
            intent.setClassName(cordova.getActivity().getApplicationContext().getPackageName(), SmartvisionCameraActivity.class.getName());
            // Routing through cordova with this plugin means the result comes back to
            // onActivityResult tagged with SCAN_REQUEST_CODE.
            cordova.startActivityForResult(Vincode.this, intent, SCAN_REQUEST_CODE);
        } else {
            LOG.e(TAG, "ERROR: You must use the CordovaInterface for this to work correctly. Please implement it in your activity");
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "======requestCode:" + requestCode + "result code is " + resultCode);
        // Results from other requests are ignored here.
        if (requestCode == SCAN_REQUEST_CODE) {
            PluginResult result = null;

            if (resultCode == Activity.RESULT_OK) {
                String vinResult = intent.getStringExtra("RecogResult");
                Log.e("XJ=", "Vincode->onActivityResult:" + intent.getStringExtra("uploadPicPath"));
                try {
                    JSONObject data = new JSONObject();
                    // The "CANCEL" value gives status CANCEL with vincode "CANCEL". A missing
                    // extra gives status OK with vincode "NONE", since "CANCEL".equals(null) is
                    // false.
                    if ("CANCEL".equals(vinResult)) {
                        data.put("status", "CANCEL");
                    } else {
                        data.put("status", "OK");
                    }
                    if (vinResult != null) {
                        data.put("vincode", vinResult);
                    } else {
                        data.put("vincode", "NONE");
                    }
                    // JS receives the object as JSON text, not as an object.
                    result = new PluginResult(PluginResult.Status.OK, data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new PluginResult(PluginResult.Status.ERROR, "Error:" + e.getMessage());
                }
                if (callbackContext != null) {
                    callbackContext.sendPluginResult(result);
                }
            } else if (resultCode == 110) {
                String[] recStrs = intent.getStringArrayExtra("recogRuslte");
                int isRect = intent.getIntExtra("bRotate", -1);
                String imagePath = intent.getStringExtra("path");
                Log.e("XJ=", "car:" + recStrs + "_" + isRect + "_" + imagePath);
            } else {
                if (callbackContext != null) {
                    result = new PluginResult(PluginResult.Status.ERROR, "Error code: " + resultCode);
                    callbackContext.sendPluginResult(result);
                }
            }
        }
    }
    /**
     * 百度AI获取access token
     * @return 百度AI access token，失败时为 null
     */
    private String getToken() {
        // Uses the OAuth client_credentials grant with the key and secret passed as query
        // parameters.
        String url = "https://aip.baidubce.com/oauth/2.0/token?" + "grant_type=client_credentials&" + "client_id=YOUR_CLIENT_ID" + //API Key
                "&client_secret=YOUR_CLIENT_SECRET ";
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();

            connection.setRequestMethod("GET");
            connection.connect();
            Map<String, List<String>> map = connection.getHeaderFields();

            for (String key : map.keySet()) {
                // Response headers are only printed to stderr; they do not affect the result.
                System.err.println(key + "--->" + map.get(key));
            }
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, which is enough for parsing the JSON body.
                result += line;
            }
            System.err.println("result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            // Throws if the body has no access_token; the catch then logs the failure, and the
            // method returns null for this and any network or parse error.
            return jsonObject.getString("access_token");
        } catch (Exception e) {
            System.err.printf("获取token失败！");
            Log.e("XJ=", "获取百度Ai token失败！");
        }
        return null;
    }

}

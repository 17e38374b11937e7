/*
 * Lets JavaScript take photos or pick up to count images from the gallery, depending on the first
 * argument. execute stores the callback both in a field and in MainApplication.MorePhotsCallBack.
 * The type "takePhoto" starts CameraXActivity through cordova with request code 110, so
 * onActivityResult here gets its answer and hands the "images" string back to JavaScript. Any
 * other type asks for storage write access through RxPermissions on the UI thread. When it is
 * granted, a Matisse gallery opens with forResult(241). onActivityResult here handles only code
 * 110.
 */
package org.apache.cordova.PhotoPicker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhengtaogyl.cn.app.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import cn.galritia.app.MainApplication;
import cn.galritia.app.activity.CameraXActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoPicker extends CordovaPlugin {

    /**
     * Filled in initialize from the web view's context, falling back to the Application and then
     * to cordova's context.
     */
    Context mContext;
    private CallbackContext callbackContext;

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

        this.callbackContext = callbackContext;
        // Both slots are overwritten before the action is checked, so even an unknown action
        // replaces the stored callback.
        MainApplication.MorePhotsCallBack = callbackContext;
        Log.e("XJ=", "PhotoPicker->execute:" + action + "___" + args);
        if (action.equals("openPhotoPick")) {

            String type = (String) args.get(0);
            // getInt throws a JSONException, which leaves execute, when the second argument is
            // missing or cannot be read as an int.
            int count = args.getInt(1);
            if ("takePhoto".equals(type)) {//拍照
                Intent intent = new Intent(mContext, CameraXActivity.class);
                intent.putExtra("count", count);
                // cordova.startActivityForResult makes this plugin the result receiver, which is
                // how onActivityResult below gets code 110.
                cordova.startActivityForResult(this, intent, 110);
            } else {//相册
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The permission request is made on the UI thread. subscribe's first
                        // lambda gets the granted flag, and the second handles an error in the
                        // request stream.
                        new RxPermissions(cordova.getActivity())
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(granted -> {
                                    if (granted) {
                                        // Configures Matisse to show only images, with numbered
                                        // selection capped at count, in-picker capture through the
                                        // given FileProvider authority, portrait orientation, 0.85
                                        // thumbnail scale, Glide loading and an original-size
                                        // option limited to 10.
                                        Matisse.from(cordova.getActivity())
                                                .choose(MimeType.ofImage(), false)
                                                .theme(com.zhihu.matisse.R.style.Matisse_Dracula)
                                                .countable(true)
                                                .captureStrategy(new CaptureStrategy(true, "com.zhengtaogyl.cn.app.fileprovider", "test"))
                                                .maxSelectable(count)
                                                .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                                .thumbnailScale(0.85f)
                                                .imageEngine(new GlideEngine())
                                                .setOnSelectedListener((uriList, pathList) -> {
                                                    // The selection and checkbox listeners only log. The
                                                    // picked images come back through request code 241.
                                                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                                                })
                                                .showSingleMediaType(true)
                                                .originalEnable(true)
                                                .maxOriginalSize(10)
                                                .autoHideToolbarOnSingleTap(true)
                                                .setOnCheckedListener(isChecked -> {
                                                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                                                })
                                                .forResult(241);
                                    } else {
                                        // On denial the JS callback gets this error, and the
                                        // user this toast.
                                        Toast.makeText(cordova.getActivity(), "权限请求被拒绝", Toast.LENGTH_LONG).show();
                                        callbackContext.error("权限请求被拒绝");
                                    }
                                }, throwable -> {
                                    // An error in the permission request is reported to JavaScript
                                    // with the same message as a denial.
                                    throwable.printStackTrace();
                                    callbackContext.error("权限请求被拒绝");
                                });
                    }
                });
            }

            // Returns true at once, and the result arrives later through onActivityResult or the
            // permission branch.
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 145 from the camera screen is answered. Any other code, a cancel
        // included, sends nothing to the callback.
        if (requestCode == 110 && resultCode == 145) {
            // A 145 result with no intent is reported as an error.
            if (intent != null) {
                String ret = intent.getStringExtra("images");
                Log.e("XJ=", "多张照片返回给H5:" + ret);
                callbackContext.success(ret);
            } else {
                callbackContext.error("取消");
            }
        }
    }

}

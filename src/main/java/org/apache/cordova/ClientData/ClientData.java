/*
 * Serves small device queries and housekeeping actions to the page: the push client id, the screen
 * size, cache clearing, resetting the shared payment flag and starting a QR scan. Most actions
 * answer their CallbackContext before returning. getQrCode instead leaves its context in
 * MainApplication for the scan result, and resetPayStatus never answers.
 */
package org.apache.cordova.ClientData;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.galritia.app.MainApplication;
import cn.galritia.app.utils.FileUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ClientData extends CordovaPlugin {
    private Context mContext;

    /**
     * Uses the same fallback chain as the other plugins: the WebView context, then the
     * Application, then the Cordova context.
     */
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
        Log.e("XJ=", "ClientData->" + action + MainApplication.ClientID);
        if (action.equals("getDataFromClient")) {
            String clientId = "";
            // A cached ClientID takes priority; otherwise the push SDK is asked, and if that
            // answer is also empty the error callback fires.
            if (TextUtils.isEmpty(MainApplication.ClientID)) {
                clientId = PushManager.getInstance().getClientid(mContext);
            } else {
                clientId = MainApplication.ClientID;
            }
            Log.e("XJ=", "ClientData->获取结果" + clientId);
            if (!TextUtils.isEmpty(clientId)) {
                callbackContext.success(clientId);
            } else {
                callbackContext.error("获取失败");
            }
            return true;
        } else if (action.equals("sendDataToClient")) {
            // Acknowledges the call without reading args.
            callbackContext.success("成功");
            return true;
        } else if (action.equals("cleanWebViewCache")) {
            // Clears QbSdk's web view caches as well as the Cordova WebView's cache and history.
            QbSdk.clearAllWebViewCache(mContext, true);
            webView.clearCache();
            webView.clearHistory();
            callbackContext.success("成功");
            return true;
        } else if (action.equals("cleanPhotoCache")) {
            File zhentaoFile = null;

            String absolutePath = "";
            boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()); //判断sd卡是否存在

            // Without mounted external storage, only the cache dir is deleted. With it, the
            // private Compressor and zhentao dirs are deleted instead and the cache dir is left
            // alone.
            if (!sdCardExist) {
                //sd不存在或者不含内存卡
                File file = mContext.getCacheDir();
                absolutePath = file.getAbsolutePath();
            } else {
                //SD卡可用并且含有存储卡
                File compressor = mContext.getDir("Compressor", Context.MODE_PRIVATE);
                //缓存路径转absolutePath
                absolutePath = compressor.getAbsolutePath();
                File zhentaoDir = mContext.getDir("zhentao", Context.MODE_PRIVATE);
                zhentaoFile = new File(zhentaoDir.getAbsolutePath());
            }

            File file = new File(absolutePath);
            // zhentaoFile is non-null only in the mounted case, so this delete runs only there.
            if (!TextUtils.isEmpty(absolutePath)&&zhentaoFile != null) {
                FileUtil.deleteFolder(zhentaoFile);
            }
            FileUtil.deleteFolder(file);

            callbackContext.success("成功");
            return true;
        }else if (action.equals("getScreenSizeFromClient")){
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Raw pixel sizes joined by a comma, for example "1080,2340".
            String data =  dm.widthPixels +","+dm.heightPixels;
            callbackContext.success(data);
            return true;
        }else if (action.equals("resetPayStatus")){
            // Clears the flag that AliPay's alipay path sets, and returns without answering the
            // callback.
            MainApplication.lunchPay=false;
            return true;
        } else if (action.equals("getQrCode")){
            // Stored so the scan result, which IntentIntegrator delivers through the activity's
            // result, can answer this call.
            MainApplication.callbackContext=callbackContext;
            // The cast requires mContext to be an Activity instance.
            new IntentIntegrator((Activity)mContext).initiateScan();
            return true;
        }
        return false;
    }

}

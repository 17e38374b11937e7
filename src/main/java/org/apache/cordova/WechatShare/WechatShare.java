/*
 * Shares a web page link to WeChat, either into a chat or to Moments, using the Tencent OpenSDK.
 * execute checks the title, description, URL and scene type, then calls SendWX. On the UI thread
 * SendWX creates and registers the IWXAPI once, stops with an error if WeChat is not installed,
 * and sets a static ShareListener that turns code 1 into success and any other code into an error
 * on this call's callback. A background thread then builds the thumbnail, assembles the message
 * and sends the request. Because listener is static, a new share replaces the listener of an
 * earlier one.
 */
package org.apache.cordova.WechatShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhengtaogyl.cn.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class WechatShare extends CordovaPlugin {

    /**
     * Static and replaced on every execute, then cleared in onDestroy. SendWX uses its own
     * parameter instead of this field.
     */
    public static CallbackContext callbackContext;
    private Context mContext;
    private IWXAPI mWxapi;
    /**
     * The share outcome reaches the callback only through a call on this static listener.
     */
    public static ShareListener listener;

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

        Log.e("XJ=","WechatShare->execute:"+args);

        WechatShare.callbackContext = callbackContext;

        if (action.equals("shareToWechat")) {

            String title = (String) args.get(0);
            String desc = (String) args.get(1);
            String url = (String) args.get(2);
            String type = (String) args.get(3);
            String imgUrl = "";
            try {
                // The fifth argument, an image URL, is optional. If it is missing or not a String,
                // imgUrl stays "" and the bundled icon is used.
                imgUrl = (String) args.get(4);
            } catch (Exception e) {
            }
            // Title, description, URL and type must all be non-empty, while the image URL may be
            // empty.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url) || TextUtils.isEmpty(type)) {
                callbackContext.error("传递数据有误");
                return true;
            }
            SendWX(title, desc, url, type, imgUrl, callbackContext);
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callbackContext = null;
    }

    private void SendWX(final String title, final String desc, final String url, final String type, final String imageUrl, CallbackContext callbackContext) {

        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The API object is created and registered once per plugin instance and reused for
                // later shares.
                if (mWxapi == null) {
                    mWxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
                    mWxapi.registerApp("YOUR_WECHAT_APP_ID");
                }
                if (!mWxapi.isWXAppInstalled()) {
                    Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
                    callbackContext.error("没有安装微信");
                    return;
                }

                // Code 1 means success, and any other code passes errStr to the error callback.
                SetListener(new ShareListener() {
                    @Override
                    public void Listener(int code, int errCode, String errStr) {
                        if (code == 1) {
                            callbackContext.success("分享成功");
                        } else {
                            callbackContext.error(errStr);
                        }
                    }
                });

                // The image download and compression run off the UI thread, since Android does not
                // allow network access on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;

                        WXMediaMessage msg = new WXMediaMessage();
                        Bitmap bitmap = null;
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // If the download or decode fails, bitmap stays null, thumbData
                            // becomes null and the share is still sent without a thumbnail.
                            try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic);
                        }
                        // WeChat's thumbnail limit is 32 KB.
                        msg.thumbData = bmpToByteArray(bitmap, 32 * 1024);// 设置缩略图
                        if (bitmap != null) {
                            bitmap.recycle();
                        }

                        msg.mediaObject = webpage;
                        msg.description = desc;
                        msg.title = title;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // "session" sends the message to a chat, and any other type value posts it
                        // to Moments.
                        if (type.equals("session")) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;//聊天界面
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
                        }
                        req.message = msg;
                        req.transaction = "share";
                        mWxapi.sendReq(req);
                    }
                }).start();
            }
        });
    }

    public interface ShareListener {
        public void Listener(int code, int errCode, String errStr);
    }

    /**
     * Replaces the static listener, so only the latest share's callback is answered.
     */
    public void SetListener(ShareListener shareListener) {
        listener = shareListener;
    }

    /**
     * Shrinks bm toward maxBytes. It tries PNG first, then JPEG at quality 100, 90, … 20, and
     * stops as soon as the output fits. It breaks before trying 10, so the output can still exceed
     * maxBytes. A null bm returns null.
     */
    public byte[] bmpToByteArray(Bitmap bm, int maxBytes) {
        if (bm == null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // PNG ignores the quality value, so this first attempt is lossless and usually the
        // largest.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Example with maxBytes 32768: a 50 KB PNG leads to a JPEG at 100. If that is 40 KB it
        // tries 90, and if 90 gives 30 KB the loop stops with options at 80.
        while (baos.toByteArray().length > maxBytes) {
            if (options == 10) {
                break;
            }
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // The caller's bitmap is recycled here and cannot be drawn afterwards.
        bm.recycle();
        try {
            baos.close();
        } catch (IOException e) {
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
        // close.
        return baos.toByteArray();
    }


}

/*
 * Hosts the Cordova web app and passes native results back to it. On create it asks a version
 * endpoint through Volley and builds the page URL from the returned version, falling back to 1.0.0
 * when the version is missing or the request fails. Only then does it read push, WeChat and
 * notification extras, show the privacy dialog on first run and load the page. onActivityResult
 * sends scanner, multi-photo, recognition-camera, URL and payment results to static callback slots
 * on MainApplication and clears a slot once it has answered it. Loading the page also copies a
 * bundled video into the cache, lays a URL bar with an environment picker over the page, and
 * watches for screenshots so it can show a floating icon that a handler removes after eight
 * seconds.
 */
package cn.galritia.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.galritia.app.dialog.PrivacyDialog;
import cn.galritia.app.model.VersionData;
import cn.galritia.app.utils.MetaUtils;
import cn.galritia.app.utils.UiUtils;
import cn.galritia.app.weight.FloatView.FloatingView;
import cn.galritia.app.weight.luban.Luban;
import cn.galritia.app.weight.luban.OnCompressListener;
import cn.galritia.app.weight.screenshot.MediaImageObserver;
import cn.galritia.app.weight.screenshot.ScreenShotLister;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chinaums.pppay.R;
import com.g.gysdk.GYResponse;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gyf.immersionbar.ImmersionBar;
import com.igexin.sdk.PushManager;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    public static final int REQUEST_PERMISSION_CAMERA = 0x01;
    /**
     * Created on the first multi-photo result and reused after that; it is shown while Luban
     * compresses and dismissed by the callback that completes the batch.
     */
    private ProgressDialog mDialog;
    /**
     * Paths for the current multi-photo batch, kept in the order the callbacks arrive rather than
     * the order picked; each entry is a compressed path or, if compression failed, the original
     * path.
     */
    private List<String> mResult;
    public static GYResponse gyResponse;

    /**
     * Stays null until addConetnt runs after the page starts loading, which is why onDestroy
     * checks it before unregistering.
     */
    private MediaImageObserver mMediaImageObserver;
    /**
     * Message 0 removes the screenshot floating icon after a delay; the capture callback arms it
     * for eight seconds and the icon's next button cancels it.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                FloatingView.get().remove();
                // Drops any other queued removal, so a later screenshot starts its own
                // eight-second window.
                mHandler.removeMessages(0);
            }
        }
    };
    /**
     * Overlay URL field, filled from launchUrl when the overlay is inflated and refilled by the
     * environment picker.
     */
    private EditText mInput;
    private LinearLayout mAddress_layout;
    /**
     * Built on first use in ShowOptions and reused after that.
     */
    private OptionsPickerView mPvOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is not loaded here: buildOncreateBody runs only from the Volley listeners, so
        // intent parsing, the privacy dialog and loadUrl all wait until the version request
        // succeeds or fails.
        getVersion();
    }

    // 使用Volley请求-> 网络请求来评估版本
    private void getVersion() {
        // A new queue is made on each call; onCreate calls this once.
        RequestQueue requestQueue = Volley.newRequestQueue(this);//创建请求队列对象
        // The timestamp makes every request URL different, so no cache can return an old version.
        String url = "https://www.supply-portal.example/api/version/appversion?appName=mobile&v=" + System.currentTimeMillis();

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                VersionData versionData = gson.fromJson(response, VersionData.class);
                VersionData.DataBean data = versionData.getData();
                String version = "";
                if (null != data) {//data为null，一般不会出现，防止后台出差，给个默认值
                    version = data.getVersion();
                }
                // Example: a version of 2.3.1 gives ...#/?v=2.3.1, while a null data block or an
                // empty version gives ...#/?v=1.0.0.
                String pageUrl = "https://www.supply-portal.example/webandroid/#/?v=" + (TextUtils.isEmpty(version) ? "1.0.0" : version);
                buildOncreateBody(pageUrl);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: ");
                // Any network or HTTP failure still loads the page, pinned to the 1.0.0 default.
                String pageUrl = "https://www.supply-portal.example/webandroid/#/?v=" + "1.0.0";
                buildOncreateBody(pageUrl);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", "OAuth2:token");
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley reads getParams only to build a POST or PUT body, so for this GET the
                // timestamp that matters is the one already in the URL.
                map.put("v", String.valueOf(System.currentTimeMillis()));
                return map;
            }
        };
        // Volley sends the request on its own threads and calls the listeners above back on the
        // main thread.
        requestQueue.add(request);//添加到消息队列中
    }




    private void buildOncreateBody(String url) {
        Bundle extras = getIntent().getExtras();
        // On the Cordova start-in-background flag the task is sent to the back, but the page is
        // still built and loaded.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        Intent intent = getIntent();
        // A missing extra reads as 0; onNewIntent refreshes both static copies the same way.
        MainApplication.isWeixin = intent.getIntExtra("isWeixin", 0);
        MainApplication.isWeixinForClip = MainApplication.isWeixin;


        // 通知栏使用第三方的 gt 推送
        try {
            String task = intent.getStringExtra("gttask");
            String gtaction = intent.getStringExtra("gtaction");
            // The feedback task id is the MD5 hex of the task extra joined to this device's push
            // client id; a null task joins as the text null.
            String taskid = md5(task + PushManager.getInstance().getClientid(this));
            if (gtaction != null) {
                // A non-numeric action throws NumberFormatException, which is caught below
                // together with any other push failure, so startup carries on.
                int mgtaction = Integer.parseInt(gtaction);
                // 消息反馈
                PushManager.getInstance().sendFeedbackMessage(this, task, taskid, mgtaction);
            }
        } catch (Exception ignore) {
        }

        // 消息通知
        String type = intent.getStringExtra("type");
        Log.e("XJ=", "push  MainActivity->onCreate:" + type);
        // With no type extra, lunchData keeps whatever value it already had.
        if (!TextUtils.isEmpty(type)) {
            // 客服消息通知 直接进首页就行
            String title = intent.getStringExtra("title");
            // A customer-service notification maps to the /empty route, which opens the home page;
            // any other type is stored as the route itself.
            if ("客服消息通知".equals(title)) {
                MainApplication.lunchData = "/empty";
            } else {
                MainApplication.lunchData = type;
            }
        }

        // launchUrl comes from the manifest meta-data key URL, or this default, and here only
        // fills the overlay field; the page that loads is the url argument.
        launchUrl = MetaUtils.getString(this, "URL", "https://www.mobile-site.example/mobileandroid");

        // Reads true when nothing has been stored yet, so the privacy dialog shows on that path.
        boolean isFirst = (boolean) UiUtils.Get(this, "IsFirst", true);
        if (isFirst) {
            // 第一次进APP的时候，进行协议判断，是否同意
            final MainApplication app = (MainApplication) getApplication();
            // The page loads only from the agree callback, so on first run no web content appears
            // before the user accepts.
            final PrivacyDialog dialog = new PrivacyDialog(MainActivity.this);
            dialog.setButtomLister(new PrivacyDialog.ButtomLister() {
                @Override
                public void agree_no(Dialog dialog) {

                    // 不同意
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }

                @Override
                public void agree_yes(Dialog dialog) {
                    // 同意
                    Log.e("XJ=", "agree_yes:初始化了");
                    // On first run MainApplication.init runs only after consent and before the
                    // page loads.
                    app.init();
                    addConetnt(url);
                }
            });
            dialog.show();
        } else {
            addConetnt(url);
        }


        // Runs on both paths, even while the privacy dialog is still open, because dialog.show
        // does not block.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.transparent)
                .init();

    }

    /**
     * 获取当前app 的 签名的哈希值
     * @param context
     * @return
     */
    public int getSignature(Context context) {
        // Joins the character strings of every signing certificate and returns the Java hashCode
        // of that text; if the package lookup fails, the empty builder is hashed.
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                sb.append(signature.toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sb.toString().hashCode();
    }

    @Override
    protected View setRootView() {
        // The Cordova web view is the root; changUrlView later inflates the URL overlay into this
        // view's parent.
        return appView.getView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new notification's extras.
        setIntent(intent);

        // 消息通知
        String type = intent.getStringExtra("type");
        Log.e("XJ=", "MainActivity->onNewIntent:" + type);
        MainApplication.isWeixin = intent.getIntExtra("isWeixin", 0);
        MainApplication.isWeixinForClip = MainApplication.isWeixin;
        // Unlike onCreate, this path stores the type as it is and does not map customer-service
        // notifications to /empty.
        if (!TextUtils.isEmpty(type)) {
            MainApplication.lunchData = type;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Paired with attach in onStart, so the shared FloatingView is bound to this activity only
        // while it is started.
        FloatingView.get().detach(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingView.get().attach(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaImageObserver != null) {
            // Stops screenshot callbacks, which refer to this activity's handler and views.
            mMediaImageObserver.unregisterCaptureListener();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // This runs only for the scanner's own request code. Null contents means the scan was
        // cancelled, which is answered with an error.
        if (scanResult != null && requestCode == IntentIntegrator.REQUEST_CODE) {
            if (scanResult.getContents() == null) {
                Log.e("MainActivity", "取消扫描");
                MainApplication.callbackContext.error("取消");
                MainApplication.callbackContext = null;
            } else {
                Log.e("MainActivity", "扫描内容:" + scanResult.getContents());
                // callbackContext is one shared static slot. Nulling it after either answer means
                // the payment branch below, which every unmatched request code falls into, returns
                // early instead of reporting a second result.
                MainApplication.callbackContext.success(scanResult.getContents());
                MainApplication.callbackContext = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

        // This block handles the Matisse multi-photo result; a pick that does not return RESULT_OK
        // skips it and falls through to the final else branch, which reads it as a payment result.
        if (requestCode == 241 && resultCode == RESULT_OK) {
            // With no pending callback the picked images are not compressed; the else branch below
            // just clears state.
            if (MainApplication.MorePhotsCallBack != null) {
                // path is final so that every compression callback compares against the full batch
                // size.
                final List<String> path = Matisse.obtainPathResult(intent);
                if (mResult == null) {
                    mResult = new ArrayList<>();
                }
                // mResult is reused across batches, and a leftover entry would make the size check
                // below fire before the batch is done.
                mResult.clear();
                if (mDialog == null) {
                    mDialog = new ProgressDialog(MainActivity.this);
                    mDialog.setMessage("压缩图片中....");
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }


                if (path.size() > 0) {
                    for (int i = 0; i < path.size(); i++) {
                        // Each image gets its own Luban job, tagged with its index through type so
                        // the logs show which image finished.
                        final String img = path.get(i);
                        Luban.with(this)
                                .load(new File(img))
                                .ignoreBy(100)
                                .setTargetDir(getPath())
                                .setFocusAlpha(false)
                                .type(i)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file, int type) {
                                        Log.e("XJ=", "压缩成功:" + file.getName() + "_" + type);
                                        mResult.add(file.getAbsolutePath());
                                        // The join is triggered once mResult holds an entry for
                                        // every picked image, whichever finishes last. That
                                        // callback hides the dialog, sends the comma-joined list
                                        // and clears the shared callback, so the list is delivered
                                        // once.
                                        if (mResult.size() == path.size()) {
                                            // Example: results /c/a.jpg and /c/b.jpg are sent as
                                            // "/c/a.jpg,/c/b.jpg".
                                            String data = "";
                                            if (mResult.size() > 0) {
                                                data = convertListToString(mResult);
                                            }
                                            Log.e("XJ=", "相册多选:" + data);
                                            mDialog.dismiss();
                                            MainApplication.MorePhotsCallBack.success(data);
                                            MainApplication.MorePhotsCallBack = null;
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e, int type) {
                                        Log.e("XJ=", "压缩失败:" + img + "_" + type);
                                        // On failure the original path is added instead, so the
                                        // batch still completes and the web side gets a usable
                                        // path for every picked image.
                                        mResult.add(img);
                                        if (mResult.size() == path.size()) {
                                            String data = "";
                                            if (mResult.size() > 0) {
                                                data = convertListToString(mResult);
                                            }
                                            Log.e("XJ=", "相册多选:" + data);
                                            mDialog.dismiss();
                                            MainApplication.MorePhotsCallBack.success(data);
                                            MainApplication.MorePhotsCallBack = null;
                                        }
                                    }
                                }).launch();
                    }
                }

            } else {
                Log.e("XJ=", "相册多选:");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // With no callback there is nobody to answer; any dialog left from an earlier
                // batch is hidden and the slot is cleared.
                MainApplication.MorePhotsCallBack = null;
            }
        } else if (requestCode == 101) {
            // Without a pending callback the result is dropped, and returning here also skips the
            // clear below.
            if (MainApplication.cameraBackContext == null) {
                return;
            }

            // RESULT_OK carries a VIN string: empty becomes error 失败, CANCEL becomes error 取消, and
            // anything else succeeds with a vin_ prefix, so ABC123 is sent as vin_ABC123.
            if (resultCode == RESULT_OK) {
                String contentVin = intent.getStringExtra("RecogResult");
                Log.e("XJ=", "vin结果:" + contentVin);
                if (TextUtils.isEmpty(contentVin)) {
                    MainApplication.cameraBackContext.error("失败");
                } else {
                    // 取消
                    if ("CANCEL".equals(contentVin)) {
                        MainApplication.cameraBackContext.error("取消");
                    } else {
                        MainApplication.cameraBackContext.success("vin_" + contentVin);
                    }
                }
            } else if (resultCode == 110) {
                // 车牌相机

                String[] recResult = intent.getStringArrayExtra("RecogResult");
                // Result code 110 carries an array and only its first entry is used: CANCEL
                // becomes an error, other text succeeds with a carId_ prefix, and a missing or
                // empty array becomes error 失败.
                if (recResult != null && recResult.length > 0) {

                    Log.e("XJ=", "车牌结果:" + recResult[0]);
                    // 取消
                    if ("CANCEL".equals(recResult[0])) {
                        MainApplication.cameraBackContext.error("取消");
                    } else {
                        MainApplication.cameraBackContext.success("carId_" + recResult[0]);
                    }
                } else {
                    MainApplication.cameraBackContext.error("失败");
                }
            } else if (resultCode == 111) {
                // 车牌相册
                String[] recResult = intent.getStringArrayExtra("RecogResult");
                Log.e("XJ=", "车牌相册结果:" + recResult[0]);

            } else if (resultCode == 112) {
                // VIN码相册
                String vin = intent.getStringExtra("RecogResult");
                Log.e("XJ=", "VIN相册结果:" + vin);
            }
            // Cleared on every path that gets here, so a later camera result cannot answer through
            // this request's callback.
            MainApplication.cameraBackContext = null;
        } else if (requestCode == 200 && resultCode == 201) {
            // Request 200 with result 201 returns a URL; an empty or missing URL is still reported
            // as success with an empty string.
            String url = intent.getStringExtra("url");
            Log.e("XJ=", "拿到:" + url);
            if (MainApplication.WbcallbackContext != null) {
                if (!TextUtils.isEmpty(url)) {
                    MainApplication.WbcallbackContext.success(url);
                } else {
                    MainApplication.WbcallbackContext.success("");
                }
            }
            MainApplication.WbcallbackContext = null;
        } else {
            // A null intent is reported as a payment failure through success; in this branch the
            // web side reads the outcome from the errStr JSON, not from the kind of callback.
            if (intent == null) {
                if (MainApplication.callbackContext == null) {
                    return;
                }
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
                MainApplication.callbackContext = null;
                return;
            }

            // When there is no extras bundle this returns without answering or clearing
            // callbackContext.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String data = bundle.getString("pay_result");
            if (MainApplication.callbackContext == null) {
                return;
            }
            if (TextUtils.isEmpty(data)) {
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
                MainApplication.callbackContext = null;
                return;
            }
            // pay_result is matched ignoring case, so SUCCESS gives 支付成功; fail and cancel get
            // their own messages and any other value is reported as failure.
            if (data.equalsIgnoreCase("success")) {
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付成功\\\"}\"}");
            } else if (data.equalsIgnoreCase("fail")) {
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
            } else if (data.equalsIgnoreCase("cancel")) {
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"用户点击取消并返回\\\"}\"}");
            } else {
                MainApplication.callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
            }
            MainApplication.callbackContext = null;
        }


    }

    /**
     * 拿到路径
     */
    private String getPath() {
        String path;
        // With external storage mounted the target is the app-private Compressor directory from
        // getDir; otherwise it is the cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = getDir("Compressor", MODE_PRIVATE).getAbsolutePath();
        } else {
            path = getCacheDir().getAbsolutePath();
        }

        File file = new File(path);
        // mkdirs returns false when the directory already exists, so both branches return the same
        // path whether or not a directory was created.
        if (file.mkdirs()) {
            return path;
        }
        return path;
    }

    /**
     * list转换为string
     * @param list
     * @return
     */
    public static String convertListToString(List<String> list) {
        // Example: [a, b, c] gives "a,b,c", and a single item gives just that item with no comma.
        StringBuffer stringBuffer = new StringBuffer();

        //第一个前面不拼接","
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                stringBuffer.append(list.get(i));
            } else {
                stringBuffer.append(",");
                stringBuffer.append(list.get(i));
            }
        }

        return stringBuffer.toString();
    }

    /**
     * md5
     * @param str
     * @return
     */
    public String md5(String str) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash covers the bytes in that
            // encoding.
            byte[] result = digest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking turns a negative byte into 0 to 255, so -1 becomes 255 and hex ff; a
                // value like 10 gives a and is padded to 0a, so a successful result is 32 hex
                // characters.
                int number = b & 0xff;
                String hex = Integer.toHexString(number);
                if (hex.length() < 2) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();

        } catch (Exception e) {
            // Any failure returns the input unhashed; a null str throws at getBytes, so null comes
            // back.
            return str;
        }
    }


    private void addConetnt(String url) {

        // Loading starts before the overlay is inflated into the web view's parent.
        loadUrl(url);
        changUrlView(appView.getView());


        // The bundled video is copied only while the cache file is absent; later launches skip the
        // thread.
        File file = new File(MainActivity.this.getCacheDir().getAbsolutePath() + "/media.MP4");
        if (!file.exists()) {
            // The copy runs on a background thread so the asset read does not block the UI; the
            // page may start before the copy is done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = getAssets().open("media.MP4");
                        fos = new FileOutputStream(file);
                        // Copies in 10 KB chunks and writes only the len bytes that each read
                        // returned.
                        byte[] bytes = new byte[10240];
                        int len = -1;
                        while ((len = is.read(bytes)) != -1) {
                            fos.write(bytes, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one still
                        // lets the other close.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }

        // 监听截屏
        mMediaImageObserver = new MediaImageObserver(this);
        // A new observer is made and registered each time addConetnt runs; onDestroy unregisters
        // the last one.
        mMediaImageObserver.registerCaptureListener();
        mMediaImageObserver.setCaptureCallbackListener(new ScreenShotLister() {
            @Override
            public void capture(String path) {
                Log.w("XJ=", "截图->结果:" + path);

                // With no icon showing, only the removal timer is armed; otherwise the old icon is
                // removed and its timer replaced, so each screenshot shows one icon for a fresh
                // eight seconds.
                if (FloatingView.get().getView() == null) {
                    // 8秒后移除悬浮图标
                    mHandler.sendEmptyMessageDelayed(0, 1000 * 8);
                } else {
                    FloatingView.get().remove();
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 1000 * 8);
                }
                // The icon is rebuilt from the new screenshot path; its next button removes it at
                // once and cancels the pending removal.
                FloatingView.get().icon(path).add();
                FloatingView.get().getView().findViewById(com.zhengtaogyl.cn.app.R.id.next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FloatingView.get().remove();
                        mHandler.removeMessages(0);
                    }
                });
            }
        });


    }


    private void changUrlView(View view) {
        // The overlay is inflated and attached to the web view's parent, so it sits over the page
        // in the same container.
        View viewRoot = getLayoutInflater().inflate(com.zhengtaogyl.cn.app.R.layout.activity_main_layout, (ViewGroup) view.getParent());
        mInput = viewRoot.findViewById(com.zhengtaogyl.cn.app.R.id.input);
        if (mInput != null) {
            mInput.setText(launchUrl);
            // Puts the cursor at the end of the prefilled URL.
            mInput.setSelection(launchUrl.length());
        }

        Button mChang = viewRoot.findViewById(com.zhengtaogyl.cn.app.R.id.chang);
        Button mPick = viewRoot.findViewById(com.zhengtaogyl.cn.app.R.id.pick);
        mAddress_layout = viewRoot.findViewById(com.zhengtaogyl.cn.app.R.id.address_layout);

        mChang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input is ignored; any other text is loaded in the web view as
                // typed, with no check.
                String s = mInput.getText().toString().trim();
                // 加载URL
                if (!TextUtils.isEmpty(s)) {
                    loadUrl(s);
                }
            }
        });

        mPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowOptions();
            }
        });


    }

    /**
     * The first call builds the picker and shows it; later calls reuse it and show it only if it
     * is hidden.
     */
    private void ShowOptions() {
        if (mPvOptions == null) {
            // The picker reports a position, and options1 indexes this list, so the order here
            // decides which URL each row loads.
            final List<String> items = new ArrayList<>();
            items.add("sit");
            items.add("dev");
            items.add("dev2");
            items.add("dev3");
            items.add("uat");
            items.add("qa");
            items.add("qa2");
            items.add("www");
            items.add("本地");
            mPvOptions = new OptionsPickerBuilder(MainActivity.this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = items.get(options1);
                    if (mInput == null) {
                        // If the overlay has not been inflated yet, this looks the field up in the
                        // activity's view tree instead.
                        mInput = findViewById(com.zhengtaogyl.cn.app.R.id.input);
                    }
                    // Each label fills the URL field and loads that host; for example uat loads
                    // the uat host, and 本地 loads the portal page pinned to version 1.0.0.
                    switch (tx) {
                        case "sit":
                            mInput.setText("https://sit.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://sit.mobile-site.example/mobileandroid");
                            break;
                        case "dev":
                            mInput.setText("https://dev.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://dev.mobile-site.example/mobileandroid");
                            break;
                        case "dev2":
                            mInput.setText("https://dev2.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://dev2.mobile-site.example/mobileandroid");
                            break;
                        case "dev3":
                            mInput.setText("https://dev3.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://dev3.mobile-site.example/mobileandroid");
                            break;
                        case "uat":
                            mInput.setText("https://uat.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://uat.mobile-site.example/mobileandroid");
                            break;
                        case "qa":
                            mInput.setText("https://qa.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://qa.mobile-site.example/mobileandroid");
                            break;
                        case "qa2":
                            mInput.setText("https://qa2.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://qa2.mobile-site.example/mobileandroid");
                            break;
                        case "www":
                            mInput.setText("https://www.mobile-site.example/mobileandroid");
                            // 加载URL
                            loadUrl("https://www.mobile-site.example/mobileandroid");
                            break;
                        case "本地":
                            mInput.setText("https://www.supply-portal.example/webandroid/#/?v=1.0.0");
                            // 加载URL
                            loadUrl("https://www.supply-portal.example/webandroid/#/?v=1.0.0");
                            break;
                        default:
                            break;
                    }
                }
            }).setTitleText("环境选择")
                    .setContentTextSize(20)
                    .setDividerColor(Color.LTGRAY)
                    .isRestoreItem(false)
                    .isCenterLabel(false)
                    .build();

            // setPicker gets a single list, so the listener uses only options1.
            mPvOptions.setPicker(items);
            mPvOptions.show();
        } else {
            if (!mPvOptions.isShowing()) {
                mPvOptions.show();
            }
        }
    }

    @Override
    protected void doError(int errorCode, String description, String failingUrl) {

    }
}

/*
 * Runs a one-tap phone-number login through GYManager and answers the page with the SDK's message.
 * onceLogin switches to the UI thread, where Login builds two decorative views, assembles a
 * full-screen ELoginThemeConfig into the config field and passes it to eLogin. The privacy block
 * in the theme is offset by the navigation bar height, which is read from system resources and
 * from a system property fetched by reflection. showSimDialog reuses the stored config to retry,
 * so Login must have run first.
 */
package org.apache.cordova.LoginAuth;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.cta.ELoginThemeConfig;
import com.zhengtaogyl.cn.app.R;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin for one-tap login: onceLogin builds the auth theme config and runs the one-tap
 * login, answering with its result. It also holds a SIM prompt dialog.
 */
public class LoginAuth extends CordovaPlugin {
    /**
     * Overwritten by each execute call; the login flow itself uses the context passed to it as a
     * parameter.
     */
    private CallbackContext callbackContext;
    private Context mContext;
    /**
     * Falls back from the WebView context to the Application, then to the Cordova context.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = webView.getContext();
        if(mContext==null){
            mContext=cordova.getActivity().getApplication();
            if(mContext==null){
                mContext=cordova.getContext();
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("XJ=","loginAuth->execute:"+args);
        this.callbackContext=callbackContext;
        // Returns true without answering the callback.
        if (action.equals("testLoginAuth")) {
            return true;
        }
        else  if(action.equals("onceLogin")){
        // The login screen and dialogs are built on the UI thread; execute returns true before the
        // login starts.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Login(callbackContext);
            }
        });
        return true;

    }
        return false;
    }
    /**
     * Rounds dp to the nearest pixel: at density 2.75, 270 dp gives 742.5 + 0.5 = 743.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Set by Login and read by the SIM dialog's retry; while it is still null, eLogin answers with
     * an error.
     */
    private ELoginThemeConfig config;

    /**
     * Builds a transparent button with blue 16 sp text, centred horizontally and pushed down by
     * topMargin dp, using local views only.
     */
    private void setCustomConfig( int topMargin, CallbackContext callbackContext) {

        Button otherWayLoginTV = new Button(mContext);
        otherWayLoginTV.setText("其他方式登录");
        otherWayLoginTV.setTextColor(Color.parseColor("#3973FF"));
        otherWayLoginTV.setBackgroundColor(Color.TRANSPARENT);
        otherWayLoginTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        RelativeLayout.LayoutParams otherLoginParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        otherLoginParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        otherLoginParam.setMargins(0, dip2px(mContext, topMargin), 0, 0);
        otherWayLoginTV.setLayoutParams(otherLoginParam);
    }

    /**
     * Builds a centred vertical LinearLayout holding one grey 14 sp hint line; despite the
     * parameter's name, bottomMargin is applied as the top margin.
     */
    private void setInfoConfig( int bottomMargin, CallbackContext callbackContext) {

        LinearLayout infoLayout = new LinearLayout(mContext);
        infoLayout.setGravity(Gravity.CENTER);
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.setMargins(0, dip2px(mContext, bottomMargin), 0, 0);

        infoLayout.setLayoutParams(param);

        TextView descTV = new TextView(mContext);
        descTV.setText("未注册的手机号验证通过后将自动注册");
        descTV.setTextColor(Color.parseColor("#A2A2A2"));
        descTV.setBackgroundColor(Color.TRANSPARENT);
        descTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        infoLayout.addView(descTV);

    }
    public void Login(CallbackContext callbackContext) {
        // The two view builders run first, and config is assigned before eLogin so that a later
        // SIM-dialog retry can reuse it.
        setCustomConfig(  270,callbackContext);
        setInfoConfig( 400,callbackContext);
        config = getFullScreenConfig(mContext);
        eLogin(config, callbackContext);
    }
    /**
     * Request code for the roaming settings screen opened from the SIM dialog.
     */
    private final int REQUEST_SETTING_CODE = 10;

    /**
     * message is substituted into the sim_dialog_content format. The negative button opens data
     * roaming settings, the positive one retries eLogin with the stored config, and cancelling
     * only dismisses the dialog without answering the callback.
     */
    private void showSimDialog(String message, final CallbackContext callbackContext) {

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.sim_dialog_title)
                .setMessage(String.format(mContext.getResources().getString(R.string.sim_dialog_content), message))
                .setNegativeButton(R.string.sim_dialog_setting_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        cordova.getActivity().startActivityForResult(intent, REQUEST_SETTING_CODE);
                    }
                }).setPositiveButton(R.string.sim_dialog_entry_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eLogin(config, callbackContext);
            }
        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * A null theme is answered immediately with an error; otherwise the SDK's response message
     * goes to success or to error, depending on which callback the SDK invokes.
     */
    private void eLogin(ELoginThemeConfig dialogTheme, CallbackContext callbackContext) {


        if (dialogTheme == null) {
            callbackContext.error("异常报错");
            return;
        }
        GYManager.getInstance().eAccountLogin(dialogTheme, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                callbackContext.success(response.getMsg());
            }

            @Override
            public void onFailed(GYResponse response) {
                callbackContext.error(response.getMsg());
            }
        });

    }
    public ELoginThemeConfig getFullScreenConfig(Context context) {
        ELoginThemeConfig.Builder builder = new ELoginThemeConfig.Builder();
        // The background video is expected as media.MP4 in the cache dir. The privacy layout's
        // fourth value is the navigation bar height converted back to dp, so 126 px at density 3.0
        // gives 42.
        builder.setAuthVideoBGPath(context.getCacheDir().getAbsolutePath()+"/media.MP4")
                .setStatusBar(Color.TRANSPARENT,
                        Color.TRANSPARENT, true)
                .setAuthNavLayout(Color.TRANSPARENT, 49, true, false)
                .setAuthNavTextView("登录", Color.BLACK, 17, false,
                        "服务条款", Color.BLACK, 17)
                .setAuthNavTextViewTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
                .setAuthNavReturnImgView("gy_left_black", 24, 24, false, 12)
                .setLogoImgView("icon", 71, 71, false, 125, 0, 0)
                .setNumberView(Color.BLACK, 20, 200, 0, 0)
                .setSwitchView("切换账号", 0xFF3973FF, 14, true, 249, 0, 0)
                .setSwitchViewTypeface(Typeface.DEFAULT)
                .setLogBtnLayout("login_btn_normal", 268, 36, 324, 0, 0)
                .setLogBtnTextView("一键登录", 0xFFFFFFFF, 15)
                .setSloganView(0xFFA8A8A8, 10, 382, 0, 0)
                .setSloganViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))
                .setPrivacyLayout(256, 0, px2dip(context, getNavigationBarHeight(context))
                        , 0)

                .setPrivacyCheckBox("login_unchecked", "login_checked", true, 12, 12)
                .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 10)
                .setPrivacyTextView("登录即同意", "与", "和", "并使用本机号码登录")
                .setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.DEFAULT_BOLD)
                .setPrivacyClauseText("隐私政策", "https://www.app.example/privacy.html"
                        , "示例服务协议", "https://www.app.example/service.html", "", "")
                .setPrivacyUnCheckedToastText("请同意服务条款");
        return builder.build();
    }
    /**
     * 像素转换成 dip
     */
    private static int px2dip(Context context, float pxValue) {
        // Same rounding as dip2px in reverse: 20 px at density 2.0 gives 10 + 0.5 = 10.5,
        // truncated to 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取底部导航栏高度
     *
     * @param context 上下文
     * @return 高度
     */
    private int getNavigationBarHeight(Context context) {
        // Stays 0 when a nav bar is reported but the dimension resource is missing; when no nav
        // bar is reported, 20 px is used instead.
        int result = 0;
        if (hasNavBar(context)) {
            Resources res = context.getResources();
            // The framework dimension is looked up by name at runtime rather than through a
            // compiled resource id.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } else {
            result = 20;
        }
        return result;
    }

    /**
     * 检查是否存在虚拟按键栏
     *
     * @param context 上下文
     * @return true 存在
     * false 不存在
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A resource id of 0 means the framework flag is absent; in that case a device without a
        // hardware menu key is assumed to show a nav bar.
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            // An override of "1" forces no nav bar and "0" forces one; any other value, null
            // included, keeps the resource value.
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * 判断虚拟按键栏是否重写
     */
    private String getNavBarOverride() {
        String sNavBarOverride = null;
        // Below KITKAT, or when the reflective call throws, null is returned, which hasNavBar
        // treats as no override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // android.os.SystemProperties is not part of the public SDK, so its get method is
                // reached by reflection.
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
            }
        }
        return sNavBarOverride;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only forwards to the base class, so returning from the roaming settings screen does not
        // retry the login by itself.
        super.onActivityResult(requestCode, resultCode, intent);

    }

}

/*
 * Application subclass that holds process-wide static state for other classes: the application
 * context, the most recently resumed activity, several Cordova callback contexts and a few flags.
 * onCreate reads a stored "IsFirst" value (default true) and starts the push SDKs only when it is
 * false; in the other case init() must be called later to start them. It also sets up the toast
 * utility and registers lifecycle callbacks that keep mCurrentActivity current.
 */
package cn.galritia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import cn.galritia.app.utils.UiUtils;

import com.getui.gs.sdk.GsManager;
import com.hjq.toast.ToastUtils;
import com.igexin.sdk.PushManager;

import org.apache.cordova.CallbackContext;

public class MainApplication extends Application {

    //获取上下文对象
    private static  Context mcontext;
    /**
     * Set only in onActivityResumed below, so it holds the last activity to reach onResume;
     * nothing in this class resets it.
     */
    public static Activity mCurrentActivity = null;//当前界面
    public static String ClientID="";
    private static String Umeng_Message_Secre = "YOUR_UMENG_MESSAGE_SECRET";
    private static String Appkey="YOUR_UMENG_APPKEY";
    public static CallbackContext MorePhotsCallBack;
    public static CallbackContext WbcallbackContext;
    public static CallbackContext callbackContext;
    public static CallbackContext cameraBackContext;
    public static boolean lunchPay;
    public static String lunchData="";
    public static int isWeixin=0;
    public static int isWeixinForClip=0;
    /**
     * Returns null if called before onCreate has stored the context.
     */
    public static Context getInstance(){
        return mcontext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取上下文对象
        mcontext=getApplicationContext();
        //初始化个推推送
        Boolean IsFirst=(boolean) UiUtils.Get(MainApplication.this,"IsFirst",true);
        Log.e("XJ=","初始化是否第一次"+IsFirst);
        if(!IsFirst)
        {
            GsManager.getInstance().init(MainApplication.this);
            PushManager.getInstance().initialize(this);
            PushManager.getInstance().setHwBadgeNum(this,0);
        }
        ToastUtils.init(this); // 初始化吐司工具类 Toast
// 调整吐司的位置（转换成 dp 对应的像素值设置 Y 轴偏移，否则不同手机设置效果不统一）
        ToastUtils.setGravity(Gravity.BOTTOM, 0, UiUtils.dip2px(this,30));
        //记录当前获取焦点的Activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
                Log.e("XJ=","MainApplication->onActivityResumed:"+activity.getClass().getSimpleName());
                mCurrentActivity = activity;//修改当前获取焦点的Activity
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }
    private String license = "YOUR_LICENSE";
    private String key    = "YOUR_LICENSE_KEY";
    /**
     * Runs the same three push calls as the branch in onCreate, so it starts push when the stored
     * "IsFirst" value was true at startup; calling it after that branch has already run repeats
     * the initialization.
     */
    public void init(){
        //初始化个推推送
        Log.e("XJ=","重新初始化");
        GsManager.getInstance().init(MainApplication.this);
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().setHwBadgeNum(this,0);
    }
}

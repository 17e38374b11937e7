/*
 * Runs the recognition menu: the scan button opens the camera screen and the import button opens
 * the picture screen, both for a result, while the settings button just opens settings. A
 * successful reply copies the recognition text, picture paths and type into fields, then
 * gotoResultPage hands them to a ShowResultView, which takes over the screen. The menu and the
 * back key share showResultView: while it is non-null, a back press rebuilds the menu through
 * initView instead of leaving. onResume reapplies the full-screen, immersive flags each time the
 * activity comes to the front, including when the camera or import screen returns.
 */
package cn.galritia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kernal.smartvision.activity.PictureRecogActivity;
import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.kernal.smartvision.activity.SmartvisionSettingActivity;
import com.kernal.smartvision.utils.Utills;
import com.zhengtaogyl.cn.app.R;

/**
 * Description：首页
 */
public class SmartvisionMainActivity extends AppCompatActivity {

    ImageButton btn_set;
    ImageButton btn_app_logo;
    ImageButton btn_import;
    ImageButton btn_scanRecog;

    /**
     * Request codes tell onActivityResult which screen replied, and each one also picks the start
     * type passed to the result view.
     */
    private final static int SCAN_REQUEST_CODE = 101;
    private final static int IMPORT_REQUSET_CODE = 102;
    /**
     * Recognition type from the last reply, or 0 when that extra is absent.
     */
    private int ocrType;
    /**
     * Screen size in pixels, read again by every initView call and used only to size and place the
     * menu buttons.
     */
    private int width;
    private int height;

    private ShowResultView showResultView;

    /**
     * Values from the last successful reply, kept so gotoResultPage can pass them on; a missing
     * extra leaves null.
     */
    private String recogResult;
    private String uploadPicPath;
    private String resultPic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up with the application context before the menu is built.
        Utills.initImageLoader(this.getApplicationContext());//初始化ImageLoader

        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply other than RESULT_OK, such as a cancelled camera or picker, leaves the menu as
        // it is.
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the scan reply swaps in a blank layout before the result view is built;
                    // the import reply goes straight to gotoResultPage.
                    setContentView(R.layout.activity_blank);
                    recogResult = data.getStringExtra("RecogResult");// 识别结果
                    resultPic = data.getStringExtra("resultPic");// 结果图片
                    uploadPicPath = data.getStringExtra("uploadPicPath");// 上传图片
                    ocrType = data.getIntExtra("ocrType", 0);// 识别类型
                    gotoResultPage(SCAN_REQUEST_CODE);
                }
                break;

            case IMPORT_REQUSET_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    recogResult = data.getStringExtra("RecogResult");// 识别结果
                    resultPic = data.getStringExtra("resultPic");// 结果图片
                    uploadPicPath = data.getStringExtra("uploadPicPath");// 上传图片
                    ocrType = data.getIntExtra("ocrType", 0);// 识别类型
                    gotoResultPage(IMPORT_REQUSET_CODE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the result view once and reuses it until back is pressed. A scan result is shown with
     * start type 0 and an imported picture with 1.
     */
    private void gotoResultPage(int requestCode) {
        if (null == showResultView) {
            showResultView = new ShowResultView(this);
        }


        if (SCAN_REQUEST_CODE == requestCode) {
            showResultView.showResultlayoutView(0, recogResult, ocrType,
                    resultPic, uploadPicPath);

        } else if (IMPORT_REQUSET_CODE == requestCode) {
            showResultView.showResultlayoutView(1, recogResult, ocrType,
                    resultPic, uploadPicPath);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While a result is shown, back returns to the menu: initView rebuilds it and clears
            // showResultView, and super is skipped so the activity stays. The next back press
            // finds showResultView null and takes the default handling.
            if (showResultView != null) {
                initView();
                showResultView = null;
                return false;
            }

            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This runs again after a result is shown, because setContentView replaces every view. The
     * buttons must be looked up and their listeners bound again each time. The result view is
     * dropped too, whichever way the menu comes back, so the next back press leaves.
     */
    public void initView() {
        showResultView = null;
        setContentView(R.layout.activity_smartvision);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	//设置全屏

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        width = metrics.widthPixels;
        height = metrics.heightPixels;

        btn_set = findViewById(R.id.smartvision_btn_set);
        btn_app_logo = findViewById(R.id.smartvision_btn_app_logo);
        btn_scanRecog = findViewById(R.id.smartvision_btn_scanRecog);
        btn_import = findViewById(R.id.smartvision_btn_import);

        btn_set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), SmartvisionSettingActivity.class);

                startActivity(it);
            }
        });

        //菜单界面按钮自适应设置
        RelativeLayout.LayoutParams param;

        // Each size and margin is a fraction of the screen width or height, truncated to int; on
        // 1080x1920 the scan button is 216x216 px, centred, 1344 px from the top.
        param = new RelativeLayout.LayoutParams((int)(width * 0.2), (int)(width * 0.2));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = (int)(height * 0.7);
        btn_scanRecog.setLayoutParams(param);

        // On 1080x1920 the import button is 162x162 px at left 756, top 1632.
        param = new RelativeLayout.LayoutParams((int)(width * 0.15), (int)(width * 0.15));
        param.leftMargin = (int)(width * 0.7);
        param.topMargin = (int)(height * 0.85);
        btn_import.setLayoutParams(param);

        // The logo mixes both axes: on 1080x1920 it is 432 px wide, 345 px high (1920 × 0.18 =
        // 345.6, truncated) and 384 px from the top.
        param = new RelativeLayout.LayoutParams((int)(width * 0.4), (int)(height * 0.18));
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.topMargin = (int)(height * 0.2);
        btn_app_logo.setLayoutParams(param);

        // On 1080x1920 the settings button is 108x108 px at left 810, top 38 (1920 × 0.02 = 38.4).
        param = new RelativeLayout.LayoutParams((int)(width * 0.1), (int)(width * 0.1));
        param.leftMargin = (int)(width * 0.75);
        param.topMargin = (int)(height * 0.02);
        btn_set.setLayoutParams(param);

        // These two listeners are fields, so each rebuild reuses the same objects, while the
        // settings listener is a new anonymous object on every call.
        btn_scanRecog.setOnClickListener(scanRecogOnClickListener);
        btn_import.setOnClickListener(importRecogOnClickListener);
    }

    //扫描按钮的点击事件
    private OnClickListener scanRecogOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(getApplicationContext(), SmartvisionCameraActivity.class);

            // The reply comes back to onActivityResult under SCAN_REQUEST_CODE.
            startActivityForResult(it, SCAN_REQUEST_CODE);
        }
    };

    //导入图片的按钮点击事件
    private OnClickListener importRecogOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent(getApplicationContext(), PictureRecogActivity.class);

            startActivityForResult(it, IMPORT_REQUSET_CODE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are set only above API 18, and from API 28 the window may also draw into
        // short-edge display cutouts. Sticky immersive mode lets a swipe show the bars for a
        // moment, after which they hide again.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟导航栏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}

/*
 * Recognition screen with two modes: type 0 for VIN and type 1 for licence plate, chosen from the
 * "type" extra and switched with the bottom tabs. On Android 6.0 and later it first checks, and if
 * needed requests, the storage, camera and phone-state permissions before showing the mode. Only
 * plate mode loads a fragment (CarFragment); in both modes the top box opens a manual-input
 * activity. Manual input, a denied permission and request code 113 are each turned into a result
 * for the caller before the activity finishes: VIN results go back with RESULT_OK and a String,
 * plate results with code 110 and a String array. Other results are passed on to CarFragment while
 * in plate mode.
 */
package cn.galritia.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.galritia.app.utils.BottomUIMenuUtil;

import com.kernal.plateid.fragment.CarFragment;
import com.kernal.smartvision.utils.PermissionUtils;
import com.zhengtaogyl.cn.app.R;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mVin_text;
    private TextView mCar_text;
    private ImageView mVin_img;
    private ImageView mCar_img;
    private LinearLayout mCar_layout;
    private LinearLayout mVin_layout;
    private FragmentManager mFm;
    private FrameLayout mFragment_view;
    private CarFragment mCarFragment;
    private Boolean isUse = true;
    private LinearLayout linear_layout;
    private TextView mInput_content;
    private RelativeLayout mOpen_grally;
    private int type=1;//0 Vin 1 车牌

    //权限列表
    public static final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,//相机
            Manifest.permission.READ_PHONE_STATE,
    };

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 100) {
                isUse = true;
                ShowFragment(type);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);
        //初始化
        mFm=getSupportFragmentManager();
        mFragment_view = findViewById(R.id.fragment_view);
        linear_layout = findViewById(R.id.linear_layout);

        //底部栏切换
        mVin_layout = findViewById(R.id.vin_layout);
        mCar_layout = findViewById(R.id.car_layout);
        mVin_layout.setOnClickListener(this);
        mCar_layout.setOnClickListener(this);
        //底部切换图标
        mVin_img = findViewById(R.id.vin_img);
        //顶部显示框（手动输入）
        mInput_content = findViewById(R.id.input_content);
        mInput_content.setOnClickListener(this);
        //打开相册
        mOpen_grally = findViewById(R.id.open_grally);
        mOpen_grally.setOnClickListener(this);
        //车牌识别图标
        mCar_img = findViewById(R.id.car_img);
        mVin_text=findViewById(R.id.vin_text);
        mCar_text = findViewById(R.id.car_text);
        //根据传递过来不同的id显示不同的图
        Intent intent=getIntent();
        String typeName = intent.getStringExtra("type");
        //是否显示主体的框
        int isShow = intent.getIntExtra("isShow",0);//1隐藏
        // A missing or unknown "type" extra falls back to plate mode.
        if("vin".equals(typeName))
            type=0;
        else if("carId".equals(typeName))
            type=1;
        else
            type=1;


        // INVISIBLE hides the frame but keeps its space in the layout, so the rest of the screen
        // does not shift.
        if(isShow==1)
            linear_layout.setVisibility(View.INVISIBLE);
        else
            linear_layout.setVisibility(View.VISIBLE);
        //android 6.0及以上动态申请权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // On 6.0 and later nothing is shown yet; permission() or onRequestPermissionsResult
            // calls ShowFragment once every permission is granted.
            isUse = false;
            permission();
        }
        else
            ShowFragment(type);

        // Hides the navigation bar only on devices that have one.
        if(BottomUIMenuUtil.hasNavBar(CameraActivity.this)) {
            BottomUIMenuUtil.hideBottomUIMenu(CameraActivity.this);
        }
    }
    /**
     * Stops at the first permission that is not granted and then requests the whole list under
     * code 16. When all are granted already, it shows the current mode at once.
     */
    private void permission() {
        boolean flag = true;
        for (int i = 0; i < PERMISSION.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSION[i]) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        if (flag) {
            this.isUse = true;
            ShowFragment(type);
        } else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                requestPermissions( PERMISSION, 16);
        }
    }

    /**
     * 授权回调信息
     *
     * @param requestCode
     *            请求码，应该与requestPermissions中请求码统一
     * @param permissions
     *            请求权限数组
     * @param grantResults
     *            权限授权结果（授权或未授权）
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 16 matches the request code in permission(). Results are split into granted and denied
        // lists. The mode is shown only when every permission is granted; a single denial, for
        // example camera allowed but storage denied, ends the activity with a cancel result. If
        // the arrays come back empty, as when the request is interrupted, neither branch runs and
        // the screen stays empty.
        if (16 == requestCode) {
            List<String> grantedPermissionList = new ArrayList<>();
            List<String> deniedPermissionList = new ArrayList<>();
            for (int index = 0; index < permissions.length; index++) {//遍历所有权限求情的结果
                String permission = permissions[index];
                int grantResult = grantResults[index];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissionList.add(permission);
                } else {
                    deniedPermissionList.add(permission);
                }
            }
            //判断是否全部同意
            Log.e("XJ=","下单相机权限:"+grantedPermissionList.size()+"___"+permissions.length);
            if (!grantedPermissionList.isEmpty() && grantedPermissionList.size() == permissions.length) {
                this.isUse = true;
                ShowFragment(type);
            }
            if (!deniedPermissionList.isEmpty()) {
                // The cancel result uses the same format as a success for the current mode, so the
                // caller can read both the same way: a String with RESULT_OK for VIN, and a String
                // array with code 110 for plates.
                if(type==0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", "CANCEL");
                    intent.putExtra("ocrType",0);
                    intent.putExtra("resultPic", "");
                    intent.putExtra("uploadPicPath", "");
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", new String[]{"CANCEL"});
                    intent.putExtra("bRotate",  0);
                    intent.putExtra("path",  "");
                    setResult(110, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Stores the mode and updates labels and icons. Only plate mode touches the container, and it
     * reuses one CarFragment for the life of the activity. Switching to VIN does not remove a
     * fragment that is already loaded. commitAllowingStateLoss lets the commit go through even
     * after the state has been saved, for example when called from the permission callback.
     */
    private void ShowFragment(int isSelect) {//控制显示隐藏Fragment区域
        type=isSelect;
        showContent(isSelect);
        if (mFm == null)
            mFm = getSupportFragmentManager();
        if (isSelect == 1) {//车牌
            if (mCarFragment == null) {
                mCarFragment = new CarFragment();
            }
            mFm.beginTransaction().replace(R.id.fragment_view, mCarFragment).commitAllowingStateLoss();//先清空mFragment_view容器的内容，再加载mCarFragment到mFragment_view
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.vin_layout://Vin切换
                type=0;
                ShowFragment(type);
                break;
            case R.id.car_layout://车牌识别切换
                type=1;
                ShowFragment(type);
                break;
            // Request code 200 routes the typed value back through onActivityResult; the input
            // screen shown depends on the current mode.
            case R.id.input_content:
                if(type==1)
                    this.startActivityForResult(new Intent(CameraActivity.this,PlateInputActivity.class),200);//车牌输入
                else
                    this.startActivityForResult(new Intent(CameraActivity.this,VinInputActivity.class),200);//Vin码输入

                break;
            // The gallery opens only in plate mode and only once the fragment exists; in VIN mode
            // the tap does nothing.
            case R.id.open_grally://打开相册
                if(type==1)
                {
                    if(mCarFragment!=null)
                        mCarFragment.openGrally(CameraActivity.this);
                }
                break;
        }
    }

    /**
     * The selected tab's text turns orange (FF5400) and the other tab's text turns white (fff),
     * and both icons are swapped to match.
     */
    private void showContent(int isSelect){//0 Vin码 1 车牌
        if(isSelect==1){//车
            mInput_content.setText("手动输入车牌号");
            mVin_text.setTextColor(ContextCompat.getColor(CameraActivity.this,R.color.color_fff));
            mCar_text.setTextColor(ContextCompat.getColor(CameraActivity.this,R.color.color_FF5400));
            mVin_img.setImageResource(R.drawable.vin);
            mCar_img.setImageResource(R.drawable.car);
        }else{//vin
            mInput_content.setText("手动输入VIN码");
            mVin_text.setTextColor(ContextCompat.getColor(CameraActivity.this,R.color.color_FF5400));
            mCar_text.setTextColor(ContextCompat.getColor(CameraActivity.this,R.color.color_fff));
            mVin_img.setImageResource(R.drawable.vin_no);
            mCar_img.setImageResource(R.drawable.car_no);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 104 comes from VIN input and 103 from plate input. Any other result code, or null
        // data, leaves this screen open so the user can try again.
        if (requestCode == 200)//输入后回调
        {
            if (resultCode == 104) {//Vin码
                if(data!=null)
                {
                    String vin=data.getStringExtra("VIN");
                    Log.e("XJ=","CameraActivity->VIN:"+vin);
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", vin);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }else if(resultCode==103)//手动输入车牌号
            {
                if(data!=null)
                {
                    String plate=data.getStringExtra("CAR");
                    Log.e("XJ=","CameraActivity->CAR:"+plate);
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", new String[]{plate});
                    setResult(110, intent);
                    finish();
                }
            }
        }else if(requestCode==113)//车牌识别的返回
        {
            if(resultCode==RESULT_OK)
            {
                if(data!=null)
                {
                    String plate=data.getStringExtra("RecogResult");
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", plate);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
        else {
            //其余情况继续对Fragment的传递
            if(type==1)
                mCarFragment.onActivityResultForFragment(this, requestCode, resultCode, data);//返回给车牌识别的fragment处理
        }
    }

    @Override
    public void onBackPressed() {
        // In plate mode the fragment gets to react to Back before the default handling finishes
        // the activity.
        if(type!=0){
            if (mCarFragment!=null){
                mCarFragment.onBackPressed();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

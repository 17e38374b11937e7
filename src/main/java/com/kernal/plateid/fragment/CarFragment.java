/*
 * Shows a live camera preview for plate recognition under a viewfinder overlay with back, flash
 * and take-picture buttons, and can also recognize a picture picked from the gallery. onResume and
 * onHiddenChanged build a new CameraManager and call initView, which stacks the preview,
 * viewfinder and buttons in frame_layout. They also register a ScreenRotation whose messages reach
 * mHandler, which turns the buttons and rebuilds the viewfinder. openGrally releases the camera
 * and starts the picker on the activity with request code 114, so the activity must pass its
 * result to onActivityResultForFragment. That method may shrink the image, and recogPic (turning
 * PNG into JPEG) ends the activity with result 110 or restores the screen.
 */
package com.kernal.plateid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kernal.Compressor;
import com.kernal.plateid.CoreSetup;
import com.kernal.plateid.R;
import com.kernal.plateid.controller.CameraManager;
import com.kernal.plateid.controller.CommonTools;
import com.kernal.plateid.controller.ImportPicRecog;
import com.kernal.plateid.controller.ScreenRotation;
import com.kernal.plateid.view.PlateidSurfaceView;
import com.kernal.plateid.view.ViewfinderView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class CarFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view from onCreateView; initView and changeState look up frame_layout in it on every
     * rebuild.
     */
    private View mView;
    private PlateidSurfaceView mSurfaceView;
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private ImageView backBtn, flashBtn, takePicBtn;
    private Point srcPoint;//屏幕分辨率
    private ScreenRotation screenRotation;//屏幕旋转角度
    private RelativeLayout.LayoutParams prameLayoutPm;
    /**
     * Set by openGrally and cleared once recogPic has sent its request or in onDestroy; while
     * null, onActivityResultForFragment ignores picker results.
     */
    private ImportPicRecog importPicRecog;
    /**
     * Shown by CreateDialog and dismissed in the recognition callback whether or not a plate was
     * found.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken in onAttach; several methods call getActivity again when it is still null.
     */
    private Activity activity;
    private CommonTools commonTools;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding releases only the camera; the surface view and rotation listener are replaced
        // when the fragment is shown again.
        if (hidden) {
            cameraManager.removeCamera();
        } else {
            commonTools.hiddenVirtualButtons(activity.getWindow().getDecorView());
            // The manager must exist before initView, which hands it to the new
            // PlateidSurfaceView.
            cameraManager = new CameraManager(activity);
            initView(mView);
            if (screenRotation != null) {
                screenRotation.recoverySensorManager();
            }
            screenRotation = new ScreenRotation(getContext(), mHandler);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        commonTools = new CommonTools();
        srcPoint = commonTools.getScreenSize(getContext());
        // Kept in mView so initView can rebuild the layers inside it on every resume.
        mView = inflater.inflate(R.layout.fragment_car_layout, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        commonTools.hiddenVirtualButtons(activity.getWindow().getDecorView());
        // The old camera and preview are released before new ones are built; nulling mSurfaceView
        // stops initView from calling destory on the same view a second time.
        if (cameraManager != null) {
            cameraManager.removeCamera();
        }
        if (mSurfaceView != null) {
            mSurfaceView.destory();
            mSurfaceView = null;
        }
        cameraManager = new CameraManager(activity);
        initView(mView);
        // The listener of an earlier resume is released before a new one registers.
        if (screenRotation != null) {
            screenRotation.recoverySensorManager();
        }
        screenRotation = new ScreenRotation(getContext(), mHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only detaches the preview from its parent; the camera is released and rebuilt on the
        // next onResume.
        if (mSurfaceView != null && mSurfaceView.getParent() != null) {
            ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraManager != null) {
            cameraManager.removeCamera();
        }
        if (screenRotation != null) {
            screenRotation.recoverySensorManager();
        }
        if (mSurfaceView != null) {
            mSurfaceView.destory();
        }
        // Errors while releasing the recognition service are swallowed so teardown finishes.
        try {
            if (importPicRecog != null) {
                importPicRecog.releaseService();
                importPicRecog = null;
            }
        } catch (Exception ex) {
        }
    }

    @SuppressLint("WrongConstant")
    public void initView(View mView) {
        FrameLayout frameLayout = mView.findViewById(R.id.frame_layout);
        if (frameLayout == null) {//系统内存回收后会出现获取不到组件的情况
            return;
        }
        CoreSetup coreSetup = new CoreSetup();
        // With takePicMode false the take-picture button is hidden below, so only the back and
        // flash buttons show.
        coreSetup.takePicMode = false;
        // Any camera and preview still open are released before the new preview is built over
        // cameraManager.
        if (cameraManager != null) {
            cameraManager.removeCamera();
        }
        if (mSurfaceView != null) {
            mSurfaceView.destory();
        }
        mSurfaceView = new PlateidSurfaceView(activity, srcPoint, cameraManager, coreSetup);
        viewfinderView = new ViewfinderView(activity, srcPoint, true);

        backBtn = new ImageView(getContext());
        backBtn.setImageResource(R.mipmap.back_btn);
        backBtn.setOnClickListener(this);
        RelativeLayout buttonLayout = new RelativeLayout(getContext());
        // Buttons are square at 12% of screen width with 7% margins; for a 1080-pixel-wide screen
        // that gives 129-pixel buttons and 75-pixel margins after truncation.
        prameLayoutPm = new RelativeLayout.LayoutParams((int) (srcPoint.x * 0.12), (int) (srcPoint.x * 0.12));
        prameLayoutPm.leftMargin = (int) (srcPoint.x * 0.07);
        prameLayoutPm.topMargin = (int) (srcPoint.x * 0.07);
        backBtn.setLayoutParams(prameLayoutPm);
        buttonLayout.addView(backBtn);

        flashBtn = new ImageView(getContext());
        flashBtn.setImageResource(R.mipmap.flashbtn_on);
        flashBtn.setOnClickListener(this);
        prameLayoutPm = new RelativeLayout.LayoutParams((int) (srcPoint.x * 0.12), (int) (srcPoint.x * 0.12));
        prameLayoutPm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prameLayoutPm.rightMargin = (int) (srcPoint.x * 0.07);
        prameLayoutPm.topMargin = (int) (srcPoint.x * 0.07);
        flashBtn.setLayoutParams(prameLayoutPm);
        buttonLayout.addView(flashBtn);

        takePicBtn = new ImageView(getContext());
        takePicBtn.setImageResource(R.mipmap.tack_pic_btn);
        takePicBtn.setOnClickListener(this);
        prameLayoutPm = new RelativeLayout.LayoutParams((int) (srcPoint.x * 0.12), (int) (srcPoint.x * 0.12));
        prameLayoutPm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prameLayoutPm.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The take-picture button sits 30% of screen height above the bottom, e.g. 576 pixels on a
        // 1920-pixel-tall screen.
        prameLayoutPm.bottomMargin = (int) (srcPoint.y * 0.3);
        takePicBtn.setLayoutParams(prameLayoutPm);
        buttonLayout.addView(takePicBtn);

        // The layers of an earlier initView go first. Adding in this order puts the preview at the
        // bottom, the viewfinder over it and the buttons on top.
        frameLayout.removeAllViews();
        frameLayout.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(viewfinderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(buttonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!coreSetup.takePicMode) {
            takePicBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 旋转动画
     */
    public void rotateAnimation(int camera_angle, int takePic_angle) {
        flashBtn.animate().rotation(camera_angle).setDuration(500).start();
        backBtn.animate().rotation(camera_angle).setDuration(500).start();
        takePicBtn.animate().rotation(takePic_angle).setDuration(500).start();
    }

    /**
     * 旋转状态
     */
    public void changView(boolean rotateState) {
        changeState(rotateState);
    }

    /**
     * 切换布局
     */
    public void changeState(boolean bPortrait) {
        // viewfinderView is null until initView has run, so rotation messages that arrive before
        // then change nothing.
        if (viewfinderView != null) {
            ((ViewGroup) viewfinderView.getParent()).removeView(viewfinderView);
            if (activity == null) {
                activity = getActivity();
            }
            viewfinderView = new ViewfinderView(activity, srcPoint, bPortrait);
            // mView or frame_layout can be gone after the system reclaims memory; the new
            // viewfinder is then simply not added.
            if (mView == null) return;
            FrameLayout frameLayout = mView.findViewById(R.id.frame_layout);
            if (frameLayout == null) {//系统内存回收后会出现获取不到组件的情况
                return;
            }
            frameLayout.addView(viewfinderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 屏幕旋转状态
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Flags are checked in the order top, left, right, bottom, and the first true one
                // wins.
                if (screenRotation.rotateTop) {//0
                    rotateAnimation(0, 0);
                    changView(true);
                } else if (screenRotation.rotateLeft) {//90
                    rotateAnimation(90, 90);
                    changView(false);
                } else if (screenRotation.rotateRight) {//-90
                    rotateAnimation(-90, -90);
                    changView(false);
                } else if (screenRotation.rotateBottom) {//180
                    // Upside down, the corner buttons turn 180 degrees, the take-picture button
                    // stays at 0 and the viewfinder keeps its portrait layout.
                    rotateAnimation(180, 0);
                    changView(true);
                }
                // The preview receives all four flags on every orientation message, even when none
                // of them was set.
                mSurfaceView.screenRotationChange(screenRotation.rotateLeft, screenRotation.rotateRight,
                        screenRotation.rotateTop, screenRotation.rotateBottom);

            } else if (msg.what == 1) {
                commonTools.myViewScaleAnimation(viewfinderView);
            }
        }
    };

    /**
     * Returns result code 110 with RecogResult set to CANCEL, bRotate 0 and an empty path, the
     * same result as the back button.
     */
    public void onBackPressed() {
        if (activity == null) {
            activity = getActivity();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RecogResult", new String[]{"CANCEL"});
        resultIntent.putExtra("bRotate", 0);
        resultIntent.putExtra("path", "");
        activity.setResult(110, resultIntent);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            if (activity == null) {
                activity = getActivity();
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("RecogResult", new String[]{"CANCEL"});
            resultIntent.putExtra("bRotate", 0);
            resultIntent.putExtra("path", "");
            activity.setResult(110, resultIntent);
            activity.finish();
        } else if (v == flashBtn) {
            // Flash switching is handled by the preview, which holds the camera.
            mSurfaceView.controlFlash();
        } else if (v == takePicBtn) {
            // The camera is released before the gallery opens so the picker starts without the
            // preview running.
            if (cameraManager != null) {
                cameraManager.removeCamera();
            }
            if (mSurfaceView != null) {
                mSurfaceView.destory();
            }
            if (activity == null) {
                activity = getActivity();
            }
            openGrally(activity);
        }
    }


    /**
     * 打开图库
     */
    public void openGrally(Activity activity) {
        if (cameraManager != null) {
            cameraManager.removeCamera();
        }
        if (mSurfaceView != null) {
            mSurfaceView.destory();
        }
        try {
            // The recognizer is taken before the picker starts, so the returned picture can be
            // processed.
            importPicRecog = ImportPicRecog.getInstance(activity);
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent wrapperIntent = Intent.createChooser(i, getString(R.string.photo_album_title));
            activity.startActivityForResult(wrapperIntent, 114);
        } catch (Exception e) {
        }
    }


    /**
     * Handles only request 114; a picked image goes through optional shrinking, then recogPic.
     */
    public void onActivityResultForFragment(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.e("XJ=", "返回结果result:" + requestCode + "_" + resultCode);
        if (data != null && requestCode == 114 && resultCode == Activity.RESULT_OK) {
            String filePath;
            if (importPicRecog == null) return;
            // Falls back to the fragment's own activity when the caller passes null.
            if (activity == null) {
                if (this.activity == null) {
                    this.activity = getActivity();
                }
                activity = this.activity;
            }
            // The dimmed window and progress dialog appear before the path is resolved and stay
            // until the recognition callback runs.
            CreateDialog(activity);
            filePath = CommonTools.getPath(activity, data.getData());
            Log.e("XJ=", "图片压缩结果: " + filePath);
            try {
                // Images with either side at 4096 pixels or more are shrunk to fit 1412 by 1616;
                // for example 4608x3456 is compressed, while 4000x3000 is recognized as is.
                boolean isCompress = getPictureSize(filePath);
                Log.e("xg", "是否需要压缩: " + isCompress);
                if (isCompress) {
                    File originalFile = new File(filePath);
                    if (originalFile.exists()) {
                        File compressedImageFile = new Compressor(activity)
                                .setMaxHeight(1616)//最大高
                                .setMaxWidth(1412)//最大宽
                                .compressToFile(originalFile);
                        Log.e("xg", "是否需要压缩2: " + getPictureSize(compressedImageFile.getAbsolutePath()));
                        recogPic(compressedImageFile.getAbsolutePath(), false);
                    } else {
                        recogPic(filePath, true);
                    }
                } else {
                    recogPic(filePath, true);
                }
            } catch (IOException e) {
                // When compression fails with an IOException, the picture is recognized at its
                // original size.
                recogPic(filePath, true);
            }
        } else if (requestCode == 114 && resultCode == Activity.RESULT_CANCELED) {
            if (importPicRecog == null) return;
            Log.e("XJ=", "车牌结果: " + "releaseService");
        }
    }

    /**
     * 获取图片的尺寸是否需要压缩
     *
     * @return true:需要， false:不需要
     */
    private boolean getPictureSize(String picturePath) {
        //时间换空间，避免OOM
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Only the header is read, so a large picture is never loaded into memory; an unreadable
        // file reports -1 for both sides and so is not compressed.
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(picturePath, newOpts);
        int imgHeight = newOpts.outHeight;
        int imgWidth = newOpts.outWidth;

        Log.i("xg", "通过Options获取到的图片大小" + "width:" + imgWidth + " " + "height: " + imgHeight);
        return imgWidth >= 4096 || imgHeight >= 4096;
    }

    /**
     * 创建对话框
     */
    public void CreateDialog(Context context) {
        // The activity window goes to 70% alpha with dimming behind it; the failure branch of
        // recogPic sets both back.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f; //设置透明度
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(context.getResources().getIdentifier("dialog", "styles", context.getPackageName()));
        progressDialog.setMessage("识别中.....");
        progressDialog.show();
    }

    private String converTojpg(String path) {
        // The copy is filled with white and the original drawn over it, so transparent PNG pixels
        // come out white in the JPEG.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap jpgBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(jpgBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        final File dir;
        File newFile;
        // The file goes to the app-private Compressor directory when external storage is mounted,
        // otherwise to the cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            dir = activity.getDir("Compressor", Context.MODE_PRIVATE);
        else
            dir = activity.getCacheDir();

        if (!dir.exists())
            dir.mkdirs();

        newFile = new File(dir, getRandomFileName() + ".jpg");
        String filePath = newFile.getAbsolutePath();
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
            // Saved at JPEG quality 90; when compression returns false or writing throws, the
            // original path is returned and the PNG is recognized as it is.
            if (jpgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
                bos.flush();
                bos.close();
                return newFile.getAbsolutePath();
            }
            return path;
        } catch (Exception e) {
            return path;
        }
    }


    /**
     * 创建文件名
     */
    public String getRandomFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
        String date = simpleDateFormat.format(new Date());
        // nextDouble is in [0, 1), so this gives a five-digit number from 10000 to 99999; the name
        // is those digits followed by the timestamp digits.
        int randomNumber = (int) (new Random().nextDouble() * 90000) + 10000;//随机数字
        return randomNumber + date;
    }


    /**
     * 相册图片识别
     * strFilePath 文件路径
     * isOriginal 是否需要压缩
     */
    private void recogPic(String strFilePath, boolean isOriginal) {
        String filePath = strFilePath;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // The MIME type comes from a header-only decode; only image/png goes through converTojpg,
        // and any other type is passed on unchanged.
        BitmapFactory.decodeFile(strFilePath, newOpts);
        String type = newOpts.outMimeType;
        if ("image/png".equals(type)) {
            filePath = converTojpg(strFilePath);
        }
        Log.e("XJ=", "识别结果: " + filePath + "__" + type);
        // A null recognizer means no request is sent, and the dialog and dimming stay as they are.
        if (importPicRecog == null) return;
        importPicRecog.recogPicResults(filePath, new ImportPicRecog.ResultCallBack() {
            @Override
            public void getRecognizePlateResult(String[] strInfoArr) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The first entry of the result array is taken as the plate; an empty array counts
                // as a failure.
                String plate = strInfoArr.length > 0 ? strInfoArr[0] : null;
                Log.e("XJ=", "车牌结果:" + plate);
                for (int i = 0; i < strInfoArr.length; i++) {
                    Log.e("XJ=", "车牌结果 数据:" + strInfoArr[i]);
                }
                if (strInfoArr.length > 0 && plate != null) {
                    // Success returns result code 110 with only RecogResult set, and the activity
                    // finishes.
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", new String[]{plate});
                    activity.setResult(110, intent);
                    activity.finish();
                } else {
                    // The screen stays, so CreateDialog's dimming is undone.
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    Toast.makeText(activity, "识别失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The reference is dropped right after the request is sent, so later picker results are
        // ignored until openGrally runs again.
        importPicRecog = null;
    }
}

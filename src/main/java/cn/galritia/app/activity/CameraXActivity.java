/*
 * Runs a full-screen back-camera preview for taking a set number of photos into numbered slots in
 * a horizontal strip, then returns their paths to the caller. onCreate builds the slot list from
 * the "count" extra and starts the camera once camera permission is held. startCamera binds the
 * preview and an ImageCapture use case. Each shutter press in takePhoto saves a JPEG, compresses
 * it with Luban and hands the result to UpdataNext, which fills the slot at currentPosition and
 * advances the selection. Tapping a slot moves currentPosition so the next photo replaces it.
 */
package cn.galritia.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galritia.app.adapter.CommonViewHolder;
import cn.galritia.app.adapter.ImageItemAdapter;
import cn.galritia.app.bean.ImageItemBean;
import cn.galritia.app.utils.FileUtil;
import cn.galritia.app.weight.GravitySnapHelper;
import cn.galritia.app.weight.luban.Luban;
import cn.galritia.app.weight.luban.OnCompressListener;

import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.toast.ToastUtils;
import com.zhengtaogyl.cn.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class CameraXActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code matched in onRequestPermissionsResult; only the camera permission is requested
     * with it.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 10;
    /**
     * Result code set on every exit path (cancel, back, camera failure and finish); callers tell
     * them apart by whether the intent is null and whether its "images" extra is empty.
     */
    private static final int OPENCAMERA = 145;

    private PreviewView mPreview;
    private RecyclerView mRecy;
    private MediaActionSound mMediaActionSound;
    /**
     * Null until the camera provider future completes in startCamera; takePhoto relies on that to
     * ignore early presses.
     */
    private ImageCapture imageCapture;
    /**
     * Index of the slot the next saved photo is written into; starts at 0 to match the slot
     * onCreate marks selected, and is moved by item taps and by UpdataNext.
     */
    private int currentPosition=0;
    private ImageItemAdapter<ImageItemBean> mAdapter;
    /**
     * Backing list shared with the adapter; beans are mutated in place and the adapter notified,
     * rather than the list being replaced.
     */
    private List<ImageItemBean> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        getWindow().setFlags(flag, flag);
        // The window feature and fullscreen flags are applied before setContentView, since
        // requesting a window feature after content is added throws.
        setContentView(R.layout.activity_camerax_layout);
        mPreview = findViewById(R.id.preview);
        mRecy = findViewById(R.id.recy);

        TextView cancel = findViewById(R.id.cancel);
        TextView finish = findViewById(R.id.finish);
        TextView lookfor = findViewById(R.id.lookfor);
        AppCompatButton takephoto = findViewById(R.id.takephoto);

        cancel.setOnClickListener(this);
        finish.setOnClickListener(this);
        lookfor.setOnClickListener(this);
        takephoto.setOnClickListener(this);


        //初始化照片显示列表
        mRecy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecy.setHasFixedSize(true);
        ((SimpleItemAnimator) mRecy.getItemAnimator()).setSupportsChangeAnimations(false);//修复刷新时闪烁
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(mRecy);//RecyclerView吸附到边缘
        list.clear();
        // Slot count defaults to 9 when the caller passes no "count"; e.g. count 3 gives slots
        // "照片1" to "照片3" with empty urls and only the first selected, and a count of 0 or less
        // leaves the strip empty.
        int count = getIntent().getIntExtra("count", 9);
        for (int i = 0; i < count; i++) {
            ImageItemBean bean = new ImageItemBean("照片" + (i + 1), "");
            if (i == 0) {
                bean.IsSelect = true;
            }
            list.add(bean);
        }

        mAdapter = new ImageItemAdapter<>(list, new ImageItemAdapter.OnBindDataListener<ImageItemBean>() {
            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.Adapter adapter, ImageItemBean model, @NonNull CommonViewHolder viewHolder, int type, int position) {
                viewHolder.setImagePath(R.id.taken_photo_image, model.url);
                viewHolder.setText(R.id.text, model.text);
                // The item's selected state comes only from IsSelect, so changing that flag and
                // rebinding is how the highlight moves.
                viewHolder.getView(R.id.item).setSelected(model.IsSelect);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slots are never added or removed, so the position captured at bind time
                        // stays valid for this slot.
                        currentPosition = position;
                        // After the loop exactly one bean, the tapped one, has IsSelect set.
                        for (int i = 0; i < list.size(); i++) {
                            ImageItemBean bean = list.get(i);
                            if (i == position) {
                                bean.IsSelect = true;
                            } else {
                                bean.IsSelect = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.adapter_image_item;
            }

        });

        mRecy.setAdapter(mAdapter);

        // With permission already held the camera starts now; otherwise startCamera runs from
        // onRequestPermissionsResult once the user grants it.
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(CameraXActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaActionSound != null) {
            // Only non-null once takePhoto has played a shutter sound.
            mMediaActionSound.release();
        }
    }

    private boolean allPermissionsGranted() {
        return ContextCompat.checkSelfPermission(CameraXActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        // The provider arrives through a future; all binding happens in its listener, which runs
        // on the main executor so the preview view and lifecycle binding are touched on the main
        // thread.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview preview = new Preview.Builder().build();

                    imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                            .build();

                    CameraSelector cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();
                    // Clears use cases bound earlier through the provider before binding afresh,
                    // so a repeated call does not bind the same kinds of use case twice.
                    cameraProvider.unbindAll();
                    preview.setSurfaceProvider(mPreview.getSurfaceProvider());

                    // Binding to this activity's lifecycle opens and closes the camera along with
                    // the activity.
                    cameraProvider.bindToLifecycle(CameraXActivity.this, cameraSelector, preview, imageCapture);
                } catch (ExecutionException e) {
                    ToastUtils.show(e.getMessage());
                    setResult(OPENCAMERA, null);
                    finish();
                } catch (InterruptedException e) {
                    ToastUtils.show(e.getMessage());
                    setResult(OPENCAMERA, null);
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission is requested, so allPermissionsGranted is checked again
        // rather than reading grantResults.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                ToastUtils.show("无相机权限,无法使用");
                setResult(OPENCAMERA, null);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                setResult(OPENCAMERA, null);
                finish();
                break;
            case R.id.finish:
                // Empty slots are skipped, so paths come back in slot order with gaps closed; e.g.
                // photos in slots 1 and 3 only give "p1,p3".
                List<ImageItemBean> beans = mAdapter.getData();
                ArrayList<String> images = new ArrayList<>();
                for (ImageItemBean b : beans) {
                    if (!TextUtils.isEmpty(b.url)) {
                        images.add(b.url);
                    }
                }
                // With no photos taken the "images" extra is the empty string, not null.
                String s = "";
                if (images.size() > 0) {
                    s = convertListToString(images);
                }
                Intent intent = new Intent();
                intent.putExtra("images", s);
                Log.e("XJ=", "多张照片返回:" + s);
                setResult(OPENCAMERA, intent);
                finish();
                break;
            case R.id.lookfor:
                List<ImageItemBean> data = mAdapter.getData();
                ArrayList<String> imgs = new ArrayList<>();
                for (ImageItemBean b : data) {
                    if (!TextUtils.isEmpty(b.url)) {
                        imgs.add(b.url);
                    }
                }
                // The viewer opens only when at least one slot holds a photo.
                if (!imgs.isEmpty()) {
                    Intent it = new Intent(this, ViewPagerActivity.class);
                    it.putStringArrayListExtra("images", imgs);
                    startActivity(it);
                }
                break;
            case R.id.takephoto:
                takePhoto();
                break;
        }
    }

    /**
     * Joins with commas and no spaces: ["a","b","c"] gives "a,b,c", a single item gives just that
     * item, and an empty list gives "". A path containing a comma would not split back apart.
     */
    public static String convertListToString(List<String> list) {
        StringBuffer sb = new StringBuffer();
        // 第一个前面不拼接","
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                sb.append(list.get(i));
            } else {
                sb.append(",");
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Needs imageCapture, which is only set once startCamera has bound the camera; a press before
     * that does nothing. When storage is mounted, photos go to the app-private "zhentao" dir;
     * otherwise they go to the cache dir.
     */
    private void takePhoto() {
        if (imageCapture == null) {
            return;
        }
        String dir_path;
        // When external storage is not mounted, captures go to the cache dir; otherwise getDir
        // supplies an app-private "zhentao" directory, creating it if needed.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir_path = getCacheDir().getAbsolutePath();
        } else {
            dir_path = getApplicationContext().getDir("zhentao", MODE_PRIVATE).getAbsolutePath();
        }
        File dir = new File(dir_path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The random five-digit prefix plus millisecond timestamp makes clashes unlikely; a
        // clashing old file is deleted so the capture writes a fresh file.
        final File jpgFile = new File(dir, getRandomFileName() + ".jpg");
        if (jpgFile.exists()) {
            FileUtil.deleteFile(jpgFile);
        }
        Log.e("XJ=", "照片保存位置:" + jpgFile.getAbsolutePath());
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(jpgFile).build();
        // The sound player is created on the first shot and reused for later ones; onDestroy
        // releases it.
        if (mMediaActionSound == null) {
            mMediaActionSound = new MediaActionSound();
        }
        mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        // Callbacks run on the main executor, so the adapter can be updated directly from them.
        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(CameraXActivity.this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                // The saved JPEG is compressed into the directory from getPath; the original is
                // kept only if compression fails.
                Luban.with(CameraXActivity.this)
                        .load(jpgFile)
                        .ignoreBy(100)
                        .setTargetDir(getPath())
                        .setFocusAlpha(false)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file, int type) {
                                // Compression succeeded, so the uncompressed capture is deleted
                                // and the compressed file fills the slot.
                                FileUtil.deleteFile(jpgFile);
                                UpdataNext(file);
                            }

                            @Override
                            public void onError(Throwable e, int type) {
                                // On compression failure the uncompressed JPEG fills the slot
                                // instead.
                                UpdataNext(jpgFile);
                            }
                        }).launch();
            }

            @Override
            public void onError(@NonNull ImageCaptureException error) {
                // A failed capture is only logged; currentPosition does not move and the slot
                // keeps what it had.
                Log.e("拍照失败：", error.getMessage());
            }
        });

    }

    public static String getRandomFileName() {
        SimpleDateFormat simpleDateFormat;
        // "SSSS" pads milliseconds to four digits, giving an 18-character timestamp.
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
        Date date = new Date();
        String time = simpleDateFormat.format(date);
        Random random = new Random();
        // nextDouble() is in [0,1), times 90000 and truncated gives 0..89999, plus 10000 gives
        // 10000..99999; e.g. 0.5 gives 45000 + 10000 = 55000, so the prefix is always five digits.
        int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取5位随机数
        return rannum + time;
    }


    /**
     * Same mounted check as takePhoto, but compressed output goes to a separate private
     * "Compressor" directory; when storage is not mounted both share the cache dir.
     */
    private String getPath() {
        String dir_path;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir_path = getCacheDir().getAbsolutePath();
        } else {
            dir_path = getApplicationContext().getDir("Compressor", MODE_PRIVATE).getAbsolutePath();
        }

        File dir = new File(dir_path);
        if (!dir.exists()) dir.mkdirs();
        return dir_path;
    }

    private void UpdataNext(File file) {
        // Not on the last slot: fill it, move the selection one to the right and refresh both.
        // E.g. with 9 slots and currentPosition 3, slot 3 gets the path, slot 4 becomes selected,
        // and items 3 and 4 are rebound.
        if (mAdapter.getItemCount() - 1 > currentPosition) {
            ImageItemBean model = mAdapter.getItemData(currentPosition);
            model.url = file.getAbsolutePath();
            model.IsSelect = false;
            currentPosition++;
            ImageItemBean model2 = mAdapter.getItemData(currentPosition);
            model2.IsSelect = true;
            mAdapter.notifyItemRangeChanged(currentPosition - 1, 2);
        } else if (mAdapter.getItemCount() - 1 == currentPosition) {
            ImageItemBean model = mAdapter.getItemData(currentPosition);
            model.url = file.getAbsolutePath();
            model.IsSelect = true;
            mAdapter.notifyItemChanged(currentPosition);
        }
        // Keeps the slot that will take the next photo in view.
        mRecy.getLayoutManager().scrollToPosition(currentPosition);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity, so the caller gets
        // OPENCAMERA with no data, as on cancel.
        setResult(OPENCAMERA, null);
        super.onBackPressed();
    }
}

/*
 * Shows one recognition result full screen. onCreate reads the result text, the recognition type
 * and the picture paths from the launching Intent, records the screen size and sets up the image
 * loader. Every onResume then looks up the views again, sizes them as fractions of that screen
 * size and attaches the listeners. For ocrType 0 the text is parsed as a VIN into a list, and each
 * edit reparses it. The feedback label opens a correction dialog whose confirmed text goes to
 * WriteToPCTask, while back, the back key and OK all return to SmartvisionMainActivity and finish
 * this screen.
 */
package cn.galritia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.kernal.smartvision.R;
import com.kernal.smartvision.adapter.VinParseResultAdapter;
import com.kernal.smartvision.ocr.Devcode;
import com.kernal.smartvision.utils.Utills;
import com.kernal.smartvision.utils.WriteToPCTask;
import com.kernal.smartvision.view.ResultDialog;
import com.kernal.smartvision.view.ResultLayout;
import com.kernal.vinparseengine.VinParseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ShowResultActivity extends AppCompatActivity {
	/**
	 * Selects the screen variant: 0 uses the VIN result view, the VIN title and the parsed list,
	 * and any other value uses the phone result view and title.
	 */
	private int startType = 0;
	private int ocrType = 0;
	private RelativeLayout result_top_re;
	private ResultLayout result_view;
	private ImageButton result_back,result_ok;
	private ListView result_vin_list;
	LinearLayout result_vin_re;
	private TextView result_title;
	private TextView result_tv_feedback;
	private ImageView result_image;
	private int srcWidth;
	private int srcHeight;
	/**
	 * Current result text, filled from the Intent, cleared by onNull and replaced by onChange;
	 * initView and the feedback dialog both read it.
	 */
	private String RecogResult = "";
	private String uploadPicPath;
	private List<HashMap<String,String>> vinInfo;
	private VinParseInfo vpi;
	private VinParseResultAdapter VPRadapter;
	private String resultPic;
	/**
	 * Released in onDestroy when it is set and not yet recycled.
	 */
	private Bitmap bitmap;
	/*弹出框类成员*/
	private View Dialogview;
	private EditText editTextTemp;
	private ImageView image;

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		Log.e("main：：","识别页面");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_result);
		Intent intent = getIntent();
		// Missing extras fall back to 0 for the ints and null for the strings; a null RecogResult
		// makes initView skip setContent.
		startType = intent.getIntExtra("startType",0);
		RecogResult = intent.getStringExtra("RecogResult");
		ocrType = intent.getIntExtra("ocrType",0);
		resultPic = intent.getStringExtra("resultPic");
		uploadPicPath = intent.getStringExtra("uploadPicPath");
		//初始化成员变量
		DisplayMetrics dm = new DisplayMetrics();
		// The screen pixel size is captured once here, and every size and margin in initView is a
		// fraction of these two values.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		srcWidth = dm.widthPixels;
		srcHeight = dm.heightPixels;
		// Runs before the first onResume, so the loader is set up before the displayImage call at
		// the end of initView.
		Utills.initImageLoader(getApplicationContext());
	}

	/*初始化事件监听方式操作*/
	private void initEvent() {
		// Listeners are attached again on every resume because initView looks the views up anew
		// each time; a click listener set here replaces the previous one, since a View keeps only
		// one.
		result_view.setResultChangeListener(new ResultLayout.resultChangeListener() {
			@Override
			public void onNull() {
				// An empty result makes the next initView leave the result view's content as it
				// is, because it only sets non-empty text.
				RecogResult = "";
			}
			@Override
			public void onChange(String result) {
				// Kept, so that initView on the next resume shows the edited result.
				RecogResult = result;
				// Only VIN results are reparsed on each edit; when the parser returns null, the
				// list keeps the adapter from the last successful parse.
				if(ocrType == 0){
					vpi = new VinParseInfo(getApplicationContext());
					vinInfo = vpi.getVinParseInfo(Devcode.devcode, result);
					if(vinInfo != null){
						VPRadapter = new VinParseResultAdapter(getApplicationContext(),vinInfo,srcWidth,srcHeight);
						result_vin_list.setAdapter(VPRadapter);
					}
				}
			}
			@Override
			public void onFinished(String result) {

			}
			@Override
			public void onBack() {
				backEvent();
			}
		});
		result_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backEvent();
			}
		});
		result_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as backEvent: start the main activity and finish this one so it does not
				// stay on the back stack.
				startActivity(new Intent(ShowResultActivity.this,SmartvisionMainActivity.class));
				finish();
			}
		});
		result_tv_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				Dialogview = inflater.inflate(getResources().getIdentifier("dialog_layout","layout",getPackageName()),null);
				final ResultDialog selfDialog = new ResultDialog(ShowResultActivity.this);
				// The result the user corrects is the one in the dialog that is shown.
				editTextTemp = selfDialog.findViewById(getResources().getIdentifier("dialog_editText_result", "id",getPackageName()));
				image = Dialogview.findViewById(getResources().getIdentifier("dialog_imageView_result","id",getPackageName()));
				selfDialog.setTitle("报错提示");
				selfDialog.setImage(uploadPicPath);
				selfDialog.setResult(RecogResult);
				selfDialog.setYesOnclickListener("确定", new ResultDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						//发送回传图片及结果到服务器端
						if (com.kernal.smartvisionocr.utils.Utills.CheckInternet(getApplicationContext())) {
							// The task receives the local result picture path first and the
							// corrected text second.
							String[] resultStr = {resultPic, editTextTemp.getText().toString()};
							new WriteToPCTask(ShowResultActivity.this).execute(resultStr);
						}else {
							Toast.makeText(ShowResultActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
						}
						selfDialog.dismiss();
					}
				});
				selfDialog.setNoOnclickListener("取消", new ResultDialog.onNoOnclickListener() {
					@Override
					public void onNoClick() {
						selfDialog.dismiss();
					}
				});
				selfDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 隐藏虚拟按键
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		// initView must come before initEvent, because the listeners are attached to the views it
		// looks up.
		initView();
		initEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back keys are consumed and only a first, non-repeated press navigates; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			backEvent();
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void backEvent(){
		startActivity(new Intent(ShowResultActivity.this,SmartvisionMainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling twice, and clearing the field drops the reference.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}


	/*初始化界面设置*/
	private void initView() {
		result_top_re = findViewById(R.id.result_top_re);
		result_vin_re = findViewById(R.id.result_vin_re);
		result_back = findViewById(R.id.result_back);
		result_title = findViewById(R.id.result_title);
		result_tv_feedback= findViewById(R.id.result_tv_feedback);
		result_ok= findViewById(R.id.result_ok);
		result_vin_list = findViewById(R.id.result_vin_list);
		result_image = findViewById(R.id.result_image);
		if(ocrType == 0){
			result_view = findViewById(R.id.result_vin_view);
		}else{
			result_view = findViewById(R.id.result_phone_view);
		}
		result_view.setVisibility(View.VISIBLE);
		if (RecogResult != null && !RecogResult.equals("")) {
			result_view.setContent(RecogResult);
		}
		// The top bar fills the width and 6% of the height; at 1080x1920 it is 1080x115 (1920*0.06
		// = 115.2, truncated).
		FrameLayout.LayoutParams top_params = new FrameLayout.LayoutParams(srcWidth,(int)(srcHeight*0.06));
		top_params.topMargin = 0;
		result_top_re.setLayoutParams(top_params);
		LayoutParams back_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.18),(int)(srcHeight*0.03));
		back_params.topMargin = (int)(srcHeight*0.0155);
		back_params.leftMargin = (int)(srcWidth*0.02);
		result_back.setLayoutParams(back_params);
		LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		result_title.setLayoutParams(title_params);
		LayoutParams feedback_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedback_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		feedback_params.addRule(RelativeLayout.CENTER_VERTICAL);
		feedback_params.rightMargin =(int)(srcWidth*0.06);
		result_tv_feedback.setLayoutParams(feedback_params);
		// The OK button is 70% wide with a 15% left margin, so it is centred: at 1080 px wide that
		// is 162 + 756 + 162. Its top sits at 92% of the height, 1766 of 1920.
		LayoutParams ok_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.7),(int)(srcHeight*0.055));
		ok_params.topMargin = (int)(srcHeight*0.92);
		ok_params.leftMargin = (int)(srcWidth*0.15);
		result_ok.setLayoutParams(ok_params);
		if(ocrType == 0){
			// The VIN list spans 33% to 89% of the height (633 to 1708 px at 1920), so it ends
			// above the OK button at 1766.
			LayoutParams listview_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.9),(int)(srcHeight*0.56));
			listview_params.topMargin = (int)(srcHeight*0.33);
			listview_params.leftMargin = (int)(srcWidth*0.05);
			result_vin_list.setLayoutParams(listview_params);
			result_vin_list.setVisibility(View.VISIBLE);
			// The list is parsed again from RecogResult on each resume; if the parse returns null,
			// no adapter is set on this pass.
			vpi = new VinParseInfo(ShowResultActivity.this);
			vinInfo = vpi.getVinParseInfo(Devcode.devcode,RecogResult);
			if(vinInfo != null){
				VPRadapter = new VinParseResultAdapter(ShowResultActivity.this,vinInfo,srcWidth,srcHeight);
				result_vin_list.setAdapter(VPRadapter);
			}
		}

		// The result area spans 8% to 30% of the height and holds the picture and the result view,
		// which each get weight 1 inside it.
		LayoutParams vin_re_param = new RelativeLayout.LayoutParams((int)(srcWidth*0.9),(int)(srcHeight*0.22));
		vin_re_param.topMargin = (int)(srcHeight*0.08);
		vin_re_param.leftMargin = (int)(srcWidth*0.05);
		result_vin_re.setLayoutParams(vin_re_param);
		LinearLayout.LayoutParams image_params =new LinearLayout.LayoutParams((int)(srcWidth*0.88), (int)(srcHeight*0.12));
		image_params.gravity = Gravity.CENTER;
		image_params.weight = 1;
		result_image.setLayoutParams(image_params);
		LinearLayout.LayoutParams rsview_params =new LinearLayout.LayoutParams((int)(srcWidth*0.88), (int)(srcHeight*0.1));
		rsview_params.gravity = Gravity.CENTER;
		rsview_params.weight = 1;
		result_view.setLayoutParams(rsview_params);
		if(ocrType == 0){
			result_title.setText(R.string.vin_result);
		}else{
			result_title.setText(R.string.phone_result);
		}
		// resultPic is loaded as a local file through the file:// scheme.
		ImageLoader.getInstance().displayImage("file://"+resultPic,result_image);
	}
}

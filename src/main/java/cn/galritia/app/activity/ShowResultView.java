/*
 * Draws the same result screen into a host Activity instead of opening one. The constructor's
 * Context must be an Activity, and for back and OK a SmartvisionMainActivity: showResultlayoutView
 * replaces that Activity's content view, and both buttons call its initView to restore the main
 * layout. showResultlayoutView stores the result and the picture paths, measures the screen, then
 * runs initView and initEvent in that order. The layout follows ShowResultActivity but moves the
 * top elements down by getStatusBarHeight, which is non-zero only when
 * FitBangsUtils.hasNotchInScreen reports a notch.
 */
package cn.galritia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import com.kernal.smartvision.R;
import com.kernal.smartvision.adapter.VinParseResultAdapter;
import com.kernal.smartvision.ocr.Devcode;
import com.kernal.smartvision.utils.FitBangsUtils;
import com.kernal.smartvision.utils.WriteToPCTask;
import com.kernal.smartvision.view.ResultDialog;
import com.kernal.smartvision.view.ResultLayout;
import com.kernal.smartvisionocr.utils.Utills;
import com.kernal.vinparseengine.VinParseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ShowResultView {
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
	 * Set only by showResultlayoutView; edits in the result view do not change it, so the feedback
	 * dialog opens with the text first passed in.
	 */
	private String RecogResult = "";
	private String uploadPicPath;
	private List<HashMap<String, String>> vinInfo;
	private VinParseInfo vpi;
	private VinParseResultAdapter VPRadapter;
	private String resultPic;
	/*弹出框类成员*/
	private View Dialogview;
	private EditText editTextTemp;
	private ImageView image;
	/**
	 * Cast to Activity for the content view and view lookups, and to SmartvisionMainActivity in
	 * the back and OK handlers, so any other Context fails with ClassCastException.
	 */
	Context context;

	public ShowResultView(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any view is touched: setContentView installs the result layout, and
	 * the display size has to be read before initView sizes the views from it.
	 */
	public void showResultlayoutView(int startType, String RecogResult,int ocrType, String resultPic, String uploadPicPath) {
		this.startType = startType;
		this.RecogResult = RecogResult;
		this.ocrType = ocrType;
		this.resultPic = resultPic;
		this.uploadPicPath = uploadPicPath;
		((Activity)context).setContentView(R.layout.activity_show_result);
		//初始化成员变量
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		srcWidth = dm.widthPixels;
		srcHeight = dm.heightPixels;
		initView();
		initEvent();
	}

	/*初始化事件监听方式操作*/
	private void initEvent() {
		result_view.setResultChangeListener(new ResultLayout.resultChangeListener() {
			@Override
			public void onNull() {
			}
			@Override
			public void onChange(String result) {
				// The edited text is upper-cased before parsing, so lower-case input parses the
				// same as upper-case; a null parse leaves the previous list in place.
				if(ocrType == 0){
					vpi = new VinParseInfo(context.getApplicationContext());
					vinInfo = vpi.getVinParseInfo(Devcode.devcode, result.toUpperCase());
					if(vinInfo != null){
						VPRadapter = new VinParseResultAdapter(context.getApplicationContext(),vinInfo,srcWidth,srcHeight);
						result_vin_list.setAdapter(VPRadapter);
					}
				}
			}
			@Override
			public void onFinished(String result) {
			}
			@Override
			public void onBack() {
			}
		});
		result_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SmartvisionMainActivity)context).initView();

			}
		});
		result_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SmartvisionMainActivity)context).initView();
			}
		});
		result_tv_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
				Dialogview = inflater.inflate(context.getResources().getIdentifier("dialog_layout","layout",context.getPackageName()),null);
				final ResultDialog selfDialog = new ResultDialog(context);
				// The result the user corrects is the one in the dialog that is shown.
				editTextTemp = selfDialog.findViewById(context.getResources().getIdentifier("dialog_editText_result", "id",context.getPackageName()));
				image = Dialogview.findViewById(context.getResources().getIdentifier("dialog_imageView_result","id",context.getPackageName()));
				selfDialog.setTitle("报错提示");
				selfDialog.setImage(uploadPicPath);
				selfDialog.setResult(RecogResult);
				selfDialog.setYesOnclickListener("确定", new ResultDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						//发送回传图片及结果到服务器端
						if (Utills.CheckInternet(context.getApplicationContext())) {
							String[] resultStr = {resultPic, editTextTemp.getText().toString()};
							new WriteToPCTask(context).execute(resultStr);
						}else {
							Toast.makeText(context, "请检查网络！", Toast.LENGTH_SHORT).show();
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

	/*初始化界面设置*/
	private void initView() {
		result_top_re = ((Activity)context).findViewById(R.id.result_top_re);
		result_vin_re = ((Activity)context).findViewById(R.id.result_vin_re);
		result_back = ((Activity)context).findViewById(R.id.result_back);
		result_title = ((Activity)context).findViewById(R.id.result_title);
		result_tv_feedback= ((Activity)context).findViewById(R.id.result_tv_feedback);
		result_ok= ((Activity)context).findViewById(R.id.result_ok);
		result_vin_list = ((Activity)context).findViewById(R.id.result_vin_list);
		result_image = ((Activity)context).findViewById(R.id.result_image);
		if(ocrType == 0){
			result_view = ((Activity)context).findViewById(R.id.result_vin_view);
		}else{
			result_view = ((Activity)context).findViewById(R.id.result_phone_view);
		}
		result_view.setVisibility(View.VISIBLE);
		if (RecogResult != null && !RecogResult.equals("")) {
			result_view.setContent(RecogResult);
		}
		// The top bar height adds the status bar offset: at 2340 px tall with an 80 px offset it
		// is 140 + 80 = 220.
		FrameLayout.LayoutParams top_params = new FrameLayout.LayoutParams(srcWidth,(int)(srcHeight*0.06) + getStatusBarHeight());
		top_params.topMargin = 0;
		result_top_re.setLayoutParams(top_params);
		LayoutParams back_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.18),(int)(srcHeight*0.03));
		back_params.topMargin = ((int) (srcHeight * 0.0155)) + getStatusBarHeight();
		back_params.leftMargin = (int)(srcWidth*0.02);
		result_back.setLayoutParams(back_params);
		LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The title is centred only horizontally and placed by a top margin, so it moves down
		// along with the status bar offset.
		title_params.topMargin = ((int) (srcHeight * 0.0105)) + getStatusBarHeight();
		result_title.setLayoutParams(title_params);
		LayoutParams feedback_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		feedback_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		feedback_params.topMargin = ((int) (srcHeight * 0.0105)) + getStatusBarHeight();
		feedback_params.rightMargin =(int)(srcWidth*0.06);
		result_tv_feedback.setLayoutParams(feedback_params);
		LayoutParams ok_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.7),(int)(srcHeight*0.055));
		ok_params.topMargin = (int)(srcHeight*0.92);
		ok_params.leftMargin = (int)(srcWidth*0.15);
		result_ok.setLayoutParams(ok_params);
		if(ocrType == 0){
			// The offset is added to the list's top and subtracted from its height, so the bottom
			// edge stays put: at 2340 tall with an 80 offset, top 772 + 80 = 852, height 1310 - 80
			// = 1230, bottom 2082, still above OK at 2152.
			LayoutParams listview_params = new RelativeLayout.LayoutParams((int)(srcWidth*0.9),(int)(srcHeight*0.56) - getStatusBarHeight());
			listview_params.topMargin = ((int) (srcHeight * 0.33)) + getStatusBarHeight();
			listview_params.leftMargin = (int)(srcWidth*0.05);
			result_vin_list.setLayoutParams(listview_params);
			result_vin_list.setVisibility(View.VISIBLE);
			// The first parse uses RecogResult as given, without the upper-casing that onChange
			// applies.
			vpi = new VinParseInfo(context);
			vinInfo = vpi.getVinParseInfo(Devcode.devcode,RecogResult);
			if(vinInfo != null){
				VPRadapter = new VinParseResultAdapter(context,vinInfo,srcWidth,srcHeight);
				result_vin_list.setAdapter(VPRadapter);
			}
		}

		LayoutParams vin_re_param = new RelativeLayout.LayoutParams((int)(srcWidth*0.9),(int)(srcHeight*0.22));
		// The result area is pushed down by the same offset as the top bar, so it keeps its gap
		// below the bar.
		vin_re_param.topMargin = ((int) (srcHeight * 0.08)) + getStatusBarHeight();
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
		ImageLoader.getInstance().displayImage("file://"+resultPic,result_image);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
	 * found and leaves the height 0. Each call repeats the lookup and the notch check, and without
	 * a notch it returns 0, so the layout keeps the plain screen fractions.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}

		if (FitBangsUtils.hasNotchInScreen((Activity)context)) {
			return statusBarHeight;
		}else {
			return 0;
		}
	}
}

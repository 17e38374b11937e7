// Stand-in for the VIN kit's feedback dialog: a title, the kit's dialog_layout (picture and editable result) and
// yes/no buttons.
package com.kernal.smartvision.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultDialog extends Dialog {
    private final TextView mTitle;
    private final ImageView mImage;
    private final EditText mResult;
    private final Button mYes;
    private final Button mNo;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public ResultDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(res.getIdentifier("dialog_layout", "layout", pkg), null);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mImage = layout.findViewById(res.getIdentifier("dialog_imageView_result", "id", pkg));
        mResult = layout.findViewById(res.getIdentifier("dialog_editText_result", "id", pkg));
        mYes = new Button(context);
        mNo = new Button(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(mNo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mYes, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(mTitle, 0);
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setImage(String path) {
        mImage.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void setResult(String result) {
        mResult.setText(result);
    }

    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        mYes.setText(text);
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        mNo.setText(text);
        mNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }
}

// Stand-in for the parkingwang plate keyboard's InputView: the plate entry box, one TextView showing the characters typed so far.
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputView extends LinearLayout {
    private final TextView mText;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        mText.setTextSize(24);
        mText.setTextColor(Color.BLACK);
        mText.setHint("请输入车牌号");
        mText.setLetterSpacing(0.2f);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNumber(String number) {
        mText.setText(number);
    }
}

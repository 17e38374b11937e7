// Stand-in for the VIN kit's settings screen: a plain screen holding the feedback address setting (kernal.feedback.url).
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartvisionSettingActivity extends Activity {
    private EditText mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("设置");
        title.setTextSize(20);
        layout.addView(title);
        TextView label = new TextView(this);
        label.setText("反馈地址");
        layout.addView(label);
        mAddress = new EditText(this);
        mAddress.setSingleLine(true);
        mAddress.setText(System.getProperty("kernal.feedback.url", "http://127.0.0.1:8080/feedback"));
        layout.addView(mAddress);
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String address = mAddress.getText().toString().trim();
        if (address.isEmpty()) {
            System.clearProperty("kernal.feedback.url");
        } else {
            System.setProperty("kernal.feedback.url", address);
        }
    }
}

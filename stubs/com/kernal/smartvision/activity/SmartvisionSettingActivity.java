// Stand-in for the VIN kit's settings screen: a plain screen.
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SmartvisionSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("设置");
        title.setTextSize(20);
        setContentView(title);
    }
}

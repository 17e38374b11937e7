// Stand-in for the VIN kit's camera screen: no camera device here, so a plain preview area; back answers RESULT_OK with "CANCEL".
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SmartvisionCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView preview = new TextView(this);
        preview.setBackgroundColor(Color.DKGRAY);
        preview.setTextColor(Color.LTGRAY);
        preview.setGravity(Gravity.CENTER);
        preview.setText("相机预览");
        setContentView(preview);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("RecogResult", "CANCEL");
        intent.putExtra("ocrType", 0);
        intent.putExtra("resultPic", "");
        intent.putExtra("uploadPicPath", "");
        setResult(RESULT_OK, intent);
        finish();
    }
}

// Stand-in for the VIN kit's picture import: picks a picture and reads the QR code in it (zxing); its text is the VIN.
package com.kernal.smartvision.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kernal.plateid.controller.CommonTools;
import com.kernal.plateid.controller.ImportPicRecog;

public class PictureRecogActivity extends Activity {
    private static final int PICK_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final String path = CommonTools.getPath(this, data.getData());
        final ImportPicRecog recog = ImportPicRecog.getInstance(this);
        recog.recogPicResults(path, new ImportPicRecog.ResultCallBack() {
            @Override
            public void getRecognizePlateResult(String[] strInfoArr) {
                if (strInfoArr[0] == null) {
                    Toast.makeText(PictureRecogActivity.this, "识别失败", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("RecogResult", strInfoArr[0]);
                    intent.putExtra("resultPic", path);
                    intent.putExtra("uploadPicPath", path);
                    intent.putExtra("ocrType", 0);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        recog.releaseService();
    }
}

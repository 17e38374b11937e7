/*
 * Chooses between showing a privacy dialog and going straight to MainActivity, based on the
 * "IsFirst" flag read through UiUtils (default true). Accepting the dialog initialises the
 * application and then opens MainActivity; declining kills the process.
 */
package cn.galritia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.galritia.app.MainActivity;
import cn.galritia.app.MainApplication;
import cn.galritia.app.dialog.PrivacyDialog;
import cn.galritia.app.utils.UiUtils;

public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the stored "IsFirst" value to be a Boolean.
        if ((Boolean) UiUtils.Get(PrivacyActivity.this, "IsFirst", true)) {
            MainApplication myApplication = (MainApplication) getApplication();
            PrivacyDialog privacyDialog = new PrivacyDialog(PrivacyActivity.this);
            privacyDialog.setButtomLister(new PrivacyDialog.ButtomLister() {
                @Override
                public void agree_no(Dialog dialog) {
                    // Declining ends the whole process, not just this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }

                @Override
                public void agree_yes(Dialog dialog) {
                    Log.e("XJ=", "agree_yes:初始化了");
                    // Application init runs only after consent, and before MainActivity starts.
                    myApplication.init();
                    Intent intent = new Intent();
                    intent.setClass(PrivacyActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            privacyDialog.show();
        } else {
            Intent intent = new Intent();
            intent.setClass(PrivacyActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }
}

// Stand-in for the plate kit's camera manager: no camera device here, so it only records whether the camera is held.
package com.kernal.plateid.controller;

import android.app.Activity;
import android.util.Log;

public class CameraManager {
    private boolean mOpened = true;

    public CameraManager(Activity activity) {
    }

    public void removeCamera() {
        if (mOpened) {
            mOpened = false;
            Log.e("XJ=", "相机已释放");
        }
    }
}

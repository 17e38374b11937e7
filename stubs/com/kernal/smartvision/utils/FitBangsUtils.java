// Stand-in for the VIN kit's notch check: asks the window for a display cutout (API 28+).
package com.kernal.smartvision.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class FitBangsUtils {

    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}

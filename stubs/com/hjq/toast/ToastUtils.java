// Stand-in for the Toaster library's ToastUtils: shows a plain android.widget.Toast at the gravity set once.
package com.hjq.toast;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    private static Application sApplication;
    private static int sGravity = Gravity.BOTTOM;
    private static int sXOffset;
    private static int sYOffset;

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void show(CharSequence text) {
        // Shown on the calling thread in this stub, unlike Toaster, which posts show to the main
        // thread.
        Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
        toast.setGravity(sGravity, sXOffset, sYOffset);
        toast.show();
    }
}

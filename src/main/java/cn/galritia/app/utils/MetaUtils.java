package cn.galritia.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the application's meta-data from the manifest.
 */
public class MetaUtils {

    /**
     * The string meta-data value under key, or defaultValue when the key is missing.
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key, defaultValue);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XJ=", "MetaUtils->getString:" + e.getMessage());
        }
        return defaultValue;
    }
}

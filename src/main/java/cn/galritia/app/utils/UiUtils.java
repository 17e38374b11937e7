package cn.galritia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences (Get / Put) and a dp to px conversion.
 */
public class UiUtils {
    private static final String FILE_NAME = "config";

    /**
     * Stores a Boolean value under key.
     */
    public static void Put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, (Boolean) value);
        editor.apply();
    }

    /**
     * The Boolean stored under key, or defaultValue when none is stored.
     */
    public static Object Get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, (Boolean) defaultValue);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

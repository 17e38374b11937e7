/*
 * Watches external images for changes, and on each change queries the newest row by DATE_ADDED. It
 * then checks that row's path and display name for screenshot words. mLastPath holds the last
 * reported path, so repeated notifications for one image report it once. Calls run on the main
 * thread because the observer's handler uses the main looper.
 */
package cn.galritia.app.weight.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Locale;

/**
 * Watches the media store's images; when the newest image is a screenshot (its path or name says
 * so) it tells the listener its path, once per path.
 */
public class MediaImageObserver {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private final Context mContext;
    private ContentObserver mObserver;
    private ScreenShotLister mListener;
    /**
     * Last reported screenshot path; a newest image with this same path is skipped.
     */
    private String mLastPath;

    public MediaImageObserver(Context context) {
        mContext = context;
    }

    public void registerCaptureListener() {
        // The main-looper handler makes onChange, and with it the query and the listener call, run
        // on the main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest();
            }
        };
        // notifyForDescendants is true, so changes to single image URIs under the collection also
        // fire.
        mContext.getContentResolver().registerContentObserver(IMAGES, true, mObserver);
    }

    public void unregisterCaptureListener() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    public void setCaptureCallbackListener(ScreenShotLister listener) {
        mListener = listener;
    }

    private void checkNewest() {
        String path = null;
        String name = null;
        // Rows are sorted newest first and only the first row is read; try-with-resources closes
        // the cursor.
        try (Cursor cursor = mContext.getContentResolver().query(IMAGES, null, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
        } catch (Exception e) {
            Log.e("XJ=", "截图查询失败:" + e.getMessage());
            return;
        }
        if (path == null || path.equals(mLastPath)) {
            return;
        }
        // Path and name are joined and lower-cased, so e.g. "Screenshot_1.png" matches
        // "screenshot".
        String text = (path + "/" + name).toLowerCase(Locale.ROOT);
        if (text.contains("screenshot") || text.contains("截屏") || text.contains("截图")) {
            // mLastPath changes only on a match, so a newest image that is not a screenshot is
            // checked again on the next change.
            mLastPath = path;
            if (mListener != null) {
                mListener.capture(path);
            }
        }
    }
}

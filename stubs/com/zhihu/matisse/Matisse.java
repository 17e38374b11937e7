// Stand-in for Matisse: picks pictures through the system picker (ACTION_GET_CONTENT) and turns the answer into file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * obtainPathResult reads the picker's clip data or single URI and turns each URI into a path. It
 * uses the file URI's path, then the MediaStore DATA column if that file is readable, and
 * otherwise copies the picture into the cache. The last forResult's listener receives the URIs and
 * paths.
 */
public class Matisse {
    private static Context sContext;
    static int sMaxSelectable = 1;
    static OnSelectedListener sOnSelectedListener;
    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        sContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /** The picked pictures as file paths, at most maxSelectable of them. */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // The system picker may return more than maxSelectable pictures, so the cap is applied
            // here, whereas Matisse's own gallery enforces it while picking.
            for (int i = 0; i < clip.getItemCount() && uris.size() < sMaxSelectable; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        if (sOnSelectedListener != null) {
            sOnSelectedListener.onSelected(uris, paths);
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = sContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            Log.e("XJ=", "Matisse->query:" + e.getMessage());
        }
        // No readable file behind the URI: copy the picture into the cache.
        File file = new File(sContext.getCacheDir(), "matisse_" + System.nanoTime() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.e("XJ=", "Matisse->copy:" + e.getMessage());
            return null;
        }
    }
}

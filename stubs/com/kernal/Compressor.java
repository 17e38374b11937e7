// Stand-in for the recognition kit's image compressor: writes a JPEG copy scaled to fit the limits into the cache dir.
package com.kernal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {
    private final Context mContext;
    private int mMaxWidth = 1280;
    private int mMaxHeight = 1280;

    public Compressor(Context context) {
        mContext = context;
    }

    public Compressor setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        return this;
    }

    public File compressToFile(File file) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("无法读取图片: " + file);
        }
        float scale = Math.min(1f, Math.min((float) mMaxWidth / opts.outWidth, (float) mMaxHeight / opts.outHeight));
        int w = Math.max(1, Math.round(opts.outWidth * scale));
        int h = Math.max(1, Math.round(opts.outHeight * scale));
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + file);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        File dir = new File(mContext.getCacheDir(), "Compressor");
        dir.mkdirs();
        File out = new File(dir, file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                throw new IOException("压缩失败: " + file);
            }
        }
        return out;
    }
}

// Stand-in for the plate kit's picture recognizer: decodes a QR code in the picture with zxing; its text is the plate.
package com.kernal.plateid.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

public class ImportPicRecog {
    private static ImportPicRecog sInstance;

    public interface ResultCallBack {
        void getRecognizePlateResult(String[] strInfoArr);
    }

    public static synchronized ImportPicRecog getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new ImportPicRecog();
        }
        return sInstance;
    }

    /**
     * Answers {text} when a QR code is found, {null} when not.
     */
    public void recogPicResults(String path, ResultCallBack callBack) {
        String text = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        BitmapFactory.decodeFile(path, opts);
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= 2048) {
            opts.inSampleSize *= 2; // 大图缩小后再找二维码，避免内存不足
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                        Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            } catch (ReaderException e) {
                Log.e("XJ=", "未识别到结果:" + path);
            }
        }
        callBack.getRecognizePlateResult(new String[]{text});
    }

    public void releaseService() {
        synchronized (ImportPicRecog.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

/*
 * Compresses one image per builder. with creates the builder, the setters fill its fields, and
 * launch calls onStart on the calling thread, queues compress, then posts onSuccess or onError to
 * the main looper along with the type value. compress returns the source file itself when it is
 * within the ignore size. Otherwise it decodes a downsampled copy and writes a new file into the
 * target dir, or the cache dir when none is set.
 */
package cn.galritia.app.weight.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Compresses one image into a target dir. Every launch goes to one shared single-thread executor,
 * so compressions run (and answer) in the order launched; answers come on the main thread.
 */
public class Luban {
    /**
     * A single background thread is shared by all instances, so one slow compression delays every
     * later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    // Longest side of the decoded picture is halved until it is at most this many pixels.
    private static final int MAX_SIDE = 1600;

    private final Context mContext;
    private File mFile;
    /**
     * In KB; it defaults to 0, so by default only an empty file is handed back as it is.
     */
    private int mIgnoreBy;
    private String mTargetDir;
    private boolean mFocusAlpha;
    /**
     * Passed back unchanged to the listener, so one listener can tell several launches apart.
     */
    private int mType;
    private OnCompressListener mListener;

    private Luban(Context context) {
        // The application context is kept so queued work does not hold an activity.
        mContext = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    /** Files of at most this many KB are handed back as they are. */
    public Luban ignoreBy(int size) {
        mIgnoreBy = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    /** true keeps the alpha channel (PNG), false writes a JPEG. */
    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    public Luban type(int type) {
        mType = type;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        // onStart runs synchronously on the caller's thread, before the work is queued.
        mListener.onStart();
        // Posting through this handler makes results reach the listener on the main thread,
        // whichever thread launched.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(result, mType);
                        }
                    });
                } catch (final Throwable e) {
                    Log.e("XJ=", "压缩失败:" + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(e, mType);
                        }
                    });
                }
            }
        });
    }

    private File compress() throws IOException {
        if (!mFile.isFile() || !mFile.canRead()) {
            throw new IOException("文件不可读:" + mFile);
        }
        // The limit is compared in bytes; e.g. ignoreBy 100 returns files up to 102400 bytes
        // unchanged, and no new file is written.
        if (mFile.length() <= mIgnoreBy * 1024L) {
            return mFile;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass reads width and height without allocating pixels.
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The sample doubles until the longest side fits; e.g. for 4000 px: 4000, then 2000, then
        // 1000 at sample 4.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("图片解码失败:" + mFile);
        }
        // When no target dir is set, the app cache dir is used; mkdirs leaves an existing dir as
        // it is.
        File dir = new File(mTargetDir != null ? mTargetDir : mContext.getCacheDir().getAbsolutePath());
        dir.mkdirs();
        // The name combines millis with the last five digits of nanoTime, to tell apart files
        // written within the same millisecond.
        File out = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 100000
                + (mFocusAlpha ? ".png" : ".jpg"));
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // Quality 60 matters only for JPEG; PNG output is lossless and ignores it.
            bitmap.compress(mFocusAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, fos);
        } finally {
            // The stream is closed and the bitmap freed even when writing throws.
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}

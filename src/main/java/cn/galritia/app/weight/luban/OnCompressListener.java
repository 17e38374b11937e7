package cn.galritia.app.weight.luban;

import java.io.File;

/**
 * Answers of one {@link Luban} compression, all on the main thread. type is the value given to
 * {@link Luban#type(int)} (0 when none).
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file, int type);

    void onError(Throwable e, int type);
}

// Stand-in for Matisse's SelectionCreator: the settings chain of one pick; forResult opens the system picture picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.Set;

/**
 * Keeps the picture types, the selection cap and the listener of one pick. forResult passes the
 * types as EXTRA_MIME_TYPES and allows multiple picks only when the cap exceeds one. It stores the
 * cap and listener in Matisse's static fields, which obtainPathResult reads, so the latest
 * forResult's settings apply.
 */
public class SelectionCreator {
    private final Activity mActivity;
    private final Set<MimeType> mMimeTypes;
    private int mMaxSelectable = 1;
    private OnSelectedListener mOnSelectedListener;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
        return this;
    }

    // The settings below style or extend Matisse's own gallery screen; the system picker has nothing to apply them to.
    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine engine) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean single) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator maxOriginalSize(int size) {
        return this;
    }

    public SelectionCreator autoHideToolbarOnSingleTap(boolean autoHide) {
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mMimeTypes.size()];
        int i = 0;
        for (MimeType type : mMimeTypes) {
            types[i++] = type.mMimeTypeName;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        if (mMaxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Matisse.sMaxSelectable = mMaxSelectable;
        Matisse.sOnSelectedListener = mOnSelectedListener;
        mActivity.startActivityForResult(intent, requestCode);
    }
}

// Stand-in for Android-PickerView's OptionsPickerBuilder: collects the title, text size and divider colour of a one-level options dialog.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private String mTitle = "";
    private int mContentTextSize = 18;
    private int mDividerColor = Color.LTGRAY;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        mTitle = title;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int size) {
        mContentTextSize = size;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        mDividerColor = color;
        return this;
    }

    // A list dialog has no wheel position to restore: nothing to do.
    public OptionsPickerBuilder isRestoreItem(boolean restore) {
        return this;
    }

    // A list dialog has no unit labels to centre: nothing to do.
    public OptionsPickerBuilder isCenterLabel(boolean center) {
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(mContext, mTitle, mContentTextSize, mDividerColor, mListener);
    }
}

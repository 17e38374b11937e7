// Stand-in for Android-PickerView's OptionsPickerView: an AlertDialog listing the items under the title; a tap answers the item's index and closes it.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {
    private final Context mContext;
    private final String mTitle;
    private final int mContentTextSize;
    private final int mDividerColor;
    private final OnOptionsSelectListener mListener;
    private List<?> mItems = new ArrayList<>();
    private AlertDialog mDialog;

    public OptionsPickerView(Context context, String title, int contentTextSize, int dividerColor,
                             OnOptionsSelectListener listener) {
        mContext = context;
        mTitle = title;
        mContentTextSize = contentTextSize;
        mDividerColor = dividerColor;
        mListener = listener;
    }

    public void setPicker(List<?> items) {
        mItems = items;
        mDialog = null;
    }

    public void show() {
        if (mDialog == null) {
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(mContext,
                    android.R.layout.simple_list_item_1, new ArrayList<Object>(mItems)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextSize(mContentTextSize);
                    return view;
                }
            };
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second and third indices are always 0 here, and the call comes
                            // on a row tap. The library's wheel picker reports all three wheel
                            // positions when its confirm button is pressed.
                            mListener.onOptionsSelect(which, 0, 0, mDialog.getListView());
                        }
                    })
                    .create();
        }
        mDialog.show();
        ListView list = mDialog.getListView();
        list.setDivider(new ColorDrawable(mDividerColor));
        list.setDividerHeight(1);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}

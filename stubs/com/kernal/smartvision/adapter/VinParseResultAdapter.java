// Stand-in for the VIN kit's result list adapter: one name/value row per decoded VIN field, built in code.
package com.kernal.smartvision.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class VinParseResultAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<HashMap<String, String>> mList;
    private final int mWidth;
    private final int mHeight;

    public VinParseResultAdapter(Context context, List<HashMap<String, String>> list, int width, int height) {
        mContext = context;
        mList = list;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mHeight * 0.05)));
            row.addView(newText(Color.GRAY), new LinearLayout.LayoutParams((int) (mWidth * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(newText(Color.BLACK), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        HashMap<String, String> item = mList.get(position);
        ((TextView) row.getChildAt(0)).setText(item.get("name"));
        ((TextView) row.getChildAt(1)).setText(item.get("value"));
        return row;
    }

    private TextView newText(int color) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(color);
        return tv;
    }
}

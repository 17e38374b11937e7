// Stand-in for the plate kit's viewfinder: a plain view drawing the plate frame (wide when portrait, tall when landscape).
package com.kernal.plateid.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean mPortrait;

    public ViewfinderView(Activity activity, Point srcPoint, boolean portrait) {
        super(activity);
        mPortrait = portrait;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(Math.max(2, srcPoint.x / 200f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float longSide = Math.min(getWidth(), getHeight()) * 0.8f;
        float w = mPortrait ? longSide : longSide / 3, h = mPortrait ? longSide / 3 : longSide;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawRect(left, top, left + w, top + h, mPaint);
    }
}

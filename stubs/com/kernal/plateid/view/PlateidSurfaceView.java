// Stand-in for the plate kit's camera preview: no camera device here, so a plain dark preview area with the flash state.
package com.kernal.plateid.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.kernal.plateid.CoreSetup;
import com.kernal.plateid.controller.CameraManager;

public class PlateidSurfaceView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFlashOn;

    public PlateidSurfaceView(Activity activity, Point srcPoint, CameraManager cameraManager, CoreSetup coreSetup) {
        super(activity);
        setBackgroundColor(Color.DKGRAY);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(srcPoint.x / 24f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mFlashOn ? "相机预览（闪光灯开）" : "相机预览", getWidth() / 2f, getHeight() * 0.8f, mPaint);
    }

    /** 释放预览：离开它所在的布局 */
    public void destory() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void screenRotationChange(boolean left, boolean right, boolean top, boolean bottom) {
        Log.e("XJ=", "预览方向:" + (top ? "上" : left ? "左" : right ? "右" : bottom ? "下" : "未知"));
    }

    public void controlFlash() {
        mFlashOn = !mFlashOn;
        invalidate();
    }
}

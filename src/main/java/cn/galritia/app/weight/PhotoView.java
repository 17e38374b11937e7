/*
 * Adds zoom to an ImageView through mMatrix, with the current factor kept in mScale. Until enable
 * creates the two detectors, touches follow the normal ImageView path; after that, every event
 * goes to both detectors. The first zoom switches to MATRIX scale type, starting from the fitted
 * matrix, and returning to 1x restores FIT_CENTER.
 */
package cn.galritia.app.weight;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once {@link #enable()} is called, zooms by pinch (1x to 4x) and by double
 * tap (2x, and back). A single tap still counts as a click.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fitted picture; zoom keeps it between 1 and MAX_SCALE.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public void enable() {
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so it multiplies the current
                // scale; e.g. 2x times 1.1 asks for 2.2x.
                zoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From any zoom above 1x the view resets; otherwise it goes to 2x around the tap
                // point.
                zoom(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only once no second tap follows, so a double tap does not also count
                // as a click.
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaleDetector == null) {
            return super.onTouchEvent(event);
        }
        // With two fingers down, the parent is asked not to intercept, so a pinch is not taken as
        // its scroll.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void zoom(float scale, float x, float y) {
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        if (scale == 1f) {
            // Back to the whole picture: the fitted layout the view had before zooming.
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Starting from the fitted layout's matrix makes the first zoom scale the picture as
            // shown, not the raw bitmap.
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The ratio to the current scale is applied about the focus point; e.g. going from 2x to
        // 3x scales by 1.5.
        mMatrix.postScale(scale / mScale, scale / mScale, x, y);
        mScale = scale;
        setImageMatrix(mMatrix);
    }
}

/*
 * Keeps one process-wide floating screenshot preview and moves it between activities. attach
 * records the activity's content frame and re-adds an existing preview, and detach takes it out of
 * that frame. icon followed by add builds the preview from a picture, and remove drops it. add
 * needs the context that an earlier attach stored.
 */
package cn.galritia.app.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zhengtaogyl.cn.app.R;

public class FloatView {

    /**
     * The screenshot float: a thumbnail and a "next" button at the bottom right of the attached
     * activity's content. A view added while no activity is attached shows on the next attach.
     */
    public static class FloatingView {
        /**
         * Created lazily in get; the lock makes concurrent first calls share one instance.
         */
        private static FloatingView sInstance;
        private Context mContext;
        private FrameLayout mContainer;
        private View mView;
        private String mPath;

        private FloatingView() {
        }

        public static synchronized FloatingView get() {
            if (sInstance == null) {
                sInstance = new FloatingView();
            }
            return sInstance;
        }

        public void attach(Activity activity) {
            // The application context outlives the activity, so keeping it here does not hold the
            // activity.
            mContext = activity.getApplicationContext();
            mContainer = activity.findViewById(android.R.id.content);
            if (mView != null) {
                show();
            }
        }

        public void detach(Activity activity) {
            // The view is removed only while it still sits in this container. The container is
            // then cleared so that show is never called into a finished activity's frame.
            if (mView != null && mContainer != null && mView.getParent() == mContainer) {
                mContainer.removeView(mView);
            }
            mContainer = null;
        }

        /**
         * Only stores the path; the picture is read when add runs.
         */
        public FloatingView icon(String path) {
            mPath = path;
            return this;
        }

        public void add() {
            // Each call inflates a fresh view with no parent and replaces mView; show supplies the
            // layout params.
            mView = LayoutInflater.from(mContext).inflate(R.layout.float_view, null);
            Bitmap thumb = thumbnail(mPath);
            if (thumb != null) {
                ((ImageView) mView.findViewById(R.id.float_icon)).setImageBitmap(thumb);
            }
            if (mContainer != null) {
                show();
            }
        }

        public View getView() {
            return mView;
        }

        /**
         * After this, mView is null, so a later attach shows nothing until add is called again.
         */
        public void remove() {
            if (mView != null && mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mView = null;
        }

        private void show() {
            // addView throws when a view already has a parent, so any earlier parent is detached
            // first.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            // 12 dp in pixels; e.g. density 3 gives 36 px on the sides and top and 288 px at the
            // bottom, which lifts the preview well above the bottom edge.
            int margin = (int) (12 * mContainer.getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin * 8);
            mContainer.addView(mView, params);
        }

        /** The picture scaled down to about 200 px wide, or null when it cannot be read. */
        private static Bitmap thumbnail(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A bounds-only decode that cannot read the file leaves outWidth at zero or below.
            if (options.outWidth <= 0) {
                return null;
            }
            // The sample comes from the width alone, and the decoder rounds it down to a power of
            // two; e.g. 1080 / 200 = 5 becomes 4, giving 270 px.
            options.inSampleSize = Math.max(1, options.outWidth / 200);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}

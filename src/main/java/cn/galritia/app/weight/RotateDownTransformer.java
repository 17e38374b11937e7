package cn.galritia.app.weight;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Turns each page about its bottom centre as it slides, 15 degrees per page of offset. */
public class RotateDownTransformer implements ViewPager.PageTransformer {
    private static final float DEGREES = -15f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(DEGREES * position);
    }
}

/*
 * Shows a list of images full screen, one per page, starting at the index in the "position" extra,
 * with a counter reading current/total. Each page is a new PhotoView that Glide fills with no disk
 * or memory caching, so a page that scrolls back into view loads its image again. The page-change
 * listener keeps the counter in step with the pager, and a tap on any image closes the screen.
 */
package cn.galritia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galritia.app.weight.PhotoView;
import cn.galritia.app.weight.RotateDownTransformer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zhengtaogyl.cn.app.R;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity  implements View.OnClickListener {

    private ViewPager mPager;
    private TextView mText;
    private ArrayList<String> mImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, //去掉信息栏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_pager);
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        mImages = intent.getStringArrayListExtra("images");
        mPager = findViewById(R.id.pager);
        mText = findViewById(R.id.text);
        mPager.setPageTransformer(true, new RotateDownTransformer());
        mPager.addOnPageChangeListener(listener);
        // 15 dp turned into pixels, such as 45 px at a density of 3.
        int pageMargin = (int) (15 * getResources().getDisplayMetrics().density);
        mPager.setPageMargin(pageMargin);//ViewPager的滑动间隙

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page object is the view itself, which is why isViewFromObject compares by
                // identity and destroyItem can remove it directly.
                PhotoView photoView = new PhotoView(ViewPagerActivity.this);
                photoView.setOnClickListener(ViewPagerActivity.this);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(ViewPagerActivity.this).load(mImages.get(position))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        mPager.setAdapter(adapter);
        // A start index inside the list sets the counter and jumps there; for position 2 of 5
        // images the counter reads 3/5. An index at or past the end, such as 5 of 5, leaves the
        // counter text as the layout set it and the pager on the first page.
        if (position != 0){
            int next = position+1;
            if (next <= mImages.size()){
                mText.setText(next+"/"+mImages.size());
                mPager.setCurrentItem(position);
            }
        }else {
            mText.setText("1/"+mImages.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPager != null) {
            // The listener is removed so the pager no longer calls back into this finished
            // activity.
            mPager.removeOnPageChangeListener(listener);
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Pages are zero-based, so page 0 shows 1/total.
            mText.setText(pos+1+"/"+mImages.size());
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }
}

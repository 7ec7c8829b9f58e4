/*
 * Reads the url list and start index from the intent and builds, in code, a black full-screen
 * frame holding a ViewPager and a bottom text indicator. The pager gets one ImageView per url,
 * loaded by Glide. A page-change listener keeps the indicator text in step with the pager, and the
 * current page is saved across recreation. The adapter creates pages on demand and clears Glide's
 * request for each view it removes.
 */
package com.sylarel.ywcommonview.browseimg;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen browser of the images in extra "imgs" (a list of urls), opened at extra "index";
 * pages sideways, shows "page/count", and closes when an image is tapped.
 */
public class BrowseImgActivity extends AppCompatActivity {

    private final List<String> mImgs = new ArrayList<>();
    private ViewPager mViewPager;
    private TextView mIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Serializable imgs = getIntent().getSerializableExtra("imgs");
        if (imgs instanceof List) {
            // Non-null entries are kept as their toString. An extra that is not a List leaves the
            // list empty.
            for (Object img : (List<?>) imgs) {
                if (img != null) {
                    mImgs.add(img.toString());
                }
            }
        }
        int index = getIntent().getIntExtra("index", 0);
        // Clamps the index into range. With 3 images, an index of 5 becomes 2. With no images,
        // size - 1 is -1, which the next check lifts to 0.
        if (index >= mImgs.size()) {
            index = mImgs.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        // After recreation, the saved page wins over the intent's index.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", index);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewPager = new ViewPager(this);
        root.addView(mViewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorView = new TextView(this);
        mIndicatorView.setTextColor(Color.WHITE);
        mIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24dp converted to pixels with the display density, e.g. 72px at density 3.
        indicatorParams.bottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        root.addView(mIndicatorView, indicatorParams);
        setContentView(root);

        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // Jumps without animation. The indicator is also set directly, so the first page shows it
        // without relying on a page-change callback.
        mViewPager.setCurrentItem(index, false);
        showIndicator(index);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page on screen so the recreated activity reopens it.
        outState.putInt("index", mViewPager.getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen vanish without a transition on every finish, the image
        // tap included.
        overridePendingTransition(0, 0);
    }

    private void showIndicator(int position) {
        // With no images, the indicator stays blank rather than showing 1/0.
        if (mImgs.isEmpty()) {
            mIndicatorView.setText("");
        } else {
            // Positions are 0-based, so page 0 of 4 shows 1/4.
            mIndicatorView.setText((position + 1) + "/" + mImgs.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgs.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView, as instantiateItem returns it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The load is tied to the activity, so Glide follows its lifecycle.
            Glide.with(BrowseImgActivity.this).load(mImgs.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            ImageView imageView = (ImageView) object;
            // Cancels any pending load for the view and frees its image before the view leaves the
            // pager.
            Glide.with(BrowseImgActivity.this).clear(imageView);
            container.removeView(imageView);
        }
    }
}

/*
 * Builds its layout in code: a black FrameLayout holding a ViewPager that fills it and a page
 * label pinned near the bottom. The pager's adapter makes one ImageView per page and has xUtils
 * load that page's entry of urls into it. The label is written once after the first page is chosen
 * and again from the pager's page listener on each swipe. urls, read once in onCreate, is shared
 * by the adapter and the label.
 */
package com.torrivel.plus.imagebrowser;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Full-screen image browser. Extras: "image_urls" (String[] of URLs or local paths) and
 * "image_index" (the page shown first). Swiping changes the picture, the "n/total" label follows,
 * and a tap on the picture closes the screen.
 */
public class ImagePagerActivity extends FragmentActivity {

    private String[] urls;
    private TextView indicatorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Both the adapter and the label read urls.length, so the screen needs this extra.
        urls = getIntent().getStringArrayExtra("image_urls");
        int index = getIntent().getIntExtra("image_index", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        // Android saves view state only for views with an id, so the pager gets a fresh one.
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorText = new TextView(this);
        indicatorText.setTextColor(Color.WHITE);
        indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 30 dp in pixels, truncated: at density 3 the label sits 90 px above the bottom.
        indicatorParams.bottomMargin = (int) (30 * getResources().getDisplayMetrics().density);
        root.addView(indicatorText, indicatorParams);
        setContentView(root);

        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // ViewPager keeps the page within 0..count-1, so an index of 9 with 3 urls opens page 2.
        viewPager.setCurrentItem(index);
        // Reads the page back instead of using index, so the label matches any clamped value. Page
        // 0 is already current, so no onPageSelected comes for it; without this line the label
        // would stay empty.
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        // A single picture needs no page label.
        if (urls.length > 1) {
            // Position 0 of 3 shows "1/3".
            indicatorText.setText((position + 1) + "/" + urls.length);
        } else {
            indicatorText.setText("");
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * One set of options, shared by every page.
         */
        private final ImageOptions options = new ImageOptions.Builder()
                .setAutoRotate(true)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so the key is matched
            // by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager keeps only the current page and its neighbours. A page further away is
            // destroyed and gets a new view, loaded again, when it comes back.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Loads in the background and fills the view when the picture arrives.
            x.image().bind(imageView, urls[position], options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}

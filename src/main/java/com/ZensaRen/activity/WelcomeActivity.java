/*
 * Runs a five-page, full-screen image pager from fixed drawable resources. One ImageView is built
 * per picture up front, and the inner adapter hands those same views to the ViewPager. When the
 * last page is selected, its image gets a click listener. A tap on it stores a boolean preference,
 * opens MainActivity and closes this screen.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {
    private ViewPager mPager;
    /**
     * Built once in onCreate, one view per entry of mPics in the same order, and reused whenever
     * the pager shows a page again.
     */
    private ArrayList<ImageView> mImageViewArrayList = new ArrayList<>();
    private int[] mPics = new int[]{R.mipmap.welcome_first, R.mipmap.welcome_second,
            R.mipmap.welcome_third, R.mipmap.welcome_fourth, R.mipmap.welcome_fifth};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is only requested on API 19 and above; older versions keep the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);
        mPager = (ViewPager) findViewById(R.id.pager_welcome);

        for (int i = 0; i < mPics.length; ++i) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(mPics[i]);
            mImageViewArrayList.add(iv);
        }
        mPager.setAdapter(new MyPagerAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the last position, index 4 for five pictures, gets a listener, so tapping
                // the other pages does nothing. Each time it is selected again, the new listener
                // replaces the previous one.
                if (position == mPics.length - 1) {
                    mImageViewArrayList.get(position).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores true under key "QiDong_flag" in the "text" group before
                            // leaving. finish() removes this screen, so going back from
                            // MainActivity does not return here.
                            PreferenceEngine.getInstance().putBoolean("text", "QiDong_flag", true);
                            MainActivity.entry(WelcomeActivity.this);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt views. instantiateItem adds the stored view and returns the view itself
     * as the page key, which is why isViewFromObject compares by identity. destroyItem detaches
     * the view without discarding it.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViewArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mImageViewArrayList.get(position));
            return mImageViewArrayList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

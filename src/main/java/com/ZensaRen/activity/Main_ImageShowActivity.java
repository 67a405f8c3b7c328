/*
 * Full-screen pager of images, fed either Bitmaps from the SendComment singleton (go=1) or URL
 * strings from the tupian_list extra. The static show method builds the pager for any such list
 * and is also called by MainShowJSImageActivity. Tapping an image finishes the hosting activity.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.bean.SendComment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全屏看图, 左右滑动, 点图片返回。go=1: 发帖时选中的图片 (SendComment 中的 Bitmap);
 * go=2: 帖子的网络图片 (tupian_list)。从第 position 张开始。
 */
public class Main_ImageShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_image_show);
        List<?> pictures;
        // Any go value other than 1, including a missing extra, selects the URL list.
        if (getIntent().getIntExtra("go", 0) == 1) {
            pictures = SendComment.getInstance().getBitmap();
        } else {
            pictures = getIntent().getStringArrayListExtra("tupian_list");
        }
        show(this, pictures, getIntent().getIntExtra("position", 0));
    }

    /**
     * 把图片 (Bitmap, 或图片地址) 放进 vp_image_show, 停在第 position 张
     */
    static void show(final Activity activity, final List<?> pictures, int position) {
        // The list is read on every adapter call, so it should not change while shown; each
        // element must be a Bitmap or a String, because anything else reaches the String cast
        // below.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.vp_image_show);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The object returned by instantiateItem is the page view itself, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made for each page the pager asks for; pages it drops are
                // removed again in destroyItem.
                ImageView imageView = new ImageView(activity);
                Object picture = pictures.get(position);
                if (picture instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) picture);
                } else {
                    ImageLoader.getInstance().displayImage((String) picture, imageView);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the position to the list's range.
        viewPager.setCurrentItem(position);
    }
}

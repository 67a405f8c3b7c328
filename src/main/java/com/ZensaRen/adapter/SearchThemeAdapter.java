/*
 * Shows theme search results: each row binds a HotTheme's logo, description, follower and post
 * counts, and its name with the current search text highlighted in red. Logos load asynchronously
 * through ImageLoadUtil, using the options built in the constructor and a shared listener that
 * fades an image in only the first time its URI loads. Tapping the row or its enter button opens
 * ClassicalOriginalActivity with the theme id. The highlight reads the static
 * SearchTipFragment.search_tiezi_text, so rows show a new query only after they are rebound.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.fragment.SearchTipFragment;
import com.ZensaRen.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SearchThemeAdapter extends BaseAdapter{

    private Context context;
    private  ArrayList<HotTheme> data;

    public SearchThemeAdapter(Context context, ArrayList<HotTheme> data) {
        this.context = context;
        this.data = data;
        // One placeholder drawable covers loading, an empty URI and failure. RGB_565 stores two
        // bytes per pixel, where ARGB_8888 needs four. Loading waits 100 ms, results are cached in
        // memory and on disk, and corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.touxiang)
                .showImageForEmptyUri(R.drawable.touxiang)
                .showImageOnFail(R.drawable.touxiang)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view==null){
            holder=new Holder();
            view=View.inflate(context, R.layout.item_search_theme,null);
            holder.theme_name= (TextView) view.findViewById(R.id.theme_name);
            holder.theme_details= (TextView) view.findViewById(R.id.theme_details);
            holder.guanzhu_number= (TextView) view.findViewById(R.id.guanzhu_number);
            holder.tiezi_number= (TextView) view.findViewById(R.id.tv_tip_count_item_search_theme);
            holder.my_theme_image= (ImageView) view.findViewById(R.id.iv_my_theme);
            holder.enter_theme=(Button) view.findViewById(R.id.enter_theme);
            view.setTag(holder);
        }
        else{
            holder=(Holder)view.getTag();
        }

        // The base address, logo path and logo file name are joined with no separator added, so
        // the stored parts must carry their own slashes.
        String imageUri = "http://bbs.forum.example/data/" + data.get(position).getLogo_path()+ data.get(position).getBar_logo();
        ImageViewAware myImageViewAware = new ImageViewAware(holder.my_theme_image,false);
        ImageLoadUtil.loadImageByPath(options, imageUri, myImageViewAware, animateFirstListener);
        holder.theme_details.setText(data.get(position).getDetails());
        // Appending an empty string turns each count into text, because an int passed to setText
        // is read as a string resource id.
        holder.guanzhu_number.setText(data.get(position).getCount_follow() + "");
        holder.tiezi_number.setText(data.get(position).getCount_subject() + "");
        holder.enter_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("zhuti_id", data.get(position).getId());
                intent.setClass(context, ClassicalOriginalActivity.class);
                context.startActivity(intent);
            }
        });
        // Same navigation as the enter button, so a tap anywhere on the row also opens the theme.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("zhuti_id",data.get(position).getId());
                intent.setClass(context,ClassicalOriginalActivity.class);
                context.startActivity(intent);
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder(data.get(position).getName());
        // The length check skips an empty query, and only the first occurrence is highlighted. For
        // the name "Android dev" and the query "dev", indexOf gives 8 and the red span covers 8 to
        // 11.
        if (SearchTipFragment.search_tiezi_text.length()>0&&data.get(position).getName().contains(SearchTipFragment.search_tiezi_text)) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, data.get(position).getName().indexOf(SearchTipFragment.search_tiezi_text),data.get(position).getName().indexOf(SearchTipFragment.search_tiezi_text)+SearchTipFragment.search_tiezi_text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        holder.theme_name.setText(builder);
        return view;
    }
    class Holder{
        TextView theme_name;
        TextView theme_details;
        TextView guanzhu_number;
        TextView tiezi_number;
        ImageView my_theme_image;
        Button enter_theme;
    }

    /**
     * Declared after the methods but assigned in the constructor. Field initializers such as
     * animateFirstListener run before the constructor body, so both are set before getView first
     * runs.
     */
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * displayedImages is static and synchronized, so every adapter shares it and loader threads
     * can call into it. Nothing here removes entries, so it grows with each distinct URI. A null
     * bitmap skips the fade, and a URI already in the list is displayed without animation.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 200 milliseconds, and the URI is recorded so later loads of
                    // it skip the animation.
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}

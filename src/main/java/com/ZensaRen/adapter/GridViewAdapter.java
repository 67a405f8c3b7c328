/*
 * Shows a post's picture URLs as grid cells loaded through the shared ImageLoader, each fading in
 * the first time its URL loads. Tapping a cell opens Main_ImageShowActivity with the whole URL
 * list, the tapped position, the tapped URL and "go" set to 2.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.activity.Main_ImageShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private DisplayImageOptions options;
	private Context mContext;
	/**
	 * Held by reference, and the same list is passed whole into the viewer intent on each tap.
	 */
	private ArrayList<String> tupian;

	public GridViewAdapter(Context mContext, ArrayList<String> tupian) {

		this.mContext = mContext;
		this.tupian = tupian;

		// Radius 0 leaves corners square, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {

		return tupian.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder h = null;
		if (convertView == null) {
			h = new Holder();

			convertView = View.inflate(mContext, R.layout.gridview_it, null);
			h.grid_ima = (ImageView) convertView
					.findViewById(R.id.grid_image);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		// Passes the instance's animateFirstListener so first-time loads fade in.
		ImageLoader.getInstance().displayImage(tupian.get(position),
				h.grid_ima, options, animateFirstListener);

		// Replaced on each bind so the extras carry this cell's position and URL rather than those
		// of the cell the view showed before.
		h.grid_ima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("tupian_list", tupian);
				intent.putExtra("position", position);
				intent.putExtra("go", 2);
				intent.putExtra("tupian", tupian.get(position));
				intent.setClass(mContext, Main_ImageShowActivity.class);
				mContext.startActivity(intent);

			}
		});

		return convertView;
	}

	class Holder {

		public ImageView grid_ima;

	}
	/** 显示图片淡入的效果 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Works like the listener in AllTipsAdapter but with a 200 ms fade and its own static list. A
	 * URI that already faded in there still fades in here the first time it loads.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every GridViewAdapter. Entries are only added, one per distinct loaded URI, so
		 * each URI fades in at most once per process.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

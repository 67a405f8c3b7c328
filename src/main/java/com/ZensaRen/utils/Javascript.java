/*
 * Bridges a WebView page's image list to native code. DownLoadImage caches each remote image in
 * the app cache through SaveSdk on a shared thread pool. openImage later swaps each URL for its
 * cached file path when one exists and opens MainShowJSImageActivity at the tapped index.
 * DownLoadImage must run first, since it allocates pic to the array's length.
 */
package com.ZensaRen.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.activity.MainShowJSImageActivity;

import java.io.File;

public class Javascript {

	private Context context;
	/**
	 * Cache subdirectory passed to SaveSdk, so files land under the cache directory plus this
	 * folder.
	 */
	private String tag = "/ZensaRenDetails/";
	private String[] pic;

	public Javascript(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void openImage(String title, final String[] arr, int position) {
		int length = arr.length;

		for (int i = 0; i < length; i++) {
			if (!new File(new SaveSdk(context).getImagePath(arr[i], tag))
					.exists()) {
				pic[i] = arr[i];
			} else {
				pic[i] = new SaveSdk(context).getImagePath(arr[i], tag);
			}
		}

		if (!arr[position].contains("data:image/png;base64")) {
			Intent it = new Intent();
			it.putExtra("picture", pic);
			it.putExtra("index", position);
			it.setClass(context, MainShowJSImageActivity.class);
			context.startActivity(it);
		}

		System.out.println(title);

	}

	@JavascriptInterface
	public void DownLoadImage(final String[] arr) {

		pic = new String[arr.length];

		for (int i = 0; i < arr.length; i++) {
			final int position = i;

			if (!new File(new SaveSdk(context).getImagePath(arr[i], tag))
					.exists() 
					&& !arr[i].contains("data:image/png;base64")
					) {

				BBSApplication.cachThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						new SaveSdk(context).downloadImage(arr[position], tag);
					}
				});
			}

		}

	}

}

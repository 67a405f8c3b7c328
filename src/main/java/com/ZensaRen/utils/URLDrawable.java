package com.ZensaRen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ZensaRen.R;

// 自定义 UrlDrawable
// URLDrawable 先显示一个占位图，drawable 被替换后再重新绘制
	public class URLDrawable extends BitmapDrawable {
		// the drawable that you need to set, you could set the initial drawable
		// as the default one
		protected Drawable drawable;

		/**
		 * Bounds are set on both the wrapper and the placeholder, so layout reserves the space
		 * before the real image replaces drawable.
		 */
		@SuppressWarnings("deprecation")
		public URLDrawable(Context context) {
			// 获取默认图片的大小
		
			this.setBounds(getDefaultImageBounds(context));
			drawable = context.getResources().getDrawable(R.drawable.ee_10);
			drawable.setBounds(getDefaultImageBounds(context));

		}

		@Override
		public void draw(Canvas canvas) {
			// drawable 不为空时绘制
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		// 默认大小：屏幕宽度，高为宽的 3/4
		@SuppressWarnings("deprecation")
		public Rect getDefaultImageBounds(Context contxet) {

			// contxet must be an Activity, or the cast fails.
			int width = ((Activity) contxet).getWindowManager().getDefaultDisplay()
					.getWidth();
			// The height is three quarters of the width, e.g. 1080 wide gives 810 high.
			int height = width * 3 / 4;

			return new Rect(0, 0, width, height);
		}
	}

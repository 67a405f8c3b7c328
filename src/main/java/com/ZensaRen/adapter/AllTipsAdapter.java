/*
 * Binds a list of HotTip posts to list rows. Each row shows an avatar, a nickname, a title,
 * details, the post's age, reply and praise counts, a label button of at most four characters and
 * an optional picture grid. getView fills a recycled row through its ViewHolder and attaches three
 * click handlers: the label opens ClassicalOriginalActivity, the praise area calls getSupportData
 * or the login screen, and the row opens TipDetailActivity. formatDateTime turns each post's
 * current and created_at stamps into the age text. A successful praise writes the new count back
 * into the same HotTip list, so later binds show it.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.R;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.utils.ImageLoadUtil;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllTipsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied: rows and praise updates read and change the caller's list, so
	 * the caller must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<HotTip> mHotTipArrayList;
	private DisplayImageOptions options;
	/**
	 * Static, so one listener and its fade-in history are shared by every instance of this
	 * adapter.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String data;
	private GridViewAdapter gridViewAdapter;

	public AllTipsAdapter(Context context, ArrayList<HotTip> mHotTipArrayList) {
		super();
		this.context = context;
		this.mHotTipArrayList = mHotTipArrayList;
		// Built once per adapter. The touxiang drawable stands in while loading, for an empty URI
		// and on failure. RGB_565 uses 2 bytes per pixel instead of 4, loading starts 100 ms after
		// the request, and corners are rounded with radius 30.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.touxiang)
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)

				.displayer(new RoundedBitmapDisplayer(30))
				.build();
	}

	@Override
	public int getCount() {
		return mHotTipArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotTipArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list recycles one, so every text, visibility and listener below
	 * must be set again on each call, or the row keeps the previous post's content.
	 */
	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {

		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_adapter_all_tips,
					null);
			vh.mgvRightLayer4 = (GridView) convertView
					.findViewById(R.id.mgv_right_layer4_item_all_tips);
			vh.tvRightLayer3 = (TextView) convertView
					.findViewById(R.id.tv_right_layer3_item_all_tips);
			vh.tvRightLayer2 = (TextView) convertView
					.findViewById(R.id.tv_right_layer2_item_all_tips);
			vh.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_left_item_all_tips);
			vh.tvRightLayer1 = (TextView) convertView
					.findViewById(R.id.tv_right_layer1_item_all_tips);
			vh.tvRightLayer5Left21 = (TextView) convertView
					.findViewById(R.id.tv_right_layer5_left21_item_all_tips);
			vh.tvRightLayer5Left3 = (TextView) convertView
					.findViewById(R.id.tv_right_layer5_left3_item_all_tips);
			vh.btnRightLayer5Left1 = (Button) convertView
					.findViewById(R.id.btn_right_layer5_left1_item_all_tips);
			vh.tvRightLayer5Left23 = (TextView) convertView
					.findViewById(R.id.tv_right_layer5_left23_item_all_tips);
			vh.rlRightLayer5Left2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_right_layer5_left2_item_all_tips);
			vh.tvRightLayer5Left22 = (TextView) convertView
					.findViewById(R.id.tv_right_layer5_left22_item_all_tips);

			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Listeners are replaced on each bind so they capture this call's mPosition rather than
		// the position the recycled view showed before.
		vh.btnRightLayer5Left1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ClassicalOriginalActivity.class);
				intent.putExtra("zhuti_id",
						mHotTipArrayList.get(mPosition).getForum_id());
				context.startActivity(intent);
			}
		});

		vh.tvRightLayer5Left21.setText(formatDateTime(mPosition));

		vh.tvRightLayer3.setText(mHotTipArrayList.get(mPosition).getDetails());
		vh.tvRightLayer2.setText(mHotTipArrayList.get(mPosition).getTitle());
		vh.tvRightLayer1.setText(mHotTipArrayList.get(mPosition).getNickname());
		vh.tvRightLayer5Left3.setText(mHotTipArrayList.get(mPosition)
				.getCount_posts()
				+ "");
		// Names of four or more characters show only their first four; since length is above 3
		// here, substring(0, 4) stays in range.
		if (mHotTipArrayList.get(mPosition).getName().length() > 3) {
			vh.btnRightLayer5Left1.setText(mHotTipArrayList.get(mPosition)
					.getName().substring(0, 4));
		} else {
			vh.btnRightLayer5Left1.setText(mHotTipArrayList.get(mPosition)
					.getName());
		}
		vh.tvRightLayer5Left23.setText(mHotTipArrayList.get(mPosition)
				.getPraise_count()
				+ "");

		// false tells the loader not to measure the view's actual size.
		ImageViewAware mImageViewAware = new ImageViewAware(vh.ivLeft, false);
		ImageLoadUtil.loadImageByPath(options, mHotTipArrayList
				.get(mPosition).getAvatar(), mImageViewAware,
				animateFirstListener);

		// Copied into finals so the anonymous listener can reach this row's views.
		final TextView textview = vh.tvRightLayer5Left22;
		final TextView dianzhan_text = vh.tvRightLayer5Left23;

		vh.rlRightLayer5Left2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the praise only when the "denglu" flag under "text" is true; otherwise
				// LoginActivity.entry is called with the context instead.
				if (PreferenceEngine.getInstance().getBoolean("text",
						"denglu", false)) {
					getSupportData(mPosition, textview, dianzhan_text);

				} else {
					LoginActivity.entry(context);
				}

			}
		});

		final TextView time_text = vh.tvRightLayer5Left21;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mIntent = new Intent();
				mIntent.setClass(context, TipDetailActivity.class);
				mIntent.putExtra("tiezi_id", mHotTipArrayList.get(mPosition)
						.getId());
				// Passes the age text already shown, such as "2小时前", rather than recomputing it.
				mIntent.putExtra("time", time_text.getText().toString());
				context.startActivity(mIntent);

			}
		});

		// getTupian is read as a JSON array of picture strings, and an empty array hides the grid.
		// The GONE branch is needed because a recycled row may still show a previous post's grid.
		if ((mHotTipArrayList.get(mPosition).getTupian().length()) > 0) {

			vh.mgvRightLayer4.setVisibility(View.VISIBLE);

			ArrayList<String> tupian_list = new ArrayList<String>();

			for (int i = 0; i < mHotTipArrayList.get(mPosition).getTupian()
					.length(); i++) {

				// An entry that can't be read as a string is logged and skipped, so the grid can
				// hold fewer pictures than the array.
				try {
					tupian_list.add(mHotTipArrayList.get(mPosition).getTupian()
							.getString(i));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// A new GridViewAdapter is made for each bind; the field keeps only the most recent
			// one.
			gridViewAdapter = new GridViewAdapter(context, tupian_list);
			vh.mgvRightLayer4.setAdapter(gridViewAdapter);

		} else {
			vh.mgvRightLayer4.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {

		ImageView ivLeft;
		TextView tvRightLayer1;
		TextView tvRightLayer2;
		TextView tvRightLayer3;
		TextView tvRightLayer5Left21;
		TextView tvRightLayer5Left22;
		TextView tvRightLayer5Left23;
		TextView tvRightLayer5Left3;
		Button btnRightLayer5Left1;
		RelativeLayout rlRightLayer5Left2;
		GridView mgvRightLayer4;

	}

	/**
	 * Returns whole days as "N天前" when at least one day has passed, otherwise whole hours as
	 * "N小时前", otherwise the clock part of created_at. Both stamps must match yyyy-MM-dd HH:mm:ss;
	 * if either fails to parse, the exception is logged and an empty string is returned.
	 */
	private String formatDateTime(int position) {

		String time = "";

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		StringBuffer mTime = new StringBuffer();
		Date nowTime = null;
		Date loadTime = null;
		try {
			nowTime = df.parse(mHotTipArrayList.get(position).getCurrent());
			loadTime = df
					.parse(mHotTipArrayList.get(position).getCreated_at());
			long diff = nowTime.getTime() - loadTime.getTime();// 这样得到的差值是毫秒级别
			long days = diff / (1000 * 60 * 60 * 24);// 1天的毫秒数

			// Hours left after whole days: for example, diff 93,600,000 ms gives days 1 and hours
			// 2, and the text is then "1天前".
			long hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);// 计算距当前帖子发布所过去的小时数

			long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);

			// For example, diff 7,200,000 ms gives days 0 and hours 2, so "2小时前". Diff 1,800,000
			// ms gives days 0 and hours 0 and falls to the clock text.
			if (days > 0) {
				time = mTime.append(days).append("天前").toString();
			} else if ((days == 0) && (hours > 0)) {
				time = mTime.append(hours).append("小时前").toString();
			} else {
				// Index 11 skips the date and the space, leaving HH:mm:ss. A negative diff, where
				// created_at is later than current, also lands here because days and hours are
				// then not positive.
				time = mTime.append(
						mHotTipArrayList
								.get(position)
								.getCreated_at()
								.substring(
										11,
										mHotTipArrayList.get(position)
												.getCreated_at().length()))
						.toString();
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return time;
	}
	
	
	
	/**
	 * 点赞方法
	 * 
	 * @param position
	 *            position
	 */
	public void getSupportData(final int position, final TextView textview,
			final TextView dianzhan_text) {
		// The JSON body holds sid, the post's id, plus token only while the login flag is set.
		Map<String, Object> params = new HashMap<String, Object>();

		if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
			params.put("token", PreferenceEngine.getInstance().getString("text",
					"token", ""));

		}
		params.put("sid", mHotTipArrayList.get(position).getId());

		JSONObject jsonObject = new JSONObject(params);
		// Volley delivers these callbacks on the main thread, so the views can be updated
		// directly.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				"https://app.bbs.example/manager/forum/praise-subject", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Status 1 means success: the praise label turns blue3 and the count
							// is incremented in the HotTip itself, so a later getView shows the
							// same number. Any other status shows the response's msg in a toast.
							if (response.getInt("status") == 1) {
								textview.setTextColor(context.getResources()
										.getColor(R.color.blue3));
								int count = mHotTipArrayList.get(position).getPraise_count();
								mHotTipArrayList.get(position).setPraise_count(++count);
								dianzhan_text.setText(count + "");

							} else {

								Toast.makeText(
										context,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// Cancels any request in the shared queue still tagged "abcPost" before queuing this one,
		// so rapid taps leave only the latest one pending.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		jsObjRequest.setTag("abcPost");
		// 50,000 ms timeout, at most one retry, backoff multiplier 1.0.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		BBSApplication.getHttpQueues().add(jsObjRequest);
		BBSApplication.getHttpQueues().start();

	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by all instances; nothing here removes entries, so it grows by one per
		 * distinct loaded URI.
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
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

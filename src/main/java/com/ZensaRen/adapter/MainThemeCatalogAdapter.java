/*
 * Binds a list of HotTheme items into rows, each showing a rounded logo, a name, follower and post
 * counts, details and one action button, in one of two modes chosen by fenlei_from. When
 * fenlei_from is 1, both the row and its button choose the theme: they write its name and id into
 * static fields of Catalog1Activity and post a sticky ThemeCategoryEventBus event. In any other
 * mode the button follows or unfollows through a POST started on BBSApplication.cachThreadPool,
 * and the row opens ClassicalOriginalActivity. A successful response restyles the button and
 * changes the item's followed flag, so the next getView draws the same state from the data.
 */
package com.ZensaRen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.EventBus.ThemeCategoryEventBus;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.Catalog1Activity;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.CompleteInfoActivity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.fragment.MyConcernThemeFragment;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainThemeCatalogAdapter extends BaseAdapter {
	private List<HotTheme> datas; // 数据
	private Context context; // 上下文
	/**
	 * Read in getView and in both click listeners; 1 turns every row into a chooser that reports
	 * the theme to Catalog1Activity, and any other value gives the follow/unfollow behaviour.
	 */
	private int fenlei_from = 0;

	public MainThemeCatalogAdapter(Context context, List<HotTheme> datas,
			int fenlei_from) {
		this.context = context;
		this.datas = datas;
		this.fenlei_from = fenlei_from;
		// Every row's logo uses these options: the same drawable appears while loading, for an
		// empty URL and on failure; images are cached in memory and on disk, and corners are
		// rounded with a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.touxiang)
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Views are inflated and looked up once per new row and kept in the Holder tag; a recycled
		// row reuses its tag, so every view below is rewritten on each call to replace what the
		// previous item left.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.my_theme_listview_item, null);
			holder.my_theme_image = (ImageView) convertView
					.findViewById(R.id.iv_my_theme); // 话题图标查找
			holder.remeng_zhuti_name = (TextView) convertView
					.findViewById(R.id.remeng_zhuti_name); // 话题的名字
			holder.remeng_zhuti_guangzhu_number = (TextView) convertView
					.findViewById(R.id.remeng_zhuti_guangzhu_number); // 关注人数
			holder.remeng_zhuti_tiezi_number = (TextView) convertView
					.findViewById(R.id.remeng_zhuti_tiezi_number); // 帖子个数
			holder.remeng_zhuti_detail = (TextView) convertView
					.findViewById(R.id.remeng_zhuti_detail);
			holder.theme_guanzhu = (Button) convertView
					.findViewById(R.id.theme_guanzhu);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

		}

		holder.remeng_zhuti_name.setText(datas.get(position).getName());// 话题名字
		holder.remeng_zhuti_guangzhu_number.setText(new StringBuffer()
				.append(datas.get(position).getCount_follow())); // 关注人数
		holder.remeng_zhuti_tiezi_number.setText(datas.get(position)
				.getCount_subject() + "");
		// The logo path and bar logo are appended to the fixed prefix as they are, with nothing
		// between them, so a logo path "a/" and a bar logo "b.png" give the prefix followed by
		// "a/b.png"; any separator must already be in the stored values.
		String imageUrl = "http://bbs.forum.example/data/"
				+ datas.get(position).getLogo_path()
				+ datas.get(position).getBar_logo();
		ImageLoader.getInstance().displayImage(imageUrl,
				holder.my_theme_image, options, animateFirstListener);
		holder.remeng_zhuti_detail.setText(datas.get(position).getDetails());
		// Captured so the background request can restyle this exact button when its response
		// arrives.
		final Button guanzhu_button = holder.theme_guanzhu;
		// Mode 1 sets only the text; the follow-state background is applied only in the other
		// mode.
		if (fenlei_from == 1) {
			holder.theme_guanzhu.setText("发帖");
		} else {
			// A followed value of 1 gives the dark background and the unfollow label, and any
			// other value gives the normal background and the follow label, the same pair each
			// request method sets on success.
			if (datas.get(position).getFollowed() == 1) {
				holder.theme_guanzhu.setBackground(context.getResources()
						.getDrawable(R.drawable.dark_shape_background));
				holder.theme_guanzhu.setText("取消关注");
			} else {
				holder.theme_guanzhu.setBackground(context.getResources()
						.getDrawable(R.drawable.radius_background));
				holder.theme_guanzhu.setText("关注");
			}

		}
		// Set again on every bind, so the listener captures the position of this call rather than
		// that of the row's earlier item.
		holder.theme_guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fenlei_from == 1) {
					// The static fields are written before the sticky post, so any subscriber that
					// gets the event, including one that registers later, finds the chosen theme
					// already stored.
					Catalog1Activity.sThemeName = datas.get(position).getName();
					Catalog1Activity.sThemeId = datas.get(position)
							.getId();
					Catalog1Activity.sCategoryFinish = 1;
					EventBus.getDefault()
							.postSticky(new ThemeCategoryEventBus(true));
				} else {
					// Without the stored login flag nothing is sent; login_from is stored as 1 and
					// LoginActivity is opened instead.
					if (PreferenceEngine.getInstance().getBoolean("text",
							"denglu", false)) {
						// Raised on every follow or unfollow attempt, before the request has run
						// and whatever its result.
						MyConcernThemeFragment.guanzhu_flag = true;
						if (datas.get(position).getFollowed() == 1) {
							// The pool thread only builds and queues the request; its outcome is
							// handled later by the response listener.
							BBSApplication.cachThreadPool
									.execute(new Runnable() {

										@Override
										public void run() {
											quxiao_guangzhu(position, guanzhu_button);
										}
									});
						} else {
							BBSApplication.cachThreadPool
									.execute(new Runnable() {

										@Override
										public void run() {
											guanzhu_data(datas.get(position)
													.getId(), guanzhu_button,
													position);
										}
									});
						}
					} else {
						PreferenceEngine.getInstance().putInt("text",
								"login_from", 1);
						LoginActivity.entry(context,
								StaticVariable.login_from);
					}
				}

			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fenlei_from == 1) {
					Catalog1Activity.sThemeName = datas.get(position).getName();
					Catalog1Activity.sThemeId = datas.get(position)
							.getId();
					Catalog1Activity.sCategoryFinish = 1;
					EventBus.getDefault()
							.postSticky(new ThemeCategoryEventBus(true));
				} else {

					// Opens ClassicalOriginalActivity with the theme id under the extra
					// "zhuti_id".
					Intent intent = new Intent();
					intent.setClass(context, ClassicalOriginalActivity.class);
					intent.putExtra("zhuti_id", datas.get(position).getId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

			}
		};
	};

	/**
	 * Sends an unfollow POST carrying the stored token, or an empty string if none is stored, and
	 * the item's id as "fid". The server's msg is toasted whatever the status; only status 1
	 * restores the follow look and stores followed 0. A missing field only prints a stack trace.
	 */
	public void quxiao_guangzhu(final int position_number,
			final Button button) {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token", PreferenceEngine.getInstance().getString("text",
				"token", ""));
		hashmap.put("fid", datas.get(position_number).getId());

		JSONObject jsonObject = new JSONObject(hashmap);
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST,
				"https://app.bbs.forum.example/manager/forum/no-follow-forum", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							if (json.getInt("status") == 1) {
								button.setBackground(context.getResources()
										.getDrawable(
												R.drawable.radius_background));
								button.setText("关注");
								datas.get(position_number).setFollowed(0);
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
		// Cancels any request still queued under "abcPost" before adding this one under the same
		// tag, so a quick second tap, or a tagged request from another adapter using the same
		// queue, is dropped and only the newest one is handled.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		json.setTag("abcPost");
		// 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		json.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BBSApplication.getHttpQueues().add(json);
		BBSApplication.getHttpQueues().start();
	}

	/**
	 * 关注话题
	 * 
	 * @param id
	 * @param button
	 * @param position
	 */
	public void guanzhu_data(int id, final Button button, final int position) {

		// The follow request has the same body as the unfollow one. On status 1 the button gets
		// the unfollow look and followed becomes 1. On any other status the msg is toasted a
		// second time, and if "ismoble" is 0, StaticVariable.go_wanshan_phone is set to 1 and
		// CompleteInfoActivity is opened.
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token", PreferenceEngine.getInstance().getString("text",
				"token", ""));
		hashmap.put("fid", id);

		JSONObject jsonObject = new JSONObject(hashmap);
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST,
				"https://app.bbs.forum.example/manager/forum/follow-forum", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							if (json.getInt("status") == 1) {
								button.setBackground(context.getResources()
										.getDrawable(
												R.drawable.dark_shape_background));
								button.setText("取消关注");
								datas.get(position).setFollowed(1);
							} else {

								Toast.makeText(context,
										json.getString("msg"), Toast.LENGTH_SHORT).show();
								if (json.getInt("ismoble") == 0) {
									StaticVariable.go_wanshan_phone = 1;
									CompleteInfoActivity.entry(context);
								}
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
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		json.setTag("abcPost");
		json.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BBSApplication.getHttpQueues().add(json);
		BBSApplication.getHttpQueues().start();

	}

	/**
	 * 列表项的控件
	 * 
	 */
	class Holder {
		ImageView my_theme_image;
		TextView remeng_zhuti_name;
		TextView remeng_zhuti_guangzhu_number;
		TextView remeng_zhuti_tiezi_number;
		TextView remeng_zhuti_detail;
		Button theme_guanzhu;
	}

	// 图片显示引擎
	private DisplayImageOptions options;

	/**
	 * One listener instance serves every logo this adapter displays.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	// 该类负责监听图片从开始下载到下载完成的过程，完成这个过程就可以加载图片啦～
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of URIs already shown is shared by all users of this listener for the
		 * life of the process; the synchronized wrapper guards contains and add one at a time, not
		 * the two together.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips the animation. The 500 ms fade runs only the first time a URI is
			// shown; later displays of it, such as when rows are recycled during scrolling, appear
			// at once.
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

/*
 * Binds a LinkedList of HotTheme items into rows whose controls depend on the static
 * MyThemeActivity.guangzhu_theme. In mode 1 the row shows the review state of the user's own
 * theme, with an edit button that opens CreateThemeActivity or a delete button that calls
 * delete_theme. In mode 2 it shows an unfollow button that runs quxiao_guangzhu on
 * BBSApplication.cachThreadPool. On success both requests remove the item from the shared list and
 * refresh it; the unfollow path goes through the handler, which also sets
 * StaticVariable.guanzhu_theme_resume to 3. Tapping any row opens ClassicalOriginalActivity for
 * that theme.
 */
package com.ZensaRen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.CreateThemeActivity;
import com.ZensaRen.activity.MyThemeActivity;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyConcernThemeAdapter extends BaseAdapter {
	/**
	 * Held by reference with the caller, and the request methods remove items from it directly.
	 */
	private LinkedList<HotTheme> list;
	private Context context;

	public MyConcernThemeAdapter(Context context, LinkedList<HotTheme> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HotTheme.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		My_Theme_Holder holder;
		// Views are looked up once per inflated row and kept in the tag; a recycled row is rebound
		// by the code below.
		if (convertView == null) {
			holder = new My_Theme_Holder();
			convertView = View.inflate(context,
					R.layout.my_guangzhu_theme_listview_item, null);
			holder.guanzhu_theme_button = (Button) convertView
					.findViewById(R.id.guanzhu_theme_button);
			holder.my_guanzhu_theme_image = (CircleImageView) convertView
					.findViewById(R.id.my_guanzhu_theme_image);
			holder.theme_name = (TextView) convertView
					.findViewById(R.id.theme_name);
			holder.text_theme_details = (TextView) convertView
					.findViewById(R.id.text_theme_details);
			holder.count_follow = (TextView) convertView
					.findViewById(R.id.count_follow);
			holder.count_subject = (TextView) convertView
					.findViewById(R.id.count_subject);
			holder.my_theme_shenghe_button = (Button) convertView
					.findViewById(R.id.my_theme_shenghe_button);
			holder.my_theme_status = (ImageView) convertView
					.findViewById(R.id.my_theme_status);
			convertView.setTag(holder);
		} else {
			holder = (My_Theme_Holder) convertView.getTag();
		}
		// The fixed prefix, logo path and bar logo are joined with no separator and loaded with
		// the image loader's default options, without placeholders or rounding.
		String imageUrl = "http://bbs.forum.example/data/"
				+ list.get(position).getLogo_path()
				+ list.get(position).getBar_logo();
		ImageLoader.getInstance().displayImage(imageUrl,
				holder.my_guanzhu_theme_image);
		holder.theme_name.setText(list.get(position).getName());
		holder.text_theme_details.setText(list.get(position).getDetails());
		holder.count_follow.setText(list.get(position).getCount_follow() + "");
		holder.count_subject
				.setText(list.get(position).getCount_subject() + "");
		// Mode 1: the status image takes the place of the follow button, and the item's exam
		// status chooses the image and the button's action.
		if (MyThemeActivity.guangzhu_theme == 1) {
			holder.my_theme_status.setVisibility(View.VISIBLE);
			holder.guanzhu_theme_button.setVisibility(View.GONE);
			// Status 1 gives the pass image and an edit button, statuses 2 and 3 give their own
			// images with a delete button, and any other value hides both the image and the
			// button.
			if (list.get(position).getExam_status() == 1) {
				holder.my_theme_shenghe_button.setVisibility(View.VISIBLE);
				holder.my_theme_status.setImageResource(R.drawable.status_pass);
				holder.my_theme_shenghe_button.setText("修改");
				holder.my_theme_shenghe_button
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 修改主题
								Intent intent = new Intent(context,
										CreateThemeActivity.class);
								// CreateThemeActivity receives the id, details and name, and
								// change_theme set to 2; the key "theme_detais" must stay spelled
								// as the reader expects.
								intent.putExtra("theme_forum_id", list.get(
										position).getId());
								intent.putExtra("theme_detais", list.get(
										position).getDetails());
								intent.putExtra("theme_name", list.get(position)
										.getName());
								intent.putExtra("change_theme", 2);
								context.startActivity(intent);
							}
						});

			} else if (list.get(position).getExam_status() == 2) {
				holder.my_theme_status
						.setImageResource(R.drawable.status_shenghe);
				holder.my_theme_shenghe_button.setVisibility(View.VISIBLE);
				holder.my_theme_shenghe_button.setText("删除");
				holder.my_theme_shenghe_button
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								delete_theme(position);
							}
						});
			} else if (list.get(position).getExam_status() == 3) {
				holder.my_theme_status
						.setImageResource(R.drawable.status_no_pass);
				holder.my_theme_shenghe_button.setVisibility(View.VISIBLE);
				holder.my_theme_shenghe_button.setText("删除");
				holder.my_theme_shenghe_button
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 删除主题
								delete_theme(position);
							}
						});
			} else {
				holder.my_theme_status.setVisibility(View.GONE);
				holder.my_theme_shenghe_button.setVisibility(View.GONE);
			}

		}
		// Mode 2: the unfollow button takes the place of the status controls and always gets the
		// dark unfollow look, whatever the item's followed flag holds.
		if (MyThemeActivity.guangzhu_theme == 2) {
			holder.my_theme_shenghe_button.setVisibility(View.GONE);
			holder.guanzhu_theme_button.setVisibility(View.VISIBLE);
			holder.my_theme_status.setVisibility(View.GONE);
			holder.guanzhu_theme_button.setText("取消关注");
			holder.guanzhu_theme_button
					.setBackground(context.getResources().getDrawable(
							R.drawable.dark_shape_background));
			holder.guanzhu_theme_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The pool thread only builds and queues the request.
					BBSApplication.cachThreadPool.execute(new Runnable() {

						@Override
						public void run() {
							quxiao_guangzhu(position);
						}
					});

				}
			});
		} else if (MyThemeActivity.guangzhu_theme == 2
				&& MyThemeActivity.my_guanzhu_theme_flag == false) {
			holder.guanzhu_theme_button.setVisibility(View.GONE);
		}
		// Set again on each bind so the listener captures the current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, ClassicalOriginalActivity.class);
				intent.putExtra("zhuti_id", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class My_Theme_Holder {
		CircleImageView my_guanzhu_theme_image; // 我的关注图像
		TextView theme_name; // 我的关注的主题名称
		TextView text_theme_details; // 我的关注的主题简介
		TextView count_follow; // 主题的关注人数
		TextView count_subject; // 主题中的帖子个数
		Button guanzhu_theme_button; // 取消关注主题按钮
		ImageView my_theme_status; // 我的话题的状态
		Button my_theme_shenghe_button; // 我的话题审核按钮

	}

	/**
	 * 我的关注--关注话题-点击关注按钮，取消关注主题
	 * 
	 * @param position
	 */
	public void quxiao_guangzhu(final int position) {
		// Sends the unfollow POST with the stored token and the item id as "fid"; the server's msg
		// is toasted whatever the status.
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token", PreferenceEngine.getInstance().getString("text",
				"token", ""));
		hashmap.put("fid", list.get(position).getId());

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

								// After removal, notifyDataSetChanged rebinds every row so each
								// listener captures its new position; removing position 2 of 5
								// items moves items 3 and 4 to positions 2 and 3.
								list.remove(position);
								handle.sendEmptyMessage(1);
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
		// Shares the "abcPost" tag with delete_theme and the other adapter, so starting one
		// cancels any of them still queued.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		json.setTag("abcPost");
		json.setRetryPolicy(new DefaultRetryPolicy(50000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BBSApplication.getHttpQueues().add(json);
		BBSApplication.getHttpQueues().start();
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs the adapter; only message 1 is handled.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Set before the refresh on each successful unfollow.
				StaticVariable.guanzhu_theme_resume = 3;
				notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 删除主题
	 * 
	 * @param position
	 */
	public void delete_theme(final int position) {
		// The delete request sends the id under "forum_id", not "fid". On status 1 the item is
		// removed and the list is refreshed directly in the listener, without the handler.
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("token", PreferenceEngine.getInstance().getString("text",
				"token", ""));
		hashmap.put("forum_id", list.get(position).getId());

		JSONObject jsonObject = new JSONObject(hashmap);
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST,
				"https://app.bbs.forum.example/manager/forum/delete-forum", jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						try {
							Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							if (json.getInt("status") == 1) {
								list.remove(position);
								notifyDataSetChanged();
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
}

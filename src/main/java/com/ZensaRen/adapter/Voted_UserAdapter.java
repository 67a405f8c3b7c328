/*
 * Shows users who can be voted for, each row with name, avatar, a progress bar, a vote count and a
 * vote button. Each bar's maximum is the shared TipDetailActivity.all_voted_count, and its
 * progress is the user's own count. A click on the button checks the stored login flag. When the
 * user is logged out it calls LoginActivity.entry; otherwise get_toupiao_user_data posts the vote.
 * When the reply's status is 1, it updates that row's views in place. total_count and
 * all_voted_count are instance fields that carry values from the click and getView to the
 * response.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.R;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.guandian_toupiao;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Voted_UserAdapter extends BaseAdapter {
	private ArrayList<guandian_toupiao> list;
	private Context context;
	private String id;
	/**
	 * Set to the clicked row's count in onClick, then incremented and shown when the vote
	 * succeeds.
	 */
	private int total_count;
	/**
	 * Refreshed from TipDetailActivity on each getView. It goes up by one locally per successful
	 * vote and is not written back.
	 */
	private int all_voted_count;

	public Voted_UserAdapter(Context context, ArrayList<guandian_toupiao> list, String id) {
		this.context = context;
		this.list = list;
		this.id = id;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyHolder holder;
		// Inflates and looks up views only for new rows. Recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = View.inflate(context,
					R.layout.voted_gridview_item, null);
			// 用户的名字
			holder.voted_name = (TextView) convertView
					.findViewById(R.id.voted_name);
			// 进度条
			holder.voted_progressBar = (ProgressBar) convertView
					.findViewById(R.id.voted_progressBar);
			//投票按键
			holder.voted_toupiao_button = (Button)convertView
					.findViewById(R.id.voted_toupiao_button);
			// 用户的头像
			holder.voted_image_photo = (ImageView)convertView
					.findViewById(R.id.voted_image_photo);
			//现在的票数
			holder.text_voted_count = (TextView)convertView.findViewById(R.id.text_voted_count);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		//设置用户的名字
		holder.voted_name.setText(list.get(position).getNickname());
		// 设置进度条的最大值
		all_voted_count = TipDetailActivity.all_voted_count;
		// The max is set before progress because ProgressBar clamps progress to max. With 20 total
		// votes and a user holding 5, the bar shows a quarter.
		holder.voted_progressBar.setMax(all_voted_count);
		// 设置进度条当前的值值
		holder.voted_progressBar.setProgress(list.get(position).getVoted_count());
		//设置投票的数量
		holder.text_voted_count.setText(list.get(position).getVoted_count()+"");
		// ImageLoader loads the avatar URL into the row's image view.
		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),
				holder.voted_image_photo);
		// Final references let the listener and the request callback update this exact row. The
		// listener is replaced on every getView.
		final Button toupiao_button = holder.voted_toupiao_button;
		final TextView  textview = holder.text_voted_count;
		final ProgressBar progress = holder.voted_progressBar;
		holder.voted_toupiao_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				total_count = list.get(position).getVoted_count();
				boolean denglu = PreferenceEngine.getInstance().getBoolean(
						"text", "denglu", false);
				if (!denglu) {
					// Logged-out users go to the login screen and no request is sent.
					LoginActivity.entry(context);
				} else {
					get_toupiao_user_data(list.get(position).getId(), toupiao_button,textview,list.get(position).getVoted_count(),progress);
				}
			}
		});
		return convertView;
	}

	class MyHolder {
		// 进度条
		ProgressBar voted_progressBar;
		// 投票按键
		Button voted_toupiao_button;
		//用户的头像
		ImageView voted_image_photo;
		//用户的名字
		TextView voted_name;
		//用户的票数
		TextView text_voted_count;
	}

	/**
	 * Sends sid (the adapter's id) and uid as a string, plus the stored token when logged in, in a
	 * JSON POST to the vote-user endpoint.
	 */
	public void get_toupiao_user_data(int uid, final Button toupiao_button, final TextView textview, final int voted_count, final ProgressBar progress) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		boolean denglu = PreferenceEngine.getInstance().getBoolean("text",
				"denglu", false);
		if (denglu) {
			hashMap.put("token", PreferenceEngine.getInstance().getString("text",
					"token", ""));
		}
		hashMap.put("sid", id);
		hashMap.put("uid", String.valueOf(uid));
		JSONObject jsonObject = new JSONObject(hashMap);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				"https://app.bbs.forum.example/manager/forum/vote-user",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// msg is toasted for every reply, and only status 1 changes the row.
							Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
							int status = response.getInt("status");
							// Example: a count of 5 out of 20 becomes max 21, progress 6 and text
							// "6". The button is greyed and made unclickable.
							if (status == 1){
								toupiao_button.setText("已投票");
								toupiao_button.setBackgroundColor(context.getResources().getColor(R.color.grayA7));
								total_count++;
								all_voted_count++;
								progress.setMax(all_voted_count);
								progress.setProgress(total_count);
								textview.setText(total_count+"");
								toupiao_button.setClickable(false);
							}
						} catch (Resources.NotFoundException e) {
							// getColor can throw this if the color resource cannot be resolved, so
							// it is caught next to the JSON error.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Tag "abcPost" is shared with Toupiao_guandian_Adapter, so this cancels pending votes
		// from either adapter before this one is queued.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		jsonObjectRequest.setTag("abcPost");
		// Uses a 50-second timeout, one retry and no backoff growth.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				50000, 1, 1f));
		BBSApplication.getHttpQueues().add(jsonObjectRequest);
		BBSApplication.getHttpQueues().start();

	}

}

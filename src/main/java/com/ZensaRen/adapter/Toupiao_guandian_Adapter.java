/*
 * Shows a list of opinions that can be voted on, each row with a progress bar, the opinion text,
 * its vote count and a vote button. getView reads the shared total from
 * TipDetailActivity.all_opinions_voted_count as the bar maximum and uses each item's own count as
 * its progress. A click on the button checks a stored login flag. When the user is logged out it
 * opens LoginActivity; otherwise get_guandian_data posts the vote. When the reply's status is 1,
 * it updates that row's button, bar and count in place.
 */
package com.ZensaRen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Toupiao_guandian_Adapter extends BaseAdapter {
	private ArrayList<guandian_toupiao> list;
	private Context context;
	private String id;
	/**
	 * Static, so every instance shares one value. onClick sets it to the clicked row's count, and
	 * the response handler increments it and displays it.
	 */
	public static int total ;
    /**
     * Copied from TipDetailActivity on each getView and incremented locally after a successful
     * vote. The increment is not written back, so the next getView resets it to the activity's
     * value.
     */
    private int all_opinions_voted_count;
	public Toupiao_guandian_Adapter(Context context, ArrayList<guandian_toupiao> list, String id) {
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
		final Holder holder;
		// View-holder pattern: findViewById runs only when a fresh row is inflated, and recycled
		// rows take their holder back from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.leizhu_guandian_toupiao_item, null);

			holder.one_progressBar = (ProgressBar) convertView
					.findViewById(R.id.one_progressBar);
			holder.toupiao_details = (TextView) convertView
					.findViewById(R.id.toupiao_details);
			holder.toupiao_button = (Button) convertView
					.findViewById(R.id.toupiao_button);
			holder.text_voted_point_count = (TextView) convertView.findViewById(R.id.text_voted_point_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		all_opinions_voted_count = TipDetailActivity.all_opinions_voted_count;
		// ProgressBar clamps progress to max, so the max is set first. For example, with a total
		// of 10 and a count of 4, the bar fills 40%.
		holder.one_progressBar.setMax(all_opinions_voted_count);
		holder.one_progressBar.setProgress(list.get(position).getVoted_count());
		holder.text_voted_point_count.setText(list.get(position).getVoted_count()+"");
		holder.toupiao_details.setText(list.get(position).getOpinion_detail());
		// Final copies let the click listener and the network callback reach this row's views. The
		// listener is reattached on every getView, so it matches the position now shown.
		final Button guandian_toupiao_button = holder.toupiao_button;
		final TextView  textview = holder.text_voted_point_count;
		final ProgressBar progressBar = holder.one_progressBar;
		holder.toupiao_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				total = list.get(position).getVoted_count();
				// Login state comes from preference file "text", key "denglu", and defaults to
				// false.
				boolean denglu = PreferenceEngine.getInstance().getBoolean(
						"text", "denglu", false);
				if (!denglu) {
					Intent intent = new Intent(context,
							LoginActivity.class);
					intent.putExtra("login_from", 1);
					context.startActivity(intent);
				} else {
					// Passes the item's id as the opinion id, plus the row's views, which the
					// response handler changes.
					get_guandian_data(list.get(position).getId(), guandian_toupiao_button,textview,list.get(position).getVoted_count(),progressBar);
				}
			}
		});
		return convertView;
	}

	class Holder {
		// 进度条
		ProgressBar one_progressBar ;
		// 内容
		TextView toupiao_details ;
		// 投票的按键
		Button toupiao_button;
		// 投票的数量text_voted_point_count;
		TextView text_voted_point_count;
	}

	/**
	 * Builds a JSON body with sid (the adapter's id) and oid, and adds the stored token only when
	 * logged in. It then posts the body to the vote-opinion endpoint.
	 */
	public void get_guandian_data(int oid, final Button guandian_toupiao_button, final TextView textview ,final int voted_count,final ProgressBar progressBar) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		boolean denglu = PreferenceEngine.getInstance().getBoolean("text",
				"denglu", false);
		if (denglu) {
			hashMap.put("token", PreferenceEngine.getInstance().getString("text",
					"token", ""));
		}
		hashMap.put("sid", id);
		hashMap.put("oid", oid + "");
		JSONObject jsonObject = new JSONObject(hashMap);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				"https://app.bbs.forum.example/manager/forum/vote-opinion",
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The server's msg is toasted whatever the status. Only status 1
							// changes the row.
							Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
							int status = response.getInt("status");
							// Example: total 4 and shared count 10 become a bar max of 11,
							// progress 5 and text "5", and the button stops taking clicks.
							if (status == 1){
								guandian_toupiao_button.setText("已投票");
								guandian_toupiao_button.setBackground(context.getResources().getDrawable(R.drawable.dark_shape_background));
								total++;
								all_opinions_voted_count++;
								progressBar.setMax(all_opinions_voted_count);
								progressBar.setProgress(total);
								textview.setText(total+"");
								guandian_toupiao_button.setClickable(false);
							}
							} catch (JSONException e) {
							// A reply without msg or status ends up here and leaves the row
							// unchanged.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Cancels every queued request tagged "abcPost", including any from Voted_UserAdapter,
		// which uses the same tag. Only the newest such vote request stays pending.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		jsonObjectRequest.setTag("abcPost");
		// Uses a 50000 ms timeout, one retry and a backoff multiplier of 1.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				50000, 1, 1f));
		BBSApplication.getHttpQueues().add(jsonObjectRequest);
		BBSApplication.getHttpQueues().start();

	}

}

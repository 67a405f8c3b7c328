/*
 * Lists forum posts in one of two modes chosen by the static MyTipActivity.go_tiezi. Mode 1 shows
 * delete and edit buttons; mode 2 shows a button that removes the post from the user's collection.
 * Both actions send a JSON POST with the stored token and the post id through the shared Volley
 * queue from BBSApplication. Only a response with status 1 removes the row locally and refreshes
 * the list. Tapping a row opens the post detail unless the item's name is empty.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.R;
import com.ZensaRen.activity.Main_BianJiTieZiActivity;
import com.ZensaRen.activity.MyTipActivity;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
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

/**
*作用：定帖--adatper
*/

public class MyTipsAdatper extends BaseAdapter {

	private Context context;
	/**
	 * Posts shown. The constructor keeps the caller's reference, so rows removed here after a
	 * successful request also disappear from the caller's list.
	 */
	private ArrayList<HotTip> list;

	public MyTipsAdatper(Context context, ArrayList<HotTip> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// The holder caches the ten child views of a row on the recycled view, so only freshly
		// inflated rows pay for findViewById.
		TieZiHolder holder;
		if (convertView == null) {
			holder = new TieZiHolder();
			convertView = View.inflate(context, R.layout.my_tiezi_listview_item,
					null);
			holder.my_tiezi_quxiao_shoucang = (Button) convertView.findViewById(R.id.my_tiezi_quxiao_shoucang);
			holder.my_tiezi_delete = (Button) convertView
					.findViewById(R.id.my_tiezi_delete);
			holder.tiezi_image = (CircleImageView) convertView
					.findViewById(R.id.tiezi_image);
			holder.tiezi_title = (TextView) convertView
					.findViewById(R.id.tiezi_title);
			holder.tiezi_detail = (TextView) convertView
					.findViewById(R.id.tiezi_detail);
			holder.tiezi_name = (Button) convertView
					.findViewById(R.id.tiezi_name);
			holder.my_tiezi_text_number = (TextView) convertView
					.findViewById(R.id.my_tiezi_text_number);
			holder.remeng_tiezi_time = (TextView) convertView
					.findViewById(R.id.remeng_tiezi_time);
			holder.tiezi_nickname = (TextView) convertView
					.findViewById(R.id.tiezi_nickname);
			holder.my_tiezi_bianji = (Button) convertView
					.findViewById(R.id.my_tiezi_bianji);
			convertView.setTag(holder);
		} else {
			holder = (TieZiHolder) convertView.getTag();
		}

		holder.tiezi_nickname.setText(list.get(position).getNickname());
		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),
				holder.tiezi_image);
		holder.tiezi_title.setText(list.get(position).getTitle());
		holder.tiezi_detail.setText(list.get(position).getDetails());
		holder.tiezi_name.setText(list.get(position).getName());
		// Appending an empty string turns the count into text; passing the int straight to setText
		// would be read as a string resource id.
		holder.my_tiezi_text_number.setText(list.get(position).getCount_posts()
				+ "");
		holder.remeng_tiezi_time
				.setText(list.get(position).getCreated_at());
		// Mode 1. The listeners capture this row's position, so the request targets whichever item
		// sits there when clicked. For values other than 1 or 2, none of the three buttons has its
		// visibility set here.
		if (MyTipActivity.go_tiezi == 1) {
			holder.my_tiezi_delete.setVisibility(View.VISIBLE);
			holder.my_tiezi_bianji.setVisibility(View.VISIBLE);
			holder.my_tiezi_quxiao_shoucang.setVisibility(View.INVISIBLE);
			holder.my_tiezi_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete_tiezi(position);
				}
			});
			holder.my_tiezi_bianji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开启编辑界面
					Intent intent = new Intent(context,
							Main_BianJiTieZiActivity.class);
					// The edit screen receives the post id plus the item's forum id and name.
					intent.putExtra("tiezi_id", list.get(position).getId());
					intent.putExtra("forum_id", list.get(position)
							.getForum_id());
					intent.putExtra("forum_name", list.get(position)
							.getName());
					context.startActivity(intent);
				}
			});
		}
		// Mode 2: only the uncollect button is shown.
		if (MyTipActivity.go_tiezi == 2) {
			holder.my_tiezi_quxiao_shoucang.setVisibility(View.VISIBLE);
			holder.my_tiezi_delete.setVisibility(View.INVISIBLE);
			holder.my_tiezi_bianji.setVisibility(View.INVISIBLE);
			holder.my_tiezi_quxiao_shoucang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delect_collection_tiezi(position);
				}
			});
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty name makes the row show a toast instead of opening the detail screen;
				// getName must not return null or this check throws.
				if (list.get(position).getName().length()==0) {
					Toast.makeText(context, "主题已删除", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent();
					intent.setClass(context, TipDetailActivity.class);
					intent.putExtra("tiezi_id", list.get(position).getId());
					context.startActivity(intent);
				}

			}
		});
		return convertView;
	}

	/**
	 * 取消收藏这篇帖子
	 * @param position
	 */

	public void delect_collection_tiezi(final int position) {
		HashMap<String, String> tokenmap=new HashMap<String, String>();
		tokenmap.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
		// The request body is a JSON object built from the map: the token from preferences and the
		// post id under pid.
		tokenmap.put("pid", list.get(position).getId()+"");
		JSONObject jsonObject=new JSONObject(tokenmap);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,"https://app.forum.example/manager/forum/del-col-subject",jsonObject,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only status 1 removes the row at the captured position and refreshes. Other
					// statuses and network errors leave the list unchanged and show nothing, and a
					// missing status key is only logged.
					int status = response.getInt("status");
					if (status==1) {						
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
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
		// Cancels any request still pending under the abcPost tag on the shared queue, including
		// those from PdfAdapter, which uses the same tag. Only the newest call's response is then
		// handled.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		request.setTag("abcPost");
		// The first attempt gets a 50 s timeout with one retry. Volley's backoff adds timeout ×
		// 1.0, so the retry waits up to 100 s.
		request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		BBSApplication.getHttpQueues().add(request);
		BBSApplication.getHttpQueues().start(); 
	}

	/**
	 * 确认删除这篇帖子
	 * @param position
	 */
	public void delete_tiezi(final int position) {

		HashMap<String, String> tokenmap=new HashMap<String, String>();
		tokenmap.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
		// Same flow as the uncollect call, but the post id goes under sid and is posted to a
		// different endpoint.
		tokenmap.put("sid", list.get(position).getId()+"");
		JSONObject jsonObject=new JSONObject(tokenmap);
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST,
				"https://app.forum.example/forum/delete-subject",jsonObject,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status==1) {
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
						//删除成功后，刷新页面中的数据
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
		request.setTag("abcPost");
		request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		BBSApplication.getHttpQueues().add(request);
		BBSApplication.getHttpQueues().start(); 
	}

	class TieZiHolder {
		CircleImageView tiezi_image;
		Button tiezi_name;
		Button my_tiezi_delete;
		Button my_tiezi_bianji;
		Button my_tiezi_quxiao_shoucang;
		TextView tiezi_title;
		TextView tiezi_detail;
		TextView my_tiezi_text_number;
		TextView remeng_tiezi_time;
		TextView tiezi_nickname;
	}
}

/*
 * Lists InnerMsg notices with their details, creation time and a status dot. Tapping a row opens
 * InnerMsgDetailActivity for that message. While InnerMsgActivity.mInnerFlag is true, each row
 * also shows a delete button. A delete hands get_delete_zhanNei_message to
 * BBSApplication.cachThreadPool, which posts the stored token and the message id through the
 * shared Volley queue. On a status of 1, the row is removed from the list shared with the caller,
 * and the handle Handler calls notifyDataSetChanged.
 */
package com.ZensaRen.adapter;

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
import com.ZensaRen.activity.InnerMsgActivity;
import com.ZensaRen.activity.InnerMsgDetailActivity;
import com.ZensaRen.bean.InnerMsg;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InnerMsgAdapter extends BaseAdapter {

private Context context;
/**
 * Same list object the caller passed in; successful deletes remove entries from it directly.
 */
private List<InnerMsg> list ;
	
	public InnerMsgAdapter(Context context,List<InnerMsg> list) {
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
		ZhanNeiHolder holder;
		if(convertView == null){
			holder = new ZhanNeiHolder();
			convertView = View.inflate(context, R.layout.internal_message_listview_item, null);
			holder.my_zhanneixin_delete = (Button) convertView.findViewById(R.id.my_zhanneixin_delete);
			holder.zhannei_details = (TextView) convertView.findViewById(R.id.zhannei_details);
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.zhannei_hongdian_image = (ImageView) convertView.findViewById(R.id.zhannei_hongdian_image);
			convertView.setTag(holder);
		}else{
			holder = (ZhanNeiHolder) convertView.getTag();
		}
		holder.zhannei_details.setText(list.get(position).getDetails());
		holder.time_text.setText(list.get(position).getCreated_at());
		// Status 1 shows the dot and status 2 hides it with INVISIBLE, which keeps its space in
		// the layout; any other status leaves the visibility the view already had.
		if(list.get(position).getStatus() == 1){
			holder.zhannei_hongdian_image.setVisibility(View.VISIBLE);
		}else if(list.get(position).getStatus() == 2){
			holder.zhannei_hongdian_image.setVisibility(View.INVISIBLE);
		}
		
		
		// Captured as final so the click listener can hide the dot in the row that was tapped.
		final ImageView image_hongdian = holder.zhannei_hongdian_image;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// nid carries the message id, and go_zhannei is fixed at 1, for the detail screen
				// to read.
				intent.putExtra("nid", list.get(position).getId());
				intent.putExtra("go_zhannei", 1);
				intent.setClass(context,InnerMsgDetailActivity.class);
				context.startActivity(intent);
				image_hongdian.setVisibility(View.INVISIBLE);
			}
		});
		
		// The flag is read at bind time, so toggling it only shows or hides delete buttons after
		// the list rebinds.
		if(InnerMsgActivity.mInnerFlag){
			holder.my_zhanneixin_delete.setVisibility(View.VISIBLE);
			
			
			holder.my_zhanneixin_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The pool thread only builds and queues the request; Volley performs the
					// network call and delivers the response.
					BBSApplication.cachThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							get_delete_zhanNei_message(position);
						}
					});
				}
			});
		}else{
			holder.my_zhanneixin_delete.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Same flow as get_delete_zhanNei_message but posts to a different endpoint; both share the
	 * abcPost tag and the handle refresh.
	 */
	public void get_delete_xitong_message(final int position){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The token comes from the "text" preferences with "" as the default, and nid is the
		// message id sent as a string.
		hashMap.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
		hashMap.put("nid", list.get(position).getId()+"");
		JSONObject jsonObject = new JSONObject(hashMap);
		final JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://app.bbs.forum.example/manager/forum/bar-system-msg-del", jsonObject,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
					// Status 1 means the server deleted the message; the entry is removed at the
					// position captured when the row was bound.
					if(response.getInt("status") == 1){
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

		// 设置请求的Tag标签
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		// cancelAll runs before this request is tagged, so it cancels any earlier pending request
		// tagged abcPost, including a previous delete still in flight.
		request.setTag("abcPost");
		// Timeout of 50 × 1000 = 50,000 ms, with Volley's default retry count and backoff
		// multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(50 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 将请求加入全局队列中
		BBSApplication.getHttpQueues().add(request);
		// 开始请求
		BBSApplication.getHttpQueues().start();
	}
	
	public void get_delete_zhanNei_message(final int position){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
		hashMap.put("nid", list.get(position).getId()+"");
		JSONObject jsonObject = new JSONObject(hashMap);
		final JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://app.bbs.forum.example/manager/forum/del-notice", jsonObject,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
					if(response.getInt("status") == 1){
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

		// 设置请求的Tag标签
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		request.setTag("abcPost");
		request.setRetryPolicy(new DefaultRetryPolicy(50 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 将请求加入全局队列中
		BBSApplication.getHttpQueues().add(request);
		// 开始请求
		BBSApplication.getHttpQueues().start();
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the adapter;
	 * message 1 triggers a full refresh after a delete.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				notifyDataSetChanged();
			}
		};
	};
	
	class ZhanNeiHolder{
		Button my_zhanneixin_delete;
		TextView zhannei_details;
		TextView time_text;
		ImageView zhannei_hongdian_image;
	}

}

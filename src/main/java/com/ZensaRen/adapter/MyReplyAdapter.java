/*
 * Renders a list of the user's replies. Each row shows an avatar, the time, the reply text and the
 * title of the post it belongs to, and tapping that title opens the post. When an item has a
 * non-zero reply_id, a quoted comment is parsed from a JSON string on the item and shown as a
 * two-colored line. Every row uses the same avatar URL, read from MineFragment.photo, rather than
 * one per item.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.MyReply;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MyReply> list;
	
	
	
	public MyReplyAdapter(Context context, ArrayList<MyReply> list) {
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
		
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			
			convertView = View.inflate(context, R.layout.my_answer_listview_item, null);
			holder.my_answer_photo = (CircleImageView) convertView.findViewById(R.id.my_answer_photo);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			
			holder.text_my_answer_tiezi = (TextView) convertView.findViewById(R.id.text_my_answer_tiezi);
			
			holder.my_answer_pinglunren =(TextView) convertView.findViewById(R.id.my_answer_pinglunren);
			holder.my_answer_replay_text = (TextView) convertView.findViewById(R.id.my_answer_replay_text);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// The avatar comes from a static on MineFragment, so all rows show the same image.
		ImageLoader.getInstance().displayImage(MineFragment.photo, holder.my_answer_photo);
		holder.time.setText(list.get(position).getCreated_at());
		holder.title.setText(list.get(position).getDetails());
		holder.text_my_answer_tiezi.setText(list.get(position).getTitle());
		
		// This view is hidden on every row.
		holder.my_answer_replay_text.setVisibility(View.GONE);
		holder.text_my_answer_tiezi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The item's own id is sent as tiezi_id to open the detail screen.
				intent.putExtra("tiezi_id", list.get(position).getId());
				intent.setClass(context, TipDetailActivity.class);
				context.startActivity(intent);
			}
		});
		
		// With a reply_id of 0 the quote line is hidden. Otherwise it is shown and filled from the
		// JSON in appreplytoone, which needs nickname and details keys; if either is missing, a
		// JSONException is logged and the text is not set here.
		if (list.get(position).getReply_id()==0) {
			holder.my_answer_pinglunren.setVisibility(View.GONE);
		}else {
			holder.my_answer_pinglunren.setVisibility(View.VISIBLE);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(list.get(position).getAppreplytoone());
				 String nickname=jsonObject.getString("nickname");
				 String details=jsonObject.getString("details");
				 // For nickname "Al" and details "hi" the text is "Al :hi" (length 6): the blue3
				 // span covers indices 0 to 2 and the gray6 span covers 2 to 5.
				 String string=nickname+" :"+details;
				 SpannableStringBuilder spanStr=new SpannableStringBuilder(string);
				 ForegroundColorSpan red=new ForegroundColorSpan(context.getResources().getColor(R.color.blue3));
				 spanStr.setSpan(red, 0, nickname.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				 ForegroundColorSpan Gray=new ForegroundColorSpan(context.getResources().getColor(R.color.gray6));
				 spanStr.setSpan(Gray, nickname.length(), string.length()-1,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				 
				 holder.my_answer_pinglunren.setText(spanStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
		
		return convertView;
	}
	
	/**
	 * Child views of one row, stored with setTag so recycled rows skip the lookups.
	 */
	class Holder{
		
		CircleImageView my_answer_photo;
		TextView my_answer_pinglunren;
		TextView time;
		
		TextView title;
		TextView text_my_answer_tiezi;
		TextView my_answer_replay_text; 

	}

}

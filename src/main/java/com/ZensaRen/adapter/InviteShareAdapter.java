/*
 * Lists Invitation users with nickname, title and avatar, plus an action button whose label
 * depends on the item's tag. Tapping the button sends an invite through DataManageAPI with the
 * user's id and the sid given to the constructor. When the reply's status is 1, the Invitation is
 * marked with status 1 and its button turns gray immediately. Later binds of that row derive the
 * same gray from the stored status.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.bean.Invitation;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteShareAdapter extends BaseAdapter {

private Context mContext;
private ArrayList<Invitation> list;
/**
 * Fixed for the adapter's lifetime and sent with every invite from any row.
 */
private int sid ;
	
	public InviteShareAdapter(Context mContext,ArrayList<Invitation> list,int sid) {
		this.mContext = mContext;
		this.list = list;
		this.sid = sid;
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
		if(convertView == null){
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.yaoqing_and_share_listview_item, null);
			holder.yaoqing_and_share_name = (TextView) convertView.findViewById(R.id.yaoqing_and_share_name);
			holder.yaoqing_and_share_guanzhu_theme = (TextView) convertView.findViewById(R.id.yaoqing_and_share_guanzhu_theme);
			holder.yaoqing_button = (Button) convertView.findViewById(R.id.yaoqing_button);
			holder.yaoqing_and_share_image = (CircleImageView) convertView.findViewById(R.id.yaoqing_and_share_image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.yaoqing_and_share_name.setText(list.get(position).getNickname());
		holder.yaoqing_and_share_guanzhu_theme.setText(list.get(position).getTitle());
		// ImageLoader fetches the avatar asynchronously into the circular view.
		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), holder.yaoqing_and_share_image);
		// Tags 2 through 6 share one label, while tags 1 and 7 each get their own; any other tag
		// leaves the text the recycled button already had.
		if(list.get(position).getTag() == 1){
			holder.yaoqing_button.setText("邀请TA讨论");
		}else if(list.get(position).getTag() == 2 || list.get(position).getTag() == 3){
			holder.yaoqing_button.setText("分享给TA");
		}else if(list.get(position).getTag() == 4 || list.get(position).getTag() == 5 || list.get(position).getTag() == 6){
			holder.yaoqing_button.setText("分享给TA");
		}else if(list.get(position).getTag() == 7){
			holder.yaoqing_button.setText("邀请TA解答");
		}
		// A row whose invite succeeded (status 1) stays gray; a recycled view gets the plain look back.
		holder.yaoqing_button.setBackgroundResource(list.get(position).getStatus() == 1 ? R.color.grayA7 : R.drawable.shape_arc6_blue3);
		
		// Captured so the asynchronous callback can gray this exact button without a rebind.
		final Button button = holder.yaoqing_button;
		holder.yaoqing_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the Invitation object itself, so setStatus in the callback updates the
				// entry held in the list.
				get_yaoqing_data(list.get(position),button);
			}
		});
		return convertView;
	}
	
	/**
	 * Posts the row's id (the user's) as uid and sid as key/value pairs. onFailure does nothing, so a
	 * failed request leaves the button unchanged.
	 */
	public void get_yaoqing_data(final Invitation invitation,final Button button){
		// The listener gets the raw response string; a body that fails to parse only prints a
		// stack trace and leaves the row unchanged.
		DataManageAPI.getInstance().loadDataByXUtilsPost(true,new PDataListener<String>() {
			
			@Override
			public void onFailure() {
				
			}

			@Override
			public void onComplete(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					// Marking status 1 makes future getView calls pick grayA7; the button is also
					// grayed directly because the row is not rebound here.
					if(jsonObject.getInt("status") == 1){
						invitation.setStatus(1);
						button.setBackgroundColor(mContext.getResources().getColor(R.color.grayA7));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},"https://app.bbs.forum.example/manager/forum/invite-ask","uid",String.valueOf(invitation.getId()),"sid",String.valueOf(sid));
	}
	class Holder{
		TextView yaoqing_and_share_name;
		TextView yaoqing_and_share_guanzhu_theme;
		Button yaoqing_button;
		CircleImageView yaoqing_and_share_image;
	}
	

}

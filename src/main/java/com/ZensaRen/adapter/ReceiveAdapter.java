/*
 * Renders Invitation records as rows whose text is colored in segments, with one of two sentence
 * layouts chosen by the come_from value given to the constructor. getView reuses rows through a
 * Holder and makes both the row and its text open TipDetailActivity. It shows an unread dot from
 * the status field, and shows a delete icon only while the static StaticVariable.is_yaoqing_bianji
 * flag is set. Deleting goes through get_delete, which posts to the server and, on a success
 * status, removes the item from the shared list and refreshes the adapter.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.Invitation;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor keeps the caller's list by reference rather than copying it, so get_delete's
     * removals also shrink the caller's list.
     */
    private ArrayList<Invitation> list;
    /**
     * Compared with StaticVariable.come_from_my_yaoqing and come_from_receive_yaoqing. Any other
     * value leaves the details text as a recycled row last held it and adds no invateask extra on
     * click.
     */
    private int come_from;

    public ReceiveAdapter(Context mContext, ArrayList<Invitation> list,int come_from) {
        this.mContext=mContext;
        this.list=list;
        this.come_from=come_from;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the Invitation, so callers that need the record
        // must index list directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder mHolder;
        // A null view means no row is available for reuse, so the layout is inflated and its
        // children are cached in a Holder stored as the tag. Later calls read the Holder back from
        // the tag instead of searching the view tree again.
        if (view == null) {
            mHolder = new Holder();
            view = View.inflate(mContext, R.layout.yaoqing_listview_item, null);
            mHolder.yaoqing_details= (TextView) view.findViewById(R.id.yaoqing_details);
            mHolder.yaoqing_time_text= (TextView) view.findViewById(R.id.yaoqing_time_text);
            mHolder.yaoqing_delete= (ImageView) view.findViewById(R.id.yaoqing_delete);
            mHolder.linarlayout_yaoqing_delete= (LinearLayout) view.findViewById(R.id.linarlayout_yaoqing_delete);
            mHolder.yaoqing_item= (LinearLayout) view.findViewById(R.id.yaoqing_item);
            mHolder.image_red_status= (ImageView) view.findViewById(R.id.image_red_status);
            view.setTag(mHolder);
        }
        else {
            mHolder = (Holder) view.getTag();
        }
        mHolder.yaoqing_time_text.setText(list.get(position).getCreated_at());

        if(come_from== StaticVariable.come_from_my_yaoqing){
            // The fixed prefixes set the span boundaries by their lengths. With nickname "Tom",
            // sp1 is 7 characters, sp3 is 11 and sp4 is 16. That gives blue 0–1, gray 1–7, blue
            // 7–11 (the nickname and its trailing space), gray 11–16, and blue from 16 to the end
            // for the title.
            String content="我 邀请   "+list.get(position).getNickname()+" 解答   "+list.get(position).getTitle();
            String sp1="我 邀请   ";
            String sp3="我 邀请   "+list.get(position).getNickname()+" ";
            String sp4="我 邀请   "+list.get(position).getNickname()+" 解答   ";

            SpannableStringBuilder styled=new SpannableStringBuilder(content);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)),0,"我".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray6)),"我".length(),sp1.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)),sp1.length(),sp3.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray6)),sp3.length(),sp4.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)),sp4.length(),content.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mHolder.yaoqing_details.setText(styled);

        }
        else if(come_from==StaticVariable.come_from_receive_yaoqing){
            // Same technique with the nickname first: it is blue from 0 to its length, the fixed
            // phrase is gray up to sp6.length(), and the title after it is blue to the end.
            String content2=list.get(position).getNickname()+" 邀请您解答     "+list.get(position).getTitle();
            String sp5=list.get(position).getNickname();
            String sp6=list.get(position).getNickname()+" 邀请您解答     ";
            SpannableStringBuilder styled=new SpannableStringBuilder(content2);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)),0,sp5.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray6)),sp5.length(),sp6.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            styled.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)),sp6.length(),content2.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mHolder.yaoqing_details.setText(styled);
        }

        // Captured as a final local so the click listeners below hide the dot of the row they were
        // bound with.
        final ImageView image=mHolder.image_red_status;
        // position is final and captured, so each listener opens the record bound in this call.
        // The same body is attached to the details text below, so taps on the text navigate too.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, TipDetailActivity.class);
                intent.putExtra("tiezi_id", list.get(position).getSid());
                // invateask is 0 for the sent list and the invitation id for the received list.
                // Any other come_from adds no invateask extra.
                if(come_from==StaticVariable.come_from_my_yaoqing){
                    intent.putExtra("invateask",0);
                }
                else if(come_from==StaticVariable.come_from_receive_yaoqing) {
                    intent.putExtra("invateask", list.get(position).getId());
                }
                mContext.startActivity(intent);
                // Only the view is hidden; the Invitation's status is unchanged, so a later rebind
                // sets visibility from status again.
                image.setVisibility(View.INVISIBLE);
            }
        });





        mHolder.yaoqing_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, TipDetailActivity.class);
                intent.putExtra("tiezi_id",list.get(position).getSid());
                if(come_from==StaticVariable.come_from_my_yaoqing){
                    intent.putExtra("invateask",0);
                }
                else if(come_from==StaticVariable.come_from_receive_yaoqing) {
                    intent.putExtra("invateask", list.get(position).getId());
                }
                mContext.startActivity(intent);
                image.setVisibility(View.INVISIBLE);
            }
        });




        // Status 1 shows the dot and 2 hides it. Any other value keeps whatever visibility the
        // recycled row had.
        if(list.get(position).getStatus()==1){
            mHolder.image_red_status.setVisibility(View.VISIBLE);
        }
        else if(list.get(position).getStatus()==2){
            mHolder.image_red_status.setVisibility(View.INVISIBLE);
        }




        // The flag is static, so changing it affects every adapter instance at its next rebind.
        // The delete listener is attached only while the icon is visible.
        if(StaticVariable.is_yaoqing_bianji){
            mHolder.yaoqing_delete.setVisibility(View.VISIBLE);
            mHolder.yaoqing_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    get_delete(list.get(position).getId(),list.get(position));
                }
            });
        }else {
            mHolder.yaoqing_delete.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Sends invateid as the inid parameter through DataManageAPI. Removal uses the Invitation
     * object rather than a position, so the same item is removed even if rows shifted before the
     * reply arrives.
     */
    public void get_delete(int invateid, final Invitation invitation){
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onComplete(String s_json) {
                try {
                    JSONObject jsonObject=new JSONObject(s_json);
                    // Only status 1 counts as success. Any other status, or JSON that fails to
                    // parse (printed by the catch), leaves the row in place.
                    if(jsonObject.getInt("status")==1){
                        list.remove(invitation);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },"https://app.bbs.forum.example/forum/delete-invite","inid",String.valueOf(invateid));
    }


    /**
     * Caches the child views found at inflation so recycled rows skip findViewById.
     */
    class Holder{
        TextView yaoqing_details;
        TextView yaoqing_time_text;
        ImageView yaoqing_delete;
        LinearLayout linarlayout_yaoqing_delete;
        LinearLayout yaoqing_item;
        ImageView image_red_status;
    }
}

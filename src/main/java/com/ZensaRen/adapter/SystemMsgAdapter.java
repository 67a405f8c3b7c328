/*
 * Lists InnerMsg system messages with their text, time and an unread dot, and opens
 * InnerMsgDetailActivity with the message id when a row is tapped. While the static
 * SystemMsgActivity.mSystemFlag is true, each row shows a delete button that calls
 * get_delete_xitong_message. Both delete methods post a token and the message id through the
 * application's shared Volley queue. On success they remove the entry from the list and send
 * message 1 to the handler, which calls notifyDataSetChanged.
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
import com.ZensaRen.activity.InnerMsgDetailActivity;
import com.ZensaRen.activity.SystemMsgActivity;
import com.ZensaRen.bean.InnerMsg;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so successful deletes remove entries from the caller's list as well.
     */
    private List<InnerMsg> list;

    public SystemMsgAdapter(Context context, List<InnerMsg> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ZhanNeiHolder holder;
        // A null view means nothing to recycle: the layout is inflated and its children are cached
        // in a ZhanNeiHolder tag for reuse.
        if(view==null){
            holder = new ZhanNeiHolder();
            view=View.inflate(context, R.layout.internal_message_listview_item,null);
            holder.my_zhanneixin_delete = (Button) view.findViewById(R.id.my_zhanneixin_delete);
            holder.zhannei_details= (TextView) view.findViewById(R.id.zhannei_details);
            holder.time_text= (TextView) view.findViewById(R.id.time_text);
            holder.zhannei_hongdian_image= (ImageView) view.findViewById(R.id.zhannei_hongdian_image);

            view.setTag(holder);
        }
        else{
            holder = (ZhanNeiHolder) view.getTag();
        }
        holder.zhannei_details.setText(list.get(position).getDetails());
        holder.time_text.setText(list.get(position).getCreated_at());
        // Status 1 shows the unread dot and 2 hides it. Any other value keeps the recycled row's
        // setting.
        if(list.get(position).getStatus()==1){
            holder.zhannei_hongdian_image.setVisibility(View.VISIBLE);
        }else if(list.get(position).getStatus()==2){
            holder.zhannei_hongdian_image.setVisibility(View.INVISIBLE);
        }
        final ImageView image_view=holder.zhannei_hongdian_image;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("nid",list.get(position).getId());
                // go_zhannei is always 2 for rows opened from this adapter.
                intent.putExtra("go_zhannei",2);
                intent.setClass(context,InnerMsgDetailActivity.class);
                context.startActivity(intent);
                // Only the dot view is hidden; the message's status is not changed, so a rebind
                // shows it again if status is still 1.
                image_view.setVisibility(View.INVISIBLE);
            }
        });
        // The delete listener is set only when the button is visible. The notifyDataSetChanged
        // right after queuing runs before any reply; the row's removal is redrawn later through
        // the handler.
        if(SystemMsgActivity.mSystemFlag==true){
            holder.my_zhanneixin_delete.setVisibility(View.VISIBLE);
            holder.my_zhanneixin_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    get_delete_xitong_message(position);
                    notifyDataSetChanged();
                }
            });
        }else{
            holder.my_zhanneixin_delete.setVisibility(View.GONE);
        }
        return view;
    }

    class ZhanNeiHolder{
        TextView zhannei_details;
        TextView time_text;
        ImageView zhannei_hongdian_image;
        Button my_zhanneixin_delete;
    }

    public void get_delete_xitong_message(final int position){
        Map<String,String> params=new HashMap<String, String>();
        // The token comes from the preference store, and nid is the id of the row at the position
        // passed in.
        params.put("token", PreferenceEngine.getInstance().getString("text","token",""));
        params.put("nid", list.get(position).getId()+"");

        // The map becomes the JSON body of the POST.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://app.bbs.forum.example/manager/forum/bar-system-msg-del", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The server's msg is shown whatever the status, and only status 1 removes the
                    // row. A missing field ends in the catch, which prints the exception.
                    Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    if(jsonObject.getInt("status")==1){

                        // Removes by the position captured when the request was made, so the list
                        // must keep its order until the reply arrives.
                        list.remove(position);
                        handle.sendEmptyMessage(1);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored: no toast is shown and the row stays.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

        });
        // cancelAll with the shared tag drops any pending request that carries it, so a new delete
        // cancels one still in flight. That includes requests from the other delete method, which
        // uses the same tag.
        String tag = "abcPost";
        BBSApplication.getHttpQueues().cancelAll(tag);
        jsonObjectRequest.setTag(tag);
        // Volley's DefaultRetryPolicy here means a 50000 ms first timeout and one retry. With a
        // multiplier of 1.0 the timeout grows by 50000, so the retry waits up to 100000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//重试策略
        BBSApplication.getHttpQueues().add(jsonObjectRequest);
        BBSApplication.getHttpQueues().start();


    }


    /**
     * Same flow as get_delete_xitong_message, including the shared tag and retry policy, but
     * posting to the notice delete endpoint.
     */
    public void get_delete_zhanNei_message(final int position){
        Map<String,String> params=new HashMap<String, String>();
        params.put("token", PreferenceEngine.getInstance().getString("text","token",""));
        params.put("nid", list.get(position).getId()+"");

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "https://app.bbs.forum.example/manager/forum/del-notice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    if(jsonObject.getInt("status")==1){

                        list.remove(position);
                        handle.sendEmptyMessage(1);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

        });
        String tag = "abcPost";
        BBSApplication.getHttpQueues().cancelAll(tag);
        jsonObjectRequest.setTag(tag);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));//重试策略
        BBSApplication.getHttpQueues().add(jsonObjectRequest);
        BBSApplication.getHttpQueues().start();


    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that built the
     * adapter. Message 1 refreshes the list after a successful delete.
     */
    private Handler handle=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                notifyDataSetChanged();
            }
        }
    };

}

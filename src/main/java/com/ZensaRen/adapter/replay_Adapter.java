/*
 * Shows replies with their praise count, time and HTML body, including inline images cached on
 * external storage. Tapping a row stores the reply's ids and nickname in the SendComment singleton
 * and posts a sticky ReplyEventBus. Tapping the praise area sends a praise request when logged in
 * and otherwise opens login. setData renders the HTML through imageGetter, which reads each image
 * from a file named by its URL's hash or starts a download for it. When a download completes, the
 * text is rendered again and the list is refreshed.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.EventBus.ReplyEventBus;
import com.ZensaRen.R;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.bean.Replay;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.utils.DownLoadUtils;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class replay_Adapter extends BaseAdapter {
    private  String html = "下面是图片<img src='http://bbs.forum.example/front/kindeditor/plugins/emoticons/images/17.gif'/>";
    private int width;
    private ArrayList<Replay> data;
    private Context context;
    /**
     * Replaced on every setData call. imageGetter uses this field, so downloads started while one
     * row renders go through that row's instance and its listener.
     */
    private DownLoadUtils downLoadUtils;

    public replay_Adapter(Context context, ArrayList<Replay> list) {
        this.context = context;
        this.data = list;
        // 得到显示屏的宽度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, which imageGetter uses to choose how far to enlarge small
        // images.
        width = windowManager.getDefaultDisplay().getWidth();

    }

    @Override
    public int getCount() {
        return data.size();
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
        final Holder holder ;
        // Rows are inflated once and then reused through the holder kept in the view's tag.
        if (view == null){
             holder = new Holder();
            view = View.inflate(context, R.layout.replay_list_item,null);
            holder.replay_text= (TextView) view.findViewById(R.id.replay_text);
            holder.replay_liearlayout_zan = (LinearLayout) view.findViewById(R.id.replay_liearlayout_zan);
            holder.replay_content_text_zan = (TextView)view.findViewById(R.id.replay_content_text_zan);
            holder.repaly_huifu_time = (TextView)view.findViewById(R.id.repaly_huifu_time);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        holder.replay_content_text_zan.setText(""+data.get(position).getPraise_count());
        holder.repaly_huifu_time.setText(data.get(position).getCreated_at());

        setData(holder.replay_text,data.get(position).getDetails());


        // Turns the row white while pressed and grayF6 on release. Returning false lets the click
        // listener still get the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        view.setBackgroundColor(context.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackgroundColor(context.getResources().getColor(R.color.grayF6));
                        break;
                }
                return false;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply-click value 2 and the event both carry this row's nickname, and the
                // reply and comment ids are stored for whoever reads SendComment.
                SendComment.getInstance().setReplay_click(2);
               EventBus.getDefault().postSticky(new ReplyEventBus(2,data.get(position).getNickname()));
                SendComment.getInstance().setReplay_pinglun_id(data.get(position).getReplay_pinglunid());
                SendComment.getInstance().setName(data.get(position).getNickname());
                SendComment.getInstance().setReplay_id(data.get(position).getReplay_id());
            }
        });
        final TextView zan_text = holder.replay_content_text_zan;
        holder.replay_liearlayout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean denglu = PreferenceEngine.getInstance().getBoolean("text", "denglu", false);
                if (denglu){
                    // Passes the current count so the response can show count plus one. The Replay
                    // item keeps its old count, so a later getView shows the stored value again.
                    get_replay_data(data.get(position).getPraise_id(),zan_text,data.get(position).getPraise_count());
                }else {
                    // Opens login with an extra argument of 1 instead of sending the praise.
                    LoginActivity.entry(context,1);
                }
            }
        });
        return view;
    }
    class Holder {
        TextView replay_text;
        LinearLayout replay_liearlayout_zan;
        TextView replay_content_text_zan;
        TextView repaly_huifu_time;
    }

    /**
     * Posts rid, the praise id, to the praise-reply endpoint. On status 1 it shows the count plus
     * one, so 7 becomes "8".
     */
    public void get_replay_data(int id,final TextView textview,final int count){
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    if (jsonObject.getInt("status") == 1){
                        textview.setText((count+1)+"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"https://app.bbs.forum.example/manager/forum/praise-reply","rid",id+"");
    }
    // 图片下载保存的路径
    private final String path = "/mnt/sdcard/downimg/";

    private void setData(final TextView tView, final String details) {
        // Makes sure the directory exists before any download writes into it. If it already
        // exists, the call just returns false.
        new File(path).mkdirs();
        downLoadUtils =new DownLoadUtils();
        downLoadUtils.setOnDownloadListener(new DownLoadUtils.OnDownloadListener() {
            @Override
            public void onDownloadComplete(DownLoadUtils downloadUtils, Object bitmap) {
                // Renders again once a file is saved, so imageGetter now finds it.
                // notifyDataSetChanged then redraws the visible rows.
                tView.setText(Html.fromHtml(details,imageGetter,null));
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadError(DownLoadUtils downloadUtils, Exception e) {

            }

            @Override
            public void onDownloadUpdate(DownLoadUtils downloadUtils, int percent) {

            }

            @Override
            public void onDownloadConnect(DownLoadUtils downloadUtils) {

            }
        });
        // The first render draws cached images at once. Each uncached one returns null from
        // imageGetter and starts a download.
        tView.setText(Html.fromHtml(details, imageGetter, null));

    }
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String url) {
            // The lookup name must match the download target, both being path plus the URL's
            // hashCode.
            String filePath = path+String.valueOf(url.hashCode());
            if(new File(filePath).exists()){
                Drawable draw=Drawable.createFromPath(filePath);
                // createFromPath returns null for a file it cannot decode. That null is returned
                // with no bounds set.
                if(draw!=null){
                    //动态改变图片大小
                    if(width<721){
                        if (draw.getIntrinsicWidth()>300){
                            draw.setBounds(0,0,draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
                        }else {
                            draw.setBounds(0,0,draw.getIntrinsicWidth()*3,draw.getIntrinsicHeight()*3);
                        }


                    }else {
                        if (draw.getIntrinsicWidth()>300){
                            draw.setBounds(0,0,draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
                        }else {
                            draw.setBounds(0,0,draw.getIntrinsicWidth()*5,draw.getIntrinsicHeight()*5);
                        }

                    }
                }
                return draw;
            }else{
                // Writes to the same file name checked above. Until the download finishes, the
                // getter returns null for that image.
                downLoadUtils.download(url, path+String.valueOf(url.hashCode()));
            }

            return null;
        }
    };


}

/*
 * Renders the comments under a post. Each ReplyTip row shows the commenter, a floor number with
 * the time, an HTML body with inline images, a praise count, and a nested list of sub-replies
 * parsed from its JSON array into Replay beans. Taps leave the adapter as sticky ReplyEventBus
 * events (type 0 for the row, type 1 for huifu_louzhu), as a launch of MoreCommentActivity, or as
 * a praise POST on the shared Volley queue. Inline images come through imageGetter, which reads a
 * cached file named from the source string's hash or starts a download. When a download completes,
 * the body is rendered again and the list refreshed.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.EventBus.ReplyEventBus;
import com.ZensaRen.R;
import com.ZensaRen.activity.MoreCommentActivity;
import com.ZensaRen.bean.Replay;
import com.ZensaRen.bean.ReplyTip;
import com.ZensaRen.bean.SendComment;
import com.ZensaRen.utils.DownLoadUtils;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.ZensaRen.widgets.MyListview;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipComment1Adaper extends BaseAdapter {

    private Context context;
    private List<ReplyTip> data;
    /**
     * This list is rebuilt on every getView call. Each row's nested adapter receives its own list
     * instance, so rows bound earlier keep theirs.
     */
    private ArrayList<Replay> replay_list;
    /*屏幕宽度及图片尺寸*/
    private int width;
    /**
     * These are scratch values written by imageGetter for whichever image it is decoding. All
     * images share them.
     */
    private int outWidth;
    private int outHeight;
    private int height;
    /*下载文件*/
    private DownLoadUtils downLoadUtils;

    /**
     * 存储空间downimg
     */
    private final String path = "/mnt/sdcard/downimg/";

    public TipComment1Adaper(Context context, List<ReplyTip> data) {
        this.context = context;
        this.data = data;

        // The screen width is read once here. imageGetter uses it to choose scale factors, and
        // widths under 721 take the smaller set.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.value_listview_item, null);
            holder.huifu_photo = (CircleImageView) convertView.findViewById(R.id.huifu_photo);
            holder.huifu_name = (TextView) convertView.findViewById(R.id.huifu_name);
            holder.huifu_detail = (TextView) convertView.findViewById(R.id.huifu_detail);
            holder.huifu_time = (TextView) convertView.findViewById(R.id.huifu_time);
            holder.replay_listview = (MyListview) convertView.findViewById(R.id.replay_listview);
            holder.huifu_louzhu = (RelativeLayout) convertView.findViewById(R.id.huifu_louzhu);
            holder.top_line = (ImageView) convertView.findViewById(R.id.top_line);
            holder.button_line = (ImageView) convertView.findViewById(R.id.button_line);
            holder.more_shuju = (TextView) convertView.findViewById(R.id.more_shuju);

            holder.liearlayout_zan = (LinearLayout) convertView.findViewById(R.id.liearlayout_zan);
            holder.content_text_zan = (TextView) convertView.findViewById(R.id.content_text_zan);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.huifu_name.setText(data.get(position).getNickname());
        setData(holder.huifu_detail, data.get(position).getDetails());
        // position + 1 is evaluated as an int before the string is joined, so position 0 reads
        // "1楼" followed by two spaces and created_at.
        holder.huifu_time.setText(position + 1 + new StringBuffer("楼").append("  ").append(data.get(position).getCreated_at()).toString());
        ImageLoader.getInstance().displayImage(data.get(position).getAvatar(), holder.huifu_photo);
        // Appending an empty string makes the count text instead of a resource id.
        holder.content_text_zan.setText(data.get(position).getPraise_count() + "");

        JSONArray array = data.get(position).getArray();
        String authors_name = data.get(position).getNickname();

        // The "more" link and its two divider lines appear only when the reply count is above 5. A
        // count of exactly 5 hides them.
        if (data.get(position).getReplyscount() > 5) {
            holder.top_line.setVisibility(View.VISIBLE);
            holder.button_line.setVisibility(View.VISIBLE);
            holder.more_shuju.setVisibility(View.VISIBLE);
            holder.more_shuju.setText(new StringBuffer("查看更多数据").append("    ").append(data.get(position).getReplyscount()).toString());
        } else {
            holder.top_line.setVisibility(View.GONE);
            holder.button_line.setVisibility(View.GONE);
            holder.more_shuju.setVisibility(View.GONE);
        }

        // Each JSON sub-reply becomes one Replay. An entry missing any key that is read throws
        // JSONException and is skipped, but later entries still load.
        replay_list = new ArrayList<Replay>();
        for (int index = 0; index < array.length(); index++) {
            try {
                JSONObject object = array.getJSONObject(index);
                Replay replay = new Replay();
                replay.setDetails(object.getString("details"));
                // A sub-reply's own nickname and id come from its nested "authors" object.
                // setAuthors_nickname receives the parent comment's nickname.
                replay.setNickname(object.getJSONObject("authors").getString("nickname"));
                replay.setReplay_pinglunid(object.getJSONObject("authors").getInt("id"));
                replay.setAuthors_nickname(authors_name);
                //给回复设置参数id
                replay.setReplay_id(data.get(position).getReplay_id());
                replay.setPraise_count(object.getInt("praise_count"));
                replay.setCreated_at(object.getString("created_at"));
                replay.setPraise_id(object.getInt("id"));
                replay_list.add(replay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When no sub-reply was parsed, the nested list is hidden instead of being given an empty
        // adapter.
        if (replay_list.size() > 0) {
            holder.replay_listview.setVisibility(View.VISIBLE);
            holder.replay_listview.setAdapter(new replay_Adapter(context, replay_list));
        } else {
            holder.replay_listview.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind and call data.get(position) only when tapped, so
        // they use the list contents at that moment.
        holder.more_shuju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("reply_id", data.get(position).getReplay_id());
                intent.setClass(context, MoreCommentActivity.class);
                context.startActivity(intent);
            }
        });

        holder.huifu_louzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target reply id and name are stored in the SendComment singleton first, so
                // they are already set when the event is posted.
                SendComment.getInstance().setReplay_id(data.get(position).getReplay_id());
                SendComment.getInstance().setReplay_name(data.get(position).getNickname());
                ReplyEventBus replyEventBus = new ReplyEventBus(1, data.get(position).getNickname());
                // A sticky post is kept by EventBus and delivered to subscribers that register
                // after it was posted.
                EventBus.getDefault().postSticky(replyEventBus);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row itself posts type 0 and leaves SendComment unchanged, unlike
                // the huifu_louzhu tap.
                ReplyEventBus replyEventBus = new ReplyEventBus(0, data.get(position).getNickname());
                EventBus.getDefault().postSticky(replyEventBus);
            }
        });

        // The praise view is captured so the response callback updates this row's count.
        final TextView text = holder.content_text_zan;
        holder.liearlayout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count passed is the bean's value at the time of the tap, and the callback
                // adds one to it for display.
                replay_zan_data(data.get(position).getReplay_id(), text, data.get(position).getPraise_count());
            }
        });

        return convertView;
    }

    /**
     * Sends a praise for one reply. rid is always sent, and the stored token is added only when
     * the saved login flag is true. On a response, the server's "msg" is shown in a toast. If
     * "status" is 1, the view shows zan_count + 1, so 7 becomes 8. The bean's praise_count is not
     * changed here.
     */
    public void replay_zan_data(int replay_id, final TextView textView, final int zan_count) {

        Map<String, Object> map = new HashMap<>();
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false) == true) {
            map.put("token", PreferenceEngine.getInstance().getString("text", "token", ""));
        }
        map.put("rid", replay_id);
        JSONObject object = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app.bbs.example/manager/forum/praise-reply", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (response.getInt("status") == 1) {
                                textView.setText(zan_count + 1 + "");
                            }
                        } catch (Resources.NotFoundException e) {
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
        // First cancels every request in the shared queue tagged "abcPost", so repeated taps leave
        // only the newest tagged request pending.
        BBSApplication.getHttpQueues().cancelAll("abcPost");
        jsonObjectRequest.setTag("abcPost");
        // The timeout is 50 s with one retry. A backoff multiplier of 1.0 makes Volley add 50 s ×
        // 1.0, so the retry waits up to 100 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        BBSApplication.getHttpQueues().add(jsonObjectRequest);
        BBSApplication.getHttpQueues().start();
    }


    /**
     * Renders the HTML body into tView and makes sure the cache directory exists. A new
     * DownLoadUtils replaces the field on each call. imageGetter reads that field, so downloads it
     * starts during the render below report to this call's listener.
     */
    private void setData(final TextView tView, final String details) {
        File dirFile = new File(path);
        if (!dirFile.exists())
            dirFile.mkdirs();
        downLoadUtils = new DownLoadUtils();
        downLoadUtils.setOnDownloadListener(new DownLoadUtils.OnDownloadListener() {
            @Override
            public void onDownloadUpdate(DownLoadUtils downLoadUtils, int size) {

            }

            @Override
            public void onDownloadError(DownLoadUtils downLoadUtils, Exception e) {

            }

            @Override
            public void onDownloadComplete(DownLoadUtils downLoadUtils, Object result) {
                // After a file arrives, the body is parsed again so imageGetter finds the cached
                // file. notifyDataSetChanged then makes the list rebind its rows.
                tView.setText(Html.fromHtml(details, imageGetter, null));
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadConnect(DownLoadUtils downLoadUtils) {
            }
        });
        // Images already cached appear at once. For the others imageGetter returns null and starts
        // a download.
        tView.setText(Html.fromHtml(details, imageGetter, null));
    }

    /*ImageGetter用于Html.fromHtml的第二个参数*/
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // The cache file name is the decimal hashCode of the source string, so the same source
            // string always maps to the same file.
            String filename = String.valueOf(source.hashCode());
            String path = TipComment1Adaper.this.path + filename;
            if (new File(path).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the bounds, which gives the stored size without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                outHeight = options.outHeight;
                outWidth = options.outWidth;
                // Images wider than 200 px are sampled down by the integer width ratio. For
                // 800×600, height = 600×200/800 = 150 and inSampleSize = 4, so the decode yields
                // about 200×150.
                if (outWidth > 200) {
                    height = (outHeight * 200) / outWidth;
                    options.inSampleSize = outWidth / 200;
                    options.outWidth = 200;
                    options.outHeight = height;
                    options.inJustDecodeBounds = false;
                    Bitmap image = BitmapFactory.decodeFile(path, options);
                    drawable = new BitmapDrawable(image);
                } else {
                    drawable = Drawable.createFromPath(path);
                }
                if (drawable != null) {
                    // Draw size is set from the intrinsic width. Above 200 it is kept as is. Below
                    // 50 it is enlarged 4× (7× when width is 721 or more). Between 50 and 200 it
                    // is enlarged 3× (4× on the wider screens). A width of exactly 50 or 200
                    // matches no branch, so setBounds is not called. Example: on a 1080 px screen
                    // a 40 px image is drawn 280 px wide.
                    if (width < 721) {
                        if ((drawable.getIntrinsicWidth()) > 200) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } else if (drawable.getIntrinsicWidth() < 50) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4, drawable.getIntrinsicHeight() * 4);
                        } else if (((drawable.getIntrinsicWidth()) < 200) && ((drawable.getIntrinsicWidth()) > 50)) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3, drawable.getIntrinsicHeight() * 3);
                        }
                    } else {
                        if ((drawable.getIntrinsicWidth()) > 200) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } else if (drawable.getIntrinsicWidth() < 50) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 7, drawable.getIntrinsicHeight() * 7);
                        } else if (((drawable.getIntrinsicWidth()) < 200) && ((drawable.getIntrinsicWidth()) > 50)) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4, drawable.getIntrinsicHeight() * 4);
                        }
                    }
                }
            } else {
                // When the file is missing, a download to the cache path starts and null is
                // returned for now. The completion callback renders the body again.
                downLoadUtils.download(source, path);
            }
            return drawable;
        }
    };

    /**
     * Holds a row's child views in its tag so a recycled row skips findViewById.
     */
    class Holder {
        CircleImageView huifu_photo;//图片
        TextView huifu_name;//名字
        TextView huifu_detail;//回复
        TextView huifu_time;//时间
        MyListview replay_listview;//内部回复
        /**
         * Tapping this layout starts a reply to the comment and posts event type 1.
         */
        RelativeLayout huifu_louzhu;

        TextView more_shuju;//点击更多回复

        ImageView top_line;
        ImageView button_line;

        /**
         * Tapping this layout sends the praise request through replay_zan_data.
         */
        LinearLayout liearlayout_zan;
        TextView content_text_zan;//赞的数量

    }
}

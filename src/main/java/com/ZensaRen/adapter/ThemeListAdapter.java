/*
 * Fills a list of forum posts from HotTip beans. Each row shows the avatar, nickname, title, body,
 * a count, and sticky or featured badges driven by "Y" flags. The posting time is shown relative
 * to the current time supplied with the bean. Tapping a row opens TipDetailActivity with the time
 * text shown in the row and the post id. Child views are cached in a Holder on the row's tag, so a
 * recycled row only rebinds its data.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 帖子列表适配器
 */

public class ThemeListAdapter extends BaseAdapter {
    private Context context;
    private List<HotTip> list;

    public ThemeListAdapter(Context context, List<HotTip> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.item_theme_list, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name_item_theme_list);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_item_theme_list);
            holder.tvClassical = (TextView) convertView.findViewById(R.id.tv_classical_item_theme_list);
            holder.tvStick = (TextView) convertView.findViewById(R.id.tv_stick_item_theme_list);
            holder.civPortrait = (CircleImageView) convertView.findViewById(R.id.civ_portrait_item_theme_list);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_datetime_inner_msg_detail);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail_item_theme_list);
            holder.tvSupportCount = (TextView) convertView.findViewById(R.id.tv_support_count_item_theme_list);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The bean is captured as final so that the click listener below refers to this row's
        // post.
        final HotTip hotTip = list.get(position);
        // Universal Image Loader loads the avatar asynchronously into the circular image view.
        ImageLoader.getInstance().displayImage(hotTip.getAvatar(), holder.civPortrait);

        holder.tvName.setText(hotTip.getNickname());
        holder.tvTitle.setText(hotTip.getTitle());
        // The flags must equal "Y" exactly; any other value hides the badge. Both branches set
        // visibility, so a recycled row never keeps a badge from an earlier post.
        if (hotTip.getTop().equals("Y")) {
            holder.tvStick.setVisibility(View.VISIBLE);
        } else {
            holder.tvStick.setVisibility(View.GONE);
        }
        if (hotTip.getHot().equals("Y")) {
            holder.tvClassical.setVisibility(View.VISIBLE);
        } else {
            holder.tvClassical.setVisibility(View.GONE);
        }
        holder.tvDetail.setText(hotTip.getDetails());

        //利用时间参数进行时间的间隔
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The elapsed time is split into whole days, leftover hours and leftover minutes. If
        // either date fails to parse, all three stay 0.
        long day = 0, hour = 0, min = 0;
        try {
            Date now = sdf.parse(hotTip.getCurrent());
            Date created = sdf.parse(hotTip.getCreated_at());
            // Example: a gap of 26 h 30 min is 95,400,000 ms. That gives day = 1, hour = 26 - 24 =
            // 2, and min = 1590 - 1440 - 120 = 30.
            long l = now.getTime() - created.getTime();
            day = l / (24 * 60 * 60 * 1000);
            hour = (l / (60 * 60 * 1000) - day * 24);
            min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A gap of a day or more shows the part of created_at before its first space. A gap under
        // a day but of at least one hour shows the hour count followed by "小时前". A gap under an
        // hour shows created_at from index 11 onward, which in the yyyy-MM-dd HH:mm:ss form is the
        // HH:mm:ss time.
        if (day > 0) {
            holder.tvDate.setText(hotTip.getCreated_at().substring(0, hotTip.getCreated_at().indexOf(" ")));
        } else if (day == 0 && hour > 0) {
            holder.tvDate.setText(hour + "小时前");
        } else if (day == 0 && hour == 0) {
            holder.tvDate.setText(hotTip.getCreated_at().substring(11, hotTip.getCreated_at().length()));
        }
        // Appending an empty string turns the int into text, so setText does not treat it as a
        // string resource id.
        holder.tvSupportCount.setText(hotTip.getCount_posts() + "");
        // The date view is captured so that the click passes the text the view holds when tapped,
        // such as "3小时前", rather than the raw timestamp.
        final TextView tvDateFinal = holder.tvDate;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TipDetailActivity.class);
                intent.putExtra("time", tvDateFinal.getText().toString());
                intent.putExtra("tiezi_id", hotTip.getId());
                /*
                 * 点击调到帖子内容，并传递接口所需参数
                 * tiezi_id    帖子id
                 */
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder {
        CircleImageView civPortrait;
        TextView tvName;
        TextView tvDate;
        TextView tvStick;
        TextView tvClassical;
        TextView tvTitle;
        TextView tvDetail;
        TextView tvSupportCount;
    }

}

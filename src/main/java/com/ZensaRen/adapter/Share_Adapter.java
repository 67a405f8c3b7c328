/*
 * Binds a list of Share items into grid cells that each show an icon and a name, reusing cell
 * views through a Holder kept as the view tag.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.bean.Share;

import java.util.ArrayList;

public class Share_Adapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    private ArrayList<Share> list;

    public Share_Adapter(Context mContext, ArrayList<Share> list) {
        this.mContext=mContext;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Share item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder mHolder;
        // Inflation and the view lookups happen only when no recycled cell is offered; otherwise
        // the Holder comes back from the tag.
        if (view == null) {
            mHolder = new Holder();
            view = View.inflate(mContext, R.layout.share_gridview_item, null);

            mHolder.share_imageview= (ImageView) view.findViewById(R.id.share_imageview);
            mHolder.textview_share_name= (TextView) view.findViewById(R.id.textview_share_name);
            view.setTag(mHolder);
        }
        else {
            mHolder = (Holder) view.getTag();
        }
        // getDrawle must return a drawable resource id, since setImageResource resolves it from
        // the app's resources.
        mHolder.share_imageview.setImageResource(list.get(position).getDrawle());
        mHolder.textview_share_name.setText(list.get(position).getName());
        return view;
    }

    class Holder{
        ImageView share_imageview;
        TextView  textview_share_name;
    }

}

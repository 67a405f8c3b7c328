/*
 * Backs a grid of picked images for a new post. Each cell shows one bitmap from the list, opens a
 * full-screen viewer on tap, and has a delete button. The bitmap list sets the cell count, and on
 * delete a parallel string list is trimmed at the same index so the two stay aligned. Tapping an
 * image passes the whole bitmap list through the SendComment singleton before starting the viewer,
 * which receives only the index.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ZensaRen.R;
import com.ZensaRen.activity.Main_ImageShowActivity;
import com.ZensaRen.bean.SendComment;

import java.util.ArrayList;

/**
 * 发帖 图片适配器
 */
public class MyPicture_Adapter  extends BaseAdapter {
    /**
     * Bitmaps shown in the grid; its size is the cell count.
     */
    private ArrayList<Bitmap> list;
    private Context context;
    /**
     * Strings kept index-aligned with list: an entry is removed whenever the bitmap at the same
     * position is deleted.
     */
    private ArrayList<String> list1;
    public MyPicture_Adapter(ArrayList<Bitmap> list, ArrayList<String> list1,Context context) {
        super();
        this.list = list;
        this.context = context;
        this.list1=list1;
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
            // The view holder is cached on the recycled cell with setTag, so findViewById runs
            // only when a new cell is inflated.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.griditem_addpic, null);
                holder.picture_delete = (ImageView) convertView.findViewById(R.id.picture_delete);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            holder.imageView1.setImageBitmap(list.get(position));
            holder.imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();

                    // The viewer reads the images from this singleton; only the index and the go
                    // flag travel in the Intent.
                    SendComment.getInstance().setBitmap(list);
                    intent.putExtra("position", position);
                    intent.putExtra("go", 1);
                    intent.setClass(context, Main_ImageShowActivity.class);
                    context.startActivity(intent);
                }
            });
            holder.picture_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at this cell's position from both lists.
                    // notifyDataSetChanged then rebuilds the grid, so the remaining cells get new
                    // positions and fresh listeners.
                    if (list.contains(list.get(position))) {
                        //删除指定的图片
                        list.remove(position);
                    }
                    if (list1.contains(list1.get(position))) {
                        list1.remove(position);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    class Holder{
            ImageView picture_delete;
            ImageView imageView1;
    }
}

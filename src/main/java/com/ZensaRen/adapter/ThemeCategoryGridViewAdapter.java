/*
 * Backs a grid of category buttons. Each CategoryTheme becomes one button labelled with its name.
 * Tapping a button opens Catalog2Activity and passes that category's id as "pid" and its name as
 * "class_name". Row views are recycled through a Holder kept in the view tag.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ZensaRen.R;
import com.ZensaRen.activity.Catalog2Activity;
import com.ZensaRen.bean.CategoryTheme;

import java.util.ArrayList;

/**
 * 帖子模块分类表
 */

public class ThemeCategoryGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategoryTheme> data;

    /**
     * The list is held by reference, so items the caller adds or removes appear once
     * notifyDataSetChanged is called.
     */
    public ThemeCategoryGridViewAdapter(Context context, ArrayList<CategoryTheme> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // This returns the position itself, not the CategoryTheme, so code that needs the item
        // must index data directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new row is inflated and its button looked up only once. A recycled row reuses the
        // Holder stored in its tag, so findViewById is skipped.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.class_gridview_layout, null);
            holder.button = (Button) convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.button.setText(data.get(position).getName());
        // A new listener is set on every bind, so a recycled button always opens the category at
        // its current position.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("pid",data.get(position).getId());
                intent.setClass(context,Catalog2Activity.class);
                intent.putExtra("class_name", data.get(position).getName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class Holder {
        Button button;
    }
}

/*
 * Shows one row per top-level Category1: its name above a nested grid of its subcategories. Each
 * bind parses the category's getErji_fenlei JSON array into Number_Two objects and gives the grid
 * a fresh FenLei_GridView_Adapter. As a result, subcategories are parsed again every time a row is
 * bound, including when it scrolls back into view.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.bean.Category1;
import com.ZensaRen.bean.Number_Two;
import com.ZensaRen.widgets.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCategoryAdatper extends BaseAdapter{
    private Context context;
    private  ArrayList<Category1> list;
    private FenLei_GridView_Adapter mFenLei_GridView_Adapter;
    private ArrayList<Number_Two> two_list;
    public ThemeCategoryAdatper(Context context, ArrayList<Category1> data) {
        this.list=data;
        this.context = context;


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
        MyHolder mHolder;
        // Inflation and view lookups run only for a new row; recycled rows get their MyHolder from
        // the tag.
        if (view == null) {
            mHolder = new MyHolder();
            view = View.inflate(context, R.layout.fenlei_listview_item, null);
            mHolder.mMyGridView= (MyGridView) view.findViewById(R.id.listview_item_gridview);
            mHolder.listview_yiji_text= (TextView) view.findViewById(R.id.listview_yiji_text);
            view.setTag(mHolder);
        } else {
            mHolder = (MyHolder) view.getTag();
        }
        mHolder.listview_yiji_text.setText(list.get(position).getName());


        // two_list is replaced on every bind, so it holds only the subcategories of the row bound
        // last.
        two_list=new ArrayList<Number_Two>();
        for(int i=0;i<list.get(position).getErji_fenlei().length();i++){
            JSONObject arr;
            // Each entry needs integer id and pid and a string name. A JSONException drops only
            // that entry, because add is never reached. For three entries where the second lacks
            // pid, the grid shows two.
            try {
                arr = list.get(position).getErji_fenlei().getJSONObject(i);
                Number_Two number_two=new Number_Two();
                number_two.setId(arr.getInt("id"));
                number_two.setName(arr.getString("name"));
                number_two.setPid(arr.getInt("pid"));
                two_list.add(number_two);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new grid adapter per bind keeps a recycled row from showing the previous category's
        // subcategories.
        mHolder.mMyGridView.setAdapter(new FenLei_GridView_Adapter(context,two_list));
        return view;
    }
    class MyHolder {
        MyGridView mMyGridView;
        TextView listview_yiji_text;
    }
}

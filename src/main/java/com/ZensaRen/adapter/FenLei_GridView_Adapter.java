/*
 * Fills a grid with one button per Number_Two entry. Tapping a button starts Catalog1Activity with
 * the entry's id as "cid", its name as "class_name" and "fenlei_come_from" set to 1.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ZensaRen.R;
import com.ZensaRen.activity.Catalog1Activity;
import com.ZensaRen.bean.Number_Two;

import java.util.ArrayList;

public class FenLei_GridView_Adapter extends BaseAdapter{
	private Context context;
	private ArrayList<Number_Two> list;

	public FenLei_GridView_Adapter (Context context,ArrayList<Number_Two> list){
		this.context = context;
		this.list = list;
	}



	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, not the Number_Two entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		Holder h = null;
		if(view==null){
			h = new Holder();
		    view = View.inflate(context, R.layout.fenlei_gridview_item, null);
			h.gridview_item_text = (Button) view.findViewById(R.id.gridview_item_text);

			view.setTag(h);
		}else{
			h = (Holder) view.getTag();
		}

		h.gridview_item_text.setText(list.get(position).getName());

		// The handler sits on the button rather than the whole cell. It is replaced on each bind,
		// so a recycled cell opens the entry now at this position.
		h.gridview_item_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("cid",list.get(position).getId());
				mIntent.putExtra("class_name",list.get(position).getName());
				mIntent.putExtra("fenlei_come_from",1);
				mIntent.setClass(context, Catalog1Activity.class);
				context.startActivity(mIntent);
			}
		});
		return view;
	}

	class Holder{
		Button gridview_item_text;
	}

}

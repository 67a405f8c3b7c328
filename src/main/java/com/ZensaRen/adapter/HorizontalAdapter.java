/*
 * Binds a list of strings to rows of the horizontal_layout view. The selected position's text is
 * colored blue3 and every other row's text gray6. Callers change the selection and the two int
 * flags biaoji and dianji through setters, which only store values, so rows change the next time
 * getView runs. Only the row at position 1 can ever show the my_guanzhu_hongdian image.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZensaRen.R;

import java.util.ArrayList;

public class HorizontalAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;
	/**
	 * -1 matches no row index, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置  
	private int biaoji = 0;
	private int dianji = 0;

	public HorizontalAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, boxed as an Integer, not the string at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A fresh view is inflated and its child views cached in a Holder tag; a recycled view
		// reuses that Holder, so findViewById runs once per view.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.horizontal_layout,
					null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.linear_layout = (LinearLayout) convertView.findViewById(R.id.linear_layout);
			holder.my_guanzhu_hongdian = (ImageView) convertView.findViewById(R.id.my_guanzhu_hongdian);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The color is set on both branches because a recycled view keeps whatever color its
		// previous row had.
		if (selectedPosition == position) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.blue3));
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.gray6));
		}
		
		// Trace: the image shows only when position is 1, biaoji is 1 and dianji is not 1; biaoji
		// 1 with dianji 1 ends at GONE. Every other path sets GONE, so a recycled view never
		// carries the image to another row.
		if(position == 1){
			if(biaoji == 1){
				holder.my_guanzhu_hongdian.setVisibility(View.VISIBLE);
				if(dianji == 1){
					holder.my_guanzhu_hongdian.setVisibility(View.GONE);
				}
			}else{
				holder.my_guanzhu_hongdian.setVisibility(View.GONE);
			}
		}else{
			holder.my_guanzhu_hongdian.setVisibility(View.GONE);
		}
		holder.textView.setText(list.get(position));
		return convertView;
	}
	

	/**
	 * Only stores the index; the highlight moves after the list rebinds its rows.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	public void setSelecteddianji(int dianjia) {
		dianji = dianjia;
	}
	
	public void setHongdianShow(int biao) {
		biaoji = biao;
	}

	class Holder {
		TextView textView;
		LinearLayout linear_layout;
		ImageView my_guanzhu_hongdian;
	}
	

}

/*
 * Shows a strip of page numbers starting at 1 and highlights the selected page in blue3, with the
 * rest in gray6. The row count is read from the static TipDetailActivity.rpage_count on each
 * getCount call. That static must be set before the strip is laid out, and the adapter refreshed
 * whenever it changes.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.TipDetailActivity;

public class HorizontalPageAdapter extends BaseAdapter {

	/**
	 * -1 matches no page, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置
	private Context context;
	private int page_count;
	private int nextCount = 0;

	public HorizontalPageAdapter(int page_count, Context context) {
		this.page_count = page_count;
		this.context = context;
	}

	@Override
	public int getCount() {
		return TipDetailActivity.rpage_count;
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.tiezi_detail_page_item,
					null);
			holder.page_count_text = (TextView) convertView
					.findViewById(R.id.page_count_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Labels are one-based: position 0 shows "1". Concatenating with "" turns the int into a
		// String.
		holder.page_count_text.setText((position+1) + "");

		if (selectedPosition == position) {
			holder.page_count_text.setTextColor(context.getResources().getColor(R.color.blue3));
		} else {
			holder.page_count_text.setTextColor(context.getResources().getColor(R.color.gray6));
		}
	
		return convertView;
	}

	/**
	 * Stores the page only; the highlight moves when rows are rebound.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class Holder {
		TextView page_count_text;
	}

}

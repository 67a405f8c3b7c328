/*
 * Lists search results as rows with a title, details, created_at and a label cut to four
 * characters. Tapping a row opens TipDetailActivity with the post's id. The first match of the
 * static SearchTipFragment.search_tiezi_text in each title is colored red, so that field must hold
 * the current query before the list is redrawn.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.fragment.SearchTipFragment;

import java.util.ArrayList;

public class FragmentSearchTipAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HotTip> data;

	public FragmentSearchTipAdapter(Context context, ArrayList<HotTip> data) {

		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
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
	public View getView(final int position, View view, ViewGroup parent) {

		Holder h = null;
		if (view == null) {
			h = new Holder();
			view = View.inflate(context, R.layout.my_search_tiezi_listview_item,
					null);
			h.tiezi_title = (TextView) view.findViewById(R.id.tiezi_title);
			h.tiezi_details = (TextView) view.findViewById(R.id.tiezi_details);
			h.tiezi_time = (TextView) view.findViewById(R.id.tiezi_time);
			h.tiezi_name = (Button) view.findViewById(R.id.tiezi_name);

			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}

		// Set again on each bind so a recycled row opens the post now at this position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("tiezi_id", data.get(position).getId());
				mIntent.setClass(context, TipDetailActivity.class);
				context.startActivity(mIntent);

			}
		});

		h.tiezi_details.setText(data.get(position).getDetails());
		// Shows created_at as stored, with no relative formatting.
		h.tiezi_time.setText(data.get(position).getCreated_at());

		SpannableStringBuilder style = new SpannableStringBuilder(data
				.get(position).getTitle());

		// An empty query skips highlighting, and only the first occurrence is colored. For
		// example, title "abcabc" with query "bc" is red from index 1 to 3. With
		// EXCLUSIVE_INCLUSIVE, text inserted right after the match would take the color, but text
		// inserted before it would not.
		if (SearchTipFragment.search_tiezi_text.length() > 0) {
			if (data.get(position).getTitle()
					.contains(SearchTipFragment.search_tiezi_text)) {
				style.setSpan(
						new ForegroundColorSpan(Color.RED),
						data.get(position).getTitle()
								.indexOf(SearchTipFragment.search_tiezi_text),
						data.get(position)
								.getTitle()
								.indexOf(
										SearchTipFragment.search_tiezi_text)
								+ SearchTipFragment.search_tiezi_text.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}

		h.tiezi_title.setText(style);

		// Names of four or more characters show only their first four.
		if (data.get(position).getName().length() > 3)

		{
			h.tiezi_name.setText(data.get(position).getName().substring(0, 4));
		} else {
			h.tiezi_name.setText(data.get(position).getName());
		}

		return view;
	}

	class Holder {
		TextView tiezi_title;
		TextView tiezi_details;
		TextView tiezi_time;
		Button tiezi_name;

	}

}

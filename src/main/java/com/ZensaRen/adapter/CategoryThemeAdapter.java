/*
 * Shows each CategoryTheme's name in a one-line row. A tap opens Catalog2Activity with that
 * theme's pid and name as the "pid" and "class_name" extras.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.activity.Catalog2Activity;
import com.ZensaRen.bean.CategoryTheme;

import java.util.List;

public class CategoryThemeAdapter extends BaseAdapter {

	private List<CategoryTheme> data;
	private Context context;

	public CategoryThemeAdapter(List<CategoryTheme> data,
                                Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the CategoryTheme; callers that need the item
		// must read the list themselves.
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
			view = View.inflate(context, R.layout.item_category_theme_adapter,
					null);
			h.class_name = (TextView) view.findViewById(R.id.class_name);

			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}

		h.class_name.setText(data.get(position).getName());

		// Set again on every bind so a recycled row opens the theme now at this position, not the
		// one it showed before.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, Catalog2Activity.class);
				mIntent.putExtra("pid", data.get(position).getPid());
				mIntent.putExtra("class_name", data.get(position).getName());
				context.startActivity(mIntent);
			}
		});
		return view;
	}

	class Holder {
		TextView class_name;

	}

}

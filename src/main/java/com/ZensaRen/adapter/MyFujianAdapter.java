/*
 * Shows a list of attachment paths in a grid, each cell displaying only the part of the path after
 * the last slash.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;

import java.util.ArrayList;

/*
 * 类说明：显示附件的GridView适配器
 */
public class MyFujianAdapter extends BaseAdapter{
	private Context context; // 上下文
	private ArrayList<String> filelist;
	public MyFujianAdapter(Context context,ArrayList<String> filelist) {
		this.context =context;
		this.filelist=filelist;
	}
	@Override
	public int getCount() {
		return filelist.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up once per new cell and kept in the tag; the delete icon is found, but
		// nothing is attached to it here.
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(context, R.layout.filegridviewitem, null);
			holder.filename = (TextView) convertView.findViewById(R.id.text_filepath_name);	
			holder.fujian_delete= (ImageView) convertView.findViewById(R.id.fujian_delete);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// "/sdcard/docs/a.pdf" gives "a.pdf"; a path with no slash gives -1, so substring(0) shows
		// the whole string.
		int number=filelist.get(position).lastIndexOf("/"); 
		String filename=filelist.get(position).substring(number+1);
		holder.filename.setText(filename);
		return convertView;
	}

	class Holder{	
		TextView filename;//文件名称
		ImageView fujian_delete;
	}
}

/*
 * Lists PDF entries with their name and a status label, and drives their download. getISpingLun
 * asks the server for a download address, marks the row as downloading and hands the address plus
 * the stored token to downloadPDF. downloadPDF enqueues it through DownloadManagerUtils and polls
 * the system DownloadManager once a second via queryDownloadManager. Polling stops once the
 * download's entry in map turns true on success or failure; the row's status is then rewritten and
 * the list refreshed through handler. StaticVariable.pdfLoadList is shared state holding the
 * titles of downloads seen running.
 */
package com.ZensaRen.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BBSApplication;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.bean.PDF;
import com.ZensaRen.utils.DownloadManagerUtils;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PDF> list;
	/**
	 * Maps a download id to a done flag; a true value ends that download's polling loop.
	 */
	private HashMap<Long,Boolean> map=new HashMap<Long, Boolean>();
	/**
	 * Positions are added when a download starts and removed when it succeeds or fails.
	 */
	private ArrayList<Integer> loadquene = new ArrayList<Integer>();// 正在下载的集合
	private ArrayList<Integer> loadingList = new ArrayList<Integer>();
	public static int Request_Permission_Load=1;
	public PdfAdapter(Context context, ArrayList<PDF> list) {
		super();
		this.context = context;
		this.list = list;
	}
	/**
	 * Message 1 refreshes the list; queryDownloadManager sends it after changing a row's status.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				notifyDataSetChanged();
			}
		}
	};
	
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();

			convertView = View.inflate(context, R.layout.pdfitem, null);

			holder.pdfOldname = (TextView) convertView.findViewById(R.id.pdfOldname);
			holder.pdfStatus = (TextView) convertView.findViewById(R.id.pdfStatus);
			holder.linearpdfitem = (LinearLayout) convertView.findViewById(R.id.linearpdfitem);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.pdfOldname.setText(list.get(position).getOldname());
		holder.pdfStatus.setText(list.get(position).getStatus());

		return convertView;
	}

	public void downloadPDF(Context context, String url, String fileName,int position) {
		final DownloadManagerUtils manager = new DownloadManagerUtils(context);
		final long downloadId =manager.downloadPDF(url,fileName,"PDF下载中...",fileName);
		// The false entry must exist before the first poll, because the check below unboxes the
		// stored Boolean and a missing entry would throw.
		map.put(downloadId,false);
		final int tempposition=position;
		final Context tempcon=context;
	    // This local Handler shadows the refresh handler field. It only schedules the polling
	    // Runnable, which re-posts itself every 1000 ms until map marks the id done.
	    final Handler handler = new Handler();
	        handler.post(new Runnable() {
	            public void run() {
					if (map.get(downloadId)) {
						return;
					}
	            	queryDownloadManager(downloadId,tempcon,tempposition);
	                handler.postDelayed(this, 1000);//1秒后再次查询下载状态
	            }
	        });
	}
	public void queryDownloadManager(long id,Context context,int position) {
		DownloadManager mDownloadManager= (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

		Cursor cursor = mDownloadManager.query(query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String downloadedBytes =cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				String description	= cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
				String _id = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				String localUri =cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
				String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				String totalSize  = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				switch (status) {
					case DownloadManager.STATUS_PAUSED:
						break;
					case DownloadManager.STATUS_PENDING:
						break;
					case DownloadManager.STATUS_RUNNING:
						// Each running download's title is recorded once in the shared list, and a
						// successful download removes it again. Paused and pending states change
						// nothing.
						if (!StaticVariable.pdfLoadList.contains(title)) {
							StaticVariable.pdfLoadList.add(title);
						}
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						//下载完成
						if (StaticVariable.pdfLoadList.contains(title)) {
							StaticVariable.pdfLoadList.remove(StaticVariable.pdfLoadList.indexOf(title));
						}
						// Marking the id done stops polling. Every item whose old name equals the
						// download title is switched to 查看 with the download's media type, so
						// items sharing a name all update.
						map.put(id,true);
						for (int i = 0; i <list.size() ; i++) {
							if (list.get(i).getOldname().equals(title)) {
								list.get(i).setStatus("查看");
								list.get(i).setMimeType(mediaType);
								// The cast makes remove match the Integer value instead of
								// treating position as an index.
								loadquene.remove((Integer) position);
								handler.sendEmptyMessage(1);

							}
						}
						break;
					case DownloadManager.STATUS_FAILED:
						map.put(id,true);
						// On failure the row is found by the passed position, not by title.
						list.get(position).setStatus("下载失败");
						loadquene.remove((Integer) position);
						handler.sendEmptyMessage(1);
						break;
				}
			}
			cursor.close();
		}

	}
	//判断系统下载管理器是否可用
	private static boolean canDownloadState(Context context) {
		// Reads the enabled setting of the system downloads provider. An exception from the
		// lookup, or any of the three disabled states, gives false; default and enabled count as
		// usable.
		int state;
		try {
			state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
				&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
	}
	class Holder {
		TextView pdfOldname;
		TextView pdfStatus;
		LinearLayout linearpdfitem;
	}

	public  void getISpingLun(final String url,final String fileName,final int  index, final Context context, final TextView textView) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					// Only status 1 starts a download. The TextView is updated directly, so the
					// row shows the new label before any list refresh; any other status shows the
					// server's msg in a toast.
					if (status == 1) {
						list.get(index).setStatus("下载中");
						textView.setText("下载中");
						loadquene.add(index);
						JSONObject jsonObject=response.getJSONObject("data");
						String down_url=jsonObject.getString("down_url");
						String token= PreferenceEngine.getInstance().getString("text","token","");
						// The token is appended with &, which assumes down_url already carries a
						// query part; for example, a URL ending ?id=5 becomes ?id=5&token=<token>.
						String BBSurl=down_url+"&token="+token;
						downloadPDF(context,BBSurl,list.get(index).getOldname(),index);
						
					}else {
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});	
		// Cancels pending abcPost requests on the shared queue, MyTipsAdatper's included.
		BBSApplication.getHttpQueues().cancelAll("abcPost");
		request.setTag("abcPost");
		request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
		BBSApplication.getHttpQueues().add(request);
		BBSApplication.getHttpQueues().start(); 
	}
	//判断是否具有可用权限
	private boolean permissionCheck(String []permission){
		//判断是否具有可用权限
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			boolean is_Getpermission=true;
			for (String s:permission){
				int Permission_State= ContextCompat.checkSelfPermission(this.context,s);
				if (Permission_State!=PackageManager.PERMISSION_GRANTED) {
					is_Getpermission=false;
				}
			}
			return is_Getpermission;
		}else {
			return true;
		}
	}
}

/*
 * Shows a paged list of in-site messages inside a pull-to-refresh layout. Page 1 is requested when
 * the screen is built and again on each pull-down refresh, and its answer (code 200) replaces the
 * list contents; loading more asks for the next page, and its answer (code 201) is appended. The
 * result handlers only change the list, then post a message to mHandler, which binds or redraws
 * the adapter and ends the refresh and load-more indicators. An edit button flips a static flag
 * and redraws the list.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.InnerMsgAdapter;
import com.ZensaRen.bean.InnerMsg;
import com.ZensaRen.presenter.activity.InnerMsgPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站内信
 * 
 */
public class InnerMsgActivity extends MVPBaseActivity<ViewInterface, InnerMsgPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener, ViewInterface{

	private ListView mListView;
	private BGARefreshLayout mBGARefreshLayout;
	/**
	 * Passed to the adapter at construction; the handlers below clear and fill this same list
	 * object.
	 */
	private ArrayList<InnerMsg> mInnerMsgList = new ArrayList<>();
	private InnerMsgAdapter mInnerMsgAdapter;
	/**
	 * Holds the last page requested: it is reset to 1 on refresh and raised before each load-more
	 * request, so after two load-mores it is 3.
	 */
	private int page = 1;
	private TextView tvRightHeader;
	/**
	 * Static, so the edit state survives leaving and reopening this screen and can be read from
	 * other classes; each tap on the edit text inverts it.
	 */
	public static Boolean mInnerFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inner_msg);
		initView();
	}

	@Override
	protected InnerMsgPresenter createPresenter() {
		return new InnerMsgPresenter(this);
	}

	private void initView() {
		findViewById(R.id.iv_back_header).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_header)).setText(R.string.inner_msg);
		// 右上角编辑
		tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
		tvRightHeader.setVisibility(View.VISIBLE);
		tvRightHeader.setOnClickListener(this);
		tvRightHeader.setText(R.string.edit);

		mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_inner_msg);
		mListView = (ListView) findViewById(R.id.lv_inner_msg);
		mInnerMsgAdapter = new InnerMsgAdapter(InnerMsgActivity.this, mInnerMsgList);
		// The first page is requested while the screen is being built; its answer comes back as
		// code 200.
		mPresenter.getInnerMsg("page",String.valueOf(1));
		// 为BGARefreshLayout 设置代理
		mBGARefreshLayout.setDelegate(this);
		mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(InnerMsgActivity.this, true));
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		page = 1;
		mPresenter.getInnerMsg("page",String.valueOf(1));

	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// 每次加载更多时，页数加一
		page++;
		mPresenter.getMoreInnerMsg("page",String.valueOf(page));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_header:
			finish();
			break;
		case R.id.tv_right_header:
			if (mInnerFlag) {
				mInnerFlag =false;
			}else{
				mInnerFlag =true;
			}
			mInnerMsgAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void fetchDataFinished(Object o, int resultCode) {
		switch (resultCode) {
		case 200:
			// o is cast straight to JSONObject; status 1 means success, and any other status or a
			// parse error only stops the indicators, through message 3.
			JSONObject json = (JSONObject) o;
			try {
				if (json.getInt("status") == 1) {
					JSONArray jsonArray = json.getJSONArray("data");
					// The list is cleared only after status 1 is confirmed, so a refresh with
					// another status keeps the old rows; an empty data array leaves the list empty
					// and shows a toast.
					mInnerMsgList.clear();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							InnerMsg mInnerMsg = new InnerMsg();
							mInnerMsg.setCreated_at(jsonItem.getString("created_at"));
							mInnerMsg.setDetails(jsonItem.getString("details"));
							mInnerMsg.setId(jsonItem.getInt("id"));
							mInnerMsg.setStatus(jsonItem.getInt("status"));
							mInnerMsgList.add(mInnerMsg);
						}
					} else {
						Toast.makeText(this, "您还没有站内信哦", Toast.LENGTH_SHORT).show();
					}
					// List binding and the end of the indicators go through mHandler, so they run
					// on the main thread.
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(3);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);
			}
			break;

		case 201:
			JSONObject moreJson = (JSONObject) o;
			try {
				if (moreJson.getInt("status") == 1) {
					// Items are appended without clearing, so page 2 rows follow page 1; an empty
					// page shows a toast and still ends loading through message 2.
					JSONArray jsonArray = moreJson.getJSONArray("data");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonItem = jsonArray.getJSONObject(i);
							InnerMsg mInnerMsg = new InnerMsg();
							mInnerMsg.setCreated_at(jsonItem.getString("created_at"));
							mInnerMsg.setDetails(jsonItem.getString("details"));
							mInnerMsg.setId(jsonItem.getInt("id"));
							mInnerMsg.setStatus(jsonItem.getInt("status"));
							mInnerMsgList.add(mInnerMsg);
						}
					} else {
						Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);
			}
			break;


		}

	}

	@Override
	public void fetchDataFailure(int resultCode) {
		switch (resultCode) {
		case 101:
			// Only failure code 101 is handled, and it just stops both indicators.
			mHandler.sendEmptyMessage(3);
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 1 binds the adapter after a full load, 2 redraws after appending, and 3 stops the
	 * indicators after an error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取站内信
			case 1:
				// Setting the adapter again makes the ListView redraw from the top of the
				// refreshed list.
				mListView.setAdapter(mInnerMsgAdapter);
				mBGARefreshLayout.endRefreshing();
				break;
			// 加载更多
			case 2:
				mInnerMsgAdapter.notifyDataSetChanged();
				mBGARefreshLayout.endLoadingMore();
				mBGARefreshLayout.endRefreshing();
				break;
			// 网络异常或解析失败
			case 3:
				mBGARefreshLayout.endRefreshing();
				mBGARefreshLayout.endLoadingMore();
				break;
			}
		}
	};
}

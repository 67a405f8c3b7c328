/*
 * Shows the user's collected posts in a pull-to-refresh list, paged by a "page" value sent to
 * MyCollectTipsPresenter. The first page is requested in onActivityCreated and again on each
 * pull-down, and load-more asks for the next page. Answers arrive in fetchDataFinished: type 200
 * replaces mTipList and type 201 appends to it, both parsing the same fields into HotTip objects.
 * A Handler message then attaches or refreshes the adapter and stops the animation. The adapter
 * holds the same list instance, so changes appear once it is set or notified.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.MyTipsAdatper;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.MyCollectTipsPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectTipsFragment extends MVPBaseFragment<ViewInterface, MyCollectTipsPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {

	private Context mCtx;
	private BGARefreshLayout mBGARefreshLayout;
	private View view;
	private ListView mListView;
	private ArrayList<HotTip> mTipList = new ArrayList<>();
	/**
	 * One-based page index: reset to 1 on pull-down and incremented before each load-more, so one
	 * refresh followed by two load-mores requests pages 1, 2 and 3.
	 */
	private int page = 1;
	private MyTipsAdatper mMyTipsAdatper;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mCtx = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCtx = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIns) {
		view = inflater.inflate(R.layout.fragment_my_collect_tips, container, false);
		mBGARefreshLayout = view.findViewById(R.id.bgarl_my_collect_tips);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder
				(getActivity().getApplicationContext(), true);
		mBGARefreshLayout.setDelegate(this);
		mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
		mListView = view.findViewById(R.id.lv_my_collect_tips);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedIns) {
		super.onActivityCreated(savedIns);
		// The adapter wraps mTipList itself; it is attached to the ListView only when message 1
		// arrives after the first page is parsed.
		mMyTipsAdatper = new MyTipsAdatper(getActivity(), mTipList);
		mPresenter.getMyCollectTips("page", String.valueOf(1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handle.removeCallbacksAndMessages(null);
	}

	@Override
	protected MyCollectTipsPresenter createPresenter() {
		return new MyCollectTipsPresenter(this);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		page = 1;
		mPresenter.getMyCollectTips("page", String.valueOf(1));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		page++;
		mPresenter.getMoreMyCollectTips("page", String.valueOf(page));
		// Returning true keeps the load-more indicator up until message 2 or 3 calls
		// endLoadingMore.
		return true;
	}

	/**
	 * Message 1 follows a first-page load: it sets the adapter and ends refreshing. Message 2
	 * follows a load-more: it notifies the adapter and ends loading. Message 3 follows a parse
	 * error or failure and ends both animations.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					mListView.setAdapter(mMyTipsAdatper);
					mBGARefreshLayout.endRefreshing();
					break;
				//加载更多
				case 2:
					mMyTipsAdatper.notifyDataSetChanged();
					mBGARefreshLayout.endLoadingMore();
					break;
				case 3:
					mBGARefreshLayout.endRefreshing();
					mBGARefreshLayout.endLoadingMore();
					break;
			}
		}
	};

	@Override
	public void fetchDataFinished(Object data, int type) {
		HotTip tip;
		JSONObject obj;
		JSONArray arr;
		switch (type){
			case 200:
				obj = (JSONObject) data;
				try {
					if (obj.getInt("status") == 1) {
						arr = obj.getJSONArray("data");
						// The list is cleared before parsing, so an empty first page leaves an
						// empty list.
						mTipList.clear();
						if (arr.length() == 0) {
							// On an empty first page a toast is shown, and message 1 still
							// attaches the adapter with the now empty list and stops the refresh.
							Toast.makeText(mCtx, "您还没有收藏帖子哦", Toast.LENGTH_SHORT).show();
							handle.sendEmptyMessage(1);
						} else {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								tip = new HotTip();
								tip.setDetails(object.getString("details"));
								JSONObject f = object.getJSONObject("forums");
								tip.setName(f.getString("name"));
								JSONObject authors = object.getJSONObject("authors");
								tip.setNickname(authors.getString("nickname"));
								tip.setTitle(object.getString("title"));
								tip.setForum_id(object.getInt("forum_id"));
								tip.setAvatar(object.getString("avatar"));
								tip.setCreated_at(object.getString("created_at"));
								tip.setCount_posts(object.getInt("count_posts"));
								tip.setId(object.getInt("id"));
								mTipList.add(tip);
							}
							handle.sendEmptyMessage(1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error may come after some items were already added to mTipList;
					// message 3 only stops the animations and does not notify the adapter.
					handle.sendEmptyMessage(3);
				}
				break;
			case 201:
				obj = (JSONObject) data;
				try {
					if (obj.getInt("status") == 1) {
						arr = obj.getJSONArray("data");
						// An empty page on load-more shows a toast and still posts message 2 so
						// the loading indicator stops; the items already shown stay.
						if (arr.length() == 0) {
							Toast.makeText(mCtx, "没有更多数据", Toast.LENGTH_SHORT).show();
							handle.sendEmptyMessage(2);
						}else {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								tip = new HotTip();
								tip.setDetails(object.getString("details"));
								JSONObject f = object.getJSONObject("forums");
								tip.setName(f.getString("name"));
								JSONObject authors = object.getJSONObject("authors");
								tip.setNickname(authors.getString("nickname"));
								tip.setTitle(object.getString("title"));
								tip.setForum_id(object.getInt("forum_id"));
								tip.setAvatar(object.getString("avatar"));
								tip.setCreated_at(object.getString("created_at"));
								tip.setCount_posts(object.getInt("count_posts"));
								tip.setId(object.getInt("id"));
								// Items are appended after the existing ones, so the list grows in
								// page order.
								mTipList.add(tip);
							}
							handle.sendEmptyMessage(2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(3);
				}
				break;
		}

	}

	@Override
	public void fetchDataFailure(int type) {
		// Only failure type 101 stops the animations; other failure types post nothing.
		if (type == 101) {
			handle.sendEmptyMessage(3);
		}
	}
}

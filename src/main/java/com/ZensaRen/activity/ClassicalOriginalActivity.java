/*
 * Shows one theme's posts under a header with its name, counts, portrait, first stick and hot
 * post, follow and post buttons and three type tabs. Each request goes through the presenter with
 * the intent's "zhuti_id" as forum_id, a page and the selected type. Replies come back to
 * fetchDataFinished: flag 200 replaces the lists with page one, 201 appends a further page, and
 * 202 and 203 answer follow and unfollow. Parsed posts are kept in shared lists, and the UI is
 * updated by handler messages: 1 shows page one, 2 shows appended posts, and 3 only ends the
 * refresh and load-more states.
 */
package com.ZensaRen.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.ThemeListAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.activity.ClassicalOriginalPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 经典原创详情页
*/
public class ClassicalOriginalActivity extends MVPBaseActivity<ViewInterface, ClassicalOriginalPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ViewInterface{

	private BGARefreshLayout mBGARefreshLayout;
	private ListView mListView;
	private ThemeListAdapter mMtheme_detail_adapter;
	/**
	 * Backs the adapter. Reply 200 clears and refills it, and reply 201 appends to it.
	 */
	private ArrayList<HotTip> mTipList = new ArrayList<>();
	/**
	 * Reset to 1 by a pull-to-refresh and by every first-page reply.
	 */
	private int page = 1;
	private View mListviewHead;
	private TextView tvConcernCount,tvTipCount,tvStick,tvHot,tvTheme;
	private CircleImageView civPortrait;
	private Button btnConcern,btnSendTip;
	private LinearLayout llStick,llHot,llHeadLv,llThemeNav;
	/**
	 * Holds posts from the same first-page reply as mTipList whose top is "Y". mHotList below does
	 * the same for hot.
	 */
	private ArrayList<HotTip> mStickList = new ArrayList<>();
	private ArrayList<HotTip> mHotList = new ArrayList<>();
	private RelativeLayout mRlHead,rlBackHeadLv,rlReadTip,rlClassical,rlResource;
	/**
	 * Height of the floating top bar, measured once after the first layout.
	 */
	private int mLLHeadHeight;
	/**
	 * Theme id from the latest first-page reply. It is 0 until one arrives and is passed on to
	 * SendTipActivity.
	 */
	private int forum_id;
	/**
	 * Selected tab, 1 to 3. It is sent with every request, including refresh and load-more.
	 */
	private int type = 1;
	/**
	 * Static, so it is shared by all instances and holds the id from the most recently created
	 * one.
	 */
	public static int sThemeId;
	private ImageView ivProgressXJ;
	private AnimationDrawable animdrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classical_original);
		MyThemeActivity.finish = 0;
		// initView must run first, because setListener and processLogic use the refresh layout it
		// looks up.
		initView();
		setListener();
		processLogic(savedInstanceState);
		
		sThemeId = getIntent().getIntExtra("zhuti_id", 0);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The header's top goes negative as the list scrolls up. With a 120 px bar, a top
				// of -150 gives 150 >= 120 and shows the bar, while a top of -40 hides it.
				if (-mListviewHead.getTop() >= mLLHeadHeight) {
					mRlHead.setVisibility(View.VISIBLE);
				} else {
					mRlHead.setVisibility(View.INVISIBLE);
				}
				if (-mListviewHead.getTop() == mLLHeadHeight) {
				} else if (mListviewHead.getTop() < 0) {
				}
			}
		});
		// getHeight is only valid after layout, so the height is read here. The listener then
		// removes itself so the height is measured just once.
		mRlHead.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mLLHeadHeight = mRlHead.getHeight();
				mRlHead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		rlBackHeadLv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rlBackHeadLv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		findViewById(R.id.tv_back_class_original).setOnClickListener(this);
		// Requests page one for the default tab. The adapter built next wraps mTipList and is
		// attached later by message 1.
		mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
		mMtheme_detail_adapter = new ThemeListAdapter(ClassicalOriginalActivity.this, mTipList);
	}

	private void setListener() {
		mBGARefreshLayout.setDelegate(this);
	}

	private void processLogic(Bundle savedInstanceState) {
		mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(ClassicalOriginalActivity.this, true));
	}

	private void initView() {
		ivProgressXJ = (ImageView)findViewById(R.id.iv_progress_xj_classical_original);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws. The spinner
		// runs until a first-page reply or a failure stops it.
		animdrawable = (AnimationDrawable) ivProgressXJ.getDrawable();
		animdrawable.start();
		mBGARefreshLayout = (BGARefreshLayout)findViewById(R.id.bgarl_classical_original);
		// Inflated without a parent and added as a list header, so it scrolls with the rows and
		// its top tracks the scroll position.
		mListviewHead = View.inflate(this, R.layout.head_lv, null);
		initHeadView();
		mListView = (ListView)findViewById(R.id.lv_classical_original);
		// Added here, before message 1 calls setAdapter.
		mListView.addHeaderView(mListviewHead);
		mRlHead = (RelativeLayout)findViewById(R.id.ll_head_classical_original);
	}

	/**
	 * Header children are looked up on mListviewHead, not the activity, because the header is not
	 * part of the content view.
	 */
	private void initHeadView() {
		mListviewHead.findViewById(R.id.tv_back_head_lv).setOnClickListener(this);
		tvConcernCount = (TextView)mListviewHead.findViewById(R.id.tv_concern_count_head_lv);
		tvTipCount = (TextView)mListviewHead.findViewById(R.id.tv_tip_count_head_lv);
		civPortrait = (CircleImageView)mListviewHead.findViewById(R.id.civ_portrait_head_lv);
		tvStick = (TextView)mListviewHead.findViewById(R.id.tv_stick_head_lv);
		tvHot = (TextView)mListviewHead.findViewById(R.id.tv_hot_head_lv);
		btnConcern = (Button)mListviewHead.findViewById(R.id.btn_concern_head_lv);
		btnConcern.setOnClickListener(this);
		llStick = (LinearLayout)mListviewHead.findViewById(R.id.ll_stick_head_lv);
		llHot = (LinearLayout)mListviewHead.findViewById(R.id.ll_hot_head_lv);
		btnSendTip = (Button)mListviewHead.findViewById(R.id.btn_send_tip_head_lv);
		btnSendTip.setOnClickListener(this);
		tvTheme = (TextView)mListviewHead.findViewById(R.id.tv_theme_head_lv);
		llThemeNav = (LinearLayout)mListviewHead.findViewById(R.id.ll_theme_nav_head_lv);
		//主题内容的tab标签
		rlReadTip = (RelativeLayout)mListviewHead.findViewById(R.id.rl_read_tip_head_lv);
		// Each of the three tabs reloads page one with type 1, 2 or 3.
		rlReadTip.setOnClickListener(this);
		rlClassical = (RelativeLayout)mListviewHead.findViewById(R.id.rl_classical_head_lv);
		rlClassical.setOnClickListener(this);
		rlResource = (RelativeLayout)mListviewHead.findViewById(R.id.rl_resource_head_lv);
		rlResource.setOnClickListener(this);
		rlBackHeadLv = (RelativeLayout)mListviewHead.findViewById(R.id.rl_back_head_lv);
		llHeadLv = (LinearLayout)mListviewHead.findViewById(R.id.ll_head_lv);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the static flag is 1, page one is reloaded. The flag is then cleared, so each
		// setting triggers only one reload.
		if (StaticVariable.post_tiezi_success == 1) {
			mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
			StaticVariable.post_tiezi_success = 0;
		}
	}

	/**
	 * Static follow state for the shown theme: 1 followed, 0 not. It is set by reply 200 and by
	 * successful 202 and 203 replies, and it decides which request the follow button sends.
	 */
	public static int followed;
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so the handler does not touch views after the activity is
		// destroyed.
		handle.removeCallbacksAndMessages(null);
	}

	@Override
	protected ClassicalOriginalPresenter createPresenter() {
		return new ClassicalOriginalPresenter(this);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Resets the page so the next load-more asks for page 2.
		page = 1;
		mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// The page is raised before the request, so the first load-more after a refresh asks for
		// page 2; a failed one steps it back. Returning true keeps the loading state until message
		// 2 or 3 ends it.
		page++;
		mPresenter.loadMoreTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page",String.valueOf(page),"type",String.valueOf(type));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_class_original:
			finish();
			break;
		case R.id.tv_back_head_lv:
			finish();
			break;
		case R.id.btn_concern_head_lv:
			// Reads a stored login boolean. When it is false, the login screen opens instead of
			// any follow request.
			if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
				// With followed 0 a follow request is sent, answered with flag 202. Otherwise a
				// cancel request is sent, answered with 203.
				if (followed == 0) {
					mPresenter.getConcern("fid",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)));
				} else {
					mPresenter.cancelConcern("fid",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)));
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("login_come_from", StaticVariable.login_from);
				startActivity(intent);
			}
			break;
		case R.id.btn_send_tip_head_lv:
			if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
				Intent intent = new Intent();
				intent.setClass(this, SendTipActivity.class);
				// The theme name is taken from the header text and forum_id from the last
				// first-page reply.
				intent.putExtra("zhuti_name", tvTheme.getText().toString());
				intent.putExtra("post_tiezi_from", 1);
				intent.putExtra("forum_id", forum_id);
				startActivity(intent);
			} else {
				LoginActivity.entry(this);
			}
			break;
		case R.id.rl_read_tip_head_lv:
			// The stored type is reused by later refreshes and load-mores. Page resets to 1 when
			// this reply arrives.
			type = 1;
			mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
			break;
		case R.id.rl_classical_head_lv:
			type = 2;
			mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
			break;
		case R.id.rl_resource_head_lv:
			type = 3;
			mPresenter.loadTheme("forum_id",String.valueOf(getIntent().getIntExtra("zhuti_id", 0)), "page", String.valueOf(1),"type",String.valueOf(type));
			break;
		}
	}
	
	@Override
	public void fetchDataFinished(Object o, int flag) {
		switch (flag) {
		case 200:
			// Unlike CategoryThemeActivity, o is cast directly, so it must already be a
			// JSONObject.
			JSONObject jsonObject200 = (JSONObject)o;
			try {
				if (jsonObject200.getInt("status") == 1) {
					// Clearing before parsing makes each first-page reply replace the list instead
					// of extending it.
					mTipList.clear();
					mStickList.clear();
					mHotList.clear();
					page = 1;
					JSONArray jsonArray = jsonObject200.getJSONArray("data");
					// data[0] is the theme's own record. Entries from index 1 on are arrays of
					// posts, which is why the loop below starts at 1.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String logo_path = jsonObject.getString("logo_path");
					String bar_logo = jsonObject.getString("bar_logo");
					forum_id = jsonObject.getInt("id");
					// When the returned id equals 1503, the button label changes and the tab row
					// is hidden. Any other id restores both.
					if (forum_id == 1503) {
							btnSendTip.setText("开擂台");
							llThemeNav.setVisibility(View.GONE);
					} else {
						btnSendTip.setText("发帖子");
						llThemeNav.setVisibility(View.VISIBLE);
					}
					//标题
					tvTheme.setText(jsonObject.getString("name"));
					tvConcernCount.setText("     " + jsonObject.getInt("count_follow"));
					tvTipCount.setText("     " + jsonObject.getInt("count_subject"));
					if (jsonObject.getInt("followed") == 1) {
						btnConcern.setText("取消关注");
					}
					// Stored so the next tap on the follow button picks follow or cancel.
					followed = jsonObject.getInt("followed");
					// The portrait address is a fixed base followed by logo_path and then
					// bar_logo.
					ImageLoader.getInstance().displayImage("http://forum.example/data/" + logo_path + bar_logo, civPortrait);
					for (int i = 1; i < jsonArray.length(); i++) {
						JSONArray mjsonArray = jsonArray.getJSONArray(i);
						for (int j = 0; j < mjsonArray.length(); j++) {
							JSONObject everyJsonObject = mjsonArray.getJSONObject(j);
							HotTip mtip = new HotTip();
							mtip.setId(everyJsonObject.getInt("id"));
							mtip.setTitle(everyJsonObject.getString("title"));
							mtip.setTop(everyJsonObject.getString("top"));
							mtip.setHot(everyJsonObject.getString("hot"));
							mtip.setDetails(everyJsonObject.getString("details"));
							mtip.setCreated_at(everyJsonObject.getString("created_at"));
							mtip.setAvatar(everyJsonObject.getString("avatar"));
							mtip.setCount_posts(everyJsonObject.getInt("count_posts"));
							mtip.setCurrent(everyJsonObject.getString("current"));
							mtip.setNickname(everyJsonObject.getJSONObject("authors").getString("nickname"));
							mTipList.add(mtip);
							// The stick list takes posts with top=Y, the hot list posts with hot=Y.
							// Only the first entry of each is shown in the header.
							if (everyJsonObject.getString("top").equals("Y")) {
								mStickList.add(mtip);
							} 
							if (everyJsonObject.getString("hot").equals("Y")) {
								mHotList.add(mtip);
							} 
						}
					}
					handle.sendEmptyMessage(1);
				} else if (jsonObject200.getInt("status") == 0) {
					animdrawable.stop();
					ivProgressXJ.setVisibility(View.GONE);
					handle.sendEmptyMessage(3);
					Toast.makeText(this, jsonObject200.getString("msg"), Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				// Posts parsed before the error stay in the lists, but message 1 is not sent, so
				// the adapter is not attached by this reply.
				animdrawable.stop();
				ivProgressXJ.setVisibility(View.GONE);
				handle.sendEmptyMessage(3);
			}
			break;
		case 201:
			JSONObject jsonObject201 = (JSONObject)o;
			try {
				if (jsonObject201.getInt("status") == 1) {
					JSONArray jsonArray = jsonObject201.getJSONArray("data");
					// An empty page shows a toast, and message 2 is still sent so the loading
					// state ends.
					if (jsonArray.length() > 0) {
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject everyJsonObject = jsonArray.getJSONObject(j);
							HotTip mtip = new HotTip();
							mtip.setId(everyJsonObject.getInt("id"));
							mtip.setTitle(everyJsonObject.getString("title"));
							mtip.setTop(everyJsonObject.getString("top"));
							mtip.setHot(everyJsonObject.getString("hot"));
							mtip.setDetails(everyJsonObject.getString("details"));
							mtip.setCreated_at(everyJsonObject.getString("created_at"));
							mtip.setCurrent(everyJsonObject.getString("current"));
							mtip.setAvatar(everyJsonObject.getString("avatar"));
							mtip.setCount_posts(everyJsonObject.getInt("count_posts"));
							mtip.setNickname(everyJsonObject.getJSONObject("authors").getString("nickname"));
							mTipList.add(mtip);
						} 
					} else {
						Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					handle.sendEmptyMessage(2);
				} else {
					// A refused page is asked for again by the next load-more.
					page--;
					handle.sendEmptyMessage(3);
					Toast.makeText(this, jsonObject201.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				page--;
				handle.sendEmptyMessage(3);
			}
			break;
		case 202:
			JSONObject jsonObject202 = (JSONObject)o;
			try {
				// The server message is shown whatever the status. Only status 1 changes the label
				// and state.
				Toast.makeText(this, jsonObject202.getString("msg"), Toast.LENGTH_SHORT).show();
				if (jsonObject202.getInt("status") == 1) {
					btnConcern.setText("取消关注");
					followed = 1;
					StaticVariable.theme_detail_guanzhu = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 203:
			JSONObject jsonObject203 = (JSONObject)o;
			try {
				Toast.makeText(this, jsonObject203.getString("msg"), Toast.LENGTH_SHORT).show();
				if (jsonObject203.getInt("status") == 1) {
					btnConcern.setText("加关注");
					// Set to 1 on both a successful follow and a successful unfollow, so it marks
					// that the follow state changed, not which way.
					StaticVariable.theme_detail_guanzhu = 1;
					followed = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void fetchDataFailure(int flag) {
		switch (flag) {
		// Flag 101 also hides the spinner. Flag 102 (a failed load-more) steps the page back and
		// only ends the refresh and load-more states.
		case 101:
			handle.sendEmptyMessage(3);
			animdrawable.stop();
			ivProgressXJ.setVisibility(View.GONE);
			break;
		case 102:
			page--;
			handle.sendEmptyMessage(3);
			break;
		}
	}
	
	/**
	 * Built during construction on the activity's thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Attaches the adapter over the refilled mTipList on each first-page reply.
				mListView.setAdapter(mMtheme_detail_adapter);
				mBGARefreshLayout.endRefreshing();
				animdrawable.stop();
				ivProgressXJ.setVisibility(View.GONE);
				// Hidden because the list is shown again from its header.
				mRlHead.setVisibility(View.INVISIBLE);
				if (mStickList.size() > 0) {
					llStick.setVisibility(View.VISIBLE);
					tvStick.setText(mStickList.get(0).getTitle());
				} else {
					llStick.setVisibility(View.GONE);
				}
				if (mHotList.size() > 0) {
					llHot.setVisibility(View.VISIBLE);
					tvHot.setText(mHotList.get(0).getTitle());
				} else {
					llHot.setVisibility(View.GONE);
				}
				// The click reads index 0 when tapped, so it uses the current lists. The row is
				// GONE when its list is empty.
				llStick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ClassicalOriginalActivity.this, TipDetailActivity.class);
						intent.putExtra("tiezi_id", mStickList.get(0).getId());
						startActivity(intent);
					}
				});
				llHot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ClassicalOriginalActivity.this, TipDetailActivity.class);
						intent.putExtra("tiezi_id", mHotList.get(0).getId());
						startActivity(intent);
					}
				});
				break;
			case 2:
				// Only a notify is needed here, because message 1 has already attached the
				// adapter.
				mMtheme_detail_adapter.notifyDataSetChanged();
				mBGARefreshLayout.endLoadingMore();
				mBGARefreshLayout.endRefreshing();
				break;
			case 3:
				// A reply that failed partway may have changed the list already.
				mMtheme_detail_adapter.notifyDataSetChanged();
				mBGARefreshLayout.endLoadingMore();
				mBGARefreshLayout.endRefreshing();
				break;
			}
		}
	};
}

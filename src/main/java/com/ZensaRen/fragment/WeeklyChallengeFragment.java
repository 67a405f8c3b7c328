/*
 * Shows one forum's post list in a pull-to-refresh ListView, with a header row describing the
 * forum, and loads it lazily through a presenter. onCreateView builds the layout and header, wires
 * the refresh delegate and click listeners, creates the adapter, and then calls lazyLoad. lazyLoad
 * asks the presenter for the first page only when the fragment is prepared, visible and not yet
 * loaded. The presenter answers through fetchDataFinished with a request code: 200 replaces the
 * list and header, 201 appends a page, and 202 and 203 follow or unfollow the forum. Parsed posts
 * go into lists that the adapter and header share, and list redraws are posted to a Handler.
 * Following and posting first check a stored login flag and open the login screen when it is
 * false.
 */
package com.ZensaRen.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.SendTipActivity;
import com.ZensaRen.activity.TipDetailActivity;
import com.ZensaRen.adapter.MainThemeCatalogAdapter;
import com.ZensaRen.adapter.ThemeListAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.WeeklyChallengePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: fragment--每周一擂
 */
public class WeeklyChallengeFragment extends MVPBaseLazyFragment<ViewInterface, WeeklyChallengePresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ViewInterface {

    /**
     * Page number for load-more requests: it is reset to 1 on pull-down and raised before each
     * pull-up request, so the first load-more asks for page 2.
     */
    private int page = 1;//页面初始值为1
    private Context mContext;
    /**
     * Set to true only inside a status-1 response to the full-list request, so a failed first load
     * leaves it false and lazyLoad may still request again.
     */
    private boolean mHasLoadedOnce = false;//布尔值用于判定是否已加载过
    /**
     * Backing list of the adapter, which receives this same instance in onCreateView, so clearing
     * or appending here changes the rows directly; notifyDataSetChanged must follow.
     */
    private ArrayList<HotTip> mTipList = new ArrayList<>();
    /**
     * Posts whose "top" field is "Y"; only the first one is shown in the header.
     */
    private ArrayList<HotTip> mTopList = new ArrayList<>();
    /**
     * Posts whose "hot" field is "Y"; only the first one is shown in the header.
     */
    private ArrayList<HotTip> mHotTips = new ArrayList<>();
    /**
     * Sent as the "type" parameter with every list request; the code here never changes it.
     */
    private int type = 1;

    /**
     * Keeps the context for Toasts; onDetach clears it, which is why the follow responses check it
     * for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * 1.加载布局文件
     * 2.视图初始化
     * 3.事件初始化
     * 4.初始化完成
     * 5.触发懒加载
     */

    private BGARefreshLayout mBGARefreshLayout;//封装了AbsListView，ExpandableListView和ScrollView可以支持下拉刷新和上拉加载更多
    private ListView mListView;
    private ThemeListAdapter mThemeListAdapter;
    /**
     * Set only after the views and adapter exist, so lazyLoad cannot start a request whose
     * response would touch unbuilt views.
     */
    private boolean isPrepared;
    private List<HotTheme> mHotThemeList;
    private View view;

    /**
     * The order matters: initView must run first because initListener and processLogic use
     * mBGARefreshLayout, and the adapter must exist before lazyLoad so that message 1 can bind it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weekly_challenge, container, false);
        initView();
        initListener();
        processLogic();
        mHotThemeList = new ArrayList<>();
        mThemeListAdapter = new ThemeListAdapter(mContext, mTipList);
        isPrepared = true;
        // Covers the case where the fragment is already visible when its view is created;
        // isVisible comes from the base class.
        lazyLoad();//触发懒加载可视
        return view;
    }

    private View mListviewHead;
    private RelativeLayout rlBackTop;//返回Top
    private TextView tvBackTop;//返回Top
    private TextView tvConcernTop;//关注Top
    private TextView tvTipTop;//帖子Top
    private CircleImageView civPortraitTop;//头像Top
    private TextView tvStick;//置顶Top
    private TextView tvHot;//热评Top
    private Button btnConcernTop;//添加关注Top
    private Button btnSendTip;//发送帖子Top
    private TextView tvThemeTop;//论题Top
    private LinearLayout llTop;//主题版块
    private LinearLayout llThemeNav;//主题导航
    private LinearLayout llStick;//置顶Top
    private LinearLayout llHot;//热评
    private RelativeLayout llReadTipThemeNav;//《读帖》主题导航
    private RelativeLayout rlClassicalThemeNav;//经典主题导航
    private RelativeLayout rlResourceThemeNav;//资源主题导航

    /**
     * The header is added here and the adapter only later, in message 1, so the header stays the
     * list's first row and shifts item positions by one.
     */
    private void initView() {
        //刷新控件
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_weekly_challenge);
        mListView = (ListView) view.findViewById(R.id.lv_weekly_challenge);

        //为mListView设置head头部
        mListviewHead = View.inflate(getActivity(), R.layout.head_lv, null);
        mListView.addHeaderView(mListviewHead);
        initHeadView();
    }

    /**
     * 初始化头部控件
     */
    private void initHeadView() {
        // onClick receives clicks from the follow button, the sticky and hot rows, the send button
        // and the three navigation rows, and dispatches on the view id.
        tvBackTop = (TextView) mListviewHead.findViewById(R.id.tv_back_head_lv);
        tvConcernTop = (TextView) mListviewHead.findViewById(R.id.tv_concern_count_head_lv);
        tvTipTop = (TextView) mListviewHead.findViewById(R.id.tv_tip_count_head_lv);
        civPortraitTop = (CircleImageView) mListviewHead.findViewById(R.id.civ_portrait_head_lv);
        tvStick = (TextView) mListviewHead.findViewById(R.id.tv_stick_head_lv);
        tvHot = (TextView) mListviewHead.findViewById(R.id.tv_hot_head_lv);

        btnConcernTop = (Button) mListviewHead.findViewById(R.id.btn_concern_head_lv);
        btnConcernTop.setOnClickListener(this);

        llStick = (LinearLayout) mListviewHead.findViewById(R.id.ll_stick_head_lv);
        llStick.setOnClickListener(this);

        llHot = (LinearLayout) mListviewHead.findViewById(R.id.ll_hot_head_lv);
        llHot.setOnClickListener(this);

        btnSendTip = (Button) mListviewHead.findViewById(R.id.btn_send_tip_head_lv);
        btnSendTip.setOnClickListener(this);

        tvThemeTop = (TextView) mListviewHead.findViewById(R.id.tv_theme_head_lv);
        llThemeNav = (LinearLayout) mListviewHead.findViewById(R.id.ll_theme_nav_head_lv);
        llReadTipThemeNav = (RelativeLayout) mListviewHead.findViewById(R.id.rl_read_tip_head_lv);
        llReadTipThemeNav.setOnClickListener(this);

        rlClassicalThemeNav = (RelativeLayout) mListviewHead.findViewById(R.id.rl_classical_head_lv);
        rlClassicalThemeNav.setOnClickListener(this);

        rlResourceThemeNav = (RelativeLayout) mListviewHead.findViewById(R.id.rl_resource_head_lv);
        rlResourceThemeNav.setOnClickListener(this);

        rlBackTop = (RelativeLayout) mListviewHead.findViewById(R.id.rl_back_head_lv);
        // The back text is hidden because this header is shown inside a tab, not as its own
        // screen.
        tvBackTop.setVisibility(View.GONE);

        llTop = (LinearLayout) mListviewHead.findViewById(R.id.ll_head_lv);
    }

    /**
     * This fragment becomes the delegate, so pull-down calls onBGARefreshLayoutBeginRefreshing and
     * pull-up calls onBGARefreshLayoutBeginLoadingMore.
     */
    private void initListener() {
        //设置下拉刷新和上拉加载更多
        mBGARefreshLayout.setDelegate(this);
    }

    /**
     * Sets the view holder that draws the refresh and load-more indicators; the layout needs it
     * before it can show either one.
     */
    private void processLogic() {
        //设置下拉刷新和上拉加载更多
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // The fragment returns unless all three conditions hold: views built, fragment visible,
        // and no successful full load yet. Because of this, repeated visibility changes send at
        // most one request after a success.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {//如果未做好准备，未显示或已加载过就退出
            return;
        }
        //如果未加载过并且处于可视和准备状态
        mPresenter.loadThemeList("forum_id", "1503", "page", String.valueOf(1), "type", String.valueOf(type));
    }

    /**
     * Stops both indicators, so a spinner left running when the user moved away is not still
     * showing on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down always asks for page 1, and response 200 clears all three lists, so the list
        // starts over and the next pull-up asks for page 2.
        page = 1;
        mPresenter.loadThemeList("forum_id", "1503", "page", String.valueOf(1), "type", String.valueOf(type));
    }

    /**
     * 上拉加载
     *
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The counter is raised before the request, so pages go 1, 2, 3 and so on. Returning true
        // lets the layout show its load-more indicator until endLoadingMore is called.
        page++;
        mPresenter.loadMoreThemeList("forum_id", "1503", "page", String.valueOf(page), "type", String.valueOf(type));
        return true;
    }

    /**
     * Messages: 1 binds the adapter and updates the header after a full load, 2 refreshes rows
     * after a page is appended, and 3 refreshes rows and stops both indicators after an error.
     * onDestroy drops any pending messages.
     */
    private Handler handle = new Handler() {
        // The Handler was created while the fragment was being built, so these messages run on the
        // main thread, where views may be changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter is bound on each full load; before the first response the
                    // ListView has only its header.
                    mListView.setAdapter(mThemeListAdapter);
                    //停止加载数据
                    mBGARefreshLayout.endRefreshing();

                    // The sticky row is shown only when there is at least one top post. Because a
                    // GONE view takes no clicks, onClick can read element 0 safely.
                    if (mTopList.size() > 0) {
                        llStick.setVisibility(View.VISIBLE);
                        tvStick.setText(mTopList.get(0).getTitle());
                    } else {
                        llStick.setVisibility(View.GONE);
                    }

                    if (mHotTips.size() > 0) {
                        llHot.setVisibility(View.VISIBLE);
                        tvHot.setText(mHotTips.get(0).getTitle());
                    } else {
                        llHot.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // The appended posts are already in mTipList, so only a redraw is needed.
                    mThemeListAdapter.notifyDataSetChanged();
                    //停止加载数据
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    // A parse error may come from either request, so both indicators are stopped.
                    mThemeListAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes all pending messages, so no handleMessage runs against views after
        // the fragment is destroyed.
        handle.removeCallbacksAndMessages(null);
        //使用完后一定要清空，否则会引起内存泄漏
        MainThemeCatalogAdapter.AnimateFirstDisplayListener.displayedImages.clear();
    }

    @Override
    protected WeeklyChallengePresenter createPresenter() {
        // The presenter gets this fragment as its ViewInterface and reports results through
        // fetchDataFinished and fetchDataFailure.
        return new WeeklyChallengePresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_concern_head_lv:
                // Reads the boolean "denglu" from the "text" preferences, which defaults to false,
                // so a missing value counts as logged out.
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                    // followed holds the latest state from response 200, 202 or 203: 0 means
                    // follow on click, anything else means unfollow.
                    if (followed == 0) {//未关注时添加关注，否则取消关注
                        mPresenter.addConcern("fid", String.valueOf(1503));
                    } else {
                        mPresenter.cancelConcern("fid", String.valueOf(1503));
                    }
                } else {
                    // This login call passes StaticVariable.login_from, while the send-post branch
                    // below uses the overload without it.
                    LoginActivity.entry(getActivity(), StaticVariable.login_from);
                }
                break;
            case R.id.ll_stick_head_lv:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), TipDetailActivity.class);
                // Opens the detail screen for the first top post; this row is visible only when
                // mTopList is not empty.
                intent1.putExtra("tiezi_id", mTopList.get(0).getId());
                getActivity().startActivity(intent1);
                break;
            case R.id.ll_hot_head_lv:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), TipDetailActivity.class);
                // Same as the sticky row, but for the first hot post.
                intent2.putExtra("tiezi_id", mHotTips.get(0).getId());
                getActivity().startActivity(intent2);
                break;
            case R.id.btn_send_tip_head_lv:
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SendTipActivity.class);
                    // forum_id is passed as an int extra, while the list requests send it as a
                    // string parameter.
                    intent.putExtra("forum_id", 1503);
                    intent.putExtra("zhuti_name", "每周一擂");
                    startActivity(intent);
                } else {
                    LoginActivity.entry(getActivity());
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the context is not held after detach; Toast calls in the follow responses
        // check for this null.
        mContext = null;
    }

    /**
     * Set from the forum object of response 200; its value decides the send button label and
     * whether the theme navigation is shown.
     */
    private int forum_id;
    /**
     * 1 after a successful follow, 0 after a successful unfollow, and otherwise whatever response
     * 200 reported.
     */
    private int followed;

    /**
     * The "what" codes are 200 for the full list, 201 for a page, 202 for follow and 203 for
     * unfollow; other codes are ignored.
     */
    @Override
    public void fetchDataFinished(Object data, int what) {
        switch (what) {
            case 200:
                JSONObject jsonObject1 = (JSONObject) data;
                try {
                    // Status 1 means success. Status 0 only stops the refresh indicator and shows
                    // the server's msg, and any other status does nothing.
                    if (jsonObject1.getInt("status") == 1) {
                        mTipList.clear();
                        mTopList.clear();
                        mHotTips.clear();
                        // The flag is set before parsing, so a JSONException thrown later still
                        // counts as a completed first load.
                        mHasLoadedOnce = true;
                        JSONArray jsonArray1 = jsonObject1.getJSONArray("data");
                        // Element 0 of "data" is the forum object, and each later element is an
                        // array of posts. Example: [forum, [a, b], [c]] gives mTipList a, b, c.
                        JSONObject jsonObject = jsonArray1.getJSONObject(0);

                        //头部主题板块
                        String logo_path = jsonObject.getString("logo_path");
                        String bar_logo = jsonObject.getString("bar_logo");
                        forum_id = jsonObject.getInt("id");
                        // For forum 1503 the button gets its own label and the theme navigation is
                        // hidden; any other id shows the navigation.
                        if (forum_id == 1503) {
                            btnSendTip.setText("开擂台");
                            llThemeNav.setVisibility(View.GONE);
                        } else {
                            btnSendTip.setText("发帖子");
                            llThemeNav.setVisibility(View.VISIBLE);
                        }

                        tvThemeTop.setText(jsonObject.getString("name"));//论坛name
                        // The counts are shown with leading spaces before the number.
                        tvConcernTop.setText("     " + jsonObject.getInt("count_follow"));//论坛关注
                        tvTipTop.setText("     " + jsonObject.getInt("count_subject"));//论坛帖子
                        // The label changes only when followed is 1; otherwise the button keeps
                        // its current text.
                        if (jsonObject.getInt("followed") == 1) {
                            btnConcernTop.setText("已关注");
                        }
                        followed = jsonObject.getInt("followed");

                        // The portrait address is a fixed base joined with logo_path and then
                        // bar_logo, with no separator between the two parts.
                        ImageLoader.getInstance().displayImage("http://bbs.forum.example/data/" + logo_path + bar_logo, civPortraitTop);

                        //帖子数据
                        for (int i = 1; i < jsonArray1.length(); i++) {
                            JSONArray jsonArray = jsonArray1.getJSONArray(i);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject_tip = jsonArray.getJSONObject(j);
                                HotTip mHotTip = new HotTip();
                                mHotTip.setId(jsonObject_tip.getInt("id"));
                                mHotTip.setTitle(jsonObject_tip.getString("title"));//标题
                                mHotTip.setTop(jsonObject_tip.getString("top"));//是否置顶
                                mHotTip.setHot(jsonObject_tip.getString("hot"));//是否热门
                                mHotTip.setDetails(jsonObject_tip.getString("details"));//详情
                                mHotTip.setCreated_at(jsonObject_tip.getString("created_at"));//发布时间
                                mHotTip.setAvatar(jsonObject_tip.getString("avatar"));//图像
                                mHotTip.setCount_posts(jsonObject_tip.getInt("count_posts"));//评论
                                mHotTip.setCurrent(jsonObject_tip.getString("current"));
                                JSONObject jsonObject_author = jsonObject_tip.getJSONObject("authors");
                                mHotTip.setNickname(jsonObject_author.getString("nickname"));//昵称
                                mTipList.add(mHotTip);

                                // A post can be both top and hot and then sits in all three lists.
                                if (jsonObject_tip.getString("top").equals("Y")) {
                                    mTopList.add(mHotTip);
                                }
                                if (jsonObject_tip.getString("hot").equals("Y")) {
                                    mHotTips.add(mHotTip);
                                }
                            }
                        }
                        // The header and adapter are updated through the Handler after all lists
                        // are filled.
                        handle.sendEmptyMessage(1);
                    } else if (jsonObject1.getInt("status") == 0) {
                        //停止加载数据
                        mBGARefreshLayout.endRefreshing();
                        Toast.makeText(mContext, jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or mistyped field ends the parse here; posts added before the
                    // failure stay in mTipList and are redrawn by message 3.
                    handle.sendEmptyMessage(3);
                }
                break;

            // Only posts are appended here; mTopList, mHotTips and the header are not changed by
            // later pages.
            case 201:
                JSONObject jsonObject2 = (JSONObject) data;
                try {
                    if (jsonObject2.getInt("status") == 1) {
                        JSONArray jsonArray1 = jsonObject2.getJSONArray("data");
                        if (jsonArray1.length() > 0) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject_tip = jsonArray1.getJSONObject(i);
                                HotTip mHotTip = new HotTip();
                                mHotTip.setId(jsonObject_tip.getInt("id"));
                                mHotTip.setTitle(jsonObject_tip.getString("title"));//标题
                                mHotTip.setTop(jsonObject_tip.getString("top"));//是否置顶
                                mHotTip.setHot(jsonObject_tip.getString("hot"));//是否热门
                                mHotTip.setDetails(jsonObject_tip.getString("details"));//详情
                                mHotTip.setCreated_at(jsonObject_tip.getString("created_at"));//发布时间
                                mHotTip.setCurrent(jsonObject_tip.getString("current"));
                                mHotTip.setAvatar(jsonObject_tip.getString("avatar"));//图像
                                mHotTip.setCount_posts(jsonObject_tip.getInt("count_posts"));//评论
                                JSONObject jsonObject_author = jsonObject_tip.getJSONObject("authors");
                                mHotTip.setNickname(jsonObject_author.getString("nickname"));//昵称
                                mTipList.add(mHotTip);
                            }
                        } else {
                            // An empty page still reaches message 2 below, so the load-more
                            // indicator is stopped. page is not reduced, so the next pull-up asks
                            // for the following number.
                            Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        //停止加载数据
                        mBGARefreshLayout.endLoadingMore();
                        Toast.makeText(mContext, jsonObject2.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 202:
                JSONObject jsonObject3 = (JSONObject) data;
                try {
                    // On success the button, followed and the shared StaticVariable flag are
                    // updated; on failure only the server's msg is shown.
                    if (jsonObject3.getInt("status") == 1) {
                        if (mContext != null) {
                            Toast.makeText(mContext, jsonObject3.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        btnConcernTop.setText("已关注");
                        followed = 1;
                        StaticVariable.theme_detail_guanzhu = 1;
                    } else if (mContext != null) {
                        Toast.makeText(mContext, jsonObject3.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;

            // The server's msg is shown before status is checked, so it appears on both success
            // and failure.
            case 203:
                JSONObject jsonObject4 = (JSONObject) data;
                try {
                    if (mContext != null) {
                        Toast.makeText(mContext, jsonObject4.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    if (jsonObject4.getInt("status") == 1) {
                        btnConcernTop.setText("加关注");
                        // Both follow and unfollow set this shared flag to 1.
                        StaticVariable.theme_detail_guanzhu = 1;
                        followed = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int what) {
        // Only code 101 is handled; it stops both indicators through message 3.
        if (what == 101) {
            handle.sendEmptyMessage(3);
        }
    }
}

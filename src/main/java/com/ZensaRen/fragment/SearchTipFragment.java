/*
 * Runs post searches in a pull-to-refresh list and owns the query text shared with
 * SearchThemeFragment. New query text reaches it through mHandler, which onAttach gives to
 * SearchActivity: a message with what 2 stores the text, empties the list and searches again.
 * searchTips sends a first-page request and pull-up asks for further pages. fetchDataFinished
 * parses each post, including the name from its nested "forums" object, into mTipList and posts a
 * code to handle for the view work.
 */
package com.ZensaRen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.activity.SearchActivity;
import com.ZensaRen.adapter.FragmentSearchTipAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.SearchTipPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索帖子fragment
 */
public class SearchTipFragment extends MVPBaseFragment<ViewInterface, SearchTipPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private FragmentSearchTipAdapter mSearchTipAdapter;
    private ArrayList<HotTip> mTipList = new ArrayList<>();
    private int page = 1;

    private LinearLayout mLinearLayout;
    private TextView tvNotFind;
    private TextView tvWelcomeCreateTip;
    private SearchActivity mActivity;

    /**
     * Static, so both search fragments read the same query. mHandler here and the theme fragment's
     * button listener write it, and it starts empty, so the first search sends only the page.
     */
    public static String search_tiezi_text = "";

    /**
     * The codes match the theme fragment: 1 re-attaches the adapter after a first-page search, 2
     * ends a load-more, and 3 ends both indicators after an error.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mListView.setAdapter(mSearchTipAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mSearchTipAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    mSearchTipAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both overloads cast the host to SearchActivity, so any other host throws ClassCastException.
     * mHandler is built with the fragment, so it already exists when it is handed over here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SearchActivity) activity;
        mActivity.setHandler(mHandler);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (SearchActivity) context;
        mActivity.setHandler(mHandler);
    }

    // initView初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before setDelegate and processLogic, because both use the refresh
        // layout it finds.
        view = inflater.inflate(R.layout.fragment_search_tip,
                container, false);
        initView();
        mBGARefreshLayout.setDelegate(this);
        processLogic();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first search uses whatever query is shared at this point, which is the empty string
        // if nothing has set it yet.
        searchTips(search_tiezi_text);
    }

    /**
     * 逻辑实现
     */
    protected void processLogic() {
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    /**
     * Builds the adapter over mTipList, so the later clear and add calls on that list feed what
     * notifyDataSetChanged shows.
     */
    private void initView(){
        mBGARefreshLayout = view.findViewById(R.id.bgarl_fragment_search_tip);
        mListView = view.findViewById(R.id.lv_fragment_search_tip);
        mSearchTipAdapter = new FragmentSearchTipAdapter(getActivity(),mTipList);
        mLinearLayout = view.findViewById(R.id.ll_fragment_search_tip);
        tvNotFind = view.findViewById(R.id.tv_no_find_fragment_search_tip);
        tvWelcomeCreateTip = view.findViewById(R.id.tv_welcome_create_tip_fragment_search_tip);
    }

    public void searchTips(String s) {
        // Works the same way as the theme search: "abc" gives {s=abc, page=1} and "" gives
        // {page=1}, and s must be non-null.
        page = 1;
        HashMap<String,Object> map = new HashMap<>();
        if (s.length() > 0) {
            map.put("s", s);
        }
        map.put("page", 1);
        mPresenter.searchTips(StringUtil.mapToStringArray(map));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears handle's queue so no view update runs after destruction. mHandler is not cleared
        // here.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected SearchTipPresenter createPresenter() {
        return new SearchTipPresenter(this);
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        searchTips(search_tiezi_text);
    }

    /**
     * 上拉加载更多
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // page rises before the request, so after a search the first load-more asks for page 2
        // with the shared query.
        page++;
        mPresenter.searchMoreTips("s",search_tiezi_text,"page",String.valueOf(page));
        return true;
    }

    /**
     * Handed to SearchActivity to deliver new query text. Only what 2 is handled, and msg.obj must
     * be non-null for toString.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    // Clearing and notifying before the request removes the old results from the
                    // screen while the new search runs.
                    search_tiezi_text = msg.obj.toString();
                    mTipList.clear();
                    mSearchTipAdapter.notifyDataSetChanged();
                    searchTips(search_tiezi_text);
            }
        }
    };

    /**
     * MVP
     * 拿到数据
     * @param data 返回数据
     * @param requestMode 请求模式
     */
    @Override
    public void fetchDataFinished(Object data, int requestMode) {
        // 200 replaces the list and 201 appends to it. A status other than 1 posts message 3,
        // which ends the indicators.
        switch (requestMode) {
            // Unlike the theme fragment, message 1 is posted once after either branch, whether the
            // page was empty or not.
            case 200:
                JSONObject returnedData1 = (JSONObject) data;
                try {
                    if (returnedData1.getInt("status")==1) {
                        mTipList.clear();
                        JSONArray jsonArray = returnedData1.getJSONArray("data");
                        // An empty page shows mLinearLayout with colored "not found" and "welcome
                        // to create" lines built around the query.
                        if (jsonArray.length() == 0) {
                            mLinearLayout.setVisibility(View.VISIBLE);
                            // Span trace for query "ab": s1 has length 9 and s has 6. Gray covers
                            // [0,3), blue covers [4,6) and gray covers [6,9), leaving the space at
                            // index 3 unstyled.
                            String s1 = "未找到 " + search_tiezi_text + " 帖子";
                            String s = "未找到 " + search_tiezi_text;
                            String s2 = "未找到";
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(s1);
                            ForegroundColorSpan afSpan2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder.setSpan(afSpan2, 0, s2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            ssbuilder.setSpan(afSpan, s2.length() + 1, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan1 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder.setSpan(afSpan1, s.length(), s1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvNotFind.setText(ssbuilder);

                            // For "ab", s5 has length 7 and s3 has 10, so gray covers [0,4), blue
                            // [5,7) and gray [7,10).
                            String s3 = "欢迎创建 "+search_tiezi_text+" 帖子";
                            String s4 = "欢迎创建";
                            String s5 = "欢迎创建 " + search_tiezi_text;
                            SpannableStringBuilder ssbuilder2 = new SpannableStringBuilder(s3);

                            ForegroundColorSpan afSpan4 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder2.setSpan(afSpan4, 0,s4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan5 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            ssbuilder2.setSpan(afSpan5,s4.length()+ 1,s5.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan6 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder2.setSpan(afSpan6, s5.length(),s3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvWelcomeCreateTip.setText(ssbuilder2);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mLinearLayout.setVisibility(View.GONE);
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotTip tip = new HotTip();
                                tip.setId(object.getInt("id"));
                                tip.setCreated_at(object.getString("created_at"));
                                tip.setTitle(object.getString("title"));
                                tip.setDetails(object.getString("details"));
                                tip.setForum_id(object.getInt("forum_id"));
                                // The forum name comes from a nested object. If "forums" is
                                // missing, JSONException goes to the catch, and rows parsed before
                                // it stay in the list.
                                JSONObject forums = object.getJSONObject("forums");
                                tip.setName(forums.getString("name"));
                                mTipList.add(tip);
                            }
                        }
                        handle.sendEmptyMessage(1);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 201:
                JSONObject returnedData = (JSONObject) data;
                try {
                    if (returnedData.getInt("status")==1) {
                        JSONArray jsonArray = returnedData.getJSONArray("data");
                        // An empty load-more page only shows a toast using the attached activity,
                        // and page is not lowered.
                        if (jsonArray.length() == 0) {
                            Toast.makeText(mActivity, "没有更多数据", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotTip tip = new HotTip();
                                tip.setId(object.getInt("id"));
                                tip.setCreated_at(object.getString("created_at"));
                                tip.setTitle(object.getString("title"));
                                tip.setDetails(object.getString("details"));
                                tip.setForum_id(object.getInt("forum_id"));
                                JSONObject forums = object.getJSONObject("forums");
                                tip.setName(forums.getString("name"));
                                mTipList.add(tip);
                            }
                        }
                        // Sent whether or not rows were added, so the load-more indicator always
                        // stops after status 1.
                        handle.sendEmptyMessage(2);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int requestMode) {
        // Only requestMode 101 posts message 3. Failures with other modes post nothing.
        if (requestMode == 101) {
            handle.sendEmptyMessage(3);
        }
    }
}

/*
 * Runs theme searches and shows the results in a pull-to-refresh list, reading the query from
 * SearchTipFragment.search_tiezi_text. A first-page search starts from onActivityCreated, from
 * pull-to-refresh or from SearchActivity's button listener, and goes out through getSearchTheme;
 * pulling up asks the presenter for the next page. Answers arrive in fetchDataFinished, which
 * parses the JSON into theme_list and then posts a code to handle. handle does the view work for
 * each code: it re-attaches or notifies the adapter and ends the refresh or load-more indicator.
 * Every new search resets page to 1, and each load-more advances it.
 */
package com.ZensaRen.fragment;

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
import com.ZensaRen.adapter.SearchThemeAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.presenter.fragment.SearchThemePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索主题Fragment
 */
public class SearchThemeFragment extends MVPBaseFragment<ViewInterface, SearchThemePresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;

    private SearchThemeAdapter mSearchThemeAdapter;
    private List<Integer> data;
    private Context mCtx;
    /**
     * Handed to the adapter in initView and filled by fetchDataFinished: mode 200 clears it before
     * refilling, and mode 201 appends to it.
     */
    private ArrayList<HotTheme> theme_list = new ArrayList<HotTheme>();

    /**
     * Set to 1 by every first-page search and raised by one before each load-more request, so the
     * first load-more after a search asks for page 2.
     */
    private int page = 1;
    private LinearLayout llNoTheme;
    private TextView tvNofind;
    private TextView tvWelcomeCreateTheme;
    private SearchActivity m_SearchActivity;

    /**
     * Message codes: 1 ends a first-page search, 2 ends a load-more, and 3 ends both indicators
     * after a bad status, a JSON error or a failure. View changes made here run on the looper this
     * Handler was created on.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Re-attaching the adapter, not just notifying it, makes the list rebuild from
                    // its first row for the new result set.
                    mListView.setAdapter(mSearchThemeAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mSearchThemeAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();

                    break;
                case 3:
                    mSearchThemeAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the refresh view holder and the "no more" toast; onDetach sets it back to null.
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    // initView初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because setDelegate and processLogic both use the
        // mBGARefreshLayout that it looks up.
        view = inflater.inflate(R.layout.fragment_search_theme, container, false);
        initView();
        mBGARefreshLayout.setDelegate(this);
        processLogic(savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a search with the shared query as soon as the host exists, then listens for later
        // searches from SearchActivity.
        getSearchTheme(SearchTipFragment.search_tiezi_text);
        m_SearchActivity = (SearchActivity) getActivity();
        m_SearchActivity.setButtonClickedListener(new SearchActivity.OnButtonClickedListener() {
            @Override
            public void onclicked(String search_tiezi_text, Boolean aBoolean) {
                // The listener only acts when SearchActivity.search_item is 1. It stores the text
                // in the shared static field before searching, so refresh and load-more reuse it.
                if(SearchActivity.search_item == 1) {
                    SearchTipFragment.search_tiezi_text = search_tiezi_text;
                    getSearchTheme(SearchTipFragment.search_tiezi_text);
                }
            }
        });
    }

    /**
     * Finds the views in the inflated layout and builds the adapter over theme_list.
     */
    private void initView(){
        mBGARefreshLayout = view.findViewById(R.id.bgarl_fragment_search_theme);
        mListView = view.findViewById(R.id.lv_fragment_search_theme);
        mSearchThemeAdapter = new SearchThemeAdapter(getActivity(), theme_list);
        llNoTheme = view.findViewById(R.id.ll_no_theme_search_theme);
        tvNofind = view.findViewById(R.id.tv_no_find_fragment_search_theme);
        tvWelcomeCreateTheme = view.findViewById(R.id.tv_welcome_create_theme_fragment_search_theme);
    }

    /**
     * 逻辑实现
     * @param savedInstanceState
     */
    protected void processLogic(Bundle savedInstanceState) {

        // 设置下拉刷新和上拉加载更多的风格
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mCtx, true));
    }

    /**
     * Always asks for page 1 and counts pages from there. An empty query leaves out the "s"
     * key: "abc" gives {s=abc, page=1} and "" gives {page=1}. s must be non-null for length().
     */
    public void getSearchTheme(String s) {
        // Resetting page here makes a later load-more count from 2 for the new query.
        page = 1;
        HashMap<String,Object> map = new HashMap<>();
        if (s.length() > 0) {
            map.put("s", s);
        }
        map.put("page", 1);
        mPresenter.getSearchTheme(StringUtil.mapToStringArray(map));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none of them touches the views after the fragment is destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected SearchThemePresenter createPresenter() {
        return new SearchThemePresenter(this);
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-to-refresh repeats the first-page search with whatever query is currently shared.
        page = 1;
        getSearchTheme(SearchTipFragment.search_tiezi_text);
    }

    /**
     * 上拉加载更多
     * @param refreshLayout
     * @return
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The query and page go as alternating key and value strings. For example, the second
        // pull-up after a search sends "s", text, "page", "3".
        page++;
        mPresenter.getSearchThemeMore("s", SearchTipFragment.search_tiezi_text,"page",String.valueOf(page));
        return true;
    }

    /**
     * MVP
     * 拿到数据
     * @param data 返回数据
     * @param requestMode 请求模式
     */
    @Override
    public void fetchDataFinished(Object data, int requestMode) {
        // 200 answers a first-page search and replaces the list; 201 answers load-more and
        // appends. A status other than 1 posts message 3, which ends the indicators.
        switch (requestMode) {
            case 200:
                JSONObject returnedData = (JSONObject) data;
                try {
                    // The list is cleared only after status 1 is confirmed, so a bad status keeps
                    // the old rows.
                    if (returnedData.getInt("status")==1) {
                        theme_list.clear();
                        JSONArray jsonArray = returnedData.getJSONArray("data");
                        // An empty page shows llNoTheme with two messages whose query part is
                        // coloured differently from the words around it.
                        if (jsonArray.length() == 0) {
                            theme_list.clear();
                            llNoTheme.setVisibility(View.VISIBLE);
                            // Span trace for query "ab": s1 has length 9, s2 has 3 and s has 6.
                            // Gray covers [0,3), blue covers [4,6) and gray covers [6,9), leaving
                            // the space at index 3 unstyled. With an empty query the blue span
                            // runs from 4 to 4 and is empty.
                            String s1 = "未找到 "+SearchTipFragment.search_tiezi_text+" 主题";
                            String s = "未找到 " + SearchTipFragment.search_tiezi_text;
                            String s2 = "未找到";
                            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(s1);

                            ForegroundColorSpan afSpan2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder.setSpan(afSpan2, 0,s2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            ssbuilder.setSpan(afSpan,s2.length()+ 1,s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan1 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder.setSpan(afSpan1, s.length(),s1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvNofind.setText(ssbuilder);

                            // Same layout as above with a four-character prefix. For "ab", s5 has
                            // length 7 and s3 has 10, giving gray [0,4), blue [5,7) and gray
                            // [7,10).
                            String s3 = "欢迎创建 "+SearchTipFragment.search_tiezi_text+" 主题";
                            String s4 = "欢迎创建";
                            String s5 = "欢迎创建 " + SearchTipFragment.search_tiezi_text;
                            SpannableStringBuilder ssbuilder2 = new SpannableStringBuilder(s3);

                            ForegroundColorSpan afSpan4 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder2.setSpan(afSpan4, 0,s4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan5 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue3));
                            ssbuilder2.setSpan(afSpan5,s4.length()+ 1,s5.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            ForegroundColorSpan afSpan6 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.gray6));
                            ssbuilder2.setSpan(afSpan6, s5.length(),s3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvWelcomeCreateTheme.setText(ssbuilder2);

                            // Message 1 re-attaches the adapter so the now-empty list is shown and
                            // the refresh indicator stops.
                            handle.sendEmptyMessage(1);
                        } else {
                            // Each row hides llNoTheme. A missing key makes the org.json getters
                            // throw JSONException, which goes to the catch below, and rows already
                            // added stay in theme_list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                llNoTheme.setVisibility(View.GONE);
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotTheme ht = new HotTheme();
                                ht.setBar_logo(object.getString("bar_logo"));
                                ht.setCount_follow(object.getInt("count_follow"));
                                ht.setCount_subject(object.getInt("count_subject"));
                                ht.setDetails(object.getString("details"));
                                ht.setLogo_path(object.getString("logo_path"));
                                ht.setName(object.getString("name"));
                                ht.setId(object.getInt("id"));
                                theme_list.add(ht);
                            }
                            handle.sendEmptyMessage(1);
                        }
                    } else {
                        handle.sendEmptyMessage(3);
                    }

                } catch (JSONException e) {
                    // Message 3 notifies the adapter about any rows added before the error and
                    // stops both indicators.
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            // Load-more answer: rows are appended to the existing list without clearing it.
            case 201:
                JSONObject returnedData2 = (JSONObject) data;
                try {
                    if (returnedData2.getInt("status")==1) {
                        JSONArray jsonArray = returnedData2.getJSONArray("data");
                        if (jsonArray.length() == 0) {
                            // An empty page is shown as a toast, and page stays at the number that
                            // came back empty.
                            Toast.makeText(mCtx, "没有更多主题", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotTheme ht = new HotTheme();
                                ht.setBar_logo(object.getString("bar_logo"));
                                ht.setCount_follow(object.getInt("count_follow"));
                                ht.setCount_subject(object.getInt("count_subject"));
                                ht.setDetails(object.getString("details"));
                                ht.setLogo_path(object.getString("logo_path"));
                                ht.setName(object.getString("name"));
                                ht.setId(object.getInt("id"));
                                theme_list.add(ht);
                            }
                        }
                        // Sent for both empty and non-empty pages, so the load-more indicator
                        // always stops after status 1.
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
        // Only requestMode 101 ends the indicators. A failure reported with any other mode posts
        // nothing.
        if (requestMode == 101) {
            handle.sendEmptyMessage(3);
        }
    }
}

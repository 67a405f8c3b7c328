/*
 * Shows the themes the user follows plus a pageable theme catalog, both filled from the
 * presenter's JSON replies. After the activity is created, the fragment binds views, picks the
 * logged-in or no-login panel from the "denglu" preference, requests page 1, and wires the change
 * button, search and pull refresh. For code 200, data[0] fills guanzhu_theme for
 * MyConcernThemeAdapter and every later array feeds pares, which fills mConcernThemeList; code 201
 * replaces the catalog with a new page. All view changes go through the handler. onResume and
 * onHiddenChanged re-request page 1 when preference or static flags say the login or follow state
 * changed.
 */
package com.ZensaRen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.ClassicalOriginalActivity;
import com.ZensaRen.activity.SearchActivity;
import com.ZensaRen.adapter.MainThemeCatalogAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.presenter.fragment.MyConcernThemePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CircleImageView;
import com.ZensaRen.widgets.MyListview;
import com.ZensaRen.widgets.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注专题
 */
public class MyConcernThemeFragment extends MVPBaseFragment<ViewInterface, MyConcernThemePresenter> implements PullToRefreshLayout.OnRefreshListener, ViewInterface {
    private MyListview mlvHotTheme;
    private LinearLayout llSearch;
    private TextView tvChange;
    private MainThemeCatalogAdapter mMainThemeCatalogAdapter;
    /**
     * Catalog list that backs mMainThemeCatalogAdapter; it is cleared and refilled in place.
     */
    private ArrayList<HotTheme> mConcernThemeList = new ArrayList<HotTheme>();
    private MyListview mlvConcernTheme;//关注主题的ListView
    private MyConcernThemeAdapter mMyConcernThemeAdapter;//关注主题的适配器
    private PullToRefreshLayout mPullToRefreshLayout;//刷新

    /**
     * Followed themes read by MyConcernThemeAdapter; replaced only when a reply's first array is
     * non-empty.
     */
    private ArrayList<HotTheme> guanzhu_theme = new ArrayList<HotTheme>();
    /**
     * Catalog page: the change button increments it and onRefresh resets it to 1; pares uses it to
     * choose a full rebind on page 1 or a notify otherwise.
     */
    private int page = 1;
    private Boolean flag = false;
    public static boolean guanzhu_flag;

    private RelativeLayout rlNoLogin;
    private TextView tvNoLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_concern_theme, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mlvHotTheme = (MyListview) getView().findViewById(R.id.mlv_hot_theme_my_concern_theme);
        llSearch = (LinearLayout) getView().findViewById(R.id.ll_search_my_concern_theme);
        tvChange = (TextView) getView().findViewById(R.id.tv_change_my_concern_theme);
        rlNoLogin = (RelativeLayout) getView().findViewById(R.id.rl_no_login_my_concern_theme);
        mMainThemeCatalogAdapter = new MainThemeCatalogAdapter(getActivity(), mConcernThemeList, 2);
        tvNoLogin = (TextView) getView().findViewById(R.id.tv_no_login_my_concern_theme);
        mlvConcernTheme = (MyListview) getView().findViewById(R.id.mlv_concern_theme_my_concern_theme);
        mMyConcernThemeAdapter = new MyConcernThemeAdapter();
        mPullToRefreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.ptrl_my_concern_theme);

        llSearch.setFocusable(true);
        llSearch.setFocusableInTouchMode(true);
        // Login state is the "denglu" boolean in the "text" preferences; the default false shows
        // the no-login panel.
        if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
            rlNoLogin.setVisibility(View.GONE);
            mlvConcernTheme.setVisibility(View.VISIBLE);
        } else {
            rlNoLogin.setVisibility(View.VISIBLE);
            mlvConcernTheme.setVisibility(View.GONE);
            tvNoLogin.setText("您还没有登录");
        }
        // Requested whether or not the user is logged in, so the catalog part of the reply still
        // loads when logged out.
        mPresenter.getMyConcernData("page", String.valueOf(1));

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap asks for the next catalog page, starting at 2; the 201 reply replaces
                // the catalog rather than appending to it.
                page++;
                mPresenter.getMoreMyConcernData("page", String.valueOf(page));
            }
        });

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jump = new Intent(getActivity(), SearchActivity.class);
                jump.putExtra("search_theme", 1);
                getActivity().startActivity(jump);
            }
        });

        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Message 1 binds the catalog and finishes the pull refresh, 2 redraws the catalog, 3 shows
     * and binds the followed list, and 4 shows the panel with the no-followed-themes text.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mlvHotTheme.setAdapter(mMainThemeCatalogAdapter);
                    mPullToRefreshLayout.refreshFinish(0);
                    break;
                case 2:
                    mMainThemeCatalogAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    rlNoLogin.setVisibility(View.GONE);
                    mlvConcernTheme.setVisibility(View.VISIBLE);
                    mlvConcernTheme.setAdapter(mMyConcernThemeAdapter);
                    if (mPullToRefreshLayout != null)
                        mPullToRefreshLayout.refreshFinish(0);
                    break;
                case 4:
                    rlNoLogin.setVisibility(View.VISIBLE);
                    tvNoLogin.setText("您还没有关注的主题");
                    mlvConcernTheme.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Maps one catalog object to a HotTheme, appends it and posts one message, so a page of N
     * themes posts N messages. A bad key skips that item with no message, and earlier items are
     * kept.
     */
    public void pares(JSONObject json_data_theme) {
        try {
            HotTheme theme = new HotTheme();
            theme.setId(json_data_theme.getInt("id"));
            theme.setBar_logo(json_data_theme.getString("bar_logo"));
            theme.setCount_follow(json_data_theme.getInt("count_follow"));
            theme.setCount_subject(json_data_theme.getInt("count_subject"));
            theme.setLogo_path(json_data_theme.getString("logo_path"));
            theme.setName(json_data_theme.getString("name"));

            theme.setDetails(json_data_theme.getString("details"));
            theme.setFollowed(json_data_theme.getInt("followed"));
            mConcernThemeList.add(theme);
            if (page == 1) {
                handle.sendEmptyMessage(1);
            } else {
                handle.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected MyConcernThemePresenter createPresenter() {
        return new MyConcernThemePresenter(this);
    }

    @Override
    public void fetchDataFinished(Object t, int requestCode) {
        switch (requestCode) {
            case 200:
		        try {
		            // Parsed from toString, so the reply object only has to print as JSON.
		            JSONObject json_data_json = new JSONObject(t.toString());
		            // Cleared before status is checked, so a status other than 1 leaves the
		            // catalog empty.
		            mConcernThemeList.clear();
		            int values_json = json_data_json.getInt("status");
		            if (values_json == 1) {
		                JSONArray json_data_array = json_data_json.getJSONArray("data");
		                JSONArray remeng_date = json_data_array.getJSONArray(0);
		                // An empty followed list shows message 4 only when logged in; a logged-out
		                // user keeps the no-login panel.
		                if (remeng_date.length() == 0) {
		                    if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
		                    	handle.sendEmptyMessage(4);
		                    }
		                } else {
		                    // Cleared only when the new list is non-empty, so an empty reply
		                    // leaves the earlier followed themes in the adapter.
		                    guanzhu_theme.clear();
		                    for (int i = 0; i < remeng_date.length(); i++) {
		                        JSONObject new_json = remeng_date.getJSONObject(i);
		                        HotTheme theme = new HotTheme();
		                        theme.setName(new_json.getString("name"));
		                        theme.setLogo_path(new_json.getString("logo_path"));
		                        theme.setBar_logo(new_json.getString("bar_logo"));
		                        // The followed theme's id comes from forum_id, and it is passed on
		                        // as zhuti_id when the row is clicked.
		                        theme.setId(new_json.getInt("forum_id"));
		                        guanzhu_theme.add(theme);
		                    }
		                    handle.sendEmptyMessage(3);
		                }
		
		                // Starts at 1 because data[0] held the followed themes; every later array
		                // is flattened in order into the catalog.
		                for (int o = 1; o < json_data_array.length(); o++) {
		                    remeng_date = json_data_array.getJSONArray(o);
		                    if (remeng_date.length() > 0) {
		                        for (int i = 0; i < remeng_date.length(); i++) {
		                            JSONObject json_data_theme = remeng_date.getJSONObject(i);
		                            pares(json_data_theme);
		                        }
		                    }
		                }
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		            // A parse error finishes the pull refresh.
		            mPullToRefreshLayout.refreshFinish(0);
		        }
		        // No catalog theme reached pares (status not 1, empty arrays): message 1 still
		        // shows the cleared catalog and finishes the pull refresh.
		        if (mConcernThemeList.isEmpty()) {
		            handle.sendEmptyMessage(1);
		        }
                break;
			 case 201:
			        // Cleared before parsing, so the new page replaces the previous one.
			        mConcernThemeList.clear();
			        try {
			            JSONObject json_data_json = new JSONObject(t.toString());
			            int values_json = json_data_json.getInt("status");
			            if (values_json == 1) {
			                JSONArray json_data_array = json_data_json.getJSONArray("data");
			                for (int i = 0; i < json_data_array.length(); i++) {
			                    JSONObject json_data_theme = json_data_array.getJSONObject(i);
			                    pares(json_data_theme);
			                }
			            }
			        } catch (JSONException e) {
			            e.printStackTrace();
			            mPullToRefreshLayout.refreshFinish(0);
			        }
			        // An empty page still redraws the cleared catalog.
			        if (mConcernThemeList.isEmpty()) {
			            handle.sendEmptyMessage(2);
			        }
                break;
        }

    }

    @Override
    public void fetchDataFailure(int requestCode) {
        switch (requestCode) {
            case 101:
                mPullToRefreshLayout.loadmoreFinish(0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload once after login_from is set to 1, then reset it so the next resume does not
        // repeat the request.
        if (PreferenceEngine.getInstance().getInt("text", "login_from", 0) == 1) {
            mPresenter.getMyConcernData("page", String.valueOf(1));
            PreferenceEngine.getInstance().putInt("text", "login_from", 0);
        }

        // Value 3 in guanzhu_theme_resume triggers the same one-time reload, then the flag is
        // reset to 0.
        if (StaticVariable.guanzhu_theme_resume == 3) {
            mPresenter.getMyConcernData("page", String.valueOf(1));
            StaticVariable.guanzhu_theme_resume = 0;
        }
        // The stored static login state differs from the preference, so the panel is redone, page
        // 1 is reloaded and the new state is stored. One resume can issue up to three page-1
        // requests.
        if (StaticVariable.is_login_flag != PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
            if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                rlNoLogin.setVisibility(View.GONE);
                mlvConcernTheme.setVisibility(View.VISIBLE);
            } else {
                rlNoLogin.setVisibility(View.VISIBLE);
                mlvConcernTheme.setVisibility(View.GONE);
                tvNoLogin.setText("您还没有登录");
            }
            mPresenter.getMyConcernData("page", String.valueOf(1));
            StaticVariable.is_login_flag = PreferenceEngine.getInstance().getBoolean("text", "denglu", false);
        }

        /**
         * 同步主题详情页的关注状态
         */
        if (StaticVariable.theme_detail_guanzhu == 1) {
            // Copies ClassicalOriginalActivity.followed onto every catalog theme whose id matches
            // sThemeId. The flag is not reset here, so this repeats on each resume while it stays
            // 1.
            for (int i = 0; i < mConcernThemeList.size(); i++) {
                if (mConcernThemeList.get(i).getId() == ClassicalOriginalActivity.sThemeId) {
                    mConcernThemeList.get(i).setFollowed(ClassicalOriginalActivity.followed);
                }
            }
            mMainThemeCatalogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Same login-change check as in onResume, run when the fragment is shown again.
            if (StaticVariable.is_login_flag != PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                if (PreferenceEngine.getInstance().getBoolean("text", "denglu", false)) {
                    rlNoLogin.setVisibility(View.GONE);
                    mlvConcernTheme.setVisibility(View.VISIBLE);
                } else {
                    rlNoLogin.setVisibility(View.VISIBLE);
                    mlvConcernTheme.setVisibility(View.GONE);
                    tvNoLogin.setText("您还没有登录");
                }
                mPresenter.getMyConcernData("page", String.valueOf(1));
                StaticVariable.is_login_flag = PreferenceEngine.getInstance().getBoolean("text", "denglu", false);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Refresh returns the catalog to page 1; the pull refresh is finished later by handler
        // message 1 or 3.
        page = 1;
        flag = true;
        mPresenter.getMyConcernData("page", String.valueOf(1));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more is finished at once; catalog paging only happens through the change button.
        mPullToRefreshLayout.loadmoreFinish(0);
    }

    //我的关注专题数据适配器
    class MyConcernThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come from guanzhu_theme; getItem and getItemId both return the position, not
            // the theme.
            return guanzhu_theme.size();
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
            Holder guanzhu_holder;
            // A new row is inflated only when there is nothing to recycle; a recycled row reuses
            // its Holder tag to skip the view lookups.
            if (convertView == null) {
                guanzhu_holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.my_guanzhu_theme, null);
                guanzhu_holder.my_guanzhu_logo = (CircleImageView) convertView.findViewById(R.id.my_guanzhu_logo);
                guanzhu_holder.guanzhu_theme_name = (TextView) convertView.findViewById(R.id.guanzhu_theme_name);
                convertView.setTag(guanzhu_holder);
            } else {
                guanzhu_holder = (Holder) convertView.getTag();
            }

            // The logo address joins a fixed host prefix, logo_path and bar_logo with no separator
            // added.
            ImageLoader.getInstance().displayImage("http://bbs.forum.example/data/" + guanzhu_theme.get(position).getLogo_path() + guanzhu_theme.get(position).getBar_logo(), guanzhu_holder.my_guanzhu_logo);
            guanzhu_holder.guanzhu_theme_name.setText(guanzhu_theme.get(position).getName());
            // The listener is replaced on every bind, so a recycled row opens the theme at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent jump = new Intent();
                    jump.setClass(getActivity(), ClassicalOriginalActivity.class);
                    jump.putExtra("zhuti_id", guanzhu_theme.get(position).getId());
                    getActivity().startActivity(jump);
                }
            });
            return convertView;
        }

        class Holder {
            CircleImageView my_guanzhu_logo;
            TextView guanzhu_theme_name;
        }
    }
}

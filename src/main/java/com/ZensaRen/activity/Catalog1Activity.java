/*
 * Shows a pull-to-refresh, load-more list of topics for the cid passed in the intent, titled with
 * class_name. The first load and each refresh ask the presenter for page 1, and a code 200 reply
 * with status 1 replaces the list. Load-more asks for the next page, and code 201 replies append
 * to the list. Replies are parsed into HotTheme rows, and the view work is posted to the handler
 * as message 1, 2 or 3. While registered on EventBus, a page opened for picking can close itself
 * when a topic is picked.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.EventBus.ThemeCategoryEventBus;
import com.ZensaRen.R;
import com.ZensaRen.adapter.MainThemeCatalogAdapter;
import com.ZensaRen.bean.HotTheme;
import com.ZensaRen.presenter.activity.Catalog1Presenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级分类下的话题列表
 */
public class Catalog1Activity extends MVPBaseActivity<ViewInterface, Catalog1Presenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ViewInterface {

    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private ProgressDialog mCustomProgressDialog;
    /**
     * Shared with the adapter, which is built over this same list, so rows change by editing this
     * list and then notifying or setting the adapter.
     */
    private ArrayList<HotTheme> mHotThemeList = new ArrayList<>();
    private MainThemeCatalogAdapter mMainThemeCatalogAdapter;
    /**
     * Last page requested: refresh resets it to 1, and load-more advances it.
     */
    private int page = 1;
    /**
     * Static, so every open Catalog1Activity shares it. onThemeCategory closes a page when the
     * value is 1 and resets it to 0, so only the first picking page to handle the event closes.
     */
    public static int sCategoryFinish;
    public static int sThemeId;
    public static String sThemeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog1);
        initView();
    }

    @Override
    protected Catalog1Presenter createPresenter() {
        return new Catalog1Presenter(this);
    }


    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(getIntent().getStringExtra("class_name"));

        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_catalog1);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        mListView = (ListView) findViewById(R.id.lv_catalog1);

        mCustomProgressDialog = new ProgressDialog(this);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        // Shown before the first request. Message 1 dismisses it and sets the field to null, so
        // later refreshes do not touch it.
        mCustomProgressDialog.show();
        // The adapter is given the fenlei_come_from extra, or 0 if it is absent, and is attached
        // to the list only when message 1 arrives.
        mMainThemeCatalogAdapter = new MainThemeCatalogAdapter(this, mHotThemeList, getIntent().getIntExtra("fenlei_come_from", 0));
        mPresenter.getCategoryData("cid", String.valueOf(getIntent().getIntExtra("cid", 0)), "page", String.valueOf(1));

        // Because the subscriber is sticky, a ThemeCategoryEventBus posted earlier is delivered
        // right after this registration. The isRegistered check avoids registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops a destroyed page from still receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This is sticky, so the last posted ThemeCategoryEventBus is delivered as soon as
     * registration happens. Only a theme just picked (sCategoryFinish 1) closes the page, and only
     * a page opened for picking (fenlei_come_from 1); a browsing page stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onThemeCategory(ThemeCategoryEventBus themeCategory) {
        if (sCategoryFinish == 1 && getIntent().getIntExtra("fenlei_come_from", 0) == 1) {
            sCategoryFinish = 0;
            finish();
        }
    }

    /**
     * Created on the thread that builds the activity, which is the main thread, so each message's
     * view work runs there whichever thread calls fetchDataFinished.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First load or refresh is done: attach the adapter, end the pull animation and
                // drop the first-load dialog.
                case 1:
                    mListView.setAdapter(mMainThemeCatalogAdapter);
                    mBGARefreshLayout.endRefreshing();
                    if (mCustomProgressDialog != null) {
                        mCustomProgressDialog.dismiss();
                        mCustomProgressDialog = null;
                    }
                    break;
                // A page was appended: redraw the list and end the load-more animation.
                case 2:
                    mMainThemeCatalogAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                // Refused or failed request: both animations are ended, since either could be
                // running.
                case 3:
                    mMainThemeCatalogAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only page 1 is reloaded. Resetting page means the next load-more asks for page 2.
        page = 1;
        mPresenter.getCategoryData("cid", String.valueOf(getIntent().getIntExtra("cid", 0)), "page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is advanced before the request; a refused or unreadable reply steps it back, a
        // failed request does not, so the next load-more then asks for the page after it.
        page++;
        mPresenter.getMoreCategoryData("cid", String.valueOf(getIntent().getIntExtra("cid", 0)), "page", String.valueOf(page));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_header)
            finish();
    }

    @Override
    public void fetchDataFinished(Object result, int code) {
        JSONObject j = null;
        switch (code) {
            case 200:
                j = (JSONObject) result;
                try {
                    if (j.getInt("status") == 1) {
                        // Cleared only once status 1 is seen, so a refused refresh keeps the old
                        // rows. After three loaded pages, for example, a successful refresh leaves
                        // only page 1 rows.
                        mHotThemeList.clear();
                        JSONArray array = j.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            HotTheme hotTheme = new HotTheme();
                            hotTheme.setId(jsonObject.getInt("id"));
                            hotTheme.setBar_logo(jsonObject.getString("bar_logo"));
                            hotTheme.setCount_follow(jsonObject.getInt("count_follow"));
                            hotTheme.setCount_subject(jsonObject.getInt("count_subject"));
                            hotTheme.setLogo_path(jsonObject.getString("logo_path"));
                            hotTheme.setName(jsonObject.getString("name"));
                            hotTheme.setDetails(jsonObject.getString("details"));
                            hotTheme.setFollowed(jsonObject.getInt("followed"));
                            mHotThemeList.add(hotTheme);
                        }
                    } else {
                        Toast.makeText(this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // Sent for both status values, so every code 200 reply ends the refresh
                    // animation and the first-load dialog.
                    handle.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error partway through leaves a partially filled list; message 1
                    // shows it, ends refreshing and drops the dialog.
                    handle.sendEmptyMessage(1);
                }
                break;
            case 201:
                j = (JSONObject) result;
                try {
                    if (j.getInt("status") == 1) {
                        JSONArray array = j.getJSONArray("data");
                        // Rows are appended after those already shown. Nothing removes duplicates
                        // if the same page arrives twice.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            HotTheme hotTheme = new HotTheme();
                            hotTheme.setId(jsonObject.getInt("id"));
                            hotTheme.setBar_logo(jsonObject.getString("bar_logo"));
                            hotTheme.setCount_follow(jsonObject.getInt("count_follow"));
                            hotTheme.setCount_subject(jsonObject.getInt("count_subject"));
                            hotTheme.setLogo_path(jsonObject.getString("logo_path"));
                            hotTheme.setName(jsonObject.getString("name"));
                            hotTheme.setDetails(jsonObject.getString("details"));
                            hotTheme.setFollowed(jsonObject.getInt("followed"));
                            mHotThemeList.add(hotTheme);
                        }
                        handle.sendEmptyMessage(2);
                    } else {
                        // A refused page is asked for again by the next load-more.
                        page--;
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    page--;
                    handle.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int code) {
        // Only code 101 ends the animations. Message 3 does not dismiss the first-load dialog, so
        // a failed first load leaves it showing.
        if (code == 101)
            handle.sendEmptyMessage(3);
    }
}

/*
 * Shows the user's followed posts in a pull-to-refresh list, fed by a presenter through the
 * ViewInterface callbacks. Once the activity exists, a progress dialog is shown and cached data is
 * requested. fetchDataFinished treats codes 200 and 201 as a full replacement of remeng_tiezi and
 * 202 as a page to append. Every path posts a message to the handler, which binds or refreshes the
 * adapter and ends the refresh or load-more animation. Pull-down resets page to 1 and pull-up
 * advances it; failure code 101 falls back to a first-page network request, and the others only
 * stop the animations.
 */
package com.ZensaRen.fragment;

import android.app.ProgressDialog;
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
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.MyConcernPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注分类
 */
public class MyConcernFragment extends MVPBaseFragment<ViewInterface, MyConcernPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {
    /**
     * List that backs AllTipsAdapter; the adapter is built on this same instance, so parsing
     * clears and fills it in place and never reassigns it.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<HotTip>();
    private View view;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private AllTipsAdapter myAdapter;
    private ProgressDialog mCustomProgressDialog;//加载
    /**
     * One-based number of the page last requested; reset to 1 on refresh and incremented before
     * each load-more request.
     */
    private int page = 1;
    /**
     * Held from onAttach to onDetach for the toasts, and null outside that window.
     */
    private Context mCtx;
    private ArrayList<String> tupian_array;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initListener and processLogic, because both dereference
        // mBGARefreshLayout.
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);
        initView();
        initListener();
        processLogic(savedInstanceState);
        return view;
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic(Bundle savedInstanceState) {
        BGANormalRefreshViewHolder bganRefreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mBGARefreshLayout.setRefreshViewHolder(bganRefreshViewHolder);
    }

    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        mListView = (ListView) view.findViewById(R.id.bgarl_listview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter wraps the still-empty remeng_tiezi; it only reaches the ListView when the
        // handler receives message 1.
        myAdapter = new AllTipsAdapter(getActivity(), remeng_tiezi);
        mCustomProgressDialog = new ProgressDialog(getActivity());
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog stays up until a 200 or 201 result, or a 102 failure, dismisses it and nulls
        // the field, so it is dismissed at most once.
        mCustomProgressDialog.show();

        mPresenter.getMyConcernFromCache();
    }


    /**
     * Rebuilds remeng_tiezi only when status is 1: it clears the list, maps each data element to a
     * HotTip, then posts 1. Any other status leaves both the list and the refresh state untouched.
     * A missing or mistyped key throws, which posts 3; items parsed before the bad one stay in the
     * list.
     */
    public void paresJson(JSONObject response) {
        try {
            int values = response.getInt("status");
            if (values == 1) {
                remeng_tiezi.clear();
                JSONArray date_array = response.getJSONArray("data");
                if (date_array.length() > 0) {
                    for (int i = 0; i < date_array.length(); i++) {
                        JSONObject json = date_array.getJSONObject(i);
                        HotTip hotTip = new HotTip();

                        // img_arr is stored on the HotTip as the raw JSONArray; no converted list
                        // is handed to it.
                        JSONArray remeng_paper_json = json.getJSONArray("img_arr");
                        if (remeng_paper_json.length() > 0) {
                            for (int j = 0; j < remeng_paper_json.length(); j++) {
                                tupian_array = new ArrayList<String>();
                                tupian_array.add(remeng_paper_json.get(j) + "");
                            }
                        }
                        hotTip.setTupian(remeng_paper_json);

                        hotTip.setCount_view(json.getInt("count_view"));
                        hotTip.setTitle(json.getString("title"));
                        hotTip.setId(json.getInt("id"));
                        hotTip.setName(json.getString("name"));
                        hotTip.setCreated_at(json.getString("created_at"));
                        hotTip.setDetails(json.getString("details"));
                        hotTip.setAvatar(json.getString("avatar"));
                        // Each element needs a nested authors object with a nickname, or the whole
                        // parse drops into the catch.
                        JSONObject authors = json.getJSONObject("authors");
                        hotTip.setNickname(authors.getString("nickname"));
                        hotTip.setId(json.getInt("id"));

                        hotTip.setPraise_count(json.getInt("praise_count"));
                        hotTip.setCount_posts(json.getInt("count_posts"));

                        hotTip.setCurrent(json.getString("current"));

                        hotTip.setForum_id(json.getInt("forum_id"));
                        remeng_tiezi.add(hotTip);
                    }
                } else {
                    Toast.makeText(mCtx, "您还没有关注哦", Toast.LENGTH_SHORT).show();
                }
                // Sent for empty data as well, so an empty result still rebinds the now-cleared
                // list and ends the refresh.
                handle.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handle.sendEmptyMessage(3);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view stops both animations, so a spinner left running while the
        // fragment was hidden does not stay on screen.
        if (!hidden) {
            mBGARefreshLayout.endRefreshing();
            mBGARefreshLayout.endLoadingMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh always asks for page 1 and resets the counter, so the next load-more requests
        // page 2.
        page = 1;
        mPresenter.getMyConcernFromNet("page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Incremented before the request; from page 1 this sends "2".
        page++;
        mPresenter.getMoreMyConcernFromNet("page", String.valueOf(page));
        // Returning true keeps the load-more footer active until message 2 or 3 ends it.
        return true;
    }

    /**
     * Message 1 sets the adapter, which also redraws it, and ends refresh. Message 2 notifies the
     * adapter and ends load-more. Message 3 ends both after a failure or a parse error.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    myAdapter.notifyDataSetChanged();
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
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so the handler does not touch the list or layout after
        // destruction.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected MyConcernPresenter createPresenter() {
        return new MyConcernPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object t, int requestCode) {
        switch (requestCode) {
            // Codes 200 and 201 take the same path: dismiss the dialog if it is still showing,
            // then replace the list.
            case 200:
                if (mCustomProgressDialog != null) {
                    mCustomProgressDialog.dismiss();
                    mCustomProgressDialog = null;
                }
                paresJson((JSONObject) t);
                break;
            case 201:
                if (mCustomProgressDialog != null) {
                    mCustomProgressDialog.dismiss();
                    mCustomProgressDialog = null;
                }
                paresJson((JSONObject) t);
                break;
            case 202:
                // Same field mapping as paresJson but without clearing, so the page is appended
                // after the existing items. Empty data shows a toast and still sends 2 to end
                // load-more.
                JSONObject response = (JSONObject) t;
                try {
                    int values = response.getInt("status");
                    if (values == 1) {
                        JSONArray date_array = response.getJSONArray("data");
                        if (date_array.length() > 0) {
                            for (int i = 0; i < date_array.length(); i++) {
                                JSONObject json = date_array.getJSONObject(i);
                                HotTip hotTip = new HotTip();
                                JSONArray remeng_paper_json = json.getJSONArray("img_arr");
                                if (remeng_paper_json.length() > 0) {
                                    for (int j = 0; j < remeng_paper_json.length(); j++) {
                                        tupian_array = new ArrayList<String>();
                                        tupian_array.add(remeng_paper_json.get(j) + "");
                                    }
                                }
                                hotTip.setTupian(remeng_paper_json);

                                hotTip.setCount_view(json.getInt("count_view"));
                                hotTip.setTitle(json.getString("title"));
                                hotTip.setId(json.getInt("id"));
                                hotTip.setName(json.getString("name"));
                                hotTip.setCreated_at(json.getString("created_at"));
                                hotTip.setDetails(json.getString("details"));
                                hotTip.setAvatar(json.getString("avatar"));
                                JSONObject authors = json.getJSONObject("authors");
                                hotTip.setNickname(authors.getString("nickname"));
                                hotTip.setId(json.getInt("id"));

                                hotTip.setPraise_count(json.getInt("praise_count"));
                                hotTip.setCount_posts(json.getInt("count_posts"));

                                hotTip.setCurrent(json.getString("current"));

                                hotTip.setForum_id(json.getInt("forum_id"));
                                remeng_tiezi.add(hotTip);
                            }
                        } else {
                            Toast.makeText(mCtx, "您还没有专注", Toast.LENGTH_SHORT).show();
                        }
                        handle.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int requestCode) {
        switch (requestCode) {
            // 101 retries as a fresh first-page network load, 102 also dismisses the dialog, and
            // 103 only stops the animations.
            case 101:
                page = 1;
                mPresenter.getMyConcernFromNet("page", String.valueOf(1));
                break;
            case 102:
                if (mCustomProgressDialog != null) {
                    mCustomProgressDialog.dismiss();
                    mCustomProgressDialog = null;
                }
                handle.sendEmptyMessage(3);
                break;
            case 103:
                handle.sendEmptyMessage(3);
                break;
        }
    }

}

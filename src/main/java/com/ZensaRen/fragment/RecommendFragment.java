/*
 * Shows a paged list of hot posts for the tag held in HotTipsFragment.tagid, asking
 * RecommendPresenter for each page and building HotTip objects from each JSON reply. onCreateView
 * wires the views and sends the page-1 request. Pull-down refresh repeats that request, and
 * pull-up load-more raises page and asks for the next one. Replies arrive in fetchDataFinished or
 * fetchDataFailure, which change remeng_tiezi and page and then post a numbered message, so every
 * view update happens in the handler. A spinner started in onActivityCreated stays up until the
 * first message of any kind.
 */
package com.ZensaRen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.RecommendPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门帖子的碎片接口
 *
 */
public class RecommendFragment extends MVPBaseFragment<ViewInterface, RecommendPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, ViewInterface {

    private Context mCtx;
    private BGARefreshLayout mBGARefreshLayout;
    private View view;
    private ImageView mImageViewProgress;
    private AnimationDrawable animadrawable;
    private ListView mListView;
    /**
     * The list given to the adapter. Page-1 replies replace its contents and load-more replies
     * append to it. A failed reply leaves it as is, unless parsing stopped partway through.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<HotTip>(); // 用来存放请求下来的热门帖子
    private ArrayList<String> tupian_array;
    /**
     * Last page requested. Refresh and the first load keep it at 1; load-more raises it before
     * each request and lowers it again when that request fails, so the same page is asked for next
     * time. Example: page 3 fails, page goes back to 2, and the next pull-up asks for 3 again.
     */
    private int page = 1;
    private AllTipsAdapter myAdapter; // ListView的配适器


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
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);

        // Order matters here: initView must find mBGARefreshLayout before the delegate and the
        // refresh view holder are set on it.
        initView();
        initListener();
        processLogic();

        // Built before the first request is sent, because the handler attaches it to the ListView
        // as soon as page 1 arrives.
        myAdapter = new AllTipsAdapter(getActivity(), remeng_tiezi);

        page = 1;
        // The first load sends the literal page 1, which matches the reset of page just above.
        mPresenter.getRecommendData("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
        return view;
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        mListView = (ListView) view.findViewById(R.id.bgarl_listview);
        mImageViewProgress = (ImageView) view.findViewById(R.id.progress_imageview);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    /**
     * 处理逻辑问题
     */
    private void processLogic() {
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This spinner is stopped by the handler on the first reply. The ImageView's drawable must
        // be an AnimationDrawable, or the cast below throws.
        mImageViewProgress.setVisibility(View.VISIBLE);
        animadrawable = (AnimationDrawable) mImageViewProgress.getDrawable();
        animadrawable.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends any pull-down or load-more indicator still running when the fragment returns to the
        // foreground.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh restarts paging. Its reply is handled as code 200, which replaces the whole
        // list.
        page = 1;
        mPresenter.getRecommendData("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised first so the request names the next page. A failed reply in case 201 or in
        // fetchDataFailure lowers it again.
        page++;
        mPresenter.getMoreRecommendData("tagid", String.valueOf(HotTipsFragment.tagid), "page", String.valueOf(page));
        // The handler ends the load-more indicator later, with message 2 or 3.
        return true;
    }

    /**
     * Every UI change that follows a reply goes through this handler, which runs on the thread
     * that created the fragment. Any message hides the initial spinner. Message 1 attaches the
     * adapter after a first page, 2 refreshes it after appended data, and 3 refreshes it (a
     * failed reply may have changed the list) and ends both indicators.
     */
    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs before the switch, so the first reply of any kind, success or failure,
            // removes the initial spinner.
            mImageViewProgress.setVisibility(View.GONE);
            animadrawable.stop();
            switch (msg.what) {
                case 1:
                    // Setting the adapter, rather than only notifying it, shows the fresh first
                    // page from the top of the list.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;

                case 2:
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;

                case 3:
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;

            }
        }


    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that none of them reaches the views after the fragment is
        // destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected RecommendPresenter createPresenter() {
        return new RecommendPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object data, int reqCode) {

        // 200 answers a first-page request and 201 a load-more request. Any other code is ignored.
        switch (reqCode){

            // 第一页数据请求
            case 200:

                JSONObject dates = (JSONObject) data;
                try {
                    // A missing status or data key throws JSONException and ends in message 3, the
                    // same as a status other than 1.
                    int status = dates.getInt("status");

                    if (status == 1) {

                        // The list is cleared only after status is 1, so a rejected refresh keeps
                        // the old posts on screen. If a later key is missing, the list keeps only
                        // the entries parsed before the error.
                        remeng_tiezi.clear();
                        JSONArray jsonArray = dates.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            HotTip tiezi = new HotTip();

                            // Each post must carry img_arr, authors and every field read below.
                            // One missing key stops the whole page through the catch.
                            JSONArray json_array = obj.getJSONArray("img_arr");
                            if (json_array.length() > 0) {
                                for (int j = 0; j < json_array.length(); j++) {
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add("" + json_array.get(j));
                                }
                            }

                            // The post keeps the raw img_arr JSONArray as its pictures.
                            tiezi.setTupian(json_array);
                            tiezi.setCount_view(obj.getInt("count_view"));
                            tiezi.setTitle(obj.getString("title"));
                            tiezi.setId(obj.getInt("id"));
                            tiezi.setName(obj.getString("name"));
                            tiezi.setCreated_at(obj.getString("created_at"));
                            tiezi.setDetails(obj.getString("details"));
                            tiezi.setAvatar(obj.getString("avatar"));
                            // The nickname is read from the nested authors object, not from the
                            // post itself.
                            JSONObject authors = obj.getJSONObject("authors");
                            tiezi.setNickname(authors.getString("nickname"));
                            tiezi.setId(obj.getInt("id"));
                            tiezi.setPraise_count(obj.getInt("praise_count"));
                            tiezi.setCount_posts(obj.getInt("count_posts"));
                            tiezi.setCurrent(obj.getString("current"));
                            tiezi.setForum_id(obj.getInt("forum_id"));

                            remeng_tiezi.add(tiezi);
                        }

                        // Message 1 attaches the adapter and ends the pull-down indicator.
                        handle.sendEmptyMessage(1);

                    }else{
                        handle.sendEmptyMessage(3);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;

            // 加载更多数据
            case 201:

                JSONObject refresh_dates = (JSONObject) data;
                try {
                    int status = refresh_dates.getInt("status");

                    if (status == 1) {

                        JSONArray jsonArray = refresh_dates.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            HotTip tiezi = new HotTip();

                            JSONArray json_array = obj.getJSONArray("img_arr");
                            if (json_array.length() > 0) {
                                for (int j = 0; j < json_array.length(); j++) {
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add("" + json_array.get(j));
                                }
                            }

                            tiezi.setTupian(json_array);
                            tiezi.setCount_view(obj.getInt("count_view"));
                            tiezi.setTitle(obj.getString("title"));
                            tiezi.setId(obj.getInt("id"));
                            tiezi.setName(obj.getString("name"));
                            tiezi.setCreated_at(obj.getString("created_at"));
                            tiezi.setDetails(obj.getString("details"));
                            tiezi.setAvatar(obj.getString("avatar"));
                            JSONObject authors = obj.getJSONObject("authors");
                            tiezi.setNickname(authors.getString("nickname"));
                            tiezi.setId(obj.getInt("id"));
                            tiezi.setPraise_count(obj.getInt("praise_count"));
                            tiezi.setCount_posts(obj.getInt("count_posts"));
                            tiezi.setCurrent(obj.getString("current"));
                            tiezi.setForum_id(obj.getInt("forum_id"));

                            // Appended after the posts already shown, so earlier pages stay in the
                            // list.
                            remeng_tiezi.add(tiezi);
                        }

                        handle.sendEmptyMessage(2);

                    }else{
                        // Undoes the page++ from onBGARefreshLayoutBeginLoadingMore, so the next
                        // pull-up asks for the same page.
                        page--;
                        handle.sendEmptyMessage(3);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The same rollback happens when the reply can't be parsed. Posts added before
                    // the error stay in the list, and message 3 redraws them.
                    page--;
                    handle.sendEmptyMessage(3);
                }
                break;

        }

    }

    @Override
    public void fetchDataFailure(int reqCode) {
        // Only code 101 is handled here. Any other failure code leaves the indicators running.
        switch (reqCode){


            case 101:
                if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                    page--;
                }
                handle.sendEmptyMessage(3);
                break;
        }
    }
}

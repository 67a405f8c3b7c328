/*
 * Shows a pull-to-refresh list of posts for the tag in HotTipsFragment.tagid, loaded through
 * SharePresenter. onCreateView wires the refresh layout, builds the adapter over remeng_tiezi and
 * asks the presenter for cached posts first. Results come back in fetchDataFinished (type 200
 * replaces the list through parse, 201 appends a page) or fetchDataFailure (101 requests page 1
 * from the network, 102 reports an error). Each path ends by posting a what-code from 1 to 4 to
 * handle, which attaches or refreshes the adapter and stops the matching spinner.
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

import com.ZensaRen.BBSApplication;
import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.AllTipsAdapter;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.SharePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends MVPBaseFragment<ViewInterface, SharePresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate,ViewInterface {
    private Context mCtx;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;

    private AllTipsAdapter myAdapter; //适配器
    /**
     * The adapter is built over this list, so parse and the 201 branch change it in place instead
     * of assigning a new list, and the handler only has to notify the adapter.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<>(); //存储帖子

    /**
     * Reset to 1 on pull-to-refresh and raised before each load-more request. After a refresh, two
     * load-mores ask for pages 2 and 3. A failed or empty load does not lower it again.
     */
    private int page = 1;
    private ArrayList<String> tupian_array;

    private BBSApplication mBBSApplication; //全局上下文
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach, because onCreateView reads the application context from it and
        // needs the fragment to be attached first.
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView, which looks up its views inside this inflated layout.
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);
        initView();
        initListener();
        processLogic(savedInstanceState);
        mBBSApplication = (BBSApplication) mCtx.getApplicationContext();
        // Only built here. It is set on the ListView later, when message 1 arrives.
        myAdapter = new AllTipsAdapter(getActivity(),remeng_tiezi);
        // Cached posts arrive through fetchDataFinished with type 200. If the cache fails,
        // fetchDataFailure with 101 falls back to the network.
        mPresenter.getShareTipsFromCache();
        return view;
    }

    private void initView() {
        mBGARefreshLayout = view.findViewById(R.id.bgarl_attention_tips);
        mListView = view.findViewById(R.id.bgarl_listview);
    }

    private void initListener() {
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic(Bundle savedInstanceState) {
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //解析网络服务器返回的JSON数据
    protected void parse(JSONObject jsonObject) {
        try {
            // Only status 1 replaces the list. Any other status leaves the current list and sends
            // code 4.
            if(jsonObject.getInt("status") == 1){
                remeng_tiezi.clear();
                JSONArray array = jsonObject.getJSONArray("data");
                for(int i = 0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    HotTip mHotTip = new HotTip();
                    // The raw JSON image array is stored on the post as it is through setTupian.
                    JSONArray arrays = object.getJSONArray("img_arr");
                    if(arrays.length()>0){
                        for(int k = 0; k<arrays.length();k++){
                            tupian_array = new ArrayList<>();
                            tupian_array.add(arrays.get(k)+"");
                        }
                    }
                    mHotTip.setTupian(arrays);
                    mHotTip.setCount_view(object.getInt("count_view") );
                    mHotTip.setTitle(object.getString("title"));
                    mHotTip.setId(object.getInt("id"));
                    mHotTip.setName(object.getString("name"));
                    mHotTip.setCreated_at(object.getString("created_at"));
                    mHotTip.setDetails(object.getString("details"));
                    mHotTip.setAvatar(object.getString("avatar"));

                    // A missing key here, or in any field above, throws. The catch then sends code
                    // 4 after the list has already been cleared and partly refilled, so the shown
                    // list can be incomplete.
                    JSONObject authors = object.getJSONObject("authors");
                    mHotTip.setNickname(authors.getString("nickname"));

                    mHotTip.setId(object.getInt("id"));
                    mHotTip.setPraise_count(object.getInt("praise_count"));
                    mHotTip.setCount_posts(object.getInt("count_posts"));
                    mHotTip.setCurrent(object.getString("current"));
                    mHotTip.setForum_id(object.getInt("forum_id"));
                    remeng_tiezi.add(mHotTip);
                }
                // Code 1 sets the adapter on the ListView and ends the pull-down refresh.
                handle.sendEmptyMessage(1);
            }else{
                handle.sendEmptyMessage(4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handle.sendEmptyMessage(4);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any refresh or load-more spinner still running when the fragment comes back to the
        // foreground.
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        // Always asks for page 1 and hands the result to fetchDataFinished as type 200, so parse
        // replaces the whole list.
        mPresenter.getShareTipsFromNet("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request, so the page being loaded is the one sent. Returning true
        // keeps the layout in its loading state until the handler calls endLoadingMore.
        page++;
        mPresenter.getMoreShareTipsFromNet("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(page));
        return true;
    }

    //处理界面更新消息
    private Handler handle = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1: //进入页面时加载数据
                    // Setting the adapter again on every full load makes the ListView redraw from
                    // the refilled list.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:  //上拉加载更多数据
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3: //加载完毕全部帖子
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 4: //加载出错
                    // Error codes can come from either a refresh or a load-more, so both spinners
                    // are stopped.
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    mBGARefreshLayout.endRefreshing();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that no queued update touches views after the fragment is
        // destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected SharePresenter createPresenter() {
        return new SharePresenter(this);
    }

    @Override
    public void fetchDataFinished(Object object, int requestType) {
        switch (requestType){
            case 200:  //加载帖子
                parse((JSONObject) object);
                break;

            case 201:  //上拉加载更多帖子
                // The load-more reply appends to remeng_tiezi without clearing it. Posts that also
                // appeared on an earlier page are added again.
                JSONObject jsonObject = (JSONObject) object;
                try {
                    // Any status other than 1 is taken as the end of the posts. The handler's code
                    // 3 only stops the load-more spinner, and page stays raised.
                    if(jsonObject.getInt("status") == 1){
                        JSONArray array2 = jsonObject.getJSONArray("data");
                        for(int i = 0;i<array2.length();i++){
                            JSONObject object2 = array2.getJSONObject(i);
                            HotTip mHotTip = new HotTip();
                            JSONArray arrays = object2.getJSONArray("img_arr");
                            if(arrays.length()>0){
                                for(int k = 0; k<arrays.length();k++){
                                    tupian_array = new ArrayList<>();
                                    tupian_array.add(arrays.get(k)+"");
                                }
                            }
                            mHotTip.setTupian(arrays);
                            mHotTip.setCount_view(object2.getInt("count_view") );
                            mHotTip.setTitle(object2.getString("title"));
                            mHotTip.setId(object2.getInt("id"));
                            mHotTip.setName(object2.getString("name"));
                            mHotTip.setCreated_at(object2.getString("created_at"));
                            mHotTip.setDetails(object2.getString("details"));
                            mHotTip.setAvatar(object2.getString("avatar"));

                            JSONObject authors = object2.getJSONObject("authors");
                            mHotTip.setNickname(authors.getString("nickname"));
                            mHotTip.setId(object2.getInt("id"));
                            mHotTip.setPraise_count(object2.getInt("praise_count"));
                            mHotTip.setCount_posts(object2.getInt("count_posts"));
                            mHotTip.setCurrent(object2.getString("current"));
                            mHotTip.setForum_id(object2.getInt("forum_id"));
                            remeng_tiezi.add(mHotTip);
                        }
                        handle.sendEmptyMessage(2);
                    }else{//没有更多帖子
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(4);
                }
                break;
        }


    }

    @Override
    public void fetchDataFailure(int requestType) {
        switch(requestType){
            case 101:
                // Asks the network for page 1 with the same parameters a pull-to-refresh uses.
                mPresenter.getShareTipsFromNet("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(1));
                break;

            case 102: //网络请求出错
                // Code 4 refreshes the adapter and ends both refresh states, so a failed request
                // never leaves a spinner running.
                handle.sendEmptyMessage(4);
                break;
        }
    }
}

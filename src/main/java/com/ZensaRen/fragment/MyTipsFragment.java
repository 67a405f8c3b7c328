/*
 * Lists posts fetched page by page through the presenter in a pull-to-refresh ListView. The first
 * activity creation, a pull-down and a set post_tiezi_success flag in StaticVariable on resume all
 * request page 1, while a pull-up raises page and requests the next one. The presenter answers
 * through fetchDataFinished, where flag 200 replaces the contents of tiezi_list and 201 appends to
 * it, or through fetchDataFailure. Every view change is posted to handle, which also ends the
 * refresh or load-more state of the layout.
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
import com.ZensaRen.StaticVariable;
import com.ZensaRen.adapter.MyTipsAdatper;
import com.ZensaRen.bean.HotTip;
import com.ZensaRen.presenter.fragment.MyTipsFragmentPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTipsFragment extends MVPBaseFragment<ViewInterface, MyTipsFragmentPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate,ViewInterface {

    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private View view;
    /**
     * Set in onAttach and cleared in onDetach; used only as the context for the toasts shown on an
     * empty reply.
     */
    private Context mCtx;
    private MyTipsAdatper mMyTipsAdatper;
    /**
     * The same list object is handed to the adapter, so the clear and add calls in
     * fetchDataFinished are what the ListView shows after message 1 or a notifyDataSetChanged.
     */
    private ArrayList<HotTip> tiezi_list = new ArrayList<HotTip>();
    /**
     * Starts at 1. It is reset to 1 on refresh, raised by one before each load-more request and
     * lowered again when that request fails.
     */
    private int page=1;//当前页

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // framework adds the view itself.
        view = inflater.inflate(R.layout.fragment_my_collect_tips,container,false);
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_my_collect_tips);
        mListView = (ListView) view.findViewById(R.id.lv_my_collect_tips);
        mBGARefreshLayout.setDelegate(this);
        // The true argument is the flag that turns on pull-up loading, which is what makes
        // onBGARefreshLayoutBeginLoadingMore reachable.
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built before the first request, so when message 1 arrives there is always
        // an adapter to attach.
        mMyTipsAdatper  = new MyTipsAdatper(getActivity(),tiezi_list);
        mPresenter.getMyTips("page",String.valueOf(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset to 0 after the reload, so each time it is set it causes exactly one
        // reload on the next resume.
        if (StaticVariable.post_tiezi_success==1){
            page=1;
            mPresenter.getMyTips("page",String.valueOf(1));
            StaticVariable.post_tiezi_success=0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so handle does not touch views or the adapter after the fragment
        // is destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected MyTipsFragmentPresenter createPresenter() {
        return new MyTipsFragmentPresenter(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting page makes the next pull-up ask for page 2; the request itself always sends
        // the literal 1.
        page=1;
        mPresenter.getMyTips("page",String.valueOf(1));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request: after two loads page is 3, the next pull-up asks for "4", and
        // if that fails page drops back to 3 so the following pull-up asks for "4" again.
        page = page +1;
        mPresenter.getMoreMyTips("page",String.valueOf(page));
        return true;
    }

    @Override
    public void fetchDataFinished(Object object, int flag) {
        switch (flag) {
            case 200:
                JSONObject json = (JSONObject) object;
                try {
                    // Only a status of 1 changes the list; any other status sends message 3.
                    if (json.getInt("status")==1){
                        // Cleared before the data is read, so any status-1 reply replaces the
                        // whole list; if a JSONException is thrown midway, the beans parsed so far
                        // stay and message 3 redraws them.
                        tiezi_list.clear();
                        JSONArray data = json.getJSONArray("data");
                        // An empty first page still sends message 1, so the list is shown empty
                        // and the refresh ends.
                        if (data.length()==0){
                            Toast.makeText(mCtx,"您还没有发布帖子哦",Toast.LENGTH_SHORT).show();
                            handle.sendEmptyMessage(1);
                        }else {
                            for (int i=0;i<data.length();i++){
                                JSONObject jsonObject = data.getJSONObject(i);

                                HotTip bean = new HotTip();

                                bean.setDetails(jsonObject.getString("details"));
                                // The forums and authors objects are required; a missing key
                                // throws JSONException and lands in the catch below.
                                bean.setName(jsonObject.getJSONObject("forums").getString("name"));
                                bean.setNickname(jsonObject.getJSONObject("authors").getString("nickname"));
                                bean.setTitle(jsonObject.getString("title"));
                                bean.setForum_id(jsonObject.getInt("forum_id"));
                                bean.setAvatar(jsonObject.getString("avatar"));
                                bean.setCreated_at(jsonObject.getString("created_at"));
                                bean.setCount_posts(jsonObject.getInt("count_posts"));
                                bean.setId(jsonObject.getInt("id"));

                                tiezi_list.add(bean);
                            }

                            handle.sendEmptyMessage(1);
                        }
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 201:
                // Flag 201 appends to the current list without clearing it.
                JSONObject moreJson = (JSONObject) object;
                try {
                    if (moreJson.getInt("status")==1){
                        JSONArray data = moreJson.getJSONArray("data");
                        if (data.length()==0){
                            Toast.makeText(mCtx,"您还没有发布帖子哦",Toast.LENGTH_SHORT).show();
                            // On an empty further page, page keeps its raised value and only
                            // load-more is ended.
                            handle.sendEmptyMessage(2);
                        }else {
                            for (int i=0;i<data.length();i++){
                                JSONObject jsonObject = data.getJSONObject(i);

                                HotTip bean = new HotTip();

                                bean.setDetails(jsonObject.getString("details"));
                                bean.setName(jsonObject.getJSONObject("forums").getString("name"));
                                bean.setNickname(jsonObject.getJSONObject("authors").getString("nickname"));
                                bean.setTitle(jsonObject.getString("title"));
                                bean.setForum_id(jsonObject.getInt("forum_id"));
                                bean.setAvatar(jsonObject.getString("avatar"));
                                bean.setCreated_at(jsonObject.getString("created_at"));
                                bean.setCount_posts(jsonObject.getInt("count_posts"));
                                bean.setId(jsonObject.getInt("id"));
                                tiezi_list.add(bean);
                            }
                            handle.sendEmptyMessage(2);
                        }
                    } else {
                        // Lowering page here means the same page number is requested on the next
                        // pull-up.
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
    public void fetchDataFailure(int flag) {
        // Only flag 101 is handled; any other flag leaves page and the layout's refresh state as
        // they are.
        if (flag==101){
            if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                page--;
            }
            handle.sendEmptyMessage(3);
        }
    }

    /**
     * Views are touched only through this handler. Message 1 attaches the adapter and ends
     * refreshing, 2 updates the rows and ends load-more, and 3 updates the rows and ends both.
     */
    private Handler handle = new Handler() {
        // The Handler was built with no looper argument, so it runs on the looper of the thread
        // that constructed the fragment, whatever thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Setting the adapter again on every refresh rebinds the ListView to the
                    // refilled list, which also resets the scroll position to the top.
                    mListView.setAdapter(mMyTipsAdatper);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mMyTipsAdatper.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;

                case 3:
                    // Message 3 ends both states because the request that failed may have been
                    // either a refresh or a load-more.
                    mMyTipsAdatper.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };
}

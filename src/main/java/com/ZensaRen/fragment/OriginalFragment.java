/*
 * Shows a paged list of posts for the tag held in HotTipsFragment.tagid in a pull-to-refresh
 * ListView, with a loading animation that plays until the first reply. onCreateView wires the
 * layout, builds the adapter over remeng_tiezi and requests page 1. A pull-down requests page 1
 * again, and a pull-up raises page and requests the next page; each request reads the current
 * tagid. The presenter replies through fetchDataFinished, where flag 200 replaces the list and 201
 * appends to it, or through fetchDataFailure. All view updates go through handle, and every
 * message it handles also hides the progress image and stops its animation.
 */
package com.ZensaRen.fragment;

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
import com.ZensaRen.presenter.fragment.OriginalPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OriginalFragment extends MVPBaseFragment<ViewInterface, OriginalPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate,ViewInterface{

    private View view;//视图
    /**
     * Made visible and started in onActivityCreated, then hidden by the first message handle
     * processes.
     */
    private ImageView progress_imageview;//加载动画
    /**
     * Taken from progress_imageview in onActivityCreated; handle calls stop on it for every
     * message, so it must be set before the first message arrives.
     */
    private AnimationDrawable anim_drawble;//加载动画

    private BGARefreshLayout mBGARefreshLayout;//刷新
    private ListView mListView;
    private Context mCtx;
    private int page=1;//当前页
    /**
     * Passed to the adapter in onCreateView; flag 200 clears and refills it, and flag 201 appends
     * to it.
     */
    private ArrayList<HotTip> remeng_tiezi = new ArrayList<HotTip>();
    private AllTipsAdapter myAdapter;
    private ArrayList<String> tupian_array;
    private String date;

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
        // The layout has to be inflated before init, because init looks up the refresh layout,
        // list and progress image inside view.
        view = inflater.inflate(R.layout.fragment_my_concern, container, false);
        init();//初始化
        initListener();//设置刷新代理
        processLogic(savedInstanceState);
        // The adapter is created before the first request so that message 1 always has one to
        // attach.
        myAdapter = new AllTipsAdapter(getActivity(),remeng_tiezi);
        // onCreateView can run again on the same fragment instance when its view is recreated, so
        // page is reset here to make the first request ask for page 1.
        page=1;
        // tagid is a static field of HotTipsFragment read at request time, so whatever value it
        // holds now decides which tag's posts are loaded.
        mPresenter.getOriginalData("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(page));
        return view;
    }

    /**
     * Only looks up views; it depends on view having been inflated.
     */
    private void init() {
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_attention_tips);
        mListView = (ListView) view.findViewById(R.id.bgarl_listview);
        progress_imageview = (ImageView) view.findViewById(R.id.progress_imageview);
    }

    private void initListener() {
        // Registers this fragment as the delegate, so pulls on the layout call the two
        // onBGARefreshLayout methods below.
        mBGARefreshLayout.setDelegate(this);
    }

    private void processLogic(Bundle savedInstanceState) {
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getActivity(), true);

        // 为BGARefreshLayout 设置刷新ui(Controller)
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation starts after onCreateView has already sent the first request; handle stops
        // it when the reply or failure message is processed.
        progress_imageview.setVisibility(View.VISIBLE);
        // The cast needs the image's drawable to be an AnimationDrawable; any other drawable type
        // would throw ClassCastException here.
        anim_drawble = (AnimationDrawable) progress_imageview.getDrawable();
        anim_drawble.start();
    }
    @Override
    public void onResume() {
        super.onResume();
        mBGARefreshLayout.endRefreshing();// 结束刷新和加载更多(恢复刷新控件初始状态)
        mBGARefreshLayout.endLoadingMore();
    }

    // 刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page=1;
        // tagid is read again on each refresh, so a pull-down reloads page 1 for whichever tag is
        // current.
        mPresenter.getOriginalData("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(page));
    }

    // 加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Raised before the request: with page at 2, the next pull-up asks for "3"; if that reply
        // fails, page returns to 2 and the next pull-up asks for "3" again.
        page = page +1;
        mPresenter.getMoreOriginalData("tagid",String.valueOf(HotTipsFragment.tagid),"page",String.valueOf(page));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued messages so handle cannot reach views or the animation after the fragment
        // is destroyed.
        handle.removeCallbacksAndMessages(null);
    }
    @Override
    protected OriginalPresenter createPresenter() {
        return new OriginalPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object object, int flag) {
        switch (flag) {
            case 200:
                JSONObject json = (JSONObject) object;
                try {
                    // Only a status of 1 is handled here; any other status sends message 3.
                    if (json.getInt("status")==1){
                        // The list is cleared before parsing, so an empty data array still sends
                        // message 1 and shows an empty list, with no toast.
                        remeng_tiezi.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i=0;i<data.length();i++){

                            JSONObject jsonObject = data.getJSONObject(i);


                            HotTip bean = new HotTip();

                            // img_arr is required on every item; the JSONArray itself is what
                            // setTupian stores on the bean.
                            JSONArray img_arr = jsonObject.getJSONArray("img_arr");
                            if (img_arr.length()>0){
                                for (int j=0;j<img_arr.length();j++){
                                    tupian_array = new ArrayList<String>();
                                    tupian_array.add(""+img_arr.get(j));
                                }
                            }
                            bean.setTupian(img_arr);

                            bean.setCount_view(jsonObject.getInt("count_view"));
                            bean.setTitle(jsonObject.getString("title"));
                            bean.setId(jsonObject.getInt("id"));

                            bean.setName(jsonObject.getString("name"));
                            bean.setCreated_at(jsonObject.getString("created_at"));

                            bean.setDetails(jsonObject.getString("details"));
                            bean.setAvatar(jsonObject.getString("avatar"));
                            // The nested authors object and the current, praise_count and
                            // count_view fields are all required; a missing one throws
                            // JSONException, which the catch turns into message 3.
                            bean.setNickname(jsonObject.getJSONObject("authors").getString("nickname"));
                            bean.setId(jsonObject.getInt("id"));
                            bean.setPraise_count(jsonObject.getInt("praise_count"));
                            bean.setCount_posts(jsonObject.getInt("count_posts"));
                            bean.setCurrent(jsonObject.getString("current"));
                            bean.setForum_id(jsonObject.getInt("forum_id"));


                            remeng_tiezi.add(bean);
                        }
                        handle.sendEmptyMessage(1);
                    }else{
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            case 201:
                // Flag 201 appends to remeng_tiezi, so beans from earlier pages stay in place.
                JSONObject moreJson = (JSONObject) object;
                try {
                    if (moreJson.getInt("status")==1){
                        JSONArray data = moreJson.getJSONArray("data");
                        for (int i=0;i<data.length();i++){

                            JSONObject jsonObject = data.getJSONObject(i);

                            HotTip bean = new HotTip();

                            JSONArray img_arr = jsonObject.getJSONArray("img_arr");
                            if (img_arr.length()>0){
                                for (int j=0;j<img_arr.length();j++){
                                    tupian_array = new ArrayList<String>();
                                    tupian_array.add(""+img_arr.get(j));
                                }
                            }
                            bean.setTupian(img_arr);

                            bean.setCount_view(jsonObject.getInt("count_view"));
                            bean.setTitle(jsonObject.getString("title"));
                            bean.setId(jsonObject.getInt("id"));

                            bean.setName(jsonObject.getString("name"));
                            bean.setCreated_at(jsonObject.getString("created_at"));

                            bean.setDetails(jsonObject.getString("details"));
                            bean.setAvatar(jsonObject.getString("avatar"));
                            bean.setNickname(jsonObject.getJSONObject("authors").getString("nickname"));
                            bean.setId(jsonObject.getInt("id"));
                            bean.setPraise_count(jsonObject.getInt("praise_count"));
                            bean.setCount_posts(jsonObject.getInt("count_posts"));
                            bean.setCurrent(jsonObject.getString("current"));
                            bean.setForum_id(jsonObject.getInt("forum_id"));

                            remeng_tiezi.add(bean);
                        }
                        handle.sendEmptyMessage(2);
                    }else{
                        // A status other than 1 lowers page so the same page is asked for again on
                        // the next pull-up.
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
        // Only flag 101 is handled; other failure flags leave page, the layout state and the
        // animation untouched.
        if (flag==101){
            if (page > 1) {//加载更多失败的那一页下次再取 (刷新失败时 page 已是 1)
                page--;
            }
            handle.sendEmptyMessage(3);
        }
    }

    /**
     * Message 1 attaches the adapter and ends refreshing, 2 updates the rows and ends load-more,
     * and 3 updates the rows and ends both.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress image is hidden for every message kind, so a failure also ends the
            // first-load animation.
            progress_imageview.setVisibility(View.GONE);
            anim_drawble.stop();
            switch (msg.what) {
                case 1:
                    // Attaching the adapter again after each refresh rebinds the ListView to the
                    // refilled list.
                    mListView.setAdapter(myAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;

                case 3:
                    // Message 3 ends both states because it is sent for failures of either a
                    // refresh or a load-more.
                    myAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };
}

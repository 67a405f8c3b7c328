/*
 * Shows the current user's own replies in a pull-to-refresh list with page loading. The presenter
 * fetches a page and reports back through fetchDataFinished or fetchDataFailure with a type code.
 * Parsed rows go into a list that MyReplyAdapter also holds, and the view is then updated through
 * handler message codes. Pull-down resets the page counter to 1 and load-more advances it before
 * asking for the next page.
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
import com.ZensaRen.adapter.MyReplyAdapter;
import com.ZensaRen.bean.MyReply;
import com.ZensaRen.presenter.fragment.MyReplyPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyFragment extends MVPBaseFragment<ViewInterface,MyReplyPresenter>
        implements BGARefreshLayout.BGARefreshLayoutDelegate,ViewInterface {
    private View view;
    private Context mCtx;
    //下拉刷新控件
    private BGARefreshLayout mBGARefreshLayout;
    //我回复的集合
    private ArrayList<MyReply> answer_list = new ArrayList<MyReply>();
    //我回复的listView
    private ListView mListView;
    private MyReplyAdapter mMyReplyAdapter;
    /**
     * Last page requested; after a refresh the first load-more asks for page 2.
     */
    private int page = 1;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_reply,container,false);
        mBGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.bgarl_fragment_my_reply);
        mListView = (ListView) view.findViewById(R.id.lv_fragment_my_reply);
        mBGARefreshLayout.setDelegate(this);//设置下拉刷新监听器
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mCtx,true);//刷新视图类，并设置上拉加载功能
        mBGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        // The adapter gets the same list object that fetchDataFinished clears and fills, so later
        // changes reach it through a notify or a fresh setAdapter.
        mMyReplyAdapter = new MyReplyAdapter(mCtx,answer_list);
        // The first page is requested as soon as the view is built; the adapter is attached only
        // when message 1 runs.
        mPresenter.getMyReply("page",String.valueOf(1));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void fetchDataFinished(Object result, int type) {
        switch (type) {
            // First page or refresh: on status 1 the list is replaced; on any other status or a
            // parse error it is left as it was and only the indicators stop.
            case 200://我的回复数据获取成功
                JSONObject myReplyJSONObject = (JSONObject) result;
                try {
                    if (myReplyJSONObject.getInt("status") == 1) {
                        answer_list.clear();
                        JSONArray jsonArray = myReplyJSONObject.getJSONArray("data");
                        if (jsonArray.length()==0){
                            Toast.makeText(mCtx,"您还没有回复哦",Toast.LENGTH_SHORT).show();
                        }else{
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject secondJSONObject = jsonArray.getJSONObject(i);
                                MyReply myReply = new MyReply();
                                myReply.setCreated_at(secondJSONObject.getString("created_at"));
                                myReply.setDetails(secondJSONObject.getString("details"));
                                myReply.setTitle(secondJSONObject.getJSONObject("appsubjects").getString("title"));
                                // appsubjects id is read as text first so an empty value skips
                                // getInt, which would throw on it, and leaves the row's id unset
                                // instead of dropping the whole page.
                                if (secondJSONObject.getJSONObject("appsubjects").getString("id").length()!=0){
                                    myReply.setId(secondJSONObject.getJSONObject("appsubjects").getInt("id"));
                                }
                                myReply.setReply_id(secondJSONObject.getInt("reply_id"));
                                myReply.setAppreplytoone(secondJSONObject.getString("appreplytoone"));
                                answer_list.add(myReply);
                            }
                        }
                        // Sent for an empty array too, so the adapter is still attached and the
                        // refresh indicator is ended.
                        handle.sendEmptyMessage(1);
                    } else {
                        handle.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(3);
                }
                break;
            // Load-more: parsed rows are appended, and an empty array means the last page was
            // already shown.
            case 201://上拉加载获取的数据
                JSONObject onMoreResponseJSONObject = (JSONObject) result;
                try {
                    if (onMoreResponseJSONObject.getInt("status") == 1) {
                        JSONArray secondArray = onMoreResponseJSONObject.getJSONArray("data");
                        if (secondArray.length()==0){
                            Toast.makeText(mCtx,"没有更多回复",Toast.LENGTH_SHORT).show();
                        }else{
                            for (int i = 0; i < secondArray.length(); i++) {
                                JSONObject secondJSONObject = secondArray.getJSONObject(i);
                                MyReply myReply = new MyReply();
                                myReply.setCreated_at(secondJSONObject.getString("created_at"));
                                myReply.setDetails(secondJSONObject.getString("details"));
                                myReply.setTitle(secondJSONObject.getJSONObject("appsubjects").getString("title"));
                                if (secondJSONObject.getJSONObject("appsubjects").getString("id").length()!=0){
                                    myReply.setId(secondJSONObject.getJSONObject("appsubjects").getInt("id"));
                                }
                                myReply.setAppreplytoone(secondJSONObject.getString("appreplytoone"));
                                myReply.setReply_id(secondJSONObject.getInt("reply_id"));
                                answer_list.add(myReply);
                            }
                        }
                        //发送更新适配器消息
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
    public void fetchDataFailure(int type) {
        switch (type) {
            // 101 is the only failure type handled; message 3 ends both indicators so a failed
            // request does not leave one running.
            case 101:
                handle.sendEmptyMessage(3);
                break;
        }
    }
    /**
     * Message codes: 1 set adapter, 2 more loaded, 3 notify the adapter and stop both indicators.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://设置适配器
                    // Setting the adapter again on each refresh rebinds the ListView to the shared
                    // list.
                    mListView.setAdapter(mMyReplyAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2://上拉加载更新数据
                    mMyReplyAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3://停止上拉下拉刷新
                    mMyReplyAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no message touches the list or refresh layout after the
        // fragment is destroyed.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    protected MyReplyPresenter createPresenter() {
        return new MyReplyPresenter(this);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        mPresenter.getMyReply("page",String.valueOf(page));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Advancing before the request means the new page number is the one sent; returning true
        // tells the layout a load has begun, and its footer is ended by message 2 or 3.
        page += 1;
        mPresenter.getMoreMyReply("page",String.valueOf(page));
        return true;
    }
}

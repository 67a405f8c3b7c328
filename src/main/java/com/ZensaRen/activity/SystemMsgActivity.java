/*
 * Shows system messages in a pull-to-refresh list that loads one page at a time. Requests go out
 * through the presenter with a "page" number. Replies come back to fetchDataFinished with flag 200
 * for the first page or a refresh, and 201 for more items. The list is refilled from the JSON and
 * a Handler message is posted: 1 rebinds the list, 2 redraws it, 3 only stops the refresh and load
 * indicators. The static edit flag is shared through the class rather than the instance.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.SystemMsgAdapter;
import com.ZensaRen.bean.InnerMsg;
import com.ZensaRen.presenter.activity.SysMsgPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgActivity extends MVPBaseActivity<ViewInterface, SysMsgPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener, ViewInterface {

    /**
     * Being static, this flag keeps its value across instances for the life of the process, so
     * reopening the screen keeps the last edit state rather than resetting to false.
     */
    public static Boolean mSystemFlag = false;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private TextView tvRightHeader;
    private SystemMsgAdapter mSystemMsgAdapter;
    /**
     * Number of the last page requested; first page and refresh use 1.
     */
    private int page = 1;

    /**
     * The same list instance is passed to the adapter in initView, and both fetch branches change
     * it in place instead of replacing it.
     */
    private ArrayList<InnerMsg> mSysMsgList = new ArrayList<>();

    public static void entry(Context context) {
        Intent i = new Intent(context, SystemMsgActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        initView();
    }

    @Override
    protected SysMsgPresenter createPresenter() {
        return new SysMsgPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.system_msg);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.edit);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_system_msg);
        mListView = (ListView) findViewById(R.id.lv_system_msg);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this , true));
        mSystemMsgAdapter = new SystemMsgAdapter(this , mSysMsgList);
        // The ListView gets its adapter only when the first successful reply posts message 1, so
        // until then the list shows nothing.
        mPresenter.getSysMsg("page" , String.valueOf(page));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh restarts from page 1. The list is replaced when that page returns.
        page = 1;
        mPresenter.getSysMsg("page" , String.valueOf(page));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The counter moves on before the request and is not moved back when the reply fails or is
        // empty. After page 1, two load-mores ask for 2 and then 3, whatever page 2 returned.
        page = page + 1;
        mPresenter.loadMoreSysMsg("page" , String.valueOf(page));
        // Always returns true, so a load-more is never refused here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // Flips the shared edit flag on each tap of the header button, then asks the
                // adapter to redraw with the new value.
                if (mSystemFlag) {
                    mSystemFlag = false;
                } else {
                    mSystemFlag = true;
                }
                mSystemMsgAdapter.notifyDataSetChanged();
                break;

        }
    }

    // 1: 刷新完成  2: 加载更多完成  3: 结束刷新和加载状态
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Setting the adapter again rebinds the whole list and starts it from the top,
                    // which suits a fresh first page.
                    mListView.setAdapter(mSystemMsgAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    // Only redraws, so rows appended by a load-more appear without losing the
                    // scroll position.
                    mSystemMsgAdapter.notifyDataSetChanged();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                case 3:
                    // Ends both states because the failing reply does not record whether a refresh
                    // or a load-more was running.
                    mBGARefreshLayout.endRefreshing();
                    mBGARefreshLayout.endLoadingMore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void fetchDataFinished(Object bean, int flag) {
        switch (flag) {
            // Each entry must have "created_at", "details", "id" and "status". A missing key
            // throws partway through the loop. The list then stays cleared, holding only the
            // entries parsed before the failure, and only message 3 is sent, so the list is not
            // rebound.
            case 200:
                JSONObject jsonObject = (JSONObject) bean;
                try {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // An empty page empties the list and shows a toast.
                        mSysMsgList.clear();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                InnerMsg msg = new InnerMsg();
                                msg.setCreated_at(jo.getString("created_at"));
                                msg.setDetails(jo.getString("details"));
                                msg.setId(jo.getInt("id"));
                                msg.setStatus(jo.getInt("status"));
                                mSysMsgList.add(msg);
                            }
                        } else {
                            Toast.makeText(this, "系统没有信息哦", Toast.LENGTH_SHORT).show();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        // A status other than 1 leaves the current list as it was and just stops
                        // the indicators.
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;

            // The load-more reply appends without clearing. An empty page still sends message 2,
            // so the indicator stops and the toast tells the user nothing more came.
            case 201:
                JSONObject jsonObject2 = (JSONObject) bean;
                try {
                    int status = jsonObject2.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject2.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                InnerMsg msg = new InnerMsg();
                                msg.setCreated_at(jo.getString("created_at"));
                                msg.setDetails(jo.getString("details"));
                                msg.setId(jo.getInt("id"));
                                msg.setStatus(jo.getInt("status"));
                                mSysMsgList.add(msg);
                            }
                        } else {
                            Toast.makeText(this, "没有更多数据" , Toast.LENGTH_SHORT).show();
                        }
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        switch (flag) {
            case 101:
                handler.sendEmptyMessage(3);
                break;
        }
    }
}

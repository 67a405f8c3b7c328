/*
 * Lists past withdrawals in a pull-to-refresh list that loads one page at a time. The presenter is
 * asked for a "page": getWithdrawCashLog for the first page and refreshes, getMoreWithdrawCashLog
 * for later pages. Replies come to fetchDataFinished as flag 200 or 201. Each entry becomes a Cash
 * with a date and an amount, and a Handler message rebinds the list, redraws it or just stops the
 * indicators.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.adapter.WithdrawCashLogAdapter;
import com.ZensaRen.bean.Cash;
import com.ZensaRen.presenter.activity.WithdrawCashLogPresenter;
import com.ZensaRen.ui.ViewInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashLogActivity extends MVPBaseActivity<ViewInterface , WithdrawCashLogPresenter> implements BGARefreshLayout.BGARefreshLayoutDelegate ,
        View.OnClickListener , ViewInterface {

    private BGARefreshLayout mBGARefreshLayout;
    private ListView mListView;
    private WithdrawCashLogAdapter mWithdrawCashLogAdapter;
    /**
     * Passed to the adapter in initView and changed in place by both reply branches: cleared for
     * the first page, appended for later ones.
     */
    private ArrayList<Cash> mCashList = new ArrayList<>();
    /**
     * Number of the last page requested. The first request passes a literal 1, which matches this
     * starting value.
     */
    private int page = 1;

    public static void entry(Context context) {
        Intent i = new Intent(context , WithdrawCashLogActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_withdraw_cash_log);
        initView();
    }

    @Override
    protected WithdrawCashLogPresenter createPresenter() {
        return new WithdrawCashLogPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.withdraw_cash_log);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.bgarl_withdraw_cash_log);
        mListView = (ListView) findViewById(R.id.lv_withdraw_cash_log);
        mWithdrawCashLogAdapter = new WithdrawCashLogAdapter(this , mCashList);
        mBGARefreshLayout.setDelegate(this);
        mBGARefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this , true));
        // Until this reply arrives with status 1 and message 1 is posted, the ListView has no
        // adapter and shows nothing.
        mPresenter.getWithdrawCashLog("page" , String.valueOf(1));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh resets the counter, so the next load-more after it asks for page 2.
        page = 1;
        mPresenter.getWithdrawCashLog("page" , String.valueOf(page));
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The counter advances before the request and is not reduced on failure or an empty page.
        // After page 3 fails, the next load-more asks for page 4.
        page = page + 1;
        mPresenter.getMoreWithdrawCashLog("page" ,String.valueOf(page));
        // Always returns true, so a load-more is never refused here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
        }
    }

    // 1: 刷新完成  2: 加载更多完成  3: 结束刷新和加载状态
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    mListView.setAdapter(mWithdrawCashLogAdapter);
                    mBGARefreshLayout.endRefreshing();
                    break;
                case 2:
                    mWithdrawCashLogAdapter.notifyDataSetChanged();
                    // Load-more completion also ends refreshing, so both indicators stop here as
                    // well.
                    mBGARefreshLayout.endRefreshing();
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
    public void fetchDataFinished(Object bean, int flag) {
        switch (flag) {
            // Each entry needs "created_at", stored as the date, and "w_cash", stored as the money
            // string. A missing key throws partway through. The list is then left cleared, holding
            // only the rows parsed before it, and only message 3 is sent, so the list is not
            // rebound.
            case 200:
                JSONObject jsonObject = (JSONObject) bean;
                try {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        mCashList.clear();
                        if(jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                Cash c = new Cash();
                                c.setDate(jo.getString("created_at"));
                                c.setMoney(jo.getString("w_cash"));
                                mCashList.add(c);
                            }
                        }else {
                            // An empty first page still posts message 1. The adapter is then bound
                            // to an empty list and the toast says there are no records.
                            Toast.makeText(this , "没有提现记录哦 " , Toast.LENGTH_SHORT).show();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        // A status other than 1 keeps the rows already shown and just stops the
                        // indicators.
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;

            // Appends without clearing. An empty page still posts message 2, so the indicators
            // stop and the toast says there are no more records.
            case 201:
                JSONObject jsonObject2 = (JSONObject) bean;
                try {
                    int status = jsonObject2.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject2.getJSONArray("data");
                        if(jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                Cash c = new Cash();
                                c.setDate(jo.getString("created_at"));
                                c.setMoney(jo.getString("w_cash"));
                                mCashList.add(c);
                            }
                        }else {
                            Toast.makeText(this, "没有更多记录", Toast.LENGTH_SHORT).show();
                        }
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int flag) {
        // Only flag 101 stops the indicators; other failure flags are ignored.
        switch(flag){
            case 101:
                handler.sendEmptyMessage(3);
                break;
        }
    }
}

/*
 * Requests the withdraw-cash log by POST through the DataManageAPI singleton and passes each
 * outcome to the inherited fetchDataFinished or fetchDataFailure with a numeric code. Both public
 * methods send identical requests with the caller's params; only the success code differs.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class WithdrawCashLogPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     */
    public WithdrawCashLogPresenter(ViewInterface viewInterface){
        super(viewInterface);
    }
    /**
     *
     * 获取提现记录。
     */
    public void getWithdrawCashLog(String ... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Code 200 marks the first page; the load-more path reports 201 for the same
                // endpoint.
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/manager/forum/cash-log",params);
    }

    /**
     * 获取更多提现记录。
     */
    public void getMoreWithdrawCashLog(String ... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                // Failure uses 101 in both methods, so the view cannot tell which of the two
                // requests failed from the code alone.
                fetchDataFailure(101);
            }
        }, "https://api.board.example/manager/forum/cash-log",params);
    }
}

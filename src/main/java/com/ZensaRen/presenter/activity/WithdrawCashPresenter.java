/*
 * Submits a withdraw-cash application with a single POST and reports the server's JSON to the view
 * through the inherited callbacks, 200 on success and 101 on failure.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class WithdrawCashPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     * @param viewInterface
     */
    public WithdrawCashPresenter(ViewInterface viewInterface){
        super(viewInterface);
    }

    /**
     * 提现申请
     */
    public void doWithdraw(){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/manager/forum/cash-apply","");
    }
}

/*
 * Requests category data from the manager category endpoint with one Volley POST, passing true as
 * the first argument and the caller's strings unchanged. The JSON reply is handed on with code 200
 * and a network failure with 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class ReApplyCategoryPresenter extends BasePresenter<ViewInterface> {

    public ReApplyCategoryPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 云端获取分区数据
     */
    public void applyCategory(String... strings) {
        // This is the only request in the presenter, so 200 and 101 are the only codes its caller
        // sees.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/manager/forum/category", strings);
    }
}

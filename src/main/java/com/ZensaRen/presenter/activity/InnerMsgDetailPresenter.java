/*
 * Loads the detail of one message through Volley POSTs with the first flag true. Two kinds of
 * message have separate endpoints and are told apart in the view by result type: 200 for a
 * personal notice and 201 for a system one. Both kinds report failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * inner msg detail presenter
 */
public class InnerMsgDetailPresenter extends BasePresenter<ViewInterface> {

    public InnerMsgDetailPresenter(ViewInterface view){
        super(view);
    }

    public void getInnerMsgDetail(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        // params is forwarded as is, so the caller decides which message is fetched.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/per-notice-detail", params);
    }

    public void getSysMsgDetail(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        // Failure uses 101, the same code as getInnerMsgDetail, so only a successful reply says
        // which of the two requests it answers.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/manager/forum/bar-system-detail", params);
    }
}

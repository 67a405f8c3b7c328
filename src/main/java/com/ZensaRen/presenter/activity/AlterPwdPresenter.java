/*
 * Sends a password change through DataManageAPI's Volley POST and relays the JSONObject reply to
 * the view as result type 200, or a failure as code 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

/**
 * alter password presenter
 */
public class AlterPwdPresenter extends BasePresenter<ViewInterface> {

    public AlterPwdPresenter(ViewInterface view){
        super(view);
    }

    public void alterPwd(String... params){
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
        // The first flag is looked up on each call from the "denglu" boolean in preference file
        // "text", with false when nothing is stored.
        DataManageAPI.getInstance()
                .loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListener, "https://app.forum.example/manager/basic/reset", params);
    }
}

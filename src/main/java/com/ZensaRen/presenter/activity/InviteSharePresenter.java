/*
 * Talks to one invite endpoint through two Volley POSTs with the first flag true. The two differ
 * only in the result type they report, 200 for changeInvite and 201 for getInviteData, and both
 * report failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * invite share presenter
 */
public class InviteSharePresenter extends BasePresenter<ViewInterface> {

    public InviteSharePresenter(ViewInterface view){
        super(view);
    }

    /**
     * Success as 200 marks the reply to this call. Which operation the server performs is decided
     * only by params, because the URL is shared with getInviteData.
     */
    public void changeInvite(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/invite", params);
    }

    /**
     * The same request as changeInvite apart from params, reported as 201 so the view can tell the
     * replies apart.
     */
    public void getInviteData(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/invite", params);
    }
}

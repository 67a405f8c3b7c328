/*
 * Loads the original-posts list for a view in two steps: a first request and follow-up "more"
 * requests. Both are posted through the shared DataManageAPI singleton to one endpoint, with the
 * caller's params passed through unchanged. Results come back asynchronously to the BasePresenter
 * helpers, tagged by which call made them.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 原创
 */
public class OriginalPresenter extends BasePresenter<ViewInterface> {
    public OriginalPresenter(ViewInterface v) {
        super(v);
    }


    public void getOriginalData(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }

    /**
     * Differs from getOriginalData only in the success tag, 201 instead of 200; both report
     * failure as 101.
     */
    public void getMoreOriginalData(String... params) {

        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }
}

/*
 * Loads the help-request list for a view through the DataManageAPI singleton, with getSeekHelp for
 * the first page and getMoreSeekHelp for later ones. Both post the caller's params to the same
 * endpoint. The response arrives on the network callback and goes to the BasePresenter helpers.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 求解答
 */
public class SeekHelpPresenter extends BasePresenter<ViewInterface> {
    public SeekHelpPresenter(ViewInterface v) {
        super(v);
    }


    public void getSeekHelp(String... params) {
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
     * Only the success tag, 201 rather than 200, marks this as a follow-up; failure still gives
     * 101.
     */
    public void getMoreSeekHelp(String... params) {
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

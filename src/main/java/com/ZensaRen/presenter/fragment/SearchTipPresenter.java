/*
 * Searches posts for a view in pages through the DataManageAPI singleton. searchTips and
 * searchMoreTips post the caller's params unchanged to the same endpoint and differ only in the
 * success tag they hand to the BasePresenter helpers.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class SearchTipPresenter extends BasePresenter<ViewInterface> {

    public SearchTipPresenter(ViewInterface v) {
        super(v);
    }

    public void searchTips(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/search-subject", params);
    }

    /**
     * Success is tagged 201 so the view can keep it apart from a first result (200); failure
     * reuses 101 from searchTips.
     */
    public void searchMoreTips(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/search-subject", params);
    }
}

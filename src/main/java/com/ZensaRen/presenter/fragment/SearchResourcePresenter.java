/*
 * Runs a file search for a view and pages its results. Both methods post the caller's params to
 * the same search endpoint through the DataManageAPI singleton. Each callback ends in exactly one
 * BasePresenter helper call once the response arrives.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class SearchResourcePresenter extends BasePresenter<ViewInterface> {

    public SearchResourcePresenter(ViewInterface v) {
        super(v);
    }

    /**
     * The first search reports success as 200 and failure as 101, both distinct from the codes of
     * getMoreSearchResource.
     */
    public void getSearchResource(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/search-file", params);
    }

    /**
     * Results tagged 201 are a continuation of an earlier search. A failure reports 102, so the
     * page it asked for can be asked for again.
     */
    public void getMoreSearchResource(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.forum.example/forum/search-file", params);
    }
}

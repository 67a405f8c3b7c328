/*
 * Searches boards for a view in pages: getSearchTheme sends the first query and getSearchThemeMore
 * sends the follow-ups. Both post the caller's params to one endpoint through the DataManageAPI
 * singleton. When the response arrives it goes to the BasePresenter helpers, tagged 200 or 201 by
 * the sending method.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class SearchThemePresenter extends BasePresenter<ViewInterface> {

    public SearchThemePresenter(ViewInterface v) {
        super(v);
    }

    public void getSearchTheme(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/search-forum", params);
    }

    public void getSearchThemeMore(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                // Both methods report failure as 101, so to the view a failed follow-up page looks
                // the same as a failed first search.
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/forum/search-forum", params);
    }
}

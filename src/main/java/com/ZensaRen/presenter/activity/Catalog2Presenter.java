/*
 * Posts caller params to the category endpoint through Volley and relays the JSONObject reply to
 * the view as result 200, or a failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * catalog2 presenter
 */
public class Catalog2Presenter extends BasePresenter<ViewInterface> {

    public Catalog2Presenter(ViewInterface view){
        super(view);
    }

    public void getCategoryCatalog(String... params){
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
        // Unlike Catalog1Presenter, the first argument is fixed at false rather than read from
        // stored preferences.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, mListener, "https://app.forum.example/category", params);
    }
}

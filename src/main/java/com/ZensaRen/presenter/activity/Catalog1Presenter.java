/*
 * Loads category data for a list screen with two Volley POSTs to the same endpoint. The two differ
 * only in the result type they report to the view. Both read the stored "denglu" flag at call time
 * and pass it as DataManageAPI's first argument.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

/**
 * catalog1 presenter
 */
public class Catalog1Presenter extends BasePresenter<ViewInterface> {

    public Catalog1Presenter(ViewInterface view){
        super(view);
    }

    /**
     * Success is reported as 200. Failure is reported as 101, the same code getMoreCategoryData
     * uses, so the code alone does not tell the view which call failed.
     */
    public void getCategoryData(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>(){
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListener, "https://app.forum.example/forum/rostrum", params);
    }

    /**
     * This sends the same request as getCategoryData, but success is reported as 201. Which data
     * comes back depends only on params.
     */
    public void getMoreCategoryData(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListener, "https://app.forum.example/forum/rostrum", params);
    }
}

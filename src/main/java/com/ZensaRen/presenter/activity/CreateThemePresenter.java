/*
 * Backs a screen that submits a new theme or a change to one, and fills a second-level category
 * picker. It does this with three Volley POSTs that all pass true as the first flag. Each reply is
 * relayed as a JSONObject through BasePresenter's attached-view check.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * create theme presenter
 */
public class CreateThemePresenter extends BasePresenter<ViewInterface> {
    public CreateThemePresenter(ViewInterface view){
        super(view);
    }

    /**
     * Success is reported as 200, the same code createTheme uses. A view that issues both requests
     * must track which one it sent, because the result code does not say.
     */
    public void alterTheme(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener,"https://app.forum.example/manager/forum/bar-desc-edit", params);
    }

    /**
     * Shares 200 and 101 with alterTheme. Only the endpoint and params differ.
     */
    public void createTheme(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/forum-create", params);
    }

    /**
     * Only this call reports 201, so the view can tell the category data apart from the theme
     * replies. All three methods report failure as 101.
     */
    public void initCategory2Data(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/sec-category", params);
    }
}

/*
 * Drives a theme list screen with four Volley POSTs, each with the first flag fixed at true. Two
 * of them load the same list endpoint, and two send opposite actions to two other endpoints. Each
 * method builds its own one-shot listener that reports a distinct result type, 200 to 203, so a
 * single view callback can route the reply. Failures use 101, 102 and 103, and 103 is shared by
 * getConcern and cancelConcern.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * classical original presenter
 */
public class ClassicalOriginalPresenter extends BasePresenter<ViewInterface> {

    public ClassicalOriginalPresenter(ViewInterface view){
        super(view);
    }

    /**
     * First load of the list: success is 200 and failure is 101.
     */
    public void loadTheme(String... params){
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
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/list", params);
    }

    /**
     * Same endpoint and flag as loadTheme. Only params and the codes 201 and 102 differ, which
     * lets the view keep a further load apart from the first one.
     */
    public void loadMoreTheme(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        };
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/forum/list", params);
    }

    /**
     * Success is reported as 202. Failure shares 103 with cancelConcern, so the view cannot tell
     * from the failure code which of the two actions failed.
     */
    public void getConcern(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(103);
            }
        };
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/manager/forum/follow-forum", params);
    }

    /**
     * The success code 203 is the only thing that separates this reply from getConcern's reply in
     * the view.
     */
    public void cancelConcern(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 203);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(103);
            }
        };
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, mListener, "https://app.forum.example/manager/forum/no-follow-forum", params);
    }
}

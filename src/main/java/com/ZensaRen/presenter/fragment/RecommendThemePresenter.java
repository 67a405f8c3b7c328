/*
 * Loads two board lists for a view: the recommended boards, posted with an empty parameter, and
 * the followed boards, posted with the caller's params to a different endpoint. Both go through
 * the DataManageAPI singleton and report to the BasePresenter helpers, 200 for recommended and 201
 * for followed, with 101 on either failure.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

/**
 * 热门板块
 */

public class RecommendThemePresenter extends BasePresenter<ViewInterface> {

    public RecommendThemePresenter(ViewInterface v) {
        super(v);
    }

    public void getRecommendTheme() {
        // The flag here is read from preferences ("text", "denglu", default false) at each call,
        // unlike getConcernTheme, which passes true.
        DataManageAPI.getInstance().loadDataByVolleyPOST(
                PreferenceEngine.getInstance().getBoolean("text", "denglu", false),
                new PDataListener<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject data) {
                        fetchDataFinished(data, 200);
                    }

                    @Override
                    public void onFailure() {
                        fetchDataFailure(101);
                    }
                }, "https://api.forum.example/forum_recommend", "");
    }

    public void getConcernTheme(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/manager/forum/follow-forum", params);
    }
}

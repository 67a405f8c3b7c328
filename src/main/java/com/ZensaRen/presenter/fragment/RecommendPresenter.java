/*
 * Fetches recommended items for a view through the DataManageAPI singleton, with a first-load call
 * and a load-more call that post the caller's params to the same endpoint. Each answer arrives
 * later on the network callback and goes to the BasePresenter helpers, so the view must tell the
 * two apart by tag.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class RecommendPresenter extends BasePresenter<ViewInterface> {

    public RecommendPresenter(ViewInterface v) {
        super(v);
    }

    /**
     * 获取推荐数据
     */
    public void getRecommendData(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                //回调接口，返回数据
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                //回调接口，返回错误码
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }

    /**
     * Same request as getRecommendData. Only the success tag, 201, marks the result as an added
     * page, and failure still reports 101.
     */
    public void getMoreRecommendData(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                //回调接口，返回数据
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                //回调接口，返回错误码
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }
}

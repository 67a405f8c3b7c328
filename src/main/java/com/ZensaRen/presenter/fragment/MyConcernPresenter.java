/*
 * Loads the followed-post list from the cache key "guanzhuTieZiList" or from the network, plus
 * further pages. A successful first-page network load stores its JSONObject under that key before
 * reporting it. Each path has its own success code, 200 for the cache, 201 for the first network
 * page and 202 for later pages, and failures are 101, 102 and 103 in the same order.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class MyConcernPresenter extends BasePresenter<ViewInterface> {

    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyConcernPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    public void getMyConcernFromCache(){
        DataManageAPI.getInstance().loadDataFromCache("guanzhuTieZiList", new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        });
    }
    public void getMyConcernFromNet(String... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // The cache write happens before the callback, so a cache read triggered while
                // handling this result already sees the new data.
                DataManageAPI.getInstance().saveDataToCache("guanzhuTieZiList",data);
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/index-myfollow",params);
    }
    public void getMoreMyConcernFromNet(String... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Later pages are not cached, so the cache keeps the first page only.
                fetchDataFinished(data,202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(103);
            }
        }, "https://api.board.example/index-myfollow",params);
    }
}

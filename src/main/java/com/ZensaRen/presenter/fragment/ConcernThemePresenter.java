/*
 * Loads the followed-section list from the cache key "guanzhuThemeList" or from the network, and
 * pages through further results. A successful first-page network load saves its JSONObject under
 * that key before reporting it, which is what the cache read later returns. Cache and first-page
 * network both report success as 200, so the view sees them alike; failures are 101 from the cache
 * and 102 from the network.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class ConcernThemePresenter extends BasePresenter<ViewInterface> {

    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public ConcernThemePresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }
    public void getConcernThemeDataFromCache(){
        DataManageAPI.getInstance().loadDataFromCache("guanzhuThemeList", new PDataListener<JSONObject>() {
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
    public void getConcernThemeDataFromNet(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Saving before fetchDataFinished means the cache already holds this page when the
                // view handles it.
                DataManageAPI.getInstance().saveDataToCache("guanzhuThemeList",data);
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        },"https://api.board.example/forum/per-follow-sub",params);
    }
    public void getMoreConcernThemeDataFromNet(String ... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Load-more pages report 201 and are never written to the cache, so it keeps only
                // the first page.
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        },"https://api.board.example/forum/per-follow-sub",params);
    }

}

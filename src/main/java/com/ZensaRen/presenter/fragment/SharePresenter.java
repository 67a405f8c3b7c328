/*
 * Loads the shared-posts list for a view from a local cache or the network, both through the
 * DataManageAPI singleton. Before it is delivered, the first network page is written to the cache
 * under the key shareTieZiList, which is what getShareTipsFromCache later reads. Follow-up pages
 * are not cached, so the cache holds only the first page.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 分享贴子
 */
public class SharePresenter extends BasePresenter<ViewInterface> {
    public SharePresenter(ViewInterface v) {
        super(v);
    }

    /**
     * Cached and fresh first pages both arrive as 200. A cache failure gives 101 and a network
     * failure gives 102, which lets the view tell which source failed.
     */
    public void getShareTipsFromCache() {
        DataManageAPI.getInstance().loadDataFromCache("shareTieZiList", new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        });
    }

    public void getShareTipsFromNet(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                DataManageAPI.getInstance().saveDataToCache("shareTieZiList", data);
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.forum.example/index-tag", params);
    }

    public void getMoreShareTipsFromNet(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.forum.example/index-tag", params);
    }

}

/*
 * Pages the resource-download list for a view: getResourceDownload posts the caller's params for
 * the first result and getMoreResourceDownload posts them again for later pages. Both send to one
 * endpoint through the DataManageAPI singleton. Answers arrive asynchronously and reach the
 * BasePresenter helpers as 200 or 201, depending on which method sent the request.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 资源下载
 */
public class ResourceDownloadPresenter extends BasePresenter<ViewInterface> {
    public ResourceDownloadPresenter(ViewInterface v) {
        super(v);
    }

    public void getResourceDownload(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }

    /**
     * A failure here gives 101, the same code as the first load, so it does not say which request
     * failed.
     */
    public void getMoreResourceDownload(String... params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.forum.example/index-tag", params);
    }
}

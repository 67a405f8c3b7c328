/*
 * Loads the list of the user's own replies, first page and later pages, from one endpoint by
 * Volley POST. The first argument of each call is read from preferences, file "text", key
 * "denglu", defaulting to false. Results reach the view as JSONObjects under 200 for the first
 * page and 201 for later ones; both fail with 101.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

public class MyReplyPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyReplyPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取自己的回复的 列表
     *
     * @param params
     */
    public void getMyReply(String ...params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-reply", params);
    }

    /**
     * 获取更多 自己的回复信息。
     *
     * @param params
     */
    public void getMoreMyReply(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Apart from this code the request matches getMyReply, so any difference in what
                // the server returns comes only from the params passed in.
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-reply", params);
    }
}

/*
 * Loads the replies the user has received, with paging, and sends a reply back, all by Volley
 * POST. Every call reads its first argument from preferences, file "text", key "denglu",
 * defaulting to false. Received-reply pages arrive as 200 and 201 and fail with 101; sending a
 * reply goes to a separate endpoint, reports as 202 and fails with 102.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

public class MyReceiveReplyPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyReceiveReplyPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取自己接收到回复
     *
     * @param params
     */
    public void getMyReceiveReply(String...params) {
        // The flag is read afresh on each call, so a change to the stored value affects the next
        // request, not ones already sent.
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-receive-reply", params);
    }

    /**
     * 获取自己更多的接收到的回复数据。
     *
     * @param params
     */
    public void getMoreMyReceiveReply(String...params) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-receive-reply", params);
    }

    /**
     * 发送回复给对方
     *
     * @param params
     */
    public void sendReply(String... params) {
        // sendReply shares the presenter and view with the list loads, so the view relies on codes
        // 202 and 102 to tell a send result from list data.
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/manager/forum/reply", params);
    }
}

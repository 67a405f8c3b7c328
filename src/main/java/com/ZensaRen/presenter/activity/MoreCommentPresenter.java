/*
 * Loads and posts replies for the more-comments screen. getCommentData and getMoreCommentData call
 * the same reply endpoint and differ only in the code passed on: 200 for the first page and 201
 * for later ones. sendComment posts to the manager reply endpoint and answers 202. Every call uses
 * Volley POST with false as the first argument, forwards the caller's strings unchanged and
 * reports a network failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 更多评论界面的P层
 */

public class MoreCommentPresenter extends BasePresenter<ViewInterface> {
    public MoreCommentPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 拉取评论的第一页回复
     */
    public void getCommentData(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/reply-replys", strings);
    }

    /**
     * 拉取更多评论
     */
    public void getMoreCommentData(String... strings) {
        // Which page is requested depends only on the strings the caller passes. This method only
        // changes the success code, so the caller can tell a later page from the first.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/reply-replys", strings);
    }

    /**
     * 发送评论
     */
    public void sendComment(String... strings) {
        // A failure here uses the same 101 as the two loads, so the code alone does not show
        // whether sending or loading failed.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/manager/forum/reply", strings);
    }
}

/*
 * Fetches the user's own posts and followed items for the my-theme screen through Volley POST,
 * passing true as the first argument in all four methods. Two endpoints are used, each with a
 * first-load method and a load-more method. The success codes 200 to 203 identify which of the
 * four calls answered, while every network failure reports 101. Paging parameters come entirely
 * from the caller's strings.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class MyThemePresenter extends BasePresenter<ViewInterface> {
    public MyThemePresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 拉取我的帖子
     */
    public void getMyTheme(String... strings) {
        // Code 200 marks the first load from the personal endpoint; getMoreMyTheme calls the same
        // endpoint and answers 201.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/personal", strings);
    }

    /**
     * 拉取更多我的帖子
     */
    public void getMoreMyTheme(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/personal", strings);
    }

    /**
     * 拉取我的关注
     */
    public void getMyConcernTheme(String... strings) {
        // Followed items come from a separate endpoint. Code 202 marks the first load here, and
        // getMoreMyConcernTheme's 203 marks later loads.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-follow-sub", strings);
    }

    /**
     * 拉取更多我的关注
     */
    public void getMoreMyConcernTheme(String... strings) {
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 203);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/forum/per-follow-sub", strings);
    }
}

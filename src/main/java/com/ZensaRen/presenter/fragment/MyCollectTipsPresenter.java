/*
 * Loads the user's collected posts, first page and further pages, from one endpoint by Volley POST
 * with the caller's params. Results reach the view as JSONObjects under code 200 for the first
 * page and 201 for later pages; both methods report failure as 101, so a failed later page cannot
 * be told from a failed first load by code.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class MyCollectTipsPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyCollectTipsPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取自己收藏的帖子 列表
     *
     * @param params
     */
    public void getMyCollectTips(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-col-posts",params);
    }

    /**
     * 获取自己收藏的帖子更多的数据
     *
     * @param params
     */
    public void getMoreMyCollectTips(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Only this code distinguishes a later page from the first; the request and its
                // params handling are otherwise identical.
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-col-posts",params);
    }
}

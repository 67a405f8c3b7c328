/*
 * Loads the user's own posts, first page and further pages, from one endpoint by Volley POST with
 * a fixed true first argument and the caller's params. Results reach the view as JSONObjects under
 * 200 for the first page and 201 for later ones, and both methods fail with 101.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class MyTipsFragmentPresenter extends BasePresenter<ViewInterface>{

    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyTipsFragmentPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取个人主题帖
     * @param params
     */
    public void getMyTips(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
                @Override
                public void onComplete(JSONObject data) {
                    fetchDataFinished(data,200);
                }

                @Override
                public void onFailure() {
                    fetchDataFailure(101);
                }
            }, "https://api.board.example/forum/per-posts", params);
    }

    /**
     * 获取更多个人的帖子的信息
     * @param params
     */
    public void getMoreMyTips(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                // Only the success code separates this call from getMyTips; the view reads it to
                // tell a later page from the first.
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-posts", params);
    }
}

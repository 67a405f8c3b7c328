/*
 * Loads the posts the user follows, first page and further pages, from one endpoint and reports
 * them through the inherited callbacks. The first page goes through the XUtils POST and arrives as
 * a raw String under code 200, while load-more uses the Volley POST and delivers a JSONObject
 * under code 201, so the view receives both types; both fail with 101.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class AttentionTipsPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public AttentionTipsPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取 关注的帖子的数据
     *
     * @param params
     */
    public void getAttentionTips(String... params) {
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, new PDataListener<String>() {
            @Override
            public void onComplete(String data) {
                fetchDataFinished(data, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-in-posts", params);
    }

    /**
     * 获取更多的关注的帖子的数据
     *
     * @param params
     */
    public void getMoreAttentionTips(String... params) {
        // Same endpoint and params as getAttentionTips; only the transport, the result type and
        // the success code differ.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum/per-in-posts", params);
    }
}

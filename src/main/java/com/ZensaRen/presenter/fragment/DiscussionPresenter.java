/*
 * Loads the discussion post list from the cache key "taolunTieZiList" or from one network
 * endpoint, plus further pages. The first-page load uses the XUtils POST, parses the returned
 * String, caches it and reports it as 200; load-more uses the Volley POST and reports 201 without
 * caching. Failure codes are 101 for the cache, 102 for the first page and 103 for load-more, so
 * each path can be told apart. Both network calls pass false as their first argument.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPresenter extends BasePresenter<ViewInterface>{
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public DiscussionPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 从缓存中 获取讨论的帖子数据
     *
     */
    public void getDiscussionTipFromCache(){
        DataManageAPI.getInstance().loadDataFromCache("taolunTieZiList", new PDataListener<JSONObject>() {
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

    /**
     * 从网络上 获取讨论 的帖子数据
     *
     * @param params
     */
    public void getDiscussionTipFromNet(String ...params){
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String data) {
                try {
                    // Each new JSONObject parses the body separately; a JSONException skips both
                    // the cache write and every callback, leaving only the printed stack trace.
                    DataManageAPI.getInstance().saveDataToCache("taolunTieZiList",new JSONObject(data));
                    fetchDataFinished(new JSONObject(data),200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/index-tag",params);
    }

    /**
     * 从网络上获取 更多的 讨论 数据。
     *
     * @param params
     */
    public void getMoreDiscussionTipFromNet(String ...params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(103);
            }
        }, "https://api.board.example/index-tag",params);
    }
}

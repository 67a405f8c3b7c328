/*
 * Loads the hot-post feed from the local cache under the key "hotTieziDetail" or from the network,
 * and also fetches version information. The first-page network load writes its parsed response to
 * that cache key, so a later getHotTipsFromCache returns the last successful first page; load-more
 * results are not cached. Success codes 200, 201 and 202 identify first page, next page and
 * version data; the two network loads fail with 102 and the cache read with 101.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class AllTipsPresenter extends BasePresenter<ViewInterface> {
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public AllTipsPresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 从缓存加载 热门帖子详情。
     */
    public void getHotTipsFromCache(){
        DataManageAPI.getInstance().loadDataFromCache("hotTieziDetail", new PDataListener<JSONObject>() {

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
     * 从网络加载  热门帖子详情
     * @param params 发送给服务器的参数的数组。
     */
    public void loadHotTipsFromNetwork(String ... params){
        // The first argument is read from preferences, file "text", key "denglu", defaulting to
        // false when unset; the load-more call reads it the same way.
        DataManageAPI.getInstance().loadDataByXUtilsPost(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<String>() {
            @Override
            public void onComplete(final String data) {
                try {
                    // The body is parsed twice, so the cached object and the one handed to the
                    // view are separate instances. If parsing throws JSONException, the stack
                    // trace is printed and neither the cache write nor either callback runs.
                    DataManageAPI.getInstance().saveDataToCache("hotTieziDetail",new JSONObject(data));
                    fetchDataFinished(new JSONObject(data),200);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/home", params);
    }

    /**
     * 从网络加载 更多热门帖子数据
     *
     * @param params 发送给服务器的参数的数组。
     */
    public void loadMoreHotTipsFromNetwork(String ... params){
        DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject data) {
                fetchDataFinished(data,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://api.board.example/home",params);

    }


    /**
     * 获取版本信息。
     * @param params 发送的参数。
     */
    public void getVersion(String ... params){
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String data) {
                // The raw response string is passed on unparsed under code 202, and this request's
                // first argument is fixed at false rather than read from preferences.
                fetchDataFinished(data, 202);
            }

            @Override
            public void onFailure() {

            }
        }, "https://api.board.example/version", params);
    }
}

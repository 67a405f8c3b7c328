/*
 * Loads the user's followed sections and, through a second endpoint, the hot section list, each by
 * XUtils POST. The first argument of both calls comes from preferences, file "text", key "denglu",
 * defaulting to false. Both pass the raw response String to the view unparsed, under 200 for the
 * followed list and 201 for the hot list, and both fail with 101.
 */
package com.ZensaRen.presenter.fragment;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

public class MyConcernThemePresenter extends BasePresenter<ViewInterface>{
    /**
     * 构造函数
     *
     * @param viewInterface
     */
    public MyConcernThemePresenter(ViewInterface viewInterface) {
        super(viewInterface);
    }

    /**
     * 获取自己的关注的版块数据。
     * @param params
     */
    public void getMyConcernData(String ...params){
        DataManageAPI.getInstance().loadDataByXUtilsPost(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<String>() {
            @Override
            public void onComplete(String data) {
                fetchDataFinished(data,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://api.board.example/forum_myfollow", params);
    }

    /**
     * 获取热门版块数据。
     * @param params
     */
    public void getMoreMyConcernData(String ...params){
        // This calls a different endpoint from getMyConcernData, though it takes the same kind of
        // params and reads the flag the same way.
        DataManageAPI.getInstance().loadDataByXUtilsPost(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), new PDataListener<String>() {
                @Override
                public void onComplete(String data) {
                    fetchDataFinished(data,201);
                }

                @Override
                public void onFailure() {
                    fetchDataFailure(101);
                }
            }, "https://api.board.example/index_hot_forum", params);
    }
}

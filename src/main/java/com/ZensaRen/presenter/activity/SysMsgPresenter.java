/*
 * Loads system messages from one manager endpoint, the first page with code 200 and further pages
 * with 201, and reports any network failure as 101. Instead of a fixed first argument, both calls
 * read the "denglu" flag from the "text" preference group, defaulting to false. LoginPresenter
 * sets that flag to true after a successful login.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

public class SysMsgPresenter extends BasePresenter<ViewInterface> {
    public SysMsgPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 获取系统消息的请求数据
     */
    public void getSysMsg(String... strings) {
            // The flag is read on every call, so a login that completes between two calls changes
            // the argument of the next request.
            DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false),new PDataListener<JSONObject>() {
                @Override
                public void onComplete(JSONObject o) {
                    fetchDataFinished(o, 200);
                }

                @Override
                public void onFailure() {
                    fetchDataFailure(101);
                }
            }, "https://service.board.example/manager/forum/bar-system-msg", strings);
    }

    /**
     * 加载更多系统消息的数据
     */
    public void loadMoreSysMsg(String... strings) {
            DataManageAPI.getInstance().loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false),new PDataListener<JSONObject>() {
                @Override
                public void onComplete(JSONObject o) {
                    fetchDataFinished(o, 201);
                }

                @Override
                public void onFailure() {
                    fetchDataFailure(101);
                }
            }, "https://service.board.example/manager/forum/bar-system-msg", strings);
    }
}

/*
 * Fetches the post category list with a single Volley POST that takes nothing from the caller. It
 * passes false first and reports the JSON reply as 200 or a network failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class ThemeCategorPresenter extends BasePresenter<ViewInterface> {
    public ThemeCategorPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 获取帖子分类信息
     */
    public void getThemeCategory() {
        // The method has no parameters, so a single empty string fills the varargs slot of the
        // POST call.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/category_lists", "");
    }
}

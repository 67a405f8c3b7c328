/*
 * Posts upload data to the basic upload endpoint via Volley POST with true as the first argument,
 * and hands the JSON reply on with code 200.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

public class SetPortraitPresenter extends BasePresenter<ViewInterface> {
    public SetPortraitPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     *保存图片至服务器
     */
    public void saveImage(String... strings) {
        // Whatever the caller passes in strings is forwarded unchanged, and the payload is neither
        // built nor checked here.
        DataManageAPI.getInstance().loadDataByVolleyPOST(true, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o, 200);
            }

            @Override
            public void onFailure() {
            }
        }, "https://service.board.example/manager/basic/upload", strings);
    }
}

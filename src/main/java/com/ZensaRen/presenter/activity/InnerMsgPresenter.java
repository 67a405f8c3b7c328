/*
 * Fetches a message list in two forms, a first load and a further load. Both send the same Volley
 * POST, and only the result type differs: 200 or 201. Each call reads the stored "denglu" flag at
 * request time and passes it as DataManageAPI's first argument. A failure from either call arrives
 * as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONObject;

/**
 * inner msg presenter
 */
public class InnerMsgPresenter extends BasePresenter<ViewInterface> {

    public InnerMsgPresenter(ViewInterface view){
        super(view);
    }

    /**
     * The first load reports success as 200. Paging or filtering, if any, is carried only in
     * params.
     */
    public void getInnerMsg(String... params){
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        DataManageAPI.getInstance()
                .loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListener, "https://app.forum.example/forum/per-notice", params);
    }
    //所以可以注意到，presenter层用以实现业务执行的（也因此可以说“依赖于自己持有的view层实例”的）逻辑方法，
    //基本都是通过“从model中拿数据”，然后在“listener 拿到数据”之后，“通知view层”

    public void getMoreInnerMsg(String... params){
        // Same endpoint and flag lookup as getInnerMsg, but success is 201 so the view can handle
        // this reply separately. A failure still arrives as 101, the same code getInnerMsg uses.
        PDataListener<JSONObject> mListener = new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject result) {
                fetchDataFinished(result, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        DataManageAPI.getInstance()
                .loadDataByVolleyPOST(PreferenceEngine.getInstance().getBoolean("text", "denglu", false), mListener, "https://app.forum.example/forum/per-notice", params);
    }
}

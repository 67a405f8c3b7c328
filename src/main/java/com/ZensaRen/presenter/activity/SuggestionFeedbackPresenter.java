/*
 * Sends a suggestion or feedback with one Volley POST, passing false as the first argument and the
 * caller's strings unchanged. The JSON reply goes on as code 200 and a network failure as 101.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import org.json.JSONObject;

/**
 * 建议反馈界面的P层
 */

public class SuggestionFeedbackPresenter extends BasePresenter<ViewInterface> {
    public SuggestionFeedbackPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * 建议和反馈请求
     */
    public void suggestionFeedback(String... strings) {
        // The reply is not inspected, so a rejection reported in the server's body still arrives
        // as 200.
        DataManageAPI.getInstance().loadDataByVolleyPOST(false, new PDataListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                fetchDataFinished(o,200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/recommend", strings);
    }
}

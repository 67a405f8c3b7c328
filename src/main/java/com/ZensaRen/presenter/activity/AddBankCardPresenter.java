/*
 * Connects a bank-card screen to DataManageAPI with two XUtils POSTs that return String replies.
 * One reads the card info with a single empty-string parameter, and the other posts
 * caller-supplied fields to a second endpoint. Each reply or failure goes back through
 * BasePresenter, which reaches the view only while its weak reference still resolves.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * add bank card presenter
 */
public class AddBankCardPresenter extends BasePresenter<ViewInterface> {

    public AddBankCardPresenter(ViewInterface view){
        super(view);
    }

    /**
     * The read reports success as 200 and failure as 101, while addOrAlterBCard uses 201 and 102,
     * so one view callback can tell the two calls apart.
     */
    public void loadBCardInfo(){
        PDataListener<String> mListener = new PDataListener<String>() {
            @Override
            public void onComplete(String result) {
                fetchDataFinished(result, 200);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, mListener, "https://app.forum.example/forum/per-bank-info", "");
    }

    /**
     * params is passed unchanged as the request's varargs. The first flag is true here, as it is
     * for the read above.
     */
    public void addOrAlterBCard(String... params){
        PDataListener<String> mListener = new PDataListener<String>() {
            @Override
            public void onComplete(String result) {
                fetchDataFinished(result, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        };
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, mListener, "https://app.forum.example/manager/forum/per-bank-info", params);
    }
}

/*
 * Supports a form that first requests a verification code and then submits the completed info.
 * Both requests go through the XUtils POST path and return String replies. The code request
 * reports 200 or 101, and the submission reports 201 or 102.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * complete info presenter
 */
public class CompleteInfoPresenter extends BasePresenter<ViewInterface> {

    public CompleteInfoPresenter(ViewInterface view){
        super(view);
    }

    public void getAuthCodePhone(String... params){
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
        // The first flag is false for the code request. The submission below sends true, so
        // DataManageAPI receives the two requests with different first arguments.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, mListener, "https://app.forum.example/check/mobile-code", params);
    }

    public void submit(String... params){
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
        DataManageAPI.getInstance().loadDataByXUtilsPost(true, mListener, "https://app.forum.example/manager/basic/info-mobile", params);
    }
}

/*
 * Backs the second registration step: it loads an image from a URL into a Drawable, requests a
 * mobile verification code and submits the registration. Both POST calls hand on the raw response
 * string, 201 for the code request and 202 for registration. Their failures report 101 and 102
 * respectively, so the caller can tell which request failed.
 */
package com.ZensaRen.presenter.activity;

import android.graphics.drawable.Drawable;

import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

import java.io.InputStream;
import java.net.URL;

/**
 * 注册界面第二步的P层
 */

public class RegisterStep2Presenter extends BasePresenter<ViewInterface> {

    public RegisterStep2Presenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    /**
     * Blocks the calling thread while the URL content is opened and read, then reports the decoded
     * Drawable with code 200.
     */
    public void loadImageFromWebOperations(String str){
        try {
            fetchDataFinished(Drawable.createFromStream((InputStream) new URL(str).getContent(), "src name"),200);
        } catch (Exception e){}
    }

    // 获取验证码
    public void getAuthCodePhone(String... params) {
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o,201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        }, "https://service.board.example/check/mobile-code", params);
    }
    // 注册
    public void register(String... params) {
        // The server's reply string goes out unparsed as 202, so a refused registration also
        // arrives as 202 and only its content tells success from refusal.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                fetchDataFinished(o,202);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/register", params);
    }
}

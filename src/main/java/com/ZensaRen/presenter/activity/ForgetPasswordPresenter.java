/*
 * Serves a password reset flow made of three steps: an image fetched directly from a URL, a
 * verification-code request, and the reset submission. The two requests go through DataManageAPI's
 * XUtils POST with the first flag false. They report success as 200 and 201, and both report
 * failure as 101. The image is reported as 202 from whatever thread calls
 * loadImageFromWebOperations.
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
 * 持有model层的实例对象（针对本例而言，为“数据加载”），
 * 可以拿到相关model层所拿到的数据。同时，presenter层
 * 拿到数据之后传递给自己的成员View层，以供其调用修改UI等。
 */
public class ForgetPasswordPresenter extends BasePresenter<ViewInterface> {

    public ForgetPasswordPresenter(ViewInterface view){
        super(view);
    }

    /**
     * 加载图形验证码 (在调用者的线程里)
     * @param url
     */
    public void loadImageFromWebOperations(String url){
        // Any exception is caught and dropped, whether it comes from a malformed URL, an I/O error
        // or a failed cast. In that case the view receives neither a 202 result nor a failure
        // code.
        try {
            // The object from URL.getContent() is cast to InputStream before decoding. The second
            // argument to createFromStream is only a source-name label.
            fetchDataFinished(Drawable.createFromStream((InputStream) new URL(url).getContent(), "src name"), 202);
        } catch (Exception e){}
    }

    /**
     * 获取认证码
     * @param params
     */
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
        //使用model层，去拿到数据
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, mListener, "https://app.forum.example/check/mobile-code", params);
    }

    /**
     * 重设密码
     * @param params
     */
    public void resetPassword(String... params){
        PDataListener<String> mListener = new PDataListener<String>() {
            @Override
            public void onComplete(String result) {
                fetchDataFinished(result, 201);
            }

            @Override
            public void onFailure() {
                fetchDataFailure(101);
            }
        };
        // Reset success is reported as 201, separate from the code request's 200. Failure still
        // uses 101, the same as getAuthCodePhone.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, mListener, "https://app.forum.example/password/repass", params);
    }
}

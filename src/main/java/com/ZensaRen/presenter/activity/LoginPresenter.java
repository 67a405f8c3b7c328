/*
 * Drives the login screen's network calls. Account/password and third-party logins post to the
 * board service, and two GET requests run the WeChat OAuth steps: exchanging a code for a token,
 * then fetching the user's profile. Every request goes through the DataManageAPI singleton with an
 * anonymous PDataListener, and each outcome goes to fetchDataFinished or fetchDataFailure with a
 * numeric code that tells the caller which step finished. On success both login methods store the
 * "denglu" flag and the returned token under the "text" preference group, and SysMsgPresenter and
 * TipDetailPresenter read that flag back. getUID takes the access token and open id that the OAuth
 * token reply carries, so it runs after getResult.
 */
package com.ZensaRen.presenter.activity;

import com.ZensaRen.StaticVariable;
import com.ZensaRen.listener.PDataListener;
import com.ZensaRen.model.DataManageAPI;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面的P层
 */

public class LoginPresenter extends BasePresenter<ViewInterface> {
    public LoginPresenter(ViewInterface mViewInterface) {
        super(mViewInterface);
    }

    //账号密码登陆
    public void loginNormal(String... strings) {
        // The varargs strings go unchanged to the POST call, and this method does not check their
        // count or order.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
                    @Override
                    public void onComplete(String o) {
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            int status = jsonObject.getInt("status");
                            // A status of 1 means success. The flag and token are written before
                            // fetchDataFinished(msg, 200), so anything reacting to 200 already
                            // sees the stored token. Any other status passes the server's msg on
                            // with 201.
                            if (status == 1) {
                                PreferenceEngine.getInstance().putBoolean("text", "denglu", true);
                                PreferenceEngine.getInstance().putString("text", "token", jsonObject.getJSONObject("data").getString("token"));
                                fetchDataFinished(jsonObject.getString("msg"), 200);
                            } else {
                                fetchDataFinished(jsonObject.getString("msg"), 201);
                            }
                        } catch (Exception e) {
                            fetchDataFailure(101);
                        }
                    }

                    @Override
                    public void onFailure() {
                        fetchDataFailure(101);
                    }
                }, "https://service.board.example/login",
                strings);
    }

    //qq/微信/微博登陆
    public void thirdLogin(String... strings) {
        // Unlike loginNormal, the server's message is not passed on. Success reports null with
        // code 202, while a non-1 status, bad JSON and a network failure all report 102.
        DataManageAPI.getInstance().loadDataByXUtilsPost(false, new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    int statusCode = jsonObject.getInt("status");
                    if (statusCode == 1) {
                        String token = jsonObject.getJSONObject("data").getString("token");
                        PreferenceEngine.getInstance().putBoolean("text", "denglu", true);
                        PreferenceEngine.getInstance().putString("text", "token", token);
                        // Sets two shared static fields to fixed values after a third-party login;
                        // loginNormal leaves them untouched.
                        StaticVariable.resume = 1;
                        StaticVariable.tiezi_detail_resume = 2;
                        fetchDataFinished(null, 202);
                    } else {
                        fetchDataFailure(102);
                    }
                } catch (JSONException e) {
                    fetchDataFailure(102);
                }
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, "https://service.board.example/otherlogin",
                strings);
    }

    /**
     * Builds the token-exchange URL by string concatenation with grant_type=authorization_code.
     * Whatever JSON comes back is handed on whole with code 203, so an error body from the
     * endpoint also arrives as 203 and the caller must inspect its fields.
     */
    public void getResult(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret="
                + "YOUR_WECHAT_APP_SECRET"
                + "&code=" + code
                + "&grant_type=authorization_code";
        DataManageAPI.getInstance().loadDataByOKHttpGet(new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    fetchDataFinished(jsonObject, 203);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, url);
    }

    /**
     * The parsed profile reply goes out as 204 and a network failure as 102. That is the same
     * failure code getResult and thirdLogin use, so 102 alone does not show which step failed.
     */
    public void getUID(String access_token, String open_id) {
        String url = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token=" + access_token
                + "&openid=" + open_id;
        DataManageAPI.getInstance().loadDataByOKHttpGet(new PDataListener<String>() {
            @Override
            public void onComplete(String o) {
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    fetchDataFinished(jsonObject, 204);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                fetchDataFailure(102);
            }
        }, url);
    }

    private Tencent mTencent;




    private UsersAPI mUsersAPI;

    private Oauth2AccessToken mOauth2AccessToken;


}

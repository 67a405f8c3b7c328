// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth; not served): the openid set on
// Tencent, with the login result that carried its access token (stand-in only: UserInfo answers
// from it).
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private final String mOpenId;
    private final JSONObject mSignInResult;

    public QQToken(String openId, JSONObject signInResult) {
        mOpenId = openId;
        mSignInResult = signInResult;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public JSONObject getSignInResult() {
        return mSignInResult;
    }
}

// Stand-in for the QQ SDK's UserInfo (com.tencent.connect; not served). It reaches no QQ server:
// getUserInfo answers only from what the login result carried with the token (nickname,
// figureurl_qq_1), and reports an error when nothing was handed in for that openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject result = mToken.getSignInResult();
        if (result == null || !result.has("nickname") || !result.optString("openid").equals(mToken.getOpenId())) {
            listener.onError(new UiError(-1, "no profile of this user was handed in", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", result.getString("nickname"))
                    .put("figureurl_qq_1", result.optString("figureurl_qq_1")));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}

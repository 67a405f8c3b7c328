// Stand-in for the Weibo SDK's UsersAPI (its open API part; not served). It reaches no Weibo
// server: show(uid) answers, as users/show's JSON, only from what the sign-in result carried with
// the token (screen_name, profile_image_url), and reports a WeiboException when nothing was
// handed in for that uid.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public void show(long uid, RequestListener listener) {
        Bundle values = mAccessToken.getValues();
        String screenName = values.getString("screen_name");
        if (TextUtils.isEmpty(screenName) || !String.valueOf(uid).equals(mAccessToken.getUid())) {
            listener.onWeiboException(new WeiboException("no profile of user " + uid + " was handed in"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("idstr", mAccessToken.getUid()).put("screen_name", screenName)
                    .put("profile_image_url", values.getString("profile_image_url", "")).toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}

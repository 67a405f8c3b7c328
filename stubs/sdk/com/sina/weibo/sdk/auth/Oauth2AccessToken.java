// Stand-in for the Weibo SDK 3.x Oauth2AccessToken (not served): the token that a sign-in result
// carried, read from its Bundle (uid, access_token, expires_in in seconds, refresh_token). It also
// keeps that Bundle, whose screen_name and profile_image_url UsersAPI.show answers from.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime;
    private Bundle mValues = new Bundle();

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (values != null) {
            token.mValues = values;
            token.mUid = values.getString("uid", "");
            token.mAccessToken = values.getString("access_token", "");
            token.mRefreshToken = values.getString("refresh_token", "");
            try {
                token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
            } catch (NumberFormatException e) {
                token.mExpiresTime = 0;
            }
        }
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    /** The sign-in result this token was read from (stand-in only: UsersAPI answers from it). */
    public Bundle getValues() {
        return mValues;
    }
}

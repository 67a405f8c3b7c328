// Stand-in for the QQ SDK's Tencent (com.tencent.tauth; not served; a sign-in service is not
// rebuilt). It starts no QQ: login and shareToQQ send nothing. A result reaches the listener only
// from the Intent the app hands to onActivityResultData from its onActivityResult, as QQ sends it
// back (request codes 11101 login, 10103 share to QQ, 10104 share to Qzone; the app passes on
// those it waits for): RESULT_OK with the String extra key_response, the result's JSON (login:
// openid, access_token, expires_in, and the user's nickname and figureurl_qq_1) ->
// onComplete(that JSONObject); RESULT_OK with no readable JSON -> onError; any other result code
// -> onCancel. A login result is kept by its access_token, so UserInfo answers from what it carried.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final Map<String, JSONObject> sSignInResults = new HashMap<>();
    private String mAccessToken;
    private String mOpenId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        JSONObject result;
        try {
            result = new JSONObject(response == null ? "" : response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "QQ sent no readable result", response));
            return true;
        }
        if (result.has("access_token")) {
            sSignInResults.put(result.optString("access_token"), result);
        }
        listener.onComplete(result);
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(mOpenId, sSignInResults.get(mAccessToken));
    }
}

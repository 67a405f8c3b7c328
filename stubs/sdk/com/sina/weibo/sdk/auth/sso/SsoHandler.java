// Stand-in for the Weibo SDK 3.x SsoHandler (not served; a sign-in service is not rebuilt). It
// starts no Weibo app: authorizeClientSso only keeps the listener. The result reaches that listener
// only from the Intent the app hands to authorizeCallBack from its onActivityResult, as Weibo sends
// it back: request code 32973; RESULT_OK with the extras uid, access_token, expires_in (seconds, a
// String), refresh_token, and the user's screen_name and profile_image_url -> onComplete(those
// extras); RESULT_OK with no extras -> onWeiboException; any other result code -> onCancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 32973;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorizeClientSso(WeiboAuthListener listener) {
        mAuthListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mAuthListener.onCancel();
        } else if (data == null || data.getExtras() == null) {
            mAuthListener.onWeiboException(new WeiboException("Weibo sent no sign-in result"));
        } else {
            mAuthListener.onComplete(data.getExtras());
        }
    }
}

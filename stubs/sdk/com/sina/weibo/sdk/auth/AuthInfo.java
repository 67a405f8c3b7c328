// Stand-in for the Weibo SDK 3.x AuthInfo (not served; a sign-in service is not rebuilt): the app
// key, redirect URL and scope of a sign-in. The stand-in reaches no Weibo server, so it keeps none.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

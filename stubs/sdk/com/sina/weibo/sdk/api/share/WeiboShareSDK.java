// Stand-in for the Weibo SDK 3.x WeiboShareSDK (not served; a sign-in/share service is not
// rebuilt). Its IWeiboShareAPI reaches no Weibo app, so it answers as when none is installed:
// registerApp() false, getWeiboAppSupportAPI() 0, isWeiboAppSupportAPI() false, and sendRequest()
// sends nothing and answers false. A share response reaches the handler only from an Intent handed
// to handleWeiboResponse, as Weibo sends it back: the int extra _weibo_resp_errcode (0 ok,
// 1 cancel, 2 fail) and the String extra _weibo_resp_errstr; an Intent without them is no response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}

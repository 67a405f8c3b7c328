// Stand-in for the Weibo SDK 3.x IWeiboHandler (not served): the share response's callback.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}

// Stand-in for the Weibo SDK 3.x share BaseResponse (not served): errCode 0 ok, 1 cancel, 2 fail.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}

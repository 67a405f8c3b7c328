// Stand-in for the Weibo SDK 3.x WeiboMessage (not served): a single-object share message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}

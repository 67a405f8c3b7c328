// Stand-in for the Weibo SDK 3.x WeiboMultiMessage (not served): a share message, here only its
// media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}

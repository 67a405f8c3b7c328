/*
 * After each page load, runs one script in the X5WebView given to the constructor. The script
 * first passes all img src values to DownLoadImage, then styles each image and binds its click to
 * openImage.
 */
package com.ZensaRen.utils;

import com.ZensaRen.widgets.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 帖子正文的 WebViewClient: 页面加载完后注入 js, 把正文图片交给 Javascript 对象
 * ("XianjiLunTanmyObj") 预先下载, 点击图片时打开大图, 图片宽度不超过屏幕。
 */
public class MyWebViewClient extends WebViewClient {

    private X5WebView mWebView;

    public MyWebViewClient(X5WebView webView) {
        this.mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The (function(n){...})(j) wrapper captures each loop index: tapping the third image
        // passes 2, not the final value of j. The bridge object must be registered on the WebView
        // under that name for both calls to reach Java.
        mWebView.loadUrl("javascript:(function(){"
                + "var objs=document.getElementsByTagName('img');var arr=[];"
                + "for(var i=0;i<objs.length;i++){arr[i]=objs[i].src;}"
                + "window.XianjiLunTanmyObj.DownLoadImage(arr);"
                + "for(var j=0;j<objs.length;j++){"
                + "objs[j].style.maxWidth='100%';objs[j].style.height='auto';"
                + "objs[j].onclick=(function(n){return function(){"
                + "window.XianjiLunTanmyObj.openImage(document.title,arr,n);};})(j);}"
                + "})()");
    }
}

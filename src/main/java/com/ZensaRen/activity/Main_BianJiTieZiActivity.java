/*
 * Hosts an X5WebView that loads the server's edit page for the post id in the tiezi_id extra. A
 * JavaScript bridge registered as Android lets the page report loading, success and failure back
 * to this activity. Each time a page on the site's own host finishes loading, the forum id, the
 * forum name and the stored token are pushed into it through a forumIdAndName call.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 编辑帖子: 和发帖页一样由服务器网页完成, 打开的是帖子 tiezi_id 的编辑页;
 * 本站的页面加载完后把所在主题 (forum_id, forum_name) 和 token 交给页面。
 */
public class Main_BianJiTieZiActivity extends Activity implements View.OnClickListener {

    private X5WebView mX5WebView;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tip);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText("编辑帖子");
        mX5WebView = (X5WebView) findViewById(R.id.x5wv_send_tip);

        final int forum_id = getIntent().getIntExtra("forum_id", 0);
        final String forum_name = getIntent().getStringExtra("forum_name");
        // Read once in onCreate; an empty string when no token is stored.
        final String token = PreferenceEngine.getInstance().getString("text", "token", "");
        mX5WebView.addJavascriptInterface(new JSInterface(), "Android");
        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The host is compared exactly, so pages on any other host never receive the forum
                // details or the token.
                if ("app.bbs.example".equals(Uri.parse(url).getHost())) {
                    // The name and token go through SendTipActivity.jsEscape before being placed
                    // inside single-quoted JavaScript strings; the id is an int and is inserted
                    // directly.
                    mX5WebView.loadUrl("javascript:forumIdAndName('" + forum_id + "','" + SendTipActivity.jsEscape(forum_name) + "','" + SendTipActivity.jsEscape(token) + "')");
                }
            }
        });
        mX5WebView.loadUrl("https://app.bbs.example/forum/subject-edit/" + getIntent().getIntExtra("tiezi_id", 0) + "?api_origin=origin_android");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_header)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mX5WebView.destroy();
    }

    // 页面通过 Android 调用
    private class JSInterface {

        @JavascriptInterface
        public void submitSuccess() {
            if (pd != null) {
                pd.cancel();
            }
            // Leaves a static marker set to 1 that other screens can read after this one finishes.
            StaticVariable.post_tiezi_success = 1;
            Toast.makeText(Main_BianJiTieZiActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @JavascriptInterface
        public void submitError(String msg) {
            if (pd != null) {
                pd.cancel();
            }
            Toast.makeText(Main_BianJiTieZiActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void Loading() {
            // The dialog is created on the first Loading call and reused; success and error cancel
            // it only if it exists.
            if (pd == null) {
                pd = new ProgressDialog(Main_BianJiTieZiActivity.this);
            }
            pd.show();
        }
    }
}

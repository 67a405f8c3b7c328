/*
 * Screen for posting to a forum through a web form in an X5WebView. onCreate loads the form page
 * for the forum id from the intent. After each load of the app's own page, it pushes the forum id,
 * topic name and stored token into the page's forumIdAndName function. The page calls back through
 * JSInterface to show a loading dialog, report success or error, or ask for a category. File
 * uploads from the page go through a picker started with FILECHOOSER_RESULTCODE, guarded by a
 * storage permission request. The pending upload callback is held in a field until
 * onActivityResult answers it.
 */
package com.ZensaRen.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.utils.PermissionUtil;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;

@SuppressWarnings("ALL")
public class SendTipActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {


    private X5WebView mX5WebView;
    private TextView tvTitleHeader;
    /**
     * Callback from the openFileChooser overloads, taking one Uri. It is answered once in
     * onActivityResult, then nulled so it is not answered again.
     */
    private ValueCallback mUploadMessage;
    /**
     * Callback from onShowFileChooser, taking an array of Uris; onActivityResultAboveL answers it
     * and clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Request code shared by every picker launch; onActivityResult reacts only to this code.
     */
    private int FILECHOOSER_RESULTCODE = 1;
    /**
     * Loading dialog created by the page's Loading call and cancelled when the page reports
     * success or error.
     */
    private ProgressDialog pd;
    private int forum_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, the status and navigation bars are made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_send_tip);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        tvTitleHeader = (TextView) findViewById(R.id.tv_title_header);
        mX5WebView = (X5WebView) findViewById(R.id.x5wv_send_tip);
        // Forum 1503 gets its own title. Every other id, including 0 for a missing extra, gets the
        // generic one.
        if (getIntent().getIntExtra("forum_id", 0) == 1503) {
            tvTitleHeader.setText("每周一擂");

        } else {
            tvTitleHeader.setText("发表帖子");
        }
        mX5WebView.setWebChromeClient(new WebChromeClient() {

            // Opens a picker for any openable content. No permission check happens here.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                SendTipActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                SendTipActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Only this overload and onShowFileChooser check storage permission. When
                // permission is missing, it is requested instead of opening the picker; on a grant
                // the picker opens, on a denial the callback gets null.
                PermissionUtil permissionUtil = new PermissionUtil(SendTipActivity.this);
                if (permissionUtil.permissionCheck(StaticVariable.permission_Load)) {
                    mUploadMessage = valueCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    SendTipActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                } else {
                    // Kept while permission is asked for; answered after the grant or the denial.
                    mUploadMessage = valueCallback;
                    ActivityCompat.requestPermissions(SendTipActivity.this, StaticVariable.permission_Load, StaticVariable.CONTACTSrequestCode);
                }

            }

            // The callback is stored before the permission check, so a denial can still answer it
            // with null. Returning true tells the WebView that this activity will answer the
            // callback itself.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                PermissionUtil permissionUtil = new PermissionUtil(SendTipActivity.this);
                mUploadCallbackAboveL = filePathCallback;
                if (permissionUtil.permissionCheck(StaticVariable.permission_Load)) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    SendTipActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                } else {
                    ActivityCompat.requestPermissions(SendTipActivity.this, StaticVariable.permission_Load, StaticVariable.CONTACTSrequestCode);
                }
                return true;

            }
        });

        // The page address carries the forum id from the intent, 0 when absent, plus a query
        // marking the caller as Android.
        String url = new StringBuffer("https://app.bbs.example/forum/subject-create/")
                .append(getIntent().getIntExtra("forum_id", 0)).append("?api_origin=origin_android")
                .toString();
        mX5WebView.loadUrl(url);
        // Page scripts reach JSInterface as the global object Android.
        mX5WebView.addJavascriptInterface(new JSInterface(), "Android");
        // Stored in a field because onPageFinished, onResume and JSInterface read it after
        // onCreate has returned.
        forum_id = getIntent().getIntExtra("forum_id", 0);
        // The token comes from the "text" preferences under the key "token", and is empty when
        // none is stored.
        final String token = PreferenceEngine.getInstance().getString("text", "token", "");
        final String themeName = getIntent().getStringExtra("zhuti_name");

        mX5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every page load. A page of the app's own host gets the forum id,
                // the topic name and the stored token as single-quoted JavaScript strings; a page of
                // any other site gets nothing. The name and the token are escaped; the id is an int
                // and needs no escaping.
                if ("app.bbs.example".equals(Uri.parse(url).getHost())) {
                    mX5WebView.loadUrl("javascript:forumIdAndName('" + forum_id + "','" + jsEscape(themeName) + "','" + jsEscape(token) + "')");
                }

            }
        });


    }

    // 转义拼入js单引号字符串的参数
    static String jsEscape(String value) {
        // A null value is returned as null, which string concatenation then writes as the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then each single quote gets a backslash. The reverse
        // order would double the backslash just added and end the string early. Example: a\b's
        // becomes a\\b\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;

        }
    }

    /**
     * Answers whichever file callback is held. The first block gives the single-Uri callback the
     * picked Uri, or null on cancel or when no intent came back, then clears it. The second block
     * hands the array callback to onActivityResultAboveL. With neither callback held, both blocks
     * return early. The permission denial path calls this directly with RESULT_CANCELED and no
     * intent, which yields null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }


        }
    }

    /**
     * Builds the Uri array. It is null on cancel or when no intent came back; otherwise it holds
     * one entry per ClipData item for multiple picks. A non-null data string then replaces that
     * array with a single entry, so three clip items plus data give one Uri. The callback is
     * cleared after it is answered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = null;
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};

            }

        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the chooser's request code is handled here. On grant the picker opens again. A
        // plain denial shows a toast, and a denial with don't-ask also offers the app settings
        // screen; either denial answers the held file callback with null.
        if (requestCode == StaticVariable.CONTACTSrequestCode) {
            PermissionUtil permissionUtil = new PermissionUtil(this);
            permissionUtil.onRequestMorePermissionsResult(this, StaticVariable.permission_Load, new PermissionUtil.PermissionCheckCallBack() {

                @Override
                public void onHasPermission() {
                    // The upload callback stored before the request is still held, so
                    // onActivityResult answers it when this picker returns.
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    SendTipActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    if (SendTipActivity.this != null) {
                        String value = "上传文件需要" + Arrays.toString(permission) + "权限";
                        Toast.makeText(SendTipActivity.this, value, Toast.LENGTH_SHORT).show();
                    }
                    // The page's file request is answered with nothing, so it does not wait forever.
                    onActivityResult(FILECHOOSER_RESULTCODE, RESULT_CANCELED, null);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    if (SendTipActivity.this != null) {
                        String value = "上传文件需要" + Arrays.toString(permission) + "权限";
                        Toast.makeText(SendTipActivity.this, value, Toast.LENGTH_SHORT).show();
                        showToAppSettingDialog();
                    }
                    onActivityResult(FILECHOOSER_RESULTCODE, RESULT_CANCELED, null);
                }
            });
        }
    }

    /**
     * Offers the app's settings screen through PermissionUtil.toAppSetting. Cancel has no listener
     * and only closes the dialog. The file callback is answered by the caller, not here.
     */
    private void showToAppSettingDialog() {
        new AlertDialog.Builder(SendTipActivity.this)
                .setTitle("需要权限")
                .setMessage("上传文件" + "需要存储权限才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil permissionUtil = new PermissionUtil(SendTipActivity.this);
                        permissionUtil.toAppSetting();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mX5WebView != null) {
            mX5WebView.destroy();
            mX5WebView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, but only when the screen was opened
        // without a forum id. A theme id and name left in Catalog1Activity's static fields are
        // pushed into the page with the current token. Those fields are then reset to 0 and empty,
        // so the same choice is sent only once.
        if (forum_id == 0 && Catalog1Activity.sThemeName.length() > 0) {
            String token = PreferenceEngine.getInstance().getString("text", "token", "");
            mX5WebView.loadUrl("javascript:forumIdAndName('" + Catalog1Activity.sThemeId + "','" + jsEscape(Catalog1Activity.sThemeName) + "','" + jsEscape(token) + "')");
            Catalog1Activity.sThemeId = 0;
            Catalog1Activity.sThemeName = "";
        }
    }

    /**
     * Methods the page calls through the Android object.
     */
    private class JSInterface {
        // js交互分类
        @JavascriptInterface
        public void JsToAndroid() {
            // With a fixed forum, the page's call is ignored; only forum id 0 opens
            // ThemeCategoryActivity.
            if (forum_id == 0) {
                startActivity(new Intent(SendTipActivity.this, ThemeCategoryActivity.class));
            }
        }

        @JavascriptInterface
        public void submitSuccess() {
            // Dismisses the loading dialog and sets two static flags. If the activity is still
            // there, it opens MyTipActivity, and it always closes this screen.
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            StaticVariable.post_tiezi_success = 1;
            if (SendTipActivity.this != null) {
                Toast.makeText(SendTipActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(SendTipActivity.this, MyTipActivity.class));
            }
            MineFragment.fragment_going_myTiezi = 2;
            finish();
        }

        @JavascriptInterface
        public void submitError(final String msg) {
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            if (SendTipActivity.this != null) {
                Toast.makeText(SendTipActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void Loading() {
            // One dialog is created lazily and reused for later Loading calls until submitSuccess
            // or submitError cancels it and drops it.
            if (pd == null) {
                pd = new ProgressDialog(SendTipActivity.this);
            }
            if (SendTipActivity.this != null) {
                pd.show();
            }
        }
    }

}

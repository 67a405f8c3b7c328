/*
 * Hosts the post-creation web page inside a pull-to-refresh layout and connects the page to the
 * app. For file inputs, the chrome client checks storage permission, then starts a content chooser
 * from the outermost ancestor fragment. The chosen content URI is turned into a file URI in
 * onActivityResult and handed back through the stored ValueCallback. The page calls the "Android"
 * JavaScript interface to open category selection or login, show a progress dialog, report errors
 * and open the user's posts after success. On resume, a theme picked in Catalog1Activity's static
 * fields is pushed into the page with forumIdAndName and then cleared.
 */
package com.ZensaRen.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;
import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.activity.Catalog1Activity;
import com.ZensaRen.activity.LoginActivity;
import com.ZensaRen.activity.MyTipActivity;
import com.ZensaRen.activity.ThemeCategoryActivity;
import com.ZensaRen.utils.FileUtils;
import com.ZensaRen.utils.PermissionUtil;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Arrays;

public class SendTipFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Page address, loaded once in onCreateView and reloaded on each pull-to-refresh.
     */
    private String path;
    private X5WebView postfragment_webview;
    private BGARefreshLayout post_tiezi_BGARefreshLayout;
    private Context mCtx;
    private View view;
    /**
     * Progress dialog created lazily by Loading; submitSuccess and submitError cancel it and null
     * the field, so the next Loading builds a new one.
     */
    private ProgressDialog pd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.postfragment, container, false);
        post_tiezi_BGARefreshLayout = (BGARefreshLayout) view.findViewById(R.id.post_tiezi_BGARefreshLayout);
        // The refresh header is only installed when a context was received in onAttach.
        if (mCtx != null) {
            BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mCtx, true);
            post_tiezi_BGARefreshLayout.setRefreshViewHolder(refreshViewHolder);
        }
        post_tiezi_BGARefreshLayout.setDelegate(this);
        postfragment_webview = (X5WebView) view.findViewById(R.id.postfragment_webview);
        /*加载发帖网页*/
        path = "https://app.bbs.example/forum/subject-create/0?api_origin=origin_android";
        // The openFileChooser variants store a single-URI callback in mUploadMessage, while
        // onShowFileChooser stores a Uri[] callback in mUploadCallbackAboveL. The stored callback
        // is answered later in onActivityResult.
        postfragment_webview.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback valueCallback) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // The chooser is started from the ancestor found by getRootFragment, with request
                // code FILECHOOSER_RESULTCODE (1).
                getRootFragment().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                getRootFragment().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                PermissionUtil permissionUtil = new PermissionUtil(mCtx);
                // Without the permission, the request goes through the parent fragment with
                // CONTACTSrequestCode. The stored callback stays unanswered until
                // onRequestPermissionsResult either opens the chooser or answers it with null.
                if (permissionUtil.permissionCheck(StaticVariable.permission_Load)) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    getRootFragment().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                } else {
                    getParentFragment().requestPermissions(StaticVariable.permission_Load, StaticVariable.CONTACTSrequestCode);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                PermissionUtil permissionUtil = new PermissionUtil(mCtx);
                if (permissionUtil.permissionCheck(StaticVariable.permission_Load)) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    getRootFragment().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                } else {
                    getParentFragment().requestPermissions(StaticVariable.permission_Load, StaticVariable.CONTACTSrequestCode);
                }
                // Returning true tells the web view that filePathCallback will be answered by this
                // code.
                return true;
            }
        });
        postfragment_webview.loadUrl(path);
        // Page scripts reach the JSInterface methods under the name Android.
        postfragment_webview.addJavascriptInterface(new JSInterface(), "Android");
        return view;
    }

    /**
     * Walks up the parent chain to the outermost fragment. It must only be used while this
     * fragment is nested, since the first parent is dereferenced without a null check.
     */
    private Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    private class JSInterface {
        @JavascriptInterface
        public void JsToAndroid() {
            // The login flag is read from the "text" preferences under "denglu", defaulting to
            // false. The user goes to category selection when logged in and to login otherwise.
            boolean denglu = PreferenceEngine.getInstance().getBoolean("text", "denglu", false);
            if (denglu) {
                Intent intent = new Intent(getActivity(), ThemeCategoryActivity.class);
                mCtx.startActivity(intent);
            } else {
                LoginActivity.entry(getActivity());
            }
        }

        @JavascriptInterface
        public void submitSuccess() {
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            // Sets static flags that other screens read to learn that a post was just submitted.
            StaticVariable.post_tiezi_success = 1;
            MineFragment.fragment_going_myTiezi = 2;
            Intent intent = new Intent(getActivity(), MyTipActivity.class);
            mCtx.startActivity(intent);
        }

        @JavascriptInterface
        public void submitError(String desc) {
            if (pd != null) {
                pd.cancel();
                pd = null;
            }
            if (mCtx != null) {
                // desc is the message text passed by the page script.
                Toast.makeText(mCtx, desc, Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void Loading() {
            // One dialog is reused across Loading calls until a submit result cancels it.
            if (pd == null) {
                pd = new ProgressDialog(mCtx);
            }
            if (mCtx != null) {
                pd.show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds the Uri[] callback from onShowFileChooser until a chooser or permission result answers
     * it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Holds the single-value callback from the openFileChooser variants until it is answered.
     */
    private ValueCallback mUploadMessage;
    private int FILECHOOSER_RESULTCODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns when no callback is waiting, for example when a result arrives twice.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // The result is null when the chooser was cancelled or returned no data. Permission
            // refusal also takes this path, because it passes RESULT_CANCELED with null data.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadMessage != null) {//5.0以下执行。
                if (result != null) {
                    FileUtils fileUtils = new FileUtils(mCtx);
                    String path = fileUtils.getPhotoPathFromContentUri(result);
                    File imageFile = new File(path);
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".FileProvider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }
                    mUploadMessage.onReceiveValue(imageUri);
                } else {
                    mUploadMessage.onReceiveValue(null);
                }
                // Clearing the field ensures each stored callback is answered only once.
                mUploadMessage = null;
            }
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returns here if the block above has already answered the only pending callback.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                if (result != null) {
                    FileUtils fileUtils = new FileUtils(mCtx);
                    String path = fileUtils.getPhotoPathFromContentUri(result);
                    File imageFile = new File(path);
                    Uri imageUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".FileProvider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }
                    // The single chosen file is wrapped in a one-element array, as the Uri[]
                    // callback expects.
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
                } else {
                    // the callback must always be answered, otherwise the chooser cannot be opened again
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
                // Cleared so that a later file input can store a new callback.
                mUploadCallbackAboveL = null;
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == StaticVariable.CONTACTSrequestCode) {
            // PermissionUtil checks the outcome and calls exactly one of the three callbacks
            // below.
            new PermissionUtil(mCtx).onRequestMorePermissionsResult(mCtx, StaticVariable.permission_Load,
                    new PermissionUtil.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("*/*");
                            // Permission is now granted, so the chooser is opened exactly as in
                            // the chrome client.
                            getRootFragment().startActivityForResult(
                                    Intent.createChooser(i, "File Browser"),
                                    FILECHOOSER_RESULTCODE);
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            // Calling onActivityResult with a cancel answers any pending callback
                            // with null.
                            onActivityResult(FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);//未选文件, 网页才能再次打开选择
                            if (mCtx != null) {
                                Toast.makeText(mCtx, "上传文件需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            onActivityResult(FILECHOOSER_RESULTCODE, Activity.RESULT_CANCELED, null);//未选文件, 网页才能再次打开选择
                            if (mCtx != null) {
                                Toast.makeText(mCtx, "上传文件需要" + Arrays.toString(permission) + "权限", Toast.LENGTH_SHORT).show();
                                // When the user has chosen not to be asked again, the only
                                // remaining route is the app's system settings, which the dialog
                                // offers.
                                showToAppSettingDialog();
                            }
                        }
                    });
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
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
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty static theme name means a theme was picked in Catalog1Activity since the
        // last resume.
        if (Catalog1Activity.sThemeName.length() > 0) {
            String token = PreferenceEngine.getInstance().getString("text", "token", "");
            // escape values placed inside the single-quoted JavaScript string literals
            String themeName = Catalog1Activity.sThemeName.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again. For example, a'b becomes a\'b, which stays inside its
            // single-quoted JavaScript argument.
            token = token.replace("\\", "\\\\").replace("'", "\\'");
            // Calls the page's forumIdAndName function with the theme id, the theme name and the
            // stored token.
            postfragment_webview.loadUrl("javascript:forumIdAndName('" + Catalog1Activity.sThemeId + "','" + themeName + "','" + token + "')");

            // Resetting the statics stops the same selection from being sent again on the next
            // resume.
            Catalog1Activity.sThemeId = 0;
            Catalog1Activity.sThemeName = "";
        }
    }

    private void showToAppSettingDialog() {
        // Explains why storage permission is needed; the positive button opens the app's settings
        // screen through PermissionUtil.
        new AlertDialog.Builder(mCtx)
                .setTitle("需要权限")
                .setMessage("上传文件需要存储权限才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil permissionUtil = new PermissionUtil(mCtx);
                        permissionUtil.toAppSetting();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        /*在进行刷新的时候，刷新当前的页面*/
        postfragment_webview.loadUrl(path);
        // The indicator is ended right after the reload starts, without waiting for the page to
        // finish loading.
        post_tiezi_BGARefreshLayout.endRefreshing();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, since the page has nothing to append.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (postfragment_webview != null) {
            // The web view is destroyed together with the view hierarchy, and the field is nulled.
            postfragment_webview.destroy();
            postfragment_webview = null;
        }
    }

    @Override
    protected void lazyLoad() {

    }
}

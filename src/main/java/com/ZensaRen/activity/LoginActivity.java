/*
 * Drives an Android login screen that signs in by account and password or through QQ, Weibo or
 * WeChat authorization. Each path ends in a `LoginPresenter` call, and the presenter answers
 * through `fetchDataFinished` or `fetchDataFailure` with a numeric code. Two handlers then move
 * each flow forward on the main thread: `handler` for the password and WeChat steps, and
 * `mHandler` for the QQ and Weibo profile steps. WeChat runs in two rounds: the code
 * `WXEntryActivity` exposes is read in `onResume`, result 203 brings a token, and result 204
 * brings the profile that is sent to `thirdLogin`. Static fields carry login state and WeChat data
 * between this activity and other classes.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.HotTipsFragment;
import com.ZensaRen.presenter.activity.LoginPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;
import com.ZensaRen.widgets.CustomProgressDialog;
import com.ZensaRen.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the presenter's view and as the click listener for every button on the screen.
 */
@SuppressWarnings("ResourceType")
public class LoginActivity extends MVPBaseActivity<ViewInterface, LoginPresenter> implements View.OnClickListener, ViewInterface {
    private ImageView ivLoginByQQ,ivLoginByWeibo;
    private TextView tvForgetPwd, tvRightHeader;
    private Button btnLogin;
    private EditText etUsername, etPassword;
    private CheckBox cbRememberPwd;
    /**
     * Set true by the QQ and Weibo buttons and false by forgot-password. `onResume` shows the
     * custom progress dialog only while this and `third_log` are true and neither cancel flag is
     * set.
     */
    private boolean mClickFlag = false;
    /**
     * True once QQ returns a non-empty token object, and reset to false when QQ reports an error.
     */
    private boolean third_log = false;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Static, so it outlives this instance. It is set true when QQ authorization is cancelled and
     * cleared when QQ profile data arrives in `mHandler`.
     */
    public static boolean qq_cancle_flag;
    /**
     * A boxed `Boolean`, so it stays null until the first code-200 result sets it to true.
     */
    public static Boolean isLogin;
    private ProgressDialog mProgressDialog;
    /**
     * Message codes for `handler`. `WXLOGIN`'s value of 2 also matches `mHandler`'s case 2, which
     * the Weibo listener uses for the Sina login.
     */
    private static final int LOGIN = 1;
    private static final int WXLOGIN = 2;
    private static final int FIRST_WXLOGIN = 3;

    private String nickname;
    private String profileImageUrl;
    private Tencent mTencent;
    private IWXAPI api;

    private ImageView weixin_login;
    private boolean weixin_flag=false;

    public boolean weibo_cancle=false;
    private String qq_token;
    /**
     * Filled from presenter results 203 and 204, then read by `handler` when it calls `getUID` and
     * `thirdLogin`.
     */
    public static String openid;
    public static String access_token;
    public static String unionid;
    public static String headimgurl;
    public static String wenxin_nickname;
    /**
     * Read in `onResume` together with `weixin_flag`, and cleared here after the WeChat profile is
     * sent.
     */
    public static boolean weixin_login_success;
    private String openidString;
    private InputMethodManager manager;

    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private UsersAPI mUsersAPI;

    /**
     * Stays 0 when the intent has no extra. On success it decides which static return flag is set
     * before the activity finishes.
     */
    private int loginComeFrom = 0;

    /**
     * Opens the screen without an origin, so the `LOGIN` branch depends only on the intent's other
     * extras.
     */
    public static void entry(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Records where the login was opened from, under the same key that `parseIntent` reads.
     */
    public static void entry(Context context, int loginComeFrom) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_come_from", loginComeFrom);
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread. `LOGIN` greys the button, sets the return flags and finishes.
     * `WXLOGIN` asks the presenter for the WeChat UID, and `FIRST_WXLOGIN` sends the WeChat
     * profile to `thirdLogin`.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN:
                    btnLogin.setBackgroundColor(getResources().getColor(R.color.grayC0));
                    // The branches are tested in order and the first match wins. For example, an
                    // origin equal to `guanzhu_to_login` sets `myConcernIndex` to 2 even when
                    // `modify_flag` is true.
                    if (loginComeFrom == StaticVariable.guanzhu_to_login) {
                        HotTipsFragment.myConcernIndex = 2;
                    } else if (loginComeFrom == StaticVariable.login_from || getIntent().getBooleanExtra("modify_flag", false)) {
                        StaticVariable.resume = 1;
                    } else if (getIntent().getIntExtra("login_from", 0) == 1) {
                        StaticVariable.tiezi_detail_resume = 2;
                        StaticVariable.resume = 1;
                    }
                    finish();
                    break;
                case WXLOGIN:
                    mPresenter.getUID(access_token, openid);
                    break;
                case FIRST_WXLOGIN:
                    mPresenter.thirdLogin("type_uid", unionid, "type", "weixin", "oauth_token", access_token,
                            "avatar",headimgurl,"nickname",wenxin_nickname);
                    // Cleared so that a later `onResume` does not send the same WeChat code to
                    // `getResult` again.
                    weixin_login_success = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // `initView` must run before the listener is attached, because it assigns `cbRememberPwd`.
        parseIntent();
        initView();
        // Attached after `initView` has restored the checked state, so restoring the box from
        // preferences does not fire this listener.
        cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box saves whatever the fields hold right now. Unticking only clears
                // the flag and leaves the stored name and password in place.
                if (isChecked) {
                    PreferenceEngine.getInstance().putBoolean("text", "check", true);
                    PreferenceEngine.getInstance().putString("text", "name", etUsername.getText().toString());
                    PreferenceEngine.getInstance().putString("text", "password", etPassword.getText().toString());
                } else {
                    PreferenceEngine.getInstance().putBoolean("text", "check", false);
                }
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            loginComeFrom = intent.getIntExtra("login_come_from", 0);
        }
    }

    private void initView() {
        // Backs `showDialog` and `cancelDialog`. A tap outside it does not dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

        cbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard from opening when the screen first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();

        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.login);

        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.register);

        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_write_password);
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivLoginByQQ = (ImageView) findViewById(R.id.iv_login_by_qq);
        ivLoginByWeibo= (ImageView) findViewById(R.id.iv_login_by_weibo);
        weixin_login = (ImageView) findViewById(R.id.iv_login_by_weixin);

        // When the flag is stored, both fields are prefilled from the same "text" preference keys
        // that the checkbox listener and code 200 write.
        if (PreferenceEngine.getInstance().getBoolean("text", "check", false)) {
            cbRememberPwd.setChecked(true);
            etUsername.setText(PreferenceEngine.getInstance().getString("text", "name", ""));
            etPassword.setText(PreferenceEngine.getInstance().getString("text", "password", ""));
        } else {
            cbRememberPwd.setChecked(false);
        }

        tvForgetPwd.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivLoginByQQ.setOnClickListener(this);
        weixin_login.setOnClickListener(this);
        ivLoginByWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                HotTipsFragment.myConcernIndex = 1;
                finish();
                break;
            case R.id.tv_right_header:
                RegisterActivity.entry(this);
                break;
            case R.id.tv_forget_pwd:
                mClickFlag = false;
                ForgetPasswordActivity.entry(this);
                break;
            case R.id.btn_login:
                // Emptiness is tested on the raw text, but the values are sent trimmed, so a
                // username of only spaces passes this test and is sent as an empty string.
                if (etUsername.getText().toString().length() > 0) {
                    if (etPassword.getText().toString().length() > 0) {
                        // The dialog shown here is cancelled by both `fetchDataFinished` and
                        // `fetchDataFailure`.
                        showDialog();
                        mPresenter.loginNormal("account", etUsername.getText().toString().trim(),
                                "password", etPassword.getText().toString().trim(),"api_origin","origin_android");
                    } else {
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_login_by_qq:
                mClickFlag = true;
                // Only the QQ path shows the plain progress dialog. `BaseUiListener` cancels it on
                // completion or cancel.
                showDialog();
                loginByQQ();
                break;
            case R.id.iv_login_by_weibo:
                mClickFlag = true;
                loginByWeibo();
                break;
            case R.id.iv_login_by_weixin:
                // Lets `onResume`, after the user returns from WeChat, pass `WXEntryActivity.code`
                // to the presenter.
                weixin_flag=true;
                loginByWX();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and registers a new API object on each tap and requests the `snsapi_userinfo` scope.
     * The answer is picked up in `onResume` from `WXEntryActivity.code`.
     */
    private void loginByWX() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Without the WeChat app installed, only a toast is shown and no request is sent.
        if(api != null && api.isWXAppInstalled()){
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xianji_luntan";
            api.sendReq(req);
        } else {
            Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a new `SsoHandler` on each tap and keeps it in a field, because `onActivityResult`
     * must forward the SSO result to it.
     */
    private void loginByWeibo() {
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://bbs.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
        mSsoHandler.authorizeClientSso(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwards the result once a Weibo login has created the handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Request codes used by the Tencent SDK for QQ login results
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,new BaseUiListener());
        }
    }

    /**
     * Handles both the direct result of `mTencent.login` and the result relayed from
     * `onActivityResult`.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onError(UiError e) {
            third_log = false;
            Toast.makeText(LoginActivity.this, "第三方登录异常！请重新登录！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object o) {
            // Cancelled first so that the dialog closes on every completion, including the
            // empty-result return.
            cancelDialog();
            try {
                JSONObject tokenJson = (JSONObject) o;
                // An empty token object ends the flow with a toast. A null object skips this test
                // and fails on `getString`, which the catch below absorbs.
                if (tokenJson != null && tokenJson.length() == 0) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                third_log = true;
                openidString = tokenJson.getString("openid");
                qq_token = tokenJson.getString("access_token");
                // The token, expiry and open id must be set on `mTencent` before `getQQToken`, so
                // that `UserInfo` queries with them.
                mTencent.setAccessToken(qq_token, tokenJson.getString("expires_in"));
                mTencent.setOpenId(openidString);
                QQToken qqToken = mTencent.getQQToken();
                UserInfo info = new UserInfo(LoginActivity.this, qqToken);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onError(UiError e) {
                        Toast.makeText(LoginActivity.this, "网络异常",  Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object obj) {
                        // The profile is posted as `what` 0 to `mHandler`, which calls
                        // `thirdLogin` on the main thread with the stored open id and token.
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        }.start();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            cancelDialog();
            // Static and set here. It keeps `onResume` from showing the custom dialog after a
            // cancelled QQ login.
            qq_cancle_flag = true;
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the Tencent instance from the application context. `BaseUiListener` later reads this
     * same field.
     */
    private void loginByQQ() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        mTencent.login(this, "all", new BaseUiListener());
    }

    /**
     * Hides the keyboard only when the window is not already marked hidden and some view holds
     * focus.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the waiting dialog on return from QQ or Weibo once QQ has delivered a token and
        // neither login was cancelled.
        if (mClickFlag && !qq_cancle_flag && !weibo_cancle && third_log && this != null) {
            createCustomProgressDialog();
        }
        // On return from WeChat, the code is passed to the presenter, whose answer arrives as
        // result 203.
        if(weixin_flag && weixin_login_success){
            if (this != null) {
                createCustomProgressDialog();
            }
            mPresenter.getResult(WXEntryActivity.code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any custom dialog still open, so it is not left attached after the activity is
        // gone.
        dismissCustomProgressDialog();
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object entity, int what) {
        cancelDialog();
        switch (what) {
            case 200:
                isLogin = true;
                // With remember-password ticked, the account and password of this login are kept,
                // not only what the fields held when the box was ticked.
                if (cbRememberPwd.isChecked()) {
                    PreferenceEngine.getInstance().putString("text", "name", etUsername.getText().toString());
                    PreferenceEngine.getInstance().putString("text", "password", etPassword.getText().toString());
                }
                // The message is only queued, so the toast below is shown before `handleMessage`
                // runs and finishes the activity.
                handler.sendEmptyMessage(LOGIN);
                Toast.makeText(this, entity.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 201:
                Toast.makeText(this, entity.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 202:
                dismissCustomProgressDialog();
                finish();
                break;
            case 203:
                try {
                    JSONObject jsonObject = (JSONObject) entity;
                    // Trimmed before being stored in the static fields that `handler` reads for
                    // `getUID`.
                    openid = jsonObject.getString("openid").toString().trim();
                    access_token = jsonObject.getString("access_token").toString().trim();
                    handler.sendEmptyMessage(WXLOGIN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 204:
                try {
                    JSONObject jsonObject1 = (JSONObject) entity;
                    // A missing `nickname`, `unionid` or `headimgurl` throws before the message is
                    // sent, so `thirdLogin` is not called.
                    wenxin_nickname = jsonObject1.getString("nickname");
                    unionid = jsonObject1.getString("unionid");
                    headimgurl = jsonObject1.getString("headimgurl");
                    handler.sendEmptyMessage(FIRST_WXLOGIN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int what) {
        cancelDialog();
        switch (what) {
            case 101:
                Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
                break;
            case 102:
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
                dismissCustomProgressDialog();
                break;
        }
    }

    /**
     * Each call builds a new dialog and replaces the reference, so `dismissCustomProgressDialog`
     * closes only the latest one.
     */
    private void createCustomProgressDialog() {
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();
    }

    private void dismissCustomProgressDialog() {
        if (mCustomProgressDialog != null) {
            // The field is nulled after dismissing, so a second call, as from `onDestroy` after
            // 202, does nothing.
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

    /**
     * Null-checked, although `initView` always creates the dialog before any click can reach here.
     */
    private void showDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Receives the Weibo user JSON. An empty response is ignored, an unparsable one is shown raw,
     * and exceptions are dropped.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                User user = User.parse(response);
                if (user != null) {
                    nickname = user.screen_name;
                    profileImageUrl = user.profile_image_url;
                    // Sent to `mHandler`, not `handler`. The value 2 lands in its Sina case, which
                    // reads the nickname and avatar stored just above.
                    mHandler.sendEmptyMessage(WXLOGIN);
                } else {
                    Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    };

    /**
     * Completes the Weibo SSO step. A valid token leads to a user lookup through `mListener`.
     */
    class AuthListener implements WeiboAuthListener{
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getRefreshToken();
            mAccessToken.getToken();
            if (mAccessToken.isSessionValid()) {
                mUsersAPI = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
                // The UID string is parsed as a long, so a non-numeric UID throws
                // `NumberFormatException` here.
                mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
                Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
            } else {
                // When the session is not valid, any `code` the SDK returned is added to the
                // failure toast.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
            // Set true on cancel, which keeps `onResume` from showing the custom dialog.
            weibo_cancle=true;
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(LoginActivity.this, "请您先安装微博客户端！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Case 0 carries the QQ profile and case 2 follows the Weibo profile lookup. Any other `what`,
     * such as the 1 posted from the QQ thread, is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    JSONObject object = (JSONObject) msg.obj;
                    qq_cancle_flag = false;
                    // `thirdLogin` is called only when the profile has a nickname.
                    // `figureurl_qq_1` is sent as the avatar, and a missing one ends in the catch
                    // below.
                    if (object.has("nickname")) {
                        try {
                            mPresenter.thirdLogin("type_uid",openidString,"type","qq",
                                    "oauth_token",qq_token,"avatar",object.getString("figureurl_qq_1"),"nickname",object.getString("nickname"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    createCustomProgressDialog();

                    // Relies on `mAccessToken`, which `AuthListener` set before it started the
                    // user lookup that led here.
                    mPresenter.thirdLogin("type_uid", mAccessToken.getUid(), "type", "sina",
                            "oauth_token",mAccessToken.getToken(),"avatar",profileImageUrl,"nickname",nickname);
                    break;
            }
        }
    };
}

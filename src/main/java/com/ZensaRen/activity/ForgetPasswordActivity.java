/*
 * Runs the forgotten-password screen: typing an 11-digit phone number starts a background load of
 * a picture captcha, then the user requests an SMS code and finally submits a new password.
 * onClick checks the input before each request goes to the presenter. Answers come back through
 * fetchDataFinished or fetchDataFailure, keyed by result code: 202 carries the captcha drawable,
 * 201 the reset answer and 200 a status message. The SMS button's label is driven by a 60-second
 * TimeCount. A progress dialog stays up from the reset request until a reset answer or a network
 * failure arrives.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.presenter.activity.ForgetPasswordPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 *
 */
public class ForgetPasswordActivity extends MVPBaseActivity<ViewInterface, ForgetPasswordPresenter> implements
        View.OnClickListener, ViewInterface {

    /**
     * These fields hold the picture captcha, phone number, SMS code, new password and its repeat;
     * the phone and captcha texts are read again when resetting, so both must still be filled at
     * that point.
     */
    private EditText etAuthCode, etPhone, etAuthCodePhone, etWritePwd, etRewritePwd;// 图形验证码
    private ImageView ivAuthCode;
    private ProgressDialog mProgressDialog;
    private TimeCount mTimeCount;
    private Button btnGetAuthCodePhone, btnResetPwd;

    /**
     * Starts this screen from any Context with no extras attached.
     */
    public static void entry(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.find_password);
        // 图形验证码
        ivAuthCode = (ImageView) findViewById(R.id.iv_auth_code_forget_pwd);
        // Created once and reused: it is shown before the reset request and cancelled by the 201
        // answer or by failure 101, and touches outside it do not dismiss it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // 图形验证码
        etAuthCode = (EditText) findViewById(R.id.et_auth_code_forget_pwd);
        etPhone = (EditText) findViewById(R.id.et_phone_forget_pwd);
        // 手机号填满11位时加载它的图形验证码
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text becomes exactly 11 characters, so deleting a digit and
                // retyping it loads a fresh captcha for that number; shorter or longer input loads
                // nothing.
                if (s.length() == 11) {
                    final String url = "https://app.forum.example/check/verify?mobile=" + s;
                    // The presenter call runs on a new plain thread so the image download stays
                    // off the main thread; its drawable is handed back through code 202.
                    new Thread() {
                        @Override
                        public void run() {
                            mPresenter.loadImageFromWebOperations(url);
                        }
                    }.start();
                }
            }
        });
        btnResetPwd = (Button) findViewById(R.id.btn_reset_pwd);
        btnResetPwd.setOnClickListener(this);
        etWritePwd = (EditText) findViewById(R.id.et_write_pwd);
        // 设置文本框为密码形式
        etWritePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etRewritePwd = (EditText) findViewById(R.id.et_rewrite_pwd);
        etRewritePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 手机验证码
        etAuthCodePhone = (EditText) findViewById(R.id.et_auth_code_phone_forget_pwd);
        btnGetAuthCodePhone = (Button) findViewById(R.id.btn_get_auth_code_phone);
        btnGetAuthCodePhone.setOnClickListener(this);

        // 倒计时
        mTimeCount = new TimeCount(60000, 1000);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            // Both checks use trimmed text: the phone must be exactly 11 characters and the
            // captcha non-empty, otherwise a toast names the failing field and no request is sent.
            case R.id.btn_get_auth_code_phone:
                // 获取手机验证码
                if (etPhone.getText().toString().trim().length() == 11) {
                    if (etAuthCode.getText().toString().trim().length() > 0) {
                        // 获取手机验证码的验证倒计时
                        mTimeCount.start();
                        // The countdown starts before this request, so the button counts down
                        // whatever the server answers; the arguments are passed as a name followed
                        // by its value, in turn.
                        mPresenter.getAuthCodePhone("code_from", "resetpwd", "api_origin", "origin_android", "mobile", etPhone.getText().toString().trim
                                (), "picverify", etAuthCode.getText().toString().trim());
                    } else {
                        Toast.makeText(this, "图形验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入正确的11位手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            // Checks run in order: SMS code non-empty, new password length, then both password
            // fields equal, and the first one that fails shows its toast. The length test accepts
            // 6 to 19 characters, so a 20-character password is rejected.
            case R.id.btn_reset_pwd:
                if (etAuthCodePhone.getText().toString().length() > 0) {
                    if (etWritePwd.getText().toString().length() > 5 && etWritePwd.getText().toString().length() < 20) {
                        if (etWritePwd.getText().toString().equals(etRewritePwd.getText().toString())) {
                            // Once shown, the dialog is closed only by a 201 answer or by failure
                            // code 101.
                            mProgressDialog.show();
                            // 重置密码
                            mPresenter.resetPassword("mobile", etPhone.getText().toString().trim(), "picverify", etAuthCode.getText().toString().trim(),
                                    "mverify",
                                    etAuthCodePhone.getText().toString().trim(), "password", etWritePwd.getText().toString().trim(),
                                    "password_confirmation", etRewritePwd.getText().toString().trim());
                        } else {
                            Toast.makeText(this, "请保持新密码和确认密码一致", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入6-20位的新密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取手机 验证码验证时 倒计时
     */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down from millisInFuture and calls onTick every countDownInterval, so 60000 and
         * 1000 give about one tick per second for a minute.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the minute ends, the button invites another request and turns blue again; its
            // click listener stays active throughout the countdown.
            btnGetAuthCodePhone.setText("重新获取");
            btnGetAuthCodePhone.setBackgroundColor(getResources().getColor(R.color.blue3));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are formatted as the seconds field of a time, so 45000
            // becomes "45" and 9000 becomes "09".
            SimpleDateFormat mDateFormat = new SimpleDateFormat("ss");
            String mTime = mDateFormat.format(millisUntilFinished);
            // 60000 毫秒按 "ss" 格式化为 "00"，此时显示为60秒
            if (mTime.equals("00")) {
                btnGetAuthCodePhone.setText("60秒");
            } else {
                btnGetAuthCodePhone.setText(mTime + "秒");
            }
            // Every tick repaints the button gray; only onFinish restores the blue.
            btnGetAuthCodePhone.setBackgroundColor(getResources().getColor(R.color.grayA7));
        }
    }

    @Override
    protected ForgetPasswordPresenter createPresenter() {
        return new ForgetPasswordPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object o, int resultCode) {
        switch (resultCode) {
            // 获取图形验证码验证，获取手机验证码
            case 200:
                // Both status branches show the server's msg, so success and failure differ only
                // in that text; a body that is not JSON, or that lacks status or msg, is only
                // logged.
                try {
                    JSONObject j = new JSONObject(o.toString());
                    if (j.getInt("status") == 1) {
                        Toast.makeText(this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, j.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // 图形验证码, 在加载线程里回来, 交给主线程显示
            case 202:
                final Drawable drawable = (Drawable) o;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivAuthCode.setImageDrawable(drawable);
                    }
                });
                break;

            // 重置密码
            case 201:
                try {
                    JSONObject j = new JSONObject(o.toString());
                    // On status 1 the dialog closes, the reset button turns gray, the typed new
                    // password is stored in preference file "text" under "password", and
                    // MainActivity opens with modify_flag true before this screen finishes. Any
                    // other status only closes the dialog and reports failure.
                    if (j.getInt("status") == 1) {
                        mProgressDialog.cancel();
                        btnResetPwd.setBackgroundColor(getResources().getColor(R.color.grayC0));
                        Toast.makeText(ForgetPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                        PreferenceEngine.getInstance().putString("text", "password", etWritePwd.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtra("modify_flag", true);
                        intent.setClass(ForgetPasswordActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        mProgressDialog.cancel();
                        Toast.makeText(ForgetPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void fetchDataFailure(int resultCode) {
        // Only code 101 is handled: it cancels the progress dialog, which does nothing if the
        // dialog is not showing, and reports a network error.
        switch (resultCode) {
            case 101:
                mProgressDialog.cancel();
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lets the user change the account password using three masked fields, a live strength indicator
 * driven by the new-password field, and a save button in the header. Saving first checks the
 * trimmed fields locally. It then shows a progress dialog and hands the old, new and repeated
 * passwords to the presenter. The reply arrives in fetchDataFinished or fetchDataFailure, which
 * close the dialog. On a status 1 reply the new token is stored, the stored denglu flag is set
 * false, and the user is sent to LoginActivity.
 */
package com.ZensaRen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.presenter.activity.AlterPwdPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */

public class AlterPwdActivity extends MVPBaseActivity<ViewInterface, AlterPwdPresenter> implements View.OnClickListener, ViewInterface {

    /**
     * The three buttons act as a strength bar: each recognised input gives one button its drawable
     * and paints the other two grayC4, and an empty field paints all three gray.
     */
    private Button btnWeak, btnNormal, btnStrong;
    private EditText etOldPWd, etWNewPwd, etRWNewPwd;
    private TextView tvRightHeader;
    /**
     * Created once in initView, shown just before the request, and cancelled when a reply or a
     * code 101 failure arrives.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pwd);
        initView();
    }

    @Override
    protected AlterPwdPresenter createPresenter() {
        return new AlterPwdPresenter(this);
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.alter_pwd);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.save);
        // Touching outside does not dismiss it, so a stray tap cannot hide it while the request
        // runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);

        etOldPWd = (EditText) findViewById(R.id.et_old_pwd_alter_pwd);
        etWNewPwd = (EditText) findViewById(R.id.et_w_new_pwd_alter_pwd);
        etRWNewPwd = (EditText) findViewById(R.id.et_rw_new_pwd_alter_pwd);
        btnWeak = (Button) findViewById(R.id.btn_weak_alter_pwd);
        btnNormal = (Button) findViewById(R.id.btn_normal_alter_pwd);
        btnStrong = (Button) findViewById(R.id.btn_strong_alter_pwd);


        etOldPWd.setTransformationMethod(PasswordTransformationMethod.getInstance());//当前密码
        etWNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//新密码
        etRWNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//再次输入密码

        //根据新密码的组成显示弱、中、强
        etWNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Branches are tried in order, so digits-only input counts as weak and
                // letters-only input as normal before the broader strong pattern is reached. For
                // example, "123" lights btnWeak and "abc" lights btnNormal.
                if (s.toString().matches("^\\d+$")) {
                    btnWeak.setBackgroundResource(R.drawable.ruo);
                    btnNormal.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnStrong.setBackgroundColor(getResources().getColor(R.color.grayC4));
                } else if (s.toString().matches("^[a-zA-Z]+$")) {
                    btnWeak.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnNormal.setBackgroundResource(R.drawable.zhong);
                    btnStrong.setBackgroundColor(getResources().getColor(R.color.grayC4));
                } else if (s.toString().matches("(?i)^((\\d+[\\da-z]*[a-z]+)|([a-z]+[\\da-z]*\\d+)|([a-z]+[\\da-z]*[a-z]*)|(\\d+[\\da-z]*\\d*))$")) {
                    // Reached only after the two cases above fail. The case-insensitive pattern
                    // then matches any non-empty value made only of ASCII letters and digits, such
                    // as "abc123" or "1a". A value holding any other character, such as "ab#1",
                    // matches no branch and leaves the buttons as they were.
                    btnWeak.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnNormal.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnStrong.setBackgroundResource(R.drawable.qiang);
                } else if (s.toString().length() == 0){
                    // Empty field, for example after the user deletes everything: all three
                    // buttons go gray.
                    btnWeak.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnNormal.setBackgroundColor(getResources().getColor(R.color.grayC4));
                    btnStrong.setBackgroundColor(getResources().getColor(R.color.grayC4));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // Checks run in order and stop at the first failure with a toast, so only one
                // message shows per tap. All checks compare trimmed text, so "abc " and "abc"
                // count as the same password.
                if (etOldPWd.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etWNewPwd.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etRWNewPwd.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, "再次输入新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!etWNewPwd.getText().toString().trim().equals(etRWNewPwd.getText().toString().trim())) {
                    Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown only after every check passes, so a rejected tap never leaves the dialog
                // open.
                mProgressDialog.show();
                alterPwd();//修改密码接口
                break;
            default:
                break;
        }
    }

    public void alterPwd() {
        // Arguments alternate request field name and value. The values are trimmed the same way as
        // in the checks, so what was checked is what is sent.
        mPresenter.alterPwd("oldpass", etOldPWd.getText().toString().trim(), "password", etWNewPwd.getText().toString().trim(), "password_confirmation", etRWNewPwd.getText().toString().trim());
    }

    @Override
    public void fetchDataFinished(Object result, int code) {
        // Cancelled before the code is examined, so the dialog closes for any reply code,
        // including ones this switch ignores.
        mProgressDialog.cancel();
        JSONObject j = (JSONObject) result;
        switch (code) {
            case 200://修改密码
                try {
                    // The server's msg is shown for both success and refusal. A missing msg,
                    // status, data or token throws JSONException and lands in the catch.
                    Toast.makeText(this, j.getString("msg"), Toast.LENGTH_LONG).show();
                    if (j.getInt("status") == 1) {//修改成功
                        JSONObject data = j.getJSONObject("data");
                        // The token from data replaces the stored token in the text preferences
                        // before the page leaves.
                        PreferenceEngine.getInstance().putString("text", "token", data.getString("token"));
                        PreferenceEngine.getInstance().putBoolean("text", "denglu", false);//标记为未登录
                        // The result code tells the caller the change succeeded. The login page is
                        // then opened with modify_flag true, and this page is finished.
                        setResult(StaticVariable.Change_Password_Success_ResultCode);
                        Intent i = new Intent();
                        i.putExtra("modify_flag", true);
                        i.setClass(AlterPwdActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void fetchDataFailure(int code) {
        // Only code 101 closes the dialog; other failure codes leave it showing.
        if (code == 101) {
            mProgressDialog.cancel();
        }
    }
}

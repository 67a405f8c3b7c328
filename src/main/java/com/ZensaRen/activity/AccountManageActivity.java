/*
 * Account settings menu: each row opens a sub-screen, and the result those screens send back
 * decides whether this screen closes and which shared StaticVariable flags it sets. The password,
 * nickname and portrait screens are all started with the same request code, so onActivityResult
 * tells them apart only by result code. Logging out stores false for the "denglu" preference and
 * sets StaticVariable.resume to 1 before finishing.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.utils.sp.PreferenceEngine;

public class AccountManageActivity extends Activity implements View.OnClickListener {

    public static void entry(Context context){
        Intent intent = new Intent(context,AccountManageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        initView();
    }


    private void initView(){
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.account_manage);
        findViewById(R.id.rl_alter_pwd_account_manage).setOnClickListener(this);
        findViewById(R.id.rl_alter_nickname_account_manage).setOnClickListener(this);
        findViewById(R.id.rl_set_portrait_account_manage).setOnClickListener(this);
        findViewById(R.id.rl_bind_phone_account_manage).setOnClickListener(this);
        findViewById(R.id.btn_exit_acount_manage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
            //修改密码
            case R.id.rl_alter_pwd_account_manage:
                // This case and the two below all use Change_NickName_RequestCode, so the screen
                // that answered is known only from its resultCode.
                startActivityForResult(new Intent(this,AlterPwdActivity.class),
                        StaticVariable.Change_NickName_RequestCode);
                break;
            //修改昵称
            case R.id.rl_alter_nickname_account_manage:
                startActivityForResult(new Intent(this,AlterNicknameActivity.class),
                        StaticVariable.Change_NickName_RequestCode);
                break;
            //设置头像操作
            case R.id.rl_set_portrait_account_manage:
                startActivityForResult(new Intent(this,SetPortraitActivity.class),
                        StaticVariable.Change_NickName_RequestCode);
                break;
            //绑定手机进入activity
            case R.id.rl_bind_phone_account_manage:
                // Started without a request code, so finishing the phone binding screen never
                // reaches onActivityResult here.
                BindPhoneActivity.entry(this);
                break;
            case R.id.btn_exit_acount_manage:
                // Writes false for key "denglu" in the "text" preferences, then marks the shared
                // static resume field with 1; both happen before finish() so they are already in
                // place when the screen closes.
                PreferenceEngine.getInstance().putBoolean("text","denglu",false);
                StaticVariable.resume=1;
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code other than the three matched below, such as a sub-screen closed with back,
        // leaves this screen open and sets no flag.
        super.onActivityResult(requestCode, resultCode, data);
        //用户修改昵称成功回来
        if (requestCode == StaticVariable.Change_NickName_RequestCode && resultCode == StaticVariable.Change_NickName_Success_ResultCode) {
            StaticVariable.is_changed_nickname = 1;//标记刷新用户信息
            finish();
        } else if (requestCode == StaticVariable.Change_NickName_RequestCode &&resultCode == StaticVariable.set_up_photo_success_result_code) {
            //如果设置成功,则直接finish掉
            finish();
        }else if (requestCode==StaticVariable.Change_NickName_RequestCode&&resultCode==StaticVariable.Change_Password_Success_ResultCode){
            //如果密码修改成功
            StaticVariable.is_changed_password=1;
            finish();
        }
    }

}

/*
 * First registration step: it takes a phone number, checks that it is non-empty and exactly 11
 * characters, then opens RegisterStep2Activity with the trimmed number and closes itself. Errors
 * show as toasts and keep the user on this screen.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZensaRen.R;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText etPhone;

    public static void entry(Context context){
        context.startActivity(new Intent(context,RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.register);
        findViewById(R.id.btn_next_step).setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.et_phone_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.btn_next_step:
                if (!TextUtils.isEmpty(etPhone.getText().toString())){
                    // Length is counted on the untrimmed text: 11 characters pass, while 10 or 12
                    // show the length toast.
                    if (etPhone.getText().toString().length()==11){
                        RegisterStep2Activity.entry(RegisterActivity.this,etPhone.getText().toString().trim());
                        // Finishing here means pressing back from step 2 does not return to this
                        // screen.
                        finish();
                    }else{
                        Toast.makeText(RegisterActivity.this,"输入的手机号必须为11位",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegisterActivity.this,"输入的手机号不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

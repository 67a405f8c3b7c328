/*
 * Shows whether a phone number is bound, judged only by the mobile value kept in the text
 * preferences, and offers a header button to bind one. An empty value means unbound and keeps the
 * button visible, while any stored value hides it. Tapping the button opens CompleteInfoActivity.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.utils.sp.PreferenceEngine;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {

    private TextView tvRightHeader, tvBindPhone;
    private String mobile;

    //一个简单的入口方法
    public static void entry(Context c) {
        // No extras are passed, since the page reads its state from preferences.
        Intent i = new Intent(c, BindPhoneActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.bind_phone);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setText(R.string.complete);
        tvRightHeader.setOnClickListener(this);
        tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);

        // Read once here with an empty-string default, so a missing key counts as unbound. The
        // value is not read again if the user returns to this page after binding.
        mobile = PreferenceEngine.getInstance().getString("text", "mobile", "");
        if (mobile.length() == 0) {//未绑定手机号
            tvBindPhone.setText("您还没有绑定手机号");
        } else {
            tvBindPhone.setText("您已经绑定了手机号");
            tvRightHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_right_header:
                // The header button is already hidden when a number is bound; this check also
                // makes a tap do nothing in that case.
                if (mobile.length() == 0)//未绑定手机号
                    CompleteInfoActivity.entry(this);
                break;
            default:
                break;
        }
    }
}

/*
 * Settings screen that only routes to other screens: each of the three rows starts another
 * activity through that activity's static entry helper, and the back arrow finishes this one.
 * Nothing is loaded or saved here.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;

/**
 * 设置: 登录后"我"的页面隐藏了意见反馈、帮助中心、关于论坛三行, 由这里进入。
 */
public class SetActivity extends Activity implements View.OnClickListener {

    /**
     * Static launcher, so callers need to build no Intent themselves; it follows the same pattern
     * as the entry methods called in onClick.
     */
    public static void entry(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.set);
        findViewById(R.id.rl_suggestion_feedback_set).setOnClickListener(this);
        findViewById(R.id.rl_help_center_set).setOnClickListener(this);
        findViewById(R.id.rl_about_forum_set).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click whose id is not listed does nothing.
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.rl_suggestion_feedback_set:// 意见反馈
                SuggestionFeedbackActivity.entry(this);
                break;
            case R.id.rl_help_center_set:// 帮助中心
                // The help-center row opens SendTipProcessActivity.
                SendTipProcessActivity.entry(this);
                break;
            case R.id.rl_about_forum_set:// 关于论坛
                AboutBBSActivity.entry(this);
                break;
        }
    }
}

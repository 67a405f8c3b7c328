/*
 * Shows the activity_send_tip_process layout with the send_tip_process string as its title and a
 * back arrow that finishes it; entry starts it from any Context.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;

@SuppressWarnings("ALL")
public class SendTipProcessActivity extends Activity {

    /**
     * Builds a plain Intent with no extras, so callers need not construct one themselves.
     */
    public static void entry(Context context) {
        Intent intent = new Intent(context, SendTipProcessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tip_process);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.send_tip_process);
    }
}

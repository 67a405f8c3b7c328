/*
 * A static screen that shows the about_bbs layout with its header title set; entry() starts it
 * from any Context, and the header back icon closes it.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;

public class AboutBBSActivity extends Activity implements View.OnClickListener {
    public static void entry(Context context) {
        Intent intent = new Intent(context,AboutBBSActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_bbs);

        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title_header)).setText(R.string.about_bbs);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back icon is registered with this listener, so any other view id falls through
        // and nothing happens.
        if (i == R.id.iv_back_header) {
            finish();

        }
    }
}

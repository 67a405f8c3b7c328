/*
 * Builds a title-less loading dialog in code. createDialog is the only way to get one because the
 * constructor is private, and it returns the dialog without showing it.
 */
package com.ZensaRen.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框: 一个转圈的进度条和 "加载中..."。
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // Must come before setContentView; requesting a window feature after content is added
        // makes Android throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp converted to pixels: on a screen with density 3, this is 60 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setPadding(padding, 0, 0, 0);
        layout.addView(message);
        dialog.setContentView(layout);
        return dialog;
    }
}

/*
 * Hosts two tabs in one frame: replies the user received and replies the user wrote. Both
 * fragments are created once in onCreate and kept in fields. Each tab click passes that same
 * instance to showFragment, which recolours both labels, swaps the underlines and hands the
 * fragment to the inherited showFragment(int, Fragment) for the frame. The received tab is shown
 * on creation, and the back arrow finishes the activity.
 */
package com.ZensaRen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.BaseFrameActivity;
import com.ZensaRen.fragment.MyReceiveReplyFragment;
import com.ZensaRen.fragment.MyReplyFragment;

/**
 * 我的回复: "收到的回复"与"我的回复"两个标签。
 * 第二个标签第一次点到时才加入, 之后只 show/hide。
 */
public class MyReplyActivity extends BaseFrameActivity implements View.OnClickListener {

    private TextView tvReceiveReply, tvMyReply;
    private ImageView ivUnderlineReceiveReply, ivUnderlineMyReply;
    /**
     * Kept for the whole life of the activity, because showFragment tells the tabs apart by
     * reference and not by class.
     */
    private MyReceiveReplyFragment mMyReceiveReplyFragment;
    private MyReplyFragment mMyReplyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reply);
        // 回到"我"的页面时, 若"我的回复"的红点还在就重新加载
        StaticVariable.Coming_my_Answer = 1;

        findViewById(R.id.iv_back_header).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_header)).setText(R.string.my_reply);
        tvReceiveReply = (TextView) findViewById(R.id.tv_receive_reply_my_reply);
        tvReceiveReply.setOnClickListener(this);
        tvMyReply = (TextView) findViewById(R.id.tv_my_reply_my_reply);
        tvMyReply.setOnClickListener(this);
        ivUnderlineReceiveReply = (ImageView) findViewById(R.id.iv_underline_receive_reply_my_reply);
        ivUnderlineMyReply = (ImageView) findViewById(R.id.iv_underline_my_reply_my_reply);

        mMyReceiveReplyFragment = new MyReceiveReplyFragment();
        mMyReplyFragment = new MyReplyFragment();
        // Selects the first tab when the screen opens, so its label starts blue and its underline
        // visible.
        showFragment(mMyReceiveReplyFragment);
    }

    @Override
    public void onClick(View v) {
        // Only the three ids that got this listener in onCreate are handled; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back_header:
                finish();
                break;
            case R.id.tv_receive_reply_my_reply:
                showFragment(mMyReceiveReplyFragment);
                break;
            case R.id.tv_my_reply_my_reply:
                showFragment(mMyReplyFragment);
                break;
        }
    }

    /**
     * 标签的颜色和下划线跟着变, 显示它的页面
     */
    private void showFragment(Fragment fragment) {
        // Identity comparison: any fragment other than the received-replies instance gets the
        // second tab's look.
        boolean receive = fragment == mMyReceiveReplyFragment;
        // blue3 marks the selected label and gray6 the other one.
        tvReceiveReply.setTextColor(getResources().getColor(receive ? R.color.blue3 : R.color.gray6));
        tvMyReply.setTextColor(getResources().getColor(receive ? R.color.gray6 : R.color.blue3));
        // Exactly one underline shows at a time; INVISIBLE keeps the hidden one's space, so the
        // labels do not shift.
        ivUnderlineReceiveReply.setVisibility(receive ? View.VISIBLE : View.INVISIBLE);
        ivUnderlineMyReply.setVisibility(receive ? View.INVISIBLE : View.VISIBLE);
        showFragment(R.id.fl_my_reply, fragment);
    }
}

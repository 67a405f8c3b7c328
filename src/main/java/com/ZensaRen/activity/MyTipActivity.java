/*
 * Hosts two tip lists as fragments in one container, the user's own tips and the collected ones,
 * switched by two header tabs that also swap text colors and underlines.
 * MineFragment.fragment_going_myTiezi picks the opening tab, and go_tiezi keeps the shown tab in a
 * static field. showFragment keeps each fragment attached once added and switches by hiding the
 * current one and showing or adding the target, with contant tracking which one is visible. The
 * right header button opens SendTipActivity to write a new tip.
 */
package com.ZensaRen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.fragment.MineFragment;
import com.ZensaRen.fragment.MyCollectTipsFragment;
import com.ZensaRen.fragment.MyTipsFragment;

public class MyTipActivity extends FragmentActivity implements View.OnClickListener
        {
    private TextView tvRightHeader;
    private MyTipsFragment mMyTipsFragment;
    private MyCollectTipsFragment mMyCollectTipsFragment;
    private TextView tvMytip;
    private TextView tvMyCollectTip;
    private ImageView ivUnderline;
    private ImageView ivUnderlineMyCollectTip;
            /**
             * The fragment now shown in the container; null until a tab has been chosen.
             */
            private Fragment contant;
    public static int go_tiezi=1;//1查看我的帖子，2查看我的收藏


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tip);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_header).setOnClickListener(this);
        TextView titleHeader = (TextView) findViewById(R.id.tv_title_header);
        titleHeader.setText(R.string.my_tip);
        tvRightHeader = (TextView) findViewById(R.id.tv_right_header);
        tvRightHeader.setVisibility(View.VISIBLE);
        tvRightHeader.setOnClickListener(this);
        tvRightHeader.setText(R.string.send_tip);
        // Both fragments are created up front and reused, so hiding and showing them keeps each
        // one's views instead of rebuilding them.
        mMyCollectTipsFragment=new MyCollectTipsFragment();
        mMyTipsFragment=new MyTipsFragment();

        tvMytip=(TextView)findViewById(R.id.tv_my_tip_my_tip);
        tvMytip.setOnClickListener(this);
        tvMyCollectTip=(TextView)findViewById(R.id.tv_my_collect_tip_my_tip);
        tvMyCollectTip.setOnClickListener(this);
                ivUnderline=(ImageView)findViewById(R.id.iv_underline_my_tip);
                ivUnderlineMyCollectTip=(ImageView)findViewById(R.id.iv_underline_my_collect_tip_my_tip);

        // This transaction adds the opening fragment; the removals below are committed in their
        // own transactions, queued ahead of it.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Fragments restored after a recreate (e.g. rotation) are removed, so only the new ones show.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }

        // A value of 1 opens the collected tab with go_tiezi 2, and 2 opens the own-tips tab with
        // go_tiezi 1; any other value adds no fragment and leaves contant null.
        if(MineFragment.fragment_going_myTiezi==1){
            tvMytip.setTextColor(getResources().getColor(R.color.gray6));
            tvMyCollectTip
                    .setTextColor(getResources().getColor(R.color.blue3));
            go_tiezi=2;
            transaction.add(R.id.fl_activity_my_tip, mMyCollectTipsFragment).commit();
            ivUnderline.setVisibility(View.INVISIBLE);
            ivUnderlineMyCollectTip.setVisibility(View.VISIBLE);
            contant=(mMyCollectTipsFragment);
        }else if(MineFragment.fragment_going_myTiezi==2){
            tvMytip.setTextColor(getResources().getColor(R.color.blue3));
            tvMyCollectTip
                    .setTextColor(getResources().getColor(R.color.gray6));
            go_tiezi=1;
            ivUnderline.setVisibility(View.VISIBLE);
            ivUnderlineMyCollectTip.setVisibility(View.INVISIBLE);
            transaction.add(R.id.fl_activity_my_tip, mMyTipsFragment).commit();
            contant=(mMyTipsFragment);
        }

    }


            @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_tip_my_tip:
                tvMytip.setTextColor(getResources().getColor(R.color.blue3));
                tvMyCollectTip
                        .setTextColor(getResources().getColor(R.color.gray6));
                go_tiezi=1;
                ivUnderline.setVisibility(View.VISIBLE);
                ivUnderlineMyCollectTip.setVisibility(View.INVISIBLE);
                showFragment(mMyTipsFragment);
                break;
            case R.id.tv_my_collect_tip_my_tip:
                tvMytip.setTextColor(getResources().getColor(R.color.gray6));
                tvMyCollectTip
                        .setTextColor(getResources().getColor(R.color.blue3));
                go_tiezi=2;
                ivUnderline.setVisibility(View.INVISIBLE);
                ivUnderlineMyCollectTip.setVisibility(View.VISIBLE);
                showFragment(mMyCollectTipsFragment);
                break;
            case R.id.iv_back_header:
               // Back only closes the screen; go_tiezi keeps its last value.
               finish();
                break;
            case R.id.tv_right_header:
                // The send screen gets forum_id 0 and a prompt text in place of a theme name.
                Intent intent=new Intent(MyTipActivity.this, SendTipActivity.class);
                intent.putExtra("forum_id", 0);
                intent.putExtra("zhuti_name", "请选择主题");
                startActivity(intent);
                break;
            default:
                break;
        }
    }



            /**
             * Hides the visible fragment and shows the target, adding it to the container the
             * first time it is used. When the target is already visible, the transaction is never
             * committed and nothing changes; contant is set to the target in every case.
             */
            public void showFragment(Fragment fragment){
                FragmentTransaction transaction =this.getSupportFragmentManager().beginTransaction();
                if(contant!=fragment){
                    // contant is null when the screen opened on no tab (fragment_going_myTiezi not 1 or 2)
                    if(contant!=null){
                        transaction.hide(contant);
                    }
                    if(!fragment.isAdded()){
                        transaction.add(R.id.fl_activity_my_tip, fragment).commit();
                    }else{
                        transaction.show(fragment).commit();
                    }
                }
                contant=(fragment);
            }
        }

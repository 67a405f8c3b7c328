/*
 * Main screen with three bottom tabs, each owning one fragment created in onCreate. Fragments
 * restored by the system are removed first, then the home tab is shown. Each tab click recolours
 * the tabs and passes that tab's fragment, with the fl_content_main container, to the base class's
 * showFragment. The static entry method brings this screen to the front from other screens.
 */
package com.ZensaRen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StaticVariable;
import com.ZensaRen.fragment.BaseFrameActivity;
import com.ZensaRen.fragment.EnterThemeFragment;
import com.ZensaRen.fragment.HomePageFragment;
import com.ZensaRen.fragment.MineFragment;

/**
 * 主界面: 底部三个标签 首页 / 主题 / 我。
 * 标签页第一次选中时才加入, 之后只 show/hide, 各页的 onHiddenChanged 依赖这一点。
 */
public class MainActivity extends BaseFrameActivity implements View.OnClickListener {

    private TextView tvHome, tvTheme, tvMine;
    private HomePageFragment mHomePageFragment;
    private EnterThemeFragment mEnterThemeFragment;
    private MineFragment mMineFragment;

    /**
     * 从注册、完善信息、帖子详情等页面回到主界面: 关掉它上面的页面, 重新建一个主界面
     */
    public static void entry(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so the
        // pages opened on top of it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvHome = (TextView) findViewById(R.id.tv_home_main);
        tvTheme = (TextView) findViewById(R.id.tv_theme_main);
        tvMine = (TextView) findViewById(R.id.tv_mine_main);
        tvHome.setOnClickListener(this);
        tvTheme.setOnClickListener(this);
        tvMine.setOnClickListener(this);

        mHomePageFragment = new HomePageFragment();
        mEnterThemeFragment = new EnterThemeFragment();
        mMineFragment = new MineFragment();
        // 旋转等重建后恢复的页面先移除, 只显示新建的页面
        FragmentTransaction restoredPages = getSupportFragmentManager().beginTransaction();
        // Fragments brought back after recreation are collected so that only the three new
        // instances are ever shown.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            restoredPages.remove(restored);
        }
        // commitNow applies the removal synchronously, so the restored fragments are gone before
        // showFragment below adds the new home fragment.
        restoredPages.commitNow();
        showFragment(mHomePageFragment, tvHome);
        // 找回密码后回到主界面, 与 LoginActivity 一样让"我"的页面重新加载
        if (getIntent().getBooleanExtra("modify_flag", false)) {
            StaticVariable.resume = 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_main:
                showFragment(mHomePageFragment, tvHome);
                break;
            case R.id.tv_theme_main:
                showFragment(mEnterThemeFragment, tvTheme);
                break;
            case R.id.tv_mine_main:
                showFragment(mMineFragment, tvMine);
                break;
        }
    }

    /**
     * 标签变蓝, 显示它的页面
     */
    private void showFragment(Fragment fragment, TextView tab) {
        // All three tabs are reset to gray before the chosen one turns blue, so exactly one tab is
        // highlighted.
        tvHome.setTextColor(getResources().getColor(R.color.gray6));
        tvTheme.setTextColor(getResources().getColor(R.color.gray6));
        tvMine.setTextColor(getResources().getColor(R.color.gray6));
        tab.setTextColor(getResources().getColor(R.color.blue3));
        // Hands off to the two-argument overload inherited from BaseFrameActivity, passing the
        // content container id.
        showFragment(R.id.fl_content_main, fragment);
    }
}

/*
 * Splash screen that starts three presenter requests for home-page lists, then opens either the
 * main screen or the welcome screen depending on a stored boolean, and finishes itself at once.
 */
package com.ZensaRen.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ZensaRen.presenter.activity.LaunchPresenter;
import com.ZensaRen.ui.ViewInterface;
import com.ZensaRen.utils.sp.PreferenceEngine;

/**
 * 启动页: 预先缓存首页的几个列表, 第一次启动进入引导页, 之后直接进入主界面。
 */
public class LaunchActivity extends MVPBaseActivity<ViewInterface, LaunchPresenter> implements ViewInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 缓存中没有时才去服务器取, 取到后存进缓存, 首页的各个列表先读缓存
        mPresenter.getHotTips("hotTieziDetail", "https://api.board.example/home", "page", "1");
        mPresenter.getConcernTheme("guanzhuThemeList", "https://api.board.example/forum/per-follow-sub", "page", "1");
        mPresenter.fetchDataFromCacheDefault(false, "taolunTieZiList", "https://api.board.example/index-tag", "tagid", "1", "page", "1");

        // 引导页看完最后一页时会把 QiDong_flag 置为 true
        if (PreferenceEngine.getInstance().getBoolean("text", "QiDong_flag", false)) {
            MainActivity.entry(this);
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // Finishing right after starting the next screen means Back from there does not return
        // here; the result callbacks below are left empty.
        finish();
    }

    @Override
    protected LaunchPresenter createPresenter() {
        return new LaunchPresenter(this);
    }

    @Override
    public void fetchDataFinished(Object result, int what) {
    }

    @Override
    public void fetchDataFailure(int what) {
    }
}

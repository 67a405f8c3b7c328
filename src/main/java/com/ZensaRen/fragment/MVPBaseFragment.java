/*
 * Base for fragments that own a presenter: onCreate stores what the subclass's createPresenter
 * returns, and onDestroy calls detachView on it after the framework's own teardown.
 */
package com.ZensaRen.fragment;

import android.os.Bundle;

import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * MVP 模式的 Fragment 基类: onCreate 时创建 Presenter (onCreateView 之前), onDestroy 时解除绑定。
 */
public abstract class MVPBaseFragment<V extends ViewInterface, T extends BasePresenter<V>> extends BaseFragment {

    protected T mPresenter;//Presenter对象

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    /**
     * Returns the presenter for this fragment; its result replaces mPresenter each time onCreate
     * runs.
     */
    protected abstract T createPresenter();
}

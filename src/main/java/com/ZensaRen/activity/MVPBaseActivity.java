package com.ZensaRen.activity;

import android.os.Bundle;

import com.ZensaRen.fragment.BaseFrameActivity;
import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * MVP 模式的 Activity 基类: onCreate 时创建 Presenter, onDestroy 时解除它与 View 的绑定。
 * 继承 BaseFrameActivity, 所以也记录在 BBSActivityStack 中。
 */
public abstract class MVPBaseActivity<V extends ViewInterface, T extends BasePresenter<V>> extends BaseFrameActivity {

    protected T mPresenter;//Presenter对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    protected abstract T createPresenter();
}

package com.ZensaRen.fragment;

import com.ZensaRen.presenter.BasePresenter;
import com.ZensaRen.ui.ViewInterface;

/**
 * 懒加载的 MVP Fragment (ViewPager 中的页面): 子类必须实现 lazyLoad()。
 */
public abstract class MVPBaseLazyFragment<V extends ViewInterface, T extends BasePresenter<V>> extends MVPBaseFragment<V, T> {

    @Override
    protected abstract void lazyLoad();
}

package com.ZensaRen.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类: 作为 ViewPager 的页面时, 页面可见才调用 lazyLoad() (懒加载)。
 * setUserVisibleHint 可能早于 onCreate, 由子类自己判断视图是否已准备好。
 */
public class BaseFragment extends Fragment {

    protected boolean isVisible;//是否可见

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }
}

/*
 * Gives the listener a PullToRefreshLayout_two instead of the base type. The nested
 * OnRefreshListener is a different interface, so setOnRefreshListener here overloads the base
 * method and doesn't override it. A caller that holds a base listener still reaches the base
 * version. This version wraps its listener in a base listener.
 */
package com.ZensaRen.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 PullToRefreshLayout 相同, 只是监听器的参数是 PullToRefreshLayout_two。
 */
public class PullToRefreshLayout_two extends PullToRefreshLayout {

    public PullToRefreshLayout_two(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Both callbacks ignore the base argument and hand on this layout, so the listener needs
        // no cast.
        super.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                listener.onRefresh(PullToRefreshLayout_two.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                listener.onLoadMore(PullToRefreshLayout_two.this);
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout_two pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout_two pullToRefreshLayout);
    }
}

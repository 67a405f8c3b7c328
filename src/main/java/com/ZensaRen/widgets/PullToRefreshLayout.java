/*
 * Wraps BGARefreshLayout so that screens get pull-down refresh and push-up load-more through one
 * OnRefreshListener. When inflation finishes, the layout installs a BGANormalRefreshViewHolder as
 * its header. setOnRefreshListener turns the layout's delegate callbacks into listener calls.
 * After its data arrives, the screen calls refreshFinish or loadmoreFinish to put the header or
 * footer away.
 */
package com.ZensaRen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ZensaRen.BGARefresh.BGANormalRefreshViewHolder;
import com.ZensaRen.BGARefresh.BGARefreshLayout;

/**
 * 下拉刷新、上拉加载更多的布局, 以 OnRefreshListener 回调; 拖动的处理与 BGARefreshLayout 相同,
 * 布局文件里的第一个子控件是内容。
 */
public class PullToRefreshLayout extends BGARefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // Both callbacks pass this layout on, typed as PullToRefreshLayout, rather than the
        // BGARefreshLayout argument.
        setDelegate(new BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                listener.onRefresh(PullToRefreshLayout.this);
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                listener.onLoadMore(PullToRefreshLayout.this);
                return true;
            }
        });
    }

    /**
     * 刷新结束, 收起头部
     *
     * @param refreshResult 0 成功, 2 失败 (都一样收起)
     */
    public void refreshFinish(int refreshResult) {
        // refreshResult is never read, so success and failure both just end the refresh.
        endRefreshing();
    }

    /**
     * 加载结束, 收起底部
     *
     * @param refreshResult 0 成功, 1 没有更多 (都一样收起)
     */
    public void loadmoreFinish(int refreshResult) {
        // refreshResult is never read, so 0 and 1 both just end the load-more.
        endLoadingMore();
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}

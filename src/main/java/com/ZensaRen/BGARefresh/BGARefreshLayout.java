/*
 * Vertical LinearLayout that wraps one content view with a pull-down refresh header and an
 * optional load-more footer, both taken from a BGANormalRefreshViewHolder. dispatchTouchEvent
 * watches each gesture. A downward drag while the content cannot scroll up grows the header, and
 * releasing it at or past the threshold starts refreshing. An upward drag, or later scrolling that
 * a tree-wide scroll listener sees reach the bottom, starts loading more. Both states call the
 * delegate and last until endRefreshing or endLoadingMore, and gestures pass straight through
 * until both the delegate and the holder are set.
 */
package com.ZensaRen.BGARefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新、上拉加载更多的布局。布局文件里的第一个子控件是内容 (ListView、ScrollView、WebView 等),
 * setRefreshViewHolder 时在它上面加头部、下面加底部。
 * 内容已在顶部时向下拉, 头部超过 60dp 松手即开始刷新, 直到 endRefreshing();
 * 内容已到底部时继续向上拖 (或惯性滑到底部), 开始加载更多, 直到 endLoadingMore()。
 */
public class BGARefreshLayout extends LinearLayout {

    private BGARefreshLayoutDelegate mDelegate;
    private BGANormalRefreshViewHolder mRefreshViewHolder;
    private View mContentView;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mIsPulling;//正在下拉头部
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;
    /**
     * Set by an upward move and cleared on ACTION_DOWN or once loading starts, so the scroll
     * listener only reacts to scrolling that follows an upward drag.
     */
    private boolean mIsDraggingUp;//按下后向上拖过, 惯性滑到底部时也加载更多
    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (mIsDraggingUp) {
                beginLoadingMoreIfAtEnd();
            }
        }
    };

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGANormalRefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        // Takes child 0 as the content, so this must run after the layout's own child is inflated;
        // height 0 with weight 1 lets the content fill whatever the header and footer leave.
        mContentView = getChildAt(0);
        LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
        params.height = 0;
        params.weight = 1;
        // The header is inserted above the content with height 0 and is later resized only through
        // setHeaderHeight.
        addView(refreshViewHolder.getRefreshHeaderView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        View footer = refreshViewHolder.getLoadMoreFooterView();
        if (footer != null) {
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a delegate or a holder the layout behaves as a plain LinearLayout.
        if (mDelegate == null || mRefreshViewHolder == null) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = y;
                mLastY = y;
                mIsDraggingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pulling starts only when nothing is in progress, the finger has moved down past
                // the touch slop and further vertically than horizontally, and the content cannot
                // scroll further up.
                if (!mIsPulling && !mIsRefreshing && !mIsLoadingMore && y - mDownY > mTouchSlop
                        && y - mDownY > Math.abs(ev.getX() - mDownX) && !canScroll(mContentView, -1)) {
                    // 开始下拉: 取消内容上的触摸, 之后的移动都用来拉出头部
                    mIsPulling = true;
                    // Moves the origin to the current point so the header grows from 0 instead of
                    // jumping by the slop distance already travelled.
                    mDownY = y;
                    // Stops ancestors from intercepting the rest of this gesture while the header
                    // is pulled.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mIsPulling) {
                    // The header grows at half the finger distance: a 240px drag gives 120px,
                    // which reaches a 60dp threshold at density 2.
                    int height = Math.max(0, (int) (y - mDownY) / 2);
                    setHeaderHeight(height);
                    if (height >= mRefreshViewHolder.getRefreshThreshold()) {
                        mRefreshViewHolder.changeToReleaseRefresh();
                    } else {
                        mRefreshViewHolder.changeToPullDown();
                    }
                    // Consumed, so the content does not scroll while the header is being pulled.
                    return true;
                }
                // Any move above the previous event's position counts as dragging up.
                if (y < mLastY) {
                    mIsDraggingUp = true;
                    beginLoadingMoreIfAtEnd();
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsPulling) {
                    mIsPulling = false;
                    // The header's current height decides the outcome: at or above the threshold
                    // refreshing starts, otherwise the header collapses to 0.
                    if (mRefreshViewHolder.getRefreshHeaderView().getLayoutParams().height
                            >= mRefreshViewHolder.getRefreshThreshold()) {
                        beginRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void beginRefreshing() {
        mIsRefreshing = true;
        // While refreshing, the header is held at exactly the threshold height.
        setHeaderHeight(mRefreshViewHolder.getRefreshThreshold());
        mRefreshViewHolder.changeToRefreshing();
        mDelegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    /** 结束下拉刷新, 收起头部 */
    public void endRefreshing() {
        // Does nothing when not refreshing, so it can be called after any request finishes without
        // touching the header.
        if (mIsRefreshing) {
            mIsRefreshing = false;
            setHeaderHeight(0);
            mRefreshViewHolder.changeToPullDown();
        }
    }

    private void beginLoadingMoreIfAtEnd() {
        View footer = mRefreshViewHolder.getLoadMoreFooterView();
        // Returns early while refreshing or already loading, when there is no footer, or when the
        // content can still scroll down and so has not reached its end.
        if (mIsRefreshing || mIsLoadingMore || footer == null || canScroll(mContentView, 1)) {
            return;
        }
        mIsLoadingMore = true;
        // Clearing this stops the scroll listener from starting another load until the next upward
        // drag.
        mIsDraggingUp = false;
        footer.setVisibility(VISIBLE);
        // 返回 false 表示不加载, 马上收起底部
        if (!mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            endLoadingMore();
        }
    }

    /** 结束加载更多, 收起底部 */
    public void endLoadingMore() {
        mIsLoadingMore = false;
        // The holder is checked because this can run before setRefreshViewHolder.
        if (mRefreshViewHolder != null && mRefreshViewHolder.getLoadMoreFooterView() != null) {
            mRefreshViewHolder.getLoadMoreFooterView().setVisibility(GONE);
        }
    }

    private void setHeaderHeight(int height) {
        View header = mRefreshViewHolder.getRefreshHeaderView();
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    /**
     * 内容 (或其中的 WebView 等) 还能否向 direction 方向滚动 (-1 向上, 1 向下)。
     * 列表和 ScrollView 自己决定; 只看 ViewGroup, 省略文字的 TextView 等不算可滚动。
     */
    private static boolean canScroll(View view, int direction) {
        // Views that are not ViewGroups, such as a TextView, and views that are not VISIBLE count
        // as not scrollable.
        if (!(view instanceof ViewGroup) || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        // Lists and ScrollViews answer for themselves, so their children are not searched.
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        // Otherwise any scrollable descendant, such as a WebView inside a wrapper, makes the whole
        // content count as scrollable.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (canScroll(group.getChildAt(i), direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the listener is registered only while this
        // view is in a window.
        getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * Implemented by the screen that owns the layout, to start its own requests.
     */
    public interface BGARefreshLayoutDelegate {
        /** 开始刷新 */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** 开始加载更多; 返回 false 表示没有更多可加载 */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}

/*
 * Scrolls its content with scrollTo instead of moving children. An adapter change sets
 * mDataChanged and requests layout; the next onMeasure rebuilds one child per adapter position
 * with no recycling. onLayout then places the children end to end from the left padding, and every
 * scroll is clamped to [0, getMaxScrollX()]. A single GestureDetector sees all touches: drags call
 * scrollTo, flings drive mScroller (which computeScroll follows each frame), and taps pick a child
 * by x.
 */
package com.ZensaRen.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向的列表 (标签栏、页码栏): 子项从左到右排开, 可左右拖动和快速滑动, 点击子项回调
 * OnItemClickListener。项数不多, 所以每次数据变化都重新创建全部子项。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Position to scroll to on the next layout, or -1 for none; setSelection sets it and onLayout
     * consumes it.
     */
    private int mPendingSelection = -1;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling when a new touch starts. Returning true is required for
                // the detector to report the later scroll, fling and tap events.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getMaxScrollX() > 0) {
                    // 自己横向滚动时, 不让外层的 ViewPager 切换页面
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and moves the content left.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // increase scrollX; the min and max bound the animation to the content.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts from view to content coordinates: with scrollX 150, a tap at x 20 hits
                // the child that spans x 170.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position because onMeasure adds one
                        // child per position, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        mDataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** 滚动到第 position 项 */
    @Override
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged && mAdapter != null) {
            mDataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        // With an exact height, children are forced to that height minus vertical padding;
        // otherwise each child picks its own height.
        int childHeightSpec = exactHeight
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A fixed pixel width in the params is used exactly. WRAP_CONTENT and MATCH_PARENT are
            // negative constants, so both measure at the child's natural width.
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), exactHeight
                ? MeasureSpec.getSize(heightMeasureSpec) : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
            // Brings the chosen child's left edge to the left padding, clamped so the end of the
            // list leaves no gap. With five 100 px children, no padding and a 250 px view, the
            // maximum is 250, so selection 3 asks for 300 and gets 250.
            scrollTo(clamp(getChildAt(mPendingSelection).getLeft() - getPaddingLeft()), 0);
            mPendingSelection = -1;
        } else {
            // Re-clamps the current scroll, since fewer or narrower children may have lowered the
            // maximum.
            scrollTo(clamp(getScrollX()), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 子项不单独处理触摸, 拖动和点击都在这里识别
        mGestureDetector.onTouchEvent(ev);
        // Returning true claims every event, so children never receive touches; clicks reach the
        // app only through performItemClick.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    private int getMaxScrollX() {
        // The last child's right edge already includes the left padding, so adding the right
        // padding gives the full content width; an empty list gives 0.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int scrollX) {
        return Math.max(0, Math.min(scrollX, getMaxScrollX()));
    }
}

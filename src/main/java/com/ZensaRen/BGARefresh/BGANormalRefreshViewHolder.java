/*
 * Supplies the header and footer TextViews that BGARefreshLayout places around its content, and
 * switches the header text between pull, release and refreshing as the layout calls it. Each view
 * is created on first request and reused after that, and the refresh threshold is converted to
 * pixels from the display density.
 */
package com.ZensaRen.BGARefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * BGARefreshLayout 的头部 (下拉刷新的提示文字) 和底部 ("正在加载...")。
 */
public class BGANormalRefreshViewHolder {

    private Context mContext;
    private boolean mIsLoadingMoreEnabled;//是否有上拉加载更多
    private TextView mRefreshHeaderView;
    private TextView mLoadMoreFooterView;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        this.mContext = context;
        this.mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    /** 头部拉到这个高度 (60dp) 以上松手就刷新 */
    int getRefreshThreshold() {
        // Converts 60dp to pixels: at density 3 this is 180px, the height the layout compares the
        // header against.
        return (int) (60 * mContext.getResources().getDisplayMetrics().density);
    }

    TextView getRefreshHeaderView() {
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = createTextView("下拉刷新");
        }
        return mRefreshHeaderView;
    }

    /** 没有上拉加载更多时为 null */
    TextView getLoadMoreFooterView() {
        // Stays null when loading more is disabled, and the layout checks for that before adding
        // or showing a footer.
        if (mLoadMoreFooterView == null && mIsLoadingMoreEnabled) {
            mLoadMoreFooterView = createTextView("正在加载...");
        }
        return mLoadMoreFooterView;
    }

    void changeToPullDown() {
        getRefreshHeaderView().setText("下拉刷新");
    }

    void changeToReleaseRefresh() {
        getRefreshHeaderView().setText("释放立即刷新");
    }

    void changeToRefreshing() {
        getRefreshHeaderView().setText("正在刷新...");
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(mContext);
        // A quarter of the threshold, e.g. 45px at density 3, which gives 15dp above and below the
        // text.
        int padding = getRefreshThreshold() / 4;
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }
}

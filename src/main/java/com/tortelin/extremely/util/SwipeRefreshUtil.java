/*
 * Tracks loading and no-more flags for a SwipeRefreshLayout and, when it is a RefreshLayout, hands
 * it the ListView or ScrollView it wraps. Given a listener, it also forwards pull-to-refresh to
 * onRefresh and calls onLoad when the content is scrolled to its end, guarded by both flags;
 * without one it only keeps the flags and the RefreshLayout link.
 */
package com.tortelin.extremely.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tortelin.extremely.view.RefreshLayout;

/**
 * SwipeRefreshLayout 与 ListView/ScrollView 的辅助类：记录加载中/没有更多的状态，
 * 有监听器时下拉调 onRefresh，滑到底部调 onLoad。
 */
public class SwipeRefreshUtil {

    private SwipeRefreshLayout mLayout;
    private OnSwipeRefreshListener mListener;
    private boolean mLoading;
    private boolean mNoMore;

    public SwipeRefreshUtil(SwipeRefreshLayout layout, ListView listView) {
        this(layout, listView, null);
    }

    public SwipeRefreshUtil(SwipeRefreshLayout layout, final ListView listView, OnSwipeRefreshListener listener) {
        init(layout, listener);
        if (layout instanceof RefreshLayout) {
            // 没有子 ListView，RefreshLayout 永远不会触发加载更多
            ((RefreshLayout) layout).setChildView(listView);
        }
        if (listener != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Fires only when scrolling stops with the last item visible; e.g. 20 items
                    // with position 19 showing triggers a load.
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        load();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }

    public SwipeRefreshUtil(SwipeRefreshLayout layout, ScrollView scrollView) {
        this(layout, scrollView, null);
    }

    public SwipeRefreshUtil(SwipeRefreshLayout layout, final ScrollView scrollView, OnSwipeRefreshListener listener) {
        init(layout, listener);
        if (layout instanceof RefreshLayout) {
            ((RefreshLayout) layout).setScrollView(scrollView);
        }
        if (listener != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The bottom is reached when the first child's bottom fits within scrollY plus
                    // height; e.g. child bottom 2000, height 800, scrollY 1200 gives 2000 <= 2000.
                    // scrollY > 0 keeps content that fits without scrolling from loading at once.
                    if (scrollView.getChildCount() > 0 && scrollView.getScrollY() > 0
                            && scrollView.getChildAt(0).getBottom() <= scrollView.getScrollY() + scrollView.getHeight()) {
                        load();
                    }
                }
            });
        }
    }

    private void init(SwipeRefreshLayout layout, final OnSwipeRefreshListener listener) {
        mLayout = layout;
        mListener = listener;
        if (listener != null) {
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listener.onRefresh();
                }
            });
        }
    }

    private void load() {
        // mLoading is not set here, so repeat triggers are held off only once the listener calls
        // setLoading(true).
        if (!mLoading && !mNoMore) {
            mListener.onLoad();
        }
    }

    public boolean isNoMore() {
        return mNoMore;
    }

    /**
     * Callers set this true on an empty page or a full list; load() and the callers' isNoMore
     * checks then stop further loads until it is cleared.
     */
    public void setIsNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** RefreshLayout.setLoading(true) 会回调 onLoad 再调到这里，所以只在结束时通知它 */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading && mLayout instanceof RefreshLayout) {
            ((RefreshLayout) mLayout).setLoading(false);
        }
    }

    public interface OnSwipeRefreshListener {
        void onRefresh();

        void onLoad();
    }
}

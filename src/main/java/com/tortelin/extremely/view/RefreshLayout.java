/*
 * Extends the support SwipeRefreshLayout with a pull-up "load more" gesture on a ListView and
 * keeps its pull-down refresh. dispatchTouchEvent records the raw Y of each down and up event. On
 * release, canLoadMore checks three things: the list shows its last item fully, no load is
 * running, and the finger moved up by at least the touch slop. If all hold, loadData calls
 * setLoading(true), which selects the last row and calls the OnLoadListener. mLoading blocks
 * further loads until setLoading(false) clears it and resets the stored coordinates, and an
 * optional ScrollView decides when pull-down refresh may start.
 */
package com.tortelin.extremely.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ScrollView;

/** 
 * 下拉刷新控件 
 */  
public class RefreshLayout extends SwipeRefreshLayout {  
    private ListView mListView;  
    private ScrollView mScrollView;  
    // 滑动到最下面时的上拉操作  
    private float firstTouchY, lastTouchY;
    private boolean mLoading = false;  
  
    /**
     * Scaled touch slop for this device: the smallest upward finger travel, in pixels, that counts
     * as a pull-up.
     */
    private final int mTouchSlop;  
  
    public RefreshLayout(Context context) {  
        this(context, null);  
    }  
  
    public RefreshLayout(Context context, AttributeSet attrs) {  
        super(context, attrs);  
  
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();  
    }
  
    /**
     * Load-more needs this call: while mListView is null, isBottom returns false and setLoading
     * does nothing.
     */
    public void setChildView(ListView listView) {  
        mListView = listView;  
    }  
  
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        int action = ev.getAction();  
        switch (action) {  
        case MotionEvent.ACTION_DOWN:  
            firstTouchY = ev.getRawY();  
            break;  
        // Load-more is decided only on release, so the whole gesture from down to up is measured;
        // the event still goes to super afterwards.
        case MotionEvent.ACTION_UP:  
            lastTouchY = ev.getRawY();  
            if (canLoadMore()) {  
                loadData();  
            }  
            break;  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        boolean ret = super.onInterceptTouchEvent(ev);  
        Log.d("RefreshLayout", "onInterceptTouchEvent:" + ret);  
        return ret;  
    }  
  
    /**
     * SwipeRefreshLayout starts its pull-down refresh only when this returns false, so with a
     * ScrollView set, refresh waits until it is scrolled to the top (direction -1 means up).
     */
    @Override  
    public boolean canChildScrollUp() {  
        if (mScrollView != null) {  
            return mScrollView.canScrollVertically(-1);  
        }  
        return super.canChildScrollUp();  
    }  
  
    private boolean canLoadMore() {  
        return isBottom() && !mLoading && isPullingUp();  
    }  
  
    private boolean isBottom() {  
        // With an adapter of 20 items, this is true only when position 19 is the last visible one
        // and its bottom edge lies within the list height, so it is not cut off.
        return mListView != null && mListView.getCount() > 0 && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1  
            && mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight();   
    }  
  
    private boolean isPullingUp() {  
        // Example: down at 900 and up at 850 gives 50, which counts as a pull-up if the slop is 50
        // or less; a downward swipe gives a negative value.
        return (firstTouchY - lastTouchY) >= mTouchSlop;  
    }  
  
    private void loadData() {  
        if (null != mOnLoadListener) {  
            // 设置状态  
            setLoading(true);   
        }  
    }  
  
    public void setScrollView(ScrollView scrollView) {  
        mScrollView = scrollView;  
    }  
  
    public void setLoading(boolean loading) {  
        if (mListView != null) {   
            mLoading = loading;  
            if (mLoading) {  
                // 修改当前的状态  
                if (isRefreshing()) {  
                    setRefreshing(false);  
                }  
                // Jumps the list to its last adapter row before asking the listener for more data.
                mListView.setSelection(mListView.getAdapter().getCount() - 1);   
                mOnLoadListener.onLoad();  
            } else {  
                // Zeroing both makes isPullingUp false until a new gesture is recorded.
                firstTouchY = 0;   
                lastTouchY = 0;   
            }  
        }  
    }   
  
    public boolean isLoading() {  
        return mLoading;  
    }  
  
    /** 
     * 设置刷新状态 
     */  
    public void setRefreshingDelayed(boolean refreshing) {  
        // The spinner is shown at once, while hiding it waits 800 ms.
        if (refreshing) {
            setRefreshingDelayed(refreshing, 0);  
        } else {
            setRefreshingDelayed(refreshing, 800);  
        }  
    }  
  
    /** 
     * 设置刷新状态 
     */  
    public void setRefreshingDelayed(final boolean refreshing, int delayMillis) {  
        // Posting runs setRefreshing on the UI thread after the delay.
        postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                setRefreshing(refreshing);                
            }  
        }, delayMillis);  
    }  
  
    /** 
     * 设置加载更多方法 
     */  
    public void setOnLoadListener(OnLoadListener onLoadListener) {  
        mOnLoadListener = onLoadListener;  
    }  
      
    private OnLoadListener mOnLoadListener;  
      
    /** 
     * 加载更多方法接口 
     */  
    public interface OnLoadListener {  
        public void onLoad();  
    }  
}

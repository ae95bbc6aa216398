/*
 * Moves itself to the next page on a repeating timer posted to its own message queue. Starting and
 * stopping set mAutoScroll and post or cancel the one shared task, which reposts itself after
 * every run. Removing the callback before posting keeps at most one task pending. Detaching
 * cancels the task but keeps the flag, so reattaching resumes scrolling, and a new interval
 * restarts a running timer.
 */
package com.tortelin.extremely.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 每隔 interval 毫秒自动翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

    private long mInterval = 3000;
    private boolean mAutoScroll;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps the last page back to page 0: with 4 pages, item 3 moves to 0.
                // A single page is not moved, but the timer keeps running.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        removeCallbacks(mScrollTask);
        postDelayed(mScrollTask, mInterval);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        removeCallbacks(mScrollTask);
    }

    public void setInterval(long interval) {
        mInterval = interval;
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }
}

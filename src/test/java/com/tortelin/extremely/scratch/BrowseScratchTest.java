package com.tortelin.extremely.scratch;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.MainActivity;
import com.tortelin.extremely.viewpage.AutoScrollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class BrowseScratchTest extends ServerTestBase {
    @Test
    public void explore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).size() > 8);
        AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.autoScroll);
        View ind = home.findViewById(R.id.indicator);
        ListView list = (ListView) home.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        System.out.println("banner count " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " ind " + ReflectionHelpers.getField(ind, "mCurrentPage"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        System.out.println("after 2.1s cur " + pager.getCurrentItem() + " ind " + ReflectionHelpers.getField(ind, "mCurrentPage"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        System.out.println("after 6.2s cur " + pager.getCurrentItem() + " ind " + ReflectionHelpers.getField(ind, "mCurrentPage"));
        System.out.println("list count " + list.getCount() + " refreshing " + swipe.isRefreshing() + " children " + list.getChildCount());
        Object adapter = list.getAdapter();
        // pull
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 500; y += 10)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        System.out.println("after pull refreshing " + swipe.isRefreshing());
        for (int k = 0; k < 20 && list.getAdapter() == adapter; k++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("adapter changed? " + (list.getAdapter() != adapter));
        if (list.getAdapter() == adapter) ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> list.getAdapter() != adapter);
        System.out.println("new adapter; refreshing " + swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // tap logged out
        list.getChildAt(1).performClick();
        System.out.println("tap -> " + shadowOf(home).getNextStartedActivity());
        Constant.setUid("1");
        list.getChildAt(2).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        System.out.println("tap -> " + i + " pro_id " + i.getStringExtra("pro_id"));
    }
}

package com.tortelin.extremely.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.stream.IntStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PageFragmentTest extends ServerTestBase {

    /** Waits for what the home screen's loading dialog waits for: the first segment's five columns. */
    public static void waitForColumns() {
        waitFor(() -> IntStream.rangeClosed(16, 20).allMatch(sec -> Constant.sColTypeMap.containsKey("1_" + sec)));
    }

    /** The home screen with the first bottom tab's course lists open. */
    static MainActivity openCourseLists() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForColumns();
        home.findViewById(R.id.id_tab_sy).performClick();
        waitFor(() -> texts(home).contains("电商运营"));
        return home;
    }

    /** The course list of the pager's page at this position. */
    static ListView page(MainActivity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.listView2);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Scrolls the list to its end and drags up, as a user asks for more. */
    public static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** What a pull down fires once the layout's spinner has settled (its animation needs real drawing). */
    public static void pullDown(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }


    @Test
    public void loadMoreStopsAtTotalCountUntilARefresh() {
        ListView all = page(openCourseLists(), 0); // 全部: 12 courses, 10 a page
        SwipeRefreshLayout layout = (SwipeRefreshLayout) all.getParent();
        waitFor(() -> all.getCount() == 10);

        pullUp(all);
        waitFor(() -> all.getCount() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing());
        for (int position : new int[] {0, 11, 4}) { // the first rows, hot and flagged, are reused further down
            all.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (int i = 0; i < all.getChildCount(); i++) { // only hot (课程1) or flagged (课程2) rows show the badge
            String title = ((TextView) all.getChildAt(i).findViewById(R.id.title_tv)).getText().toString();
            assertEquals(title, title.matches(".*课程[12]"), all.getChildAt(i).findViewById(R.id.tag_iv).getVisibility() == View.VISIBLE);
        }

        pullUp(all); // no more: nothing is asked, so no spinner
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layout.isRefreshing());
        assertEquals(12, all.getCount());

        pullDown(layout);
        waitFor(() -> all.getCount() == 10);
        pullUp(all);
        waitFor(() -> all.getCount() == 12);
    }

    @Test
    public void coursesLiveThroughRefusalsAFailedLoadAndALeaveMidLoad() throws Exception {
        mServer.busy("welcome/secclass"); // refusals come without data
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForColumns();
        home.get().findViewById(R.id.id_tab_sy).performClick();
        waitFor(() -> texts(home.get()).contains("电商运营"));
        settle();
        ReflectionHelpers.<Set<?>>getField(mServer, "mBusy").clear();
        ListView all = page(home.get(), 0);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) all.getParent();
        pullDown(layout);
        waitFor(() -> all.getCount() == 10);
        mServer.busy("welcome/secclass");
        pullUp(all);
        settle();
        ReflectionHelpers.<Set<?>>getField(mServer, "mBusy").clear();
        pullDown(layout);
        settle();
        mServer.stop(); // a load that fails on the network: the same page is asked again
        pullUp(all);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing());
        restartServer();
        pullUp(all);
        waitFor(() -> all.getCount() == 12);

        synchronized (mServer) { // the server answers only once the screen is gone
            pullDown(layout);
            home.pause().stop().destroy();
        }
        settle();
    }
}

package com.tortelin.extremely.scratch;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.LecturerInfoActivity;
import com.tortelin.extremely.activity.MainActivity;
import com.tortelin.extremely.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class BrowseScratchTest extends ServerTestBase {
    static void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View layout = (View) list.getParent();
        System.out.println("last vis " + list.getLastVisiblePosition() + " of " + list.getCount() + " h " + list.getHeight());
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }
    @Test
    public void explore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).size() > 8);
        home.findViewById(R.id.id_tab_sy).performClick();
        waitFor(() -> texts(home).contains("电商运营"));
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        ListView all = null;
        for (int k = 0; k < pager.getChildCount(); k++) if (pager.getChildAt(k).getLeft() == 0) all = (ListView) pager.getChildAt(k).findViewById(R.id.listView2);
        ListView fall = all;
        waitFor(() -> fall.getCount() == 10);
        pullUp(all);
        waitFor(() -> fall.getCount() == 12);
        System.out.println("loaded 12");
        RefreshLayout rl = (RefreshLayout) all.getParent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("refreshing " + rl.isRefreshing());
        pullUp(all);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after nomore pull refreshing " + rl.isRefreshing());

        LecturerInfoActivity lec = Robolectric.buildActivity(LecturerInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LecturerInfoActivity.class).putExtra("id", "2")).setup().get();
        ListView ll = (ListView) lec.findViewById(R.id.list);
        waitFor(() -> ll.getCount() == 10);
        System.out.println("lec " + texts(lec) + " url " + shadowOf((android.webkit.WebView) lec.findViewById(R.id.web_view)).getLastLoadedUrl());
        pullUp(ll);
        waitFor(() -> ll.getCount() == 20);
        System.out.println("lec loaded 20");
    }
}

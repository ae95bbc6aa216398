package com.tortelin.extremely.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.LoginActivity;
import com.tortelin.extremely.activity.MainActivity;
import com.tortelin.extremely.activity.MediaPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Fragment_SyTest extends ServerTestBase {

    @Test
    public void bannerScrollsRecommendedListRefreshesAndATapOpensLoginOrThePlayer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).contains("初级电商运营课程1"));
        assertTrue(texts(home).contains("初级电商运营课程2"));
        ListView list = (ListView) home.findViewById(R.id.listView);
        assertEquals(1 + 20, list.getCount()); // the banner header and the hot or flagged courses

        ViewPager banner = (ViewPager) home.findViewById(R.id.autoScroll);
        assertEquals(3, banner.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, banner.getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.indicator), "mCurrentPage"));

        ListAdapter before = list.getAdapter();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container);
        PageFragmentTest.pullDown(layout);
        waitFor(() -> list.getAdapter() != before && !layout.isRefreshing());
        assertNotSame(before, list.getAdapter());

        list.performItemClick(list.getChildAt(0), 0, 0); // the banner row opens nothing
        assertNull(shadowOf(home).getNextStartedActivity());
        list.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Constant.setUid("1");
        list.getChildAt(1).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("pro_id"));
    }

    @Test
    public void refusalsAndFailuresAreRetriedAFewTimesAndALateReplyIsQuiet() throws Exception {
        Constant.setUid("1");
        mServer.busy("welcome"); // a refusal comes without data
        mServer.busy("user/p_center");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> mServer.hits("user/p_center") >= 1 + 3);
        settle();
        assertTrue(texts(home).contains("总裁"));
        assertEquals(1 + 3, mServer.hits("user/p_center"));

        mServer.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        restartServer();
        settle();
        assertEquals(0, mServer.hits("welcome")); // the failed home request stopped retrying

        synchronized (mServer) { // the server answers only once the screen is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }
}

package com.tortelin.extremely.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCenterActivityTest extends ServerTestBase {

    @Test
    public void showsProfileRecordsAndCommentsRefreshesAndLoads() throws Exception {
        Constant.setUid("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_iv).performClick();
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(center).contains("23") && texts(center).contains("初级电商运营课程5"));
        List<String> texts = texts(center);
        assertEquals(Arrays.asList("小明", "每天进步一点点", "积分：100"), texts.subList(2, 5));
        // the photo from the server replaced the default head
        assertEquals(-1, shadowOf(((ImageView) center.findViewById(R.id.head_iv)).getDrawable()).getCreatedFromResId());

        // 11 more courses watched: a pull shows the 10 newest, scrolling to the bottom loads the rest
        for (int p = 1; p <= 12; p++) {
            if (p == 5) continue;
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/app/index.php/product").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("uid=1&classhour_id=" + (p * 10 + 1)).getBytes());
            c.getInputStream().close();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) center.findViewById(R.id.swipe_container);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> texts(center).contains("初级设计师课程6"));
        assertFalse(texts(center).contains("初级电商运营课程5"));
        ScrollView scroll = (ScrollView) center.findViewById(R.id.scroll);
        scroll.scrollTo(0, 100000);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> texts(center).contains("初级电商运营课程5"));

        center.findViewById(R.id.comment_btn).performClick();
        waitFor(() -> texts(center).contains("讲得很清楚，受益匪浅"));
        assertFalse(texts(center).contains("初级设计师课程6"));
        center.findViewById(R.id.learn_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(center).contains("初级设计师课程6"));
        assertFalse(texts(center).contains("讲得很清楚，受益匪浅"));
    }
}

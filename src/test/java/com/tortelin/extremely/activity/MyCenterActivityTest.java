package com.tortelin.extremely.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyCenterActivityTest extends ServerTestBase {

    @Test
    public void showsProfileAndSwitchesLearnRecordsAndComments() throws Exception {
        Constant.setUid("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_iv).performClick();
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView msg = (TextView) center.findViewById(R.id.message_qty_tv);
        waitFor(() -> msg.isShown() && ((TextView) center.findViewById(R.id.nickname_tv)).length() > 0);
        waitFor(() -> texts(center).contains("初级电商运营课程5"));
        System.out.println(texts(center));
        System.out.println(shadowOf(((ImageView) center.findViewById(R.id.head_iv)).getDrawable()).getCreatedFromResId() + " " + R.mipmap.ic_defalut_head);

        for (int p = 1; p <= 12; p++) {
            if (p == 5) continue;
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/app/index.php/product").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("uid=1&classhour_id=" + (p * 10 + 1)).getBytes());
            c.getInputStream().close();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) center.findViewById(R.id.swipe_container);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor(() -> texts(center).contains("初级设计师课程6"));
        System.out.println(texts(center));
        ScrollView scroll = (ScrollView) center.findViewById(R.id.scroll);
        scroll.scrollTo(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println(scroll.getScrollY() + " " + scroll.getHeight());
        waitFor(() -> texts(center).contains("初级电商运营课程5"));
        System.out.println(texts(center));

        center.findViewById(R.id.comment_btn).performClick();
        waitFor(() -> texts(center).contains("讲得很清楚，受益匪浅"));
        System.out.println(texts(center));
        center.findViewById(R.id.learn_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(texts(center));
    }
}

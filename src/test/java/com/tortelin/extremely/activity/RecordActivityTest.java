/*
 * Tests the consume and pay record tabs, each paged 10 rows at a time. Records are created with
 * raw form posts to the test server. The list screen is then opened, and each tab's fragment is
 * found by its tag. firstPage and loadMore hold the shared steps: wait for 10 rows, then pull up
 * for the eleventh. The second test checks that the consume tab still pages correctly after
 * refused and failed loads.
 */
package com.tortelin.extremely.activity;

import android.view.View;
import android.widget.ListView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;
import com.tortelin.extremely.view.RefreshLayout;
import com.tortelin.extremely.widget.SegmentControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;


import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordActivityTest extends ServerTestBase {

    @Test
    public void consumeAndPayRecordTabsArePaged() throws Exception {
        Constant.setUid("1");
        // 10 more recharges and 10 more purchases: 11 records of each kind, newest first
        for (int i = 0; i < 10; i++) post("user/recharge_points", "uid=1&point_id=3&out_trade_no=T" + i);
        for (int p = 1; p <= 16; p++) post("product/buy", "uid=1&product_id=" + p);
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        center.consumeRecordOnClick(null);
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();

        // The first page holds the 10 newest rows, so course 5, the oldest, is not yet shown.
        ListView consume = firstPage(rec, "consume_record");
        assertTrue(texts(rec).containsAll(asList("初级电商客服课程4", "-500")));
        assertFalse(texts(rec).contains("初级电商运营课程5"));
        loadMore(rec, consume, "consume_record");
        assertTrue(texts(rec).containsAll(asList("初级电商运营课程5", "从入门到实战：初级电商运营课程5", "-20")));

        ((SegmentControl) rec.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        ListView pay = firstPage(rec, "pay_record");
        assertTrue(texts(rec).containsAll(asList("+1280", "￥128.00")));
        assertFalse(texts(rec).contains("初级电商客服课程4"));
        // The +60 recharge is the oldest pay record, so it appears only on the second page.
        assertFalse(texts(rec).contains("+60"));
        loadMore(rec, pay, "pay_record");
        assertTrue(texts(rec).containsAll(asList("+60", "￥6.00")));
    }

    @Test
    public void consumeRecordsLiveThroughRefusalsAndAFailedLoad() throws Exception {
        Constant.setUid("1");
        mServer.busy("user/consumption_record"); // refusals come without data
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        // Emptying the private busy set lets the following requests succeed.
        ReflectionHelpers.<Set<?>>getField(mServer, "mBusy").clear();
        // The purchases are posted only after the refused load, so the pull-down below is the
        // first request that sees them.
        buy10Courses();
        View root = rec.getSupportFragmentManager().findFragmentByTag("consume_record").getView();
        ListView list = (ListView) root.findViewById(R.id.list);
        PageFragmentTest.pullDown((RefreshLayout) root.findViewById(R.id.swipe_container));
        waitFor(() -> list.getCount() == 10);
        // This refused pull-up must not advance the page, or the final load would miss the
        // eleventh row.
        mServer.busy("user/consumption_record");
        ((RefreshLayout) root.findViewById(R.id.swipe_container)).setLoading(true);
        settle();
        mServer.stop(); // then a load that fails on the network: the same page is asked again
        ((RefreshLayout) root.findViewById(R.id.swipe_container)).setLoading(true);
        settle();
        restartServer();
        // After the restart the purchases are posted again before paging; loadMore then expects
        // exactly 11 rows.
        buy10Courses();
        loadMore(rec, list, "consume_record");
        assertTrue(texts(rec).contains("初级电商运营课程5"));
    }

    /**
     * Posts three recharges of point_id 3, then purchases of products 1 to 16, all for uid 1.
     */
    private static void buy10Courses() throws Exception {
        for (int i = 0; i < 3; i++) post("user/recharge_points", "uid=1&point_id=3&out_trade_no=T" + i);
        for (int p = 1; p <= 16; p++) post("product/buy", "uid=1&product_id=" + p);
    }

    /**
     * Idling the main looper lets the tab's fragment be attached before it is found by its tag;
     * the method then waits for its first 10 rows.
     */
    private static ListView firstPage(RecordActivity rec, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) rec.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() == 10);
        return list;
    }

    /** The pull-up at the list's bottom, then a scroll to the last row. */
    private static void loadMore(RecordActivity rec, ListView list, String tag) {
        View root = rec.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((RefreshLayout) root.findViewById(R.id.swipe_container)).setLoading(true);
        // The second page adds exactly one row, making 11, and selecting index 10 lays that row
        // out so its text is found.
        waitFor(() -> list.getCount() == 11);
        list.setSelection(10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sends a form POST with a UTF-8 body to the given path; reading the response waits for it,
     * and an error status throws.
     */
    static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/jizhong/index.php/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        c.getInputStream().close();
    }
}

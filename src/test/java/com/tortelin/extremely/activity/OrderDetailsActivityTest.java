/*
 * Tests the recharge flow: the package list, the order screen, the choice of payment method, and
 * how the Alipay result status decides whether an order completes. Tests set the static
 * PayTask.sResultStatus to steer the Alipay answer, and the @After method puts back 6001 so each
 * test starts unpaid. Further cases cover a fractional price sent to WeChat, a refused order
 * lookup, and network failures counted through log entries under one tag.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailsActivityTest extends ServerTestBase {

    @After
    public void unpaid() {
        // The static status outlives a test, so it is reset after each one.
        PayTask.sResultStatus = "6001";
    }

    @Test
    public void listsPackagesShowsTheOrderAndAPaidAnswerAddsThePoints() {
        Constant.setUid("1");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        waitFor(() -> texts(center).contains("积分：100"));
        center.payOnClick(null);
        Intent payIntent = shadowOf(center).getNextStartedActivity();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        ListView list = (ListView) pay.findViewById(R.id.list);
        // The test server offers 3 packages.
        waitFor(() -> list.getCount() == 3);
        assertTrue(texts(pay).containsAll(asList("60积分", "￥6", "300积分", "￥30", "1280积分", "￥128")));

        // Row 1 is the 300-point package priced at 30.
        list.performItemClick(list.getChildAt(1), 1, 1);
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        // The price is shown with two decimals, so 30 appears as 30.00.
        waitFor(() -> texts(order).contains("确认支付30.00元"));
        assertTrue(texts(order).containsAll(asList("- 30.00", "充值300积分")));

        order.findViewById(R.id.confirm_btn).performClick();
        // Confirming with no method chosen only shows a toast and starts nothing.
        assertEquals("未选择支付方式", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.wx_ib).performClick();
        order.findViewById(R.id.confirm_btn).performClick();
        // With WeChat chosen, confirm starts WXPayEntryActivity instead of completing the order in
        // place.
        assertEquals(WXPayEntryActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        // 9000 is the one status the next test shows completing an order.
        PayTask.sResultStatus = "9000";
        order.findViewById(R.id.alipay_ib).performClick();
        order.findViewById(R.id.confirm_btn).performClick();
        waitFor(order::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // A completed payment also closes the package list that opened the order.
        assertTrue(pay.isFinishing());
        shadowOf(center).receiveResult(payIntent, Activity.RESULT_OK, null);
        // Returning RESULT_OK to the center makes it fetch the points again: 100 plus 300 gives
        // 400.
        waitFor(() -> texts(center).contains("积分：400"));
    }

    @Test
    public void alipayCompletesTheOrderOnlyOnResultStatus9000() {
        Constant.setUid("1");
        // Package id 1 is the 60-point package at 6.00.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", "1");
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> texts(order).contains("确认支付6.00元"));
        order.findViewById(R.id.alipay_ib).performClick();
        for (String status : new String[]{"6001", "8000"}) {
            PayTask.sResultStatus = status;
            // Counting toasts before the click lets the wait notice a new toast even when its text
            // repeats the last one.
            int shown = ShadowToast.shownToastCount();
            order.findViewById(R.id.confirm_btn).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("支付失败或已取消", ShadowToast.getTextOfLatestToast());
            assertFalse(order.isFinishing());
        }
        PayTask.sResultStatus = "9000";
        order.findViewById(R.id.confirm_btn).performClick();
        // The wait ends once sPoints is non-negative; the assertion below shows 100 plus the
        // package's 60.
        waitFor(() -> Constant.sPoints >= 0);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(order.isFinishing());
        assertEquals(160, Constant.sPoints); // only the paid answer added its 60 points
    }

    /**
     * Opens the order screen for a package id taken directly from the intent, without going
     * through the package list.
     */
    private static OrderDetailsActivity order(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void aRefusedOrderPaysNothingAndAFractionalPriceGoesToWeChat() {
        Constant.setUid("1");
        // mPackages is the test server's private package list; entry 0 is package 1, and setting
        // its price to 6.5 gives the order a fractional amount.
        java.util.List<java.util.Map<String, Object>> packages = ReflectionHelpers.getField(mServer, "mPackages");
        packages.get(0).put("content", "6.5");
        OrderDetailsActivity order = order("1");
        waitFor(() -> texts(order).contains("确认支付6.50元"));
        order.findViewById(R.id.wx_ib).performClick();
        order.findViewById(R.id.confirm_btn).performClick();
        assertEquals(WXPayEntryActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        mServer.busy("user/recharge_info");
        OrderDetailsActivity refused = order("2");
        // A refused lookup shows the busy toast, and the order keeps no price.
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Tries both payment methods; neither may start a screen or finish the order.
        for (int pay : new int[]{R.id.alipay_ib, R.id.wx_ib}) {
            refused.findViewById(pay).performClick();
            refused.findViewById(R.id.confirm_btn).performClick();
        }
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void aRechargeFailingOnTheNetworkIsRetriedThreeTimesAndTheListScreenSurvivesIt() {
        Constant.setUid("1");
        OrderDetailsActivity order = order("1");
        waitFor(() -> texts(order).contains("确认支付6.00元"));
        mServer.stop();
        PayTask.sResultStatus = "9000";
        order.findViewById(R.id.alipay_ib).performClick();
        order.findViewById(R.id.confirm_btn).performClick();
        // Each recharge attempt writes one entry under this tag, so 4 entries means the attempts
        // have stopped.
        waitFor(() -> ShadowLog.getLogsForTag("cxfsy").size() >= 4);
        long end = System.currentTimeMillis() + 500;
        // The extra 500 ms lets the test see that no fifth attempt follows.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(4, ShadowLog.getLogsForTag("cxfsy").size()); // the first request and 3 retries
        assertFalse(order.isFinishing());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The package list also fails while the server is down and logs another entry, yet it
        // stays open.
        waitFor(() -> ShadowLog.getLogsForTag("cxfsy").size() > 4);
        assertFalse(pay.isFinishing());
    }
}

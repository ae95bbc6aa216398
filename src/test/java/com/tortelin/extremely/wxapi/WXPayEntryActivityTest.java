package com.tortelin.extremely.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.OrderDetailsActivity;
import com.tortelin.extremely.activity.PayActivity;
import com.tortelin.extremely.util.NetUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryActivityTest extends ServerTestBase {

    private PayActivity mPay;
    private OrderDetailsActivity mOrder;

    /** The 60-point package's order, WeChat chosen. */
    @Before
    public void openOrder() {
        Constant.setUid("1");
        mPay = Robolectric.buildActivity(PayActivity.class).setup().get();
        mOrder = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(mPay, OrderDetailsActivity.class).putExtra("id", "1")).setup().get();
        waitFor(() -> texts(mOrder).contains("确认支付6.00元"));
        mOrder.findViewById(R.id.wx_ib).performClick();
    }

    @After
    public void unpaid() {
        WXApiImpl.sErrCode = -2;
    }

    /** Confirms the order; the WeChat stand-in starts the pay result screen. */
    private WXPayEntryActivity pay() {
        mOrder.findViewById(R.id.confirm_btn).performClick();
        return Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(mOrder).getNextStartedActivity()).setup().get();
    }

    @Test
    public void paidRechargesRefreshesThePointsAndClosesThePayScreens() {
        WXApiImpl.sErrCode = 0;
        WXPayEntryActivity result = pay();
        waitFor(() -> Constant.sPoints == 160);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertTrue(mOrder.isFinishing());
        assertTrue(mPay.isFinishing());
    }

    @Test
    public void errorAndCancelShowTheFailureAndClose() {
        for (int code : new int[]{-1, -2}) {
            WXApiImpl.sErrCode = code;
            WXPayEntryActivity result = pay();
            assertTrue(texts(result).contains("正在获取支付结果…"));
            shadowOf(result.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(result.isFinishing());
            assertFalse(mOrder.isFinishing());
        }
        NetUtils.getPoints();
        waitFor(() -> Constant.sPoints >= 0);
        assertEquals(100, Constant.sPoints);
    }
}

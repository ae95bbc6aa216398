/*
 * Tests the home screen. It shows course rows and segment labels, each of the five column tabs
 * shows its column, the segment control changes the level, and the home icon returns to the start.
 * Other tests cover retries of a refused column request and leaving before the replies arrive.
 * They also cover the update offer shown only once, and the plain user icon when the message count
 * is refused.
 */
package com.tortelin.extremely.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;
import com.tortelin.extremely.widget.SegmentControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void eachSegmentShowsItsFiveColumnTabsAndTheHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(home).contains("初级电商运营课程1"));
        assertTrue(texts(home).containsAll(java.util.Arrays.asList("职业", "学历", "兴趣", "总裁", "就业", "创业", "经理")));
        PageFragmentTest.waitForColumns();

        // tabs and columns are parallel arrays: clicking tabs[i] must bring columns[i] on screen.
        int[] tabs = {R.id.id_tab_sy, R.id.id_tab_home, R.id.id_tab_pinpai, R.id.id_tab_shangye, R.id.id_tab_space};
        String[] columns = {"电商运营", "电商客服", "活动策划", "财务", "推广"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The column is copied into a local so the lambda captures an effectively final value
            // instead of the changing i.
            String column = columns[i];
            waitFor(() -> texts(home).contains(column));
        }

        ((SegmentControl) home.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        // The last tapped tab stays selected when the second segment is chosen, so its column's
        // course appears.
        waitFor(() -> texts(home).contains("中级推广课程1"));
        home.findViewById(R.id.home_iv).performClick();
        waitFor(() -> texts(home).contains("中级电商运营课程1"));
    }

    @Test
    public void refusedColumnsAreAskedAFewTimesMoreThenAgainWhenATabIsTapped() throws Exception {
        mServer.busy("welcome/get_coltype");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling twice lets the retries started from the first round's replies be answered
        // before hits are counted.
        settle();
        settle();
        assertEquals(5 + 3, mServer.hits("welcome/get_coltype")); // 5 columns, then 3 retries in all
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.AlertDialog && dialog.isShowing()); // the loading one
        }

        mServer.reset(); // answers again: a tapped tab asks for the columns afresh and opens
        home.findViewById(R.id.id_tab_home).performClick();
        waitFor(() -> texts(home).containsAll(java.util.Arrays.asList("全部", "电商客服", "店长")));
    }

    @Test
    public void leavingBeforeTheColumnsArriveIsQuiet() throws Exception {
        synchronized (mServer) { // the server answers only once the screen is gone
            // The test passes if settle returns without an exception even though every reply lands
            // on a destroyed activity.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void aNewerVersionIsOfferedOnceAndACancelIsKept() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> update() != null);
        AlertDialog offer = update();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Clearing the recorded dialogs lets update() see only dialogs from the second activity.
        ShadowDialog.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(again).contains("初级电商运营课程1")); // asked for the version long before
        // Null means the cancelled offer was not shown again.
        assertNull(update());
    }

    @Test
    public void aRefusedMessageCountShowsThePlainUserIcon() {
        // A logged-in uid makes the screen ask for the message count, which busy then refuses.
        Constant.setUid("1");
        mServer.busy("recruit/read_state");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("服务器繁忙")));
        // The user icon's drawable must come from the geren mipmap.
        assertEquals(R.mipmap.geren, shadowOf(((android.widget.ImageView) home.findViewById(R.id.user_iv)).getDrawable()).getCreatedFromResId());
    }

    /**
     * update returns the first shown support AlertDialog, or null if none was shown.
     */
    private static AlertDialog update() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}

/*
 * Drives the search screen under Robolectric against the ServerTestBase test server. Each test
 * types a query, fires the keyboard's search action, then polls the shown texts and the list's row
 * count. The tests cover course paging, the empty view, and switching the type popup to lecturers.
 * They also cover the search history offered in a popup, and how a failed or refused next page is
 * asked for again without losing the rows already shown. All three tests use the helpers search,
 * offered and answered.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindActivityTest extends ServerTestBase {

    @Test
    public void findsCoursesPagedOrLecturersAndShowsTheEmptyView() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is clicked only after the columns have arrived, so the tab's column name
        // can appear on screen.
        PageFragmentTest.waitForColumns();
        home.findViewById(R.id.id_tab_sy).performClick();
        waitFor(() -> texts(home).contains("电商运营"));
        home.findViewById(R.id.find).performClick();
        // FindActivity is built from the intent the home screen started, so it receives the same
        // extras a real launch would carry.
        FindActivity find = Robolectric.buildActivity(FindActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) find.findViewById(R.id.list);

        search(find, "课程");
        waitFor(() -> texts(find).contains("初级电商运营课程1"));
        search(find, "设计师"); // 18 courses, 10 a page
        waitFor(() -> texts(find).contains("初级设计师课程1"));
        // The first page must hold exactly 10 rows and no empty view; the pull up then brings the
        // count to 18, with no further page.
        assertEquals(10, list.getCount());
        assertFalse(texts(find).contains("暂无数据"));
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 18);

        search(find, "没有这门课");
        waitFor(() -> texts(find).contains("暂无数据"));
        assertEquals(0, list.getCount());

        // Opening the type popup and tapping its lecturer row switches the search to lecturers;
        // the popup is the latest one Robolectric recorded.
        find.findViewById(R.id.type_rl).performClick();
        shadowOf(find.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lecturer_rl).performClick();
        search(find, "李");
        waitFor(() -> texts(find).contains("李华 (设计李)"));
        // Tapping the first lecturer row must start LecturerInfoActivity with that lecturer's id,
        // "2", as a string extra.
        list.getChildAt(0).performClick();
        Intent lecturer = shadowOf(find).getNextStartedActivity();
        assertEquals(LecturerInfoActivity.class.getName(), lecturer.getComponent().getClassName());
        assertEquals("2", lecturer.getStringExtra("id"));
    }

    @Test
    public void historyIsKeptAndOnlyEntriesMatchingTheTypedTextAreOffered() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        search(find, "设计师");
        search(find, "店长");

        // A second, fresh activity shows that the two searches made by the first one outlive the
        // screen that made them.
        FindActivity later = Robolectric.buildActivity(FindActivity.class).setup().get();
        EditText text = (EditText) later.findViewById(R.id.find_et);
        text.setText("设");
        // Typing a prefix filters the history, so "设" matches only the first search and "店" only
        // the second.
        assertEquals(Arrays.asList("设计师"), offered(later));
        text.setText("店");
        assertEquals(Arrays.asList("店长"), offered(later));

        ListView list = (ListView) later.findViewById(R.id.list);
        search(later, "初级店长"); // 6 courses: no more pages
        waitFor(() -> texts(later).contains("初级店长课程1") && list.getCount() == 6);
        // After a search that fits on one page, a search picked from the history must still page
        // normally.
        text.setText("设");
        offered(later);
        ListView records = (ListView) shadowOf(later.getApplication()).getLatestPopupWindow().getContentView();
        // Clicking the first history row runs that search: the list resets to 10 rows and a pull
        // up reaches 18, so the ended paging of the 6-row search does not carry over.
        records.performItemClick(records.getChildAt(0), 0, 0);
        waitFor(() -> texts(later).contains("初级设计师课程1") && list.getCount() == 10);
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 18);
    }

    @Test
    public void aFailedOrRefusedPageIsAskedForAgainAndTheListKeepsItsPlace() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.list);
        search(find, "设计师"); // 18 courses, 10 a page
        waitFor(() -> list.getCount() == 10);
        // With the server stopped, the pull up fails; the test waits for an error-priority log
        // under the FindActivity tag before restarting the server.
        mServer.stop();
        PageFragmentTest.pullUp(list);
        waitFor(() -> answered(android.util.Log.ERROR, ""));
        restartServer();
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 18);
        // A first visible position above zero shows the list kept its scroll place after the page
        // was appended instead of jumping to the top.
        assertTrue(list.getFirstVisiblePosition() > 0);

        search(find, "课程");
        waitFor(() -> list.getCount() == 10 && texts(find).contains("初级电商运营课程1"));
        // busy makes the server refuse the search path; the refusal shows up as a debug log, and
        // the 10 rows stay.
        mServer.busy("welcome/search");
        PageFragmentTest.pullUp(list);
        waitFor(() -> answered(android.util.Log.DEBUG, "服务器繁忙"));
        assertEquals(10, list.getCount());

        FindActivity first = Robolectric.buildActivity(FindActivity.class).setup().get(); // a refused first search
        search(first, "设计师");
        waitFor(() -> texts(first).contains("暂无数据"));
        // The lecturer search after the refused course search must still swap in
        // LecturerListAdapter and keep showing the empty view.
        first.findViewById(R.id.type_rl).performClick();
        shadowOf(first.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lecturer_rl).performClick();
        search(first, "李");
        ListView lecturers = (ListView) first.findViewById(R.id.list);
        waitFor(() -> lecturers.getAdapter() instanceof com.tortelin.extremely.Adapter.LecturerListAdapter);
        assertTrue(texts(first).contains("暂无数据"));
    }

    /**
     * answered scans logs under the FindActivity tag for an entry of the given Log priority whose
     * message contains text; an empty text matches any message of that priority.
     */
    private static boolean answered(int type, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FindActivity")) {
            if (item.type == type && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * search sets the query and triggers IME_ACTION_SEARCH, as the keyboard's search key would.
     */
    private static void search(FindActivity find, String title) {
        EditText text = (EditText) find.findViewById(R.id.find_et);
        text.setText(title);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * offered returns the texts of the history popup's rows; it asserts the popup is showing and
     * idles the main looper first so the list has laid out its child views.
     */
    private static List<String> offered(FindActivity find) {
        PopupWindow popup = shadowOf(find.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        ListView records = (ListView) popup.getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < records.getChildCount(); i++) {
            rows.add(((TextView) records.getChildAt(i)).getText().toString());
        }
        return rows;
    }
}

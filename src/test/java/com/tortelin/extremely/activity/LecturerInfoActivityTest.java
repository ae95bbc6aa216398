/*
 * Tests the lecturer screen, which loads a teacher page into a WebView from the id extra and lists
 * that lecturer's courses below it in pages of ten. A pull up appends a page, and a pull down
 * reloads the first page. The second test starts with the course request refused. It then walks
 * through recovery, a failed load more that is retried and a refused load more, checking the row
 * count at each step.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;
import com.tortelin.extremely.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class LecturerInfoActivityTest extends ServerTestBase {

    @Test
    public void showsTheLecturersPageAndCoursesPaged() {
        // The id extra "2" becomes the last path segment of the page URL checked next.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), LecturerInfoActivity.class).putExtra("id", "2");
        LecturerInfoActivity lecturer = Robolectric.buildActivity(LecturerInfoActivity.class, row).setup().get();
        assertEquals(Constant.BASE_URL + "/jizhong/index.php/teacher_center/2",
                shadowOf((WebView) lecturer.findViewById(R.id.web_view)).getLastLoadedUrl());

        ListView list = (ListView) lecturer.findViewById(R.id.list); // 60 courses, 10 a page
        waitFor(() -> texts(lecturer).contains("初级电商运营课程2"));
        assertEquals(10, list.getCount());
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 20);

        // The list's parent is the swipe layout; the pull down drops back to 10 rows, and the next
        // pull up gives 20 again, so paging restarted from the first page.
        PageFragmentTest.pullDown((SwipeRefreshLayout) list.getParent());
        waitFor(() -> list.getCount() == 10);
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 20);
    }

    @Test
    public void bearsRefusalsAndFailuresAndKeepsTheScrollPlace() {
        mServer.busy("lecturer/lecturer_product");
        Intent row = new Intent(RuntimeEnvironment.getApplication(), LecturerInfoActivity.class).putExtra("id", "2");
        LecturerInfoActivity lecturer = Robolectric.buildActivity(LecturerInfoActivity.class, row).setup().get();
        ListView list = (ListView) lecturer.findViewById(R.id.list);
        RefreshLayout layout = (RefreshLayout) list.getParent();
        // An adapter is installed while the count stays 0, so the refused first load still leaves
        // an empty list in place.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getCount());

        mServer.reset(); // answers again: a pull down shows the first page, scrolling down the next
        PageFragmentTest.pullDown(layout);
        waitFor(() -> list.getCount() == 10);
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 20);
        // A first visible position other than 0 shows the appended page kept the scroll place.
        assertNotEquals(0, list.getFirstVisiblePosition());

        mServer.stop(); // a failed load more frees the list and asks for the same page next time
        PageFragmentTest.pullUp(list);
        // The wait ends once the failed load has cleared isLoading, before the server restarts.
        waitFor(() -> !layout.isLoading());
        restartServer();
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 30);
        // Row 20 opens the third page; its title checks that the retry asked for that page and not
        // a later one.
        assertEquals("中级电商运营课程2", ((TextView) list.getAdapter().getView(20, null, list).findViewById(R.id.title_tv)).getText());

        mServer.busy("lecturer/lecturer_product"); // a refused load more keeps the list
        // Counting hits before the pull lets the wait know the refused request actually went out
        // before the count is checked.
        int asked = mServer.hits("lecturer/lecturer_product");
        PageFragmentTest.pullUp(list);
        waitFor(() -> mServer.hits("lecturer/lecturer_product") > asked && !layout.isLoading());
        assertEquals(30, list.getCount());
    }
}

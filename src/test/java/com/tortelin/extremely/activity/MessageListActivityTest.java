/*
 * Runs the message screens against the test server from ServerTestBase. The first test starts from
 * the personal center's unread count, pages through the job-post and article tabs, and opens an
 * article's web detail. It then returns a result to the center and expects the count to fall by
 * one. The second test checks that the job-post tab keeps working through refused requests, a
 * network failure and a refused pull-down. Both tests reach the tabs by index in the fragment
 * manager, so page 0 holds the job posts and page 1 the articles.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;


import static java.util.Arrays.asList;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListActivityTest extends ServerTestBase {

    @Test
    public void listsJobPostsAndArticlesPagedAndReadingLowersTheUnreadCount() {
        // The uid must be set before the center is built so that its requests are made for user 1;
        // the count of 23 comes from the test server's data for that user.
        Constant.setUid("1");
        MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TextView unread = (TextView) center.findViewById(R.id.message_qty_tv);
        waitFor(() -> "23".contentEquals(unread.getText()));
        center.messageListOnClick(null);
        // This intent is kept because it is handed back to receiveResult at the end as the request
        // the center started.
        Intent listIntent = shadowOf(center).getNextStartedActivity();
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, listIntent).setup().get();
        List<Fragment> pages = messages.getSupportFragmentManager().getFragments();
        ListView jobs = (ListView) pages.get(0).getView().findViewById(R.id.list);
        ListView articles = (ListView) pages.get(1).getView().findViewById(R.id.list);
        // Each tab first shows the server's first page of 10 rows, before any paging.
        waitFor(() -> jobs.getCount() == 10 && articles.getCount() == 10);
        assertTrue(texts(messages).containsAll(asList("招聘", "文章", "招聘：设计师岗位 1",
                "负责设计师相关工作，待遇面议。", "2024-05-01 09:00")));

        // the pull-up at the bottom loads the last 2 job posts
        ((RefreshLayout) pages.get(0).getView().findViewById(R.id.swipe_container)).setLoading(true);
        waitFor(() -> jobs.getCount() == 12);
        // Selecting index 11, the twelfth and last row, and idling the main looper gets that row
        // laid out so its text can be found.
        jobs.setSelection(11);
        shadowOf(messages.getMainLooper()).idle();
        assertTrue(texts(messages).contains("招聘：电商客服岗位 12"));

        ((TabLayout) messages.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(texts(messages).contains("文章：店长心得 1"));
        // The articles tab is selected first so that its rows are laid out; clicking row 0 starts
        // the detail screen.
        articles.getChildAt(0).performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.web_view));
        // The detail loads its HTML asynchronously, so the test waits until the shadow has
        // recorded a loadDataWithBaseURL call before reading its data.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("分享店长的经验与方法。"));

        detail.finish();
        messages.finish();
        // Delivering RESULT_OK for the list intent makes the center fetch the count again, which
        // goes from 23 to 22 after one article is read.
        shadowOf(center).receiveResult(listIntent, Activity.RESULT_OK, null);
        waitFor(() -> "22".contentEquals(unread.getText()));
    }

    @Test
    public void jobPostsLiveThroughRefusalsAndAFailedLoad() throws Exception {
        mServer.busy("recruit"); // refusals come without data
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        settle();
        // Emptying the server's private busy set by reflection lets later requests succeed without
        // a restart.
        ReflectionHelpers.<Set<?>>getField(mServer, "mBusy").clear();
        View page = messages.getSupportFragmentManager().getFragments().get(0).getView();
        ListView jobs = (ListView) page.findViewById(R.id.list);
        RefreshLayout layout = (RefreshLayout) page.findViewById(R.id.swipe_container);
        // The pull-down reloads from the first page and gives 10 rows.
        PageFragmentTest.pullDown(layout);
        waitFor(() -> jobs.getCount() == 10);
        mServer.stop(); // a load that fails on the network: the same page is asked again
        // With the server stopped, this pull-up fails, and settle lets the failure finish before
        // the restart.
        layout.setLoading(true);
        settle();
        restartServer();
        // After the restart, a second pull-up brings the count to 12, so the failed page was
        // fetched again and not skipped.
        layout.setLoading(true);
        waitFor(() -> jobs.getCount() == 12);
        mServer.busy("recruit"); // a refused pull down empties the list as an empty page does
        PageFragmentTest.pullDown(layout);
        waitFor(() -> jobs.getCount() == 0);
    }
}

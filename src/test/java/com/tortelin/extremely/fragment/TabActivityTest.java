package com.tortelin.extremely.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.activity.LoginActivity;
import com.tortelin.extremely.activity.MainActivity;
import com.tortelin.extremely.activity.MediaPlayerActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TabActivityTest extends ServerTestBase {

    @Test
    public void aTabPerColumnTheDropdownPicksOneAndACourseTapOpensLoginOrThePlayer() {
        MainActivity home = PageFragmentTest.openCourseLists();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("设计师", tabs.getTabAt(2).getText());

        home.findViewById(R.id.re1).performClick();
        PopupWindow dropdown = shadowOf(home.getApplication()).getLatestPopupWindow();
        ListView columns = (ListView) dropdown.getContentView().findViewById(R.id.listView12);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("设计师", ((TextView) columns.getChildAt(1)).getText().toString());
        columns.getChildAt(1).performClick();
        assertFalse(dropdown.isShowing());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());

        ListView courses = PageFragmentTest.page(home, 2);
        waitFor(() -> courses.getCount() == 6);
        TextView title = (TextView) courses.getChildAt(0).findViewById(R.id.title_tv);
        assertEquals("初级设计师课程1", title.getText().toString());

        courses.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Constant.setUid("1");
        courses.getChildAt(0).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("7", player.getStringExtra("pro_id"));
    }
}

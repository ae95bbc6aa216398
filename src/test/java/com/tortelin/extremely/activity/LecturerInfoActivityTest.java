package com.tortelin.extremely.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.ServerTestBase;
import com.tortelin.extremely.fragment.PageFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LecturerInfoActivityTest extends ServerTestBase {

    @Test
    public void showsTheLecturersPageAndCoursesPaged() {
        Intent row = new Intent(RuntimeEnvironment.getApplication(), LecturerInfoActivity.class).putExtra("id", "2");
        LecturerInfoActivity lecturer = Robolectric.buildActivity(LecturerInfoActivity.class, row).setup().get();
        assertEquals(Constant.BASE_URL + "/jizhong/index.php/teacher_center/2",
                shadowOf((WebView) lecturer.findViewById(R.id.web_view)).getLastLoadedUrl());

        ListView list = (ListView) lecturer.findViewById(R.id.list); // 60 courses, 10 a page
        waitFor(() -> texts(lecturer).contains("初级电商运营课程2"));
        assertEquals(10, list.getCount());
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 20);

        PageFragmentTest.pullDown((SwipeRefreshLayout) list.getParent());
        waitFor(() -> list.getCount() == 10);
        PageFragmentTest.pullUp(list);
        waitFor(() -> list.getCount() == 20);
    }
}

/*
 * Shows two tabs of messages, each a MessageListFragment in a ViewPager tied to a TabLayout. The
 * pages differ only in the "ctype" string argument, taken from CTYPES at the same index as the tab
 * title in TITLES.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.fragment.MessageListFragment;

/**
 * 消息列表：招聘（ctype 为空）/ 文章（ctype 1）
 */
public class MessageListActivity extends BaseActivity {

    private static final String[] TITLES = {"招聘", "文章"};
    /**
     * Must be at least as long as TITLES, because getCount uses TITLES; a shorter CTYPES would
     * throw when the last page is built.
     */
    private static final String[] CTYPES = {"", "1"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new MessageListFragment();
                Bundle bundle = new Bundle();
                // Page 0 gets the empty string and page 1 gets "1".
                bundle.putString("ctype", CTYPES[position]);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}

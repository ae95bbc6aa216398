/*
 * Hosts two password-recovery tabs, by phone and by email, in a ViewPager linked to a TabLayout.
 * Both pages use the same fragment class, and the adapter tells them apart only by an integer
 * "position" argument that matches the order of TITLES.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.fragment.ForgetPassowrdFragment;

/**
 * 忘记密码：手机找回 / 邮箱找回
 */
public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Tab count and order come from this array; adding a title adds a page whose position argument
     * is its index.
     */
    private static final String[] TITLES = {"手机找回", "邮箱找回"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position 0 手机, 1 邮箱
                Fragment fragment = new ForgetPassowrdFragment();
                Bundle bundle = new Bundle();
                // Passed as a fragment argument rather than a constructor parameter, so it
                // survives when the system recreates the fragment.
                bundle.putInt("position", position);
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

/*
 * Acts as the launch screen and chooses between the guide pager and the main screen from a flag in
 * shared preferences. The flag key includes the app's versionCode, so each new version shows the
 * guide once again. If the flag is set, MainActivity starts and this activity finishes before any
 * layout is inflated; otherwise a four-page pager of GuideFragment instances is shown.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.fragment.GuideFragment;

/**
 * 启动页：本版本首次启动显示引导页，否则直接进入首页
 */
public class GuideActivity extends BaseActivity {

    private static final String TAG = "GuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback when the lookup fails; the key then becomes client_is_started_1, the same key a
        // build with versionCode 1 uses.
        int versionCode = 1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage() + "");
        }
        // GuideFragment writes this flag when the guide is left
        if (getSharedPreferences(Constant.AUTH_NAME, MODE_PRIVATE).getBoolean("client_is_started_" + versionCode, false)) {
            startActivity(new Intent(this, MainActivity.class));
            // Removes the launch screen from the back stack; the return that follows skips
            // setContentView and the pager setup.
            finish();
            return;
        }

        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GuideFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // Fixed page count, so GuideFragment.newInstance receives positions 0 to 3.
                return 4;
            }
        });
    }
}

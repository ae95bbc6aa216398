/*
 * Makes one PageFragment per column type stored in Constant.sColTypeMap under the key ctype + "_"
 * + ctype_sec. That map must hold the key before the pager asks for its count, titles or pages.
 * Each page gets a copy of the bundle plus ctype_thr, that column's id, and takes its tab title
 * from the same entry.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.entity.ColType;
import com.tortelin.extremely.fragment.PageFragment;

/**
 * Builds one PageFragment per column type of the given ctype / ctype_sec.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 8;
    private Context mContext;
    private Bundle mBundle;
    private String mCtype;
    private String mCtypeSec;

    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);
        mContext = context;
        mBundle = bundle;
        // Concatenating with "" turns the values into strings, and a missing key becomes "null";
        // ctype 3 and ctype_sec 5 give the key "3_5".
        mCtype = mBundle.get("ctype") + "";
        mCtypeSec = mBundle.get("ctype_sec") + "";
    }

    @Override
    public int getCount() {
        return Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec).getData().size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("XXXX", position + "");
        Fragment fragment = PageFragment.newInstance(position);
        // new Bundle(mBundle) copies the entries, so the ctype_thr added here stays out of the
        // shared bundle and the other pages.
        Bundle bundle = new Bundle(mBundle);
        bundle.putInt("ctype_thr", Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec).getData().get(position).getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    private String[] tabTitles = new String[] { "全部", "电商运营", "设计师", "电商客服", "店长", "活动策划", "运营总监", "财务" };
    @Override
    public CharSequence getPageTitle(int position) {
        return Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec).getData().get(position).getTitle();
    }

}

/*
 * Hosts two record lists on one screen and switches between them with a segment control. onCreate
 * reads the "select_index" extra (default 0), marks that segment and calls select, and each later
 * segment click calls select again. select creates each fragment the first time its tab is chosen
 * and afterwards only hides and shows the two, so a fragment keeps its views and data while the
 * activity lives. mFragmentManager is assigned before the first select call because select uses it
 * immediately.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragmentActivity;
import com.tortelin.extremely.fragment.ConsumeRecordFragment;
import com.tortelin.extremely.fragment.PayReordFragment;
import com.tortelin.extremely.widget.SegmentControl;

/**
 *
 * 程序记录activity
 */
public class RecordActivity extends BaseFragmentActivity {

    private Toolbar mToolbar;
    private SegmentControl mSegmentControl;
    /**
     * Stays null until index 0 is first selected, which is why select checks it before hiding.
     */
    private Fragment mConsumeRecord;
    private Fragment mPayRecord;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Only 0 picks the consume list, because select tests index == 0 alone; 1, 2 or any other
        // value all show the pay list.
        int selectIndex = getIntent().getIntExtra("select_index",0);

        mFragmentManager = getSupportFragmentManager();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 设置选择分段布局
        mSegmentControl.setSelectIndex(selectIndex);
        // The click listener is registered only after this call, so this explicit select is what
        // puts the first fragment on screen.
        select(selectIndex);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // 选择
                select(index);
            }
        });
    }

    /**
     * 切换
     * @param index
     */
    private void select(int index) {
        // The hide, add and show steps of one switch share a single transaction, so the swap is
        // applied together at commit.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (index == 0) {
            Log.d("Record", "消费记录");
            // 隐藏充值记录
            if (mPayRecord != null) {
                ft.hide(mPayRecord);
            }
            if (mConsumeRecord == null) {
                mConsumeRecord = new ConsumeRecordFragment();
                // Added once into content_layout with a tag; later selections of this tab only
                // show the existing instance.
                ft.add(R.id.content_layout, mConsumeRecord, "consume_record");
            } else {
                ft.show(mConsumeRecord);
            }
        } else {
            Log.d("Record", "充值记录");
            // 隐藏消费记录
            if (mConsumeRecord != null) {
                ft.hide(mConsumeRecord);
            }
            if (mPayRecord == null) {
                mPayRecord = new PayReordFragment();
                ft.add(R.id.content_layout, mPayRecord, "pay_record");
            } else {
                ft.show(mPayRecord);
            }
        }
        ft.commit();
    }

    /**
     * Does not call super, so nothing, including fragment manager state, is written into the
     * bundle, and a recreated activity builds its fragments again through onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

}

/*
 * Supplies the rows of a popup list: each string becomes a centred white TextView whose tag is its
 * row index. One click listener is attached to every row, so that listener reads the clicked
 * view's tag to learn which item was chosen.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.extremely.util.Utility;

import java.util.List;

/**
 * 弹出列表：每行一个 TextView，tag 为其位置
 */
public class PopWindowAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so later changes to the caller's list show up the next time the adapter
     * is read.
     */
    private List<String> mList;
    /**
     * Shared by every row; rows bound before it is set keep the listener they were given, which
     * may be null.
     */
    private View.OnClickListener mOnItemClickListener;

    public PopWindowAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so padding, gravity and colours are set only when a new
        // TextView is built.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            int pad = Utility.dip2px(mContext, 12);
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.DKGRAY);
        }
        tv.setText(mList.get(position));
        // Reset on every bind because a recycled view still carries its old tag; a view first
        // shown for row 0 and reused for row 5 must report 5.
        tv.setTag(position);
        tv.setOnClickListener(mOnItemClickListener);
        return tv;
    }
}

/*
 * Shows evaluation records from an EvaluteRecordEntity as rows of title, content and a formatted
 * date. The rows have no click handling, and getCount returns 0 when the data object or its list
 * is null.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.entity.EvaluteRecordEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的评价
 */
public class MyCommentAdapter extends BaseAdapter {

    private Context mContext;
    private EvaluteRecordEntity mEntity;

    public MyCommentAdapter(Context context, EvaluteRecordEntity entity) {
        mEntity = entity;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mEntity.getData() != null && mEntity.getData().getList() != null ?
                mEntity.getData().getList().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mEntity.getData() != null && mEntity.getData().getList() != null ?
                mEntity.getData().getList().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // The view is null only when there is no recycled row to reuse, so inflation and child
        // lookups happen once per created row.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.my_comment_list_item, null);
            viewHolder.mContentTv = (TextView) view
                    .findViewById(R.id.content_tv);
            viewHolder.mTitleTv = (TextView) view
                    .findViewById(R.id.title_tv);
            viewHolder.mDateTv = (TextView) view
                    .findViewById(R.id.date_tv);
            // The holder kept as the tag means recycled rows reuse their three TextViews.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.mTitleTv.setText(mEntity.getData().getList()
                .get(position).getTitle());
        viewHolder.mContentTv.setText(mEntity.getData().getList()
                .get(position).getContent());

        // The timeline is read as epoch milliseconds in a decimal string. Long.parseLong throws
        // NumberFormatException if it is null or not a number, so each record needs a numeric
        // timeline.
        String timeline = mEntity.getData().getList()
                .get(position).getTimeline();
        // Formats in the device's default time zone, so "0" shows as 1970-01-01 00:00 on a UTC
        // device and 1970-01-01 08:00 at UTC+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(Long.parseLong(timeline));
        viewHolder.mDateTv.setText(sdf.format(date));
        return view;
    }

    public class ViewHolder {
        private TextView mContentTv;
        private TextView mTitleTv;
        private TextView mDateTv;
    }
}

/*
 * Binds a MessageListEntity's message list to rows showing title, content and timeline. Tapping a
 * row opens MessageDetailActivity with the message id and the ctype the adapter was built with.
 * When the context is a BaseActivity, the detail screen is started for a result with request code
 * 1, so that activity's onActivityResult can react when the detail closes. Any other context
 * starts the screen plainly.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.MessageDetailActivity;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.MessageListEntity;

public class MessageListAdapter extends BaseAdapter {
    private Context mContext;
    private MessageListEntity mEntity;
    /**
     * The ctype is given at construction and forwarded unchanged to every detail screen opened
     * from this list.
     */
    private String mCtype;

    public MessageListAdapter(Context context, MessageListEntity entity, String ctype) {
        mEntity = entity;
        mContext = context;
        mCtype = ctype;
    }

    @Override
    public int getCount() {
        // Zero rows when the data object or its list is null.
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.message_list_item, null);
            viewHolder.mContentTv = (TextView) view
                    .findViewById(R.id.content_tv);
            viewHolder.mTitleTv = (TextView) view
                    .findViewById(R.id.title_tv);
            viewHolder.mTimeTv = (TextView) view
                    .findViewById(R.id.date_tv);
            viewHolder.mLookDetail = (TextView) view.findViewById(R.id.look_detail_tv);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Set on each getView so a recycled row opens the message now at this position, not the
        // one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up when the row is tapped, so it comes from the list as it
                // is at that moment.
                MessageListEntity.DataEntity.ListEntity listEntity = mEntity.getData().getList().get(position);
                Intent intent = new Intent(mContext, MessageDetailActivity.class);
                intent.putExtra("ctype", mCtype);
                intent.putExtra("id", listEntity.getId());
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).startActivityForResult(intent, 1);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

        viewHolder.mTitleTv.setText(mEntity.getData().getList()
                .get(position).getTitle());
        viewHolder.mContentTv.setText(mEntity.getData().getList()
                .get(position).getContent());
        // The timeline string is shown as received, whereas MyCommentAdapter formats it as a date.
        viewHolder.mTimeTv.setText(mEntity.getData().getList().get(position).getTimeline());
        return view;
    }

    private void haveRead(ViewHolder viewHolder) {
        viewHolder.mTitleTv.setTextColor(Color.parseColor("#ef9a9a"));
        viewHolder.mLookDetail.setTextColor(viewHolder.mTimeTv.getTextColors());
    }

    public class ViewHolder {
        private TextView mContentTv;
        private TextView mTitleTv;
        private TextView mTimeTv;
        private TextView mLookDetail;
    }
}

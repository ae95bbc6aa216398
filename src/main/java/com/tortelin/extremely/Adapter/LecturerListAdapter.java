/*
 * Binds a LecturerEntity's lecturer list to list rows, one per lecturer, each showing a round head
 * image, "name (nickname)", job and intro. Tapping a row opens LecturerInfoActivity with that
 * lecturer's id. The count and item lookups guard against a missing data object or list. getView
 * reads the list at the given position directly, so it relies on being called only for positions
 * below getCount. Head images are fetched through the ImageLoader passed in by the caller.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.LecturerInfoActivity;
import com.tortelin.extremely.entity.LecturerEntity;
import com.tortelin.extremely.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LecturerListAdapter extends BaseAdapter {
    private Context mContext;
    private LecturerEntity mEntity;
    private ImageLoader mImageLoader;

    public LecturerListAdapter(Context context, LecturerEntity entity,
                               ImageLoader imageLoader) {
        mEntity = entity;
        mContext = context;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // Returns 0 when either the data object or its lecturer list is null, so an empty response
        // shows no rows.
        return mEntity.getData() != null
                && mEntity.getData().getLec_list() != null ? mEntity.getData()
                .getLec_list().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mEntity.getData() != null
                && mEntity.getData().getLec_list() != null ? mEntity.getData()
                .getLec_list().get(i) : null;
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
                    R.layout.lecturer_list_item, null);
            viewHolder.mHeadIv = (CircularImage) view
                    .findViewById(R.id.head_iv);
            viewHolder.mNameTv = (TextView) view.findViewById(R.id.name_tv);
            viewHolder.mJobTv = (TextView) view.findViewById(R.id.job_tv);
            viewHolder.mInfoTv = (TextView) view.findViewById(R.id.info_tv);
            // Storing the holder as the tag lets a recycled row reuse its looked-up children
            // instead of calling findViewById again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The listener is set again on every bind, because a recycled row would otherwise keep a
        // listener holding the position of the row it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LecturerInfoActivity.class);
                // Appending "" turns the id into a String, so the extra is always a String extra.
                intent.putExtra("id", mEntity.getData().getLec_list().get(position).getId()+"");
                mContext.startActivity(intent);
            }
        });

        mImageLoader.displayImage(mEntity.getData().getLec_list().get(position).getImgurl(), viewHolder.mHeadIv);
        // A lecturer with name A and nickname B is shown as "A (B)".
        viewHolder.mNameTv.setText(mEntity.getData().getLec_list()
                .get(position).getName()
                + " ("
                + mEntity.getData().getLec_list().get(position).getNickname()
                + ")");
        viewHolder.mJobTv.setText(mEntity.getData().getLec_list().get(position).getJob());
        viewHolder.mInfoTv.setText(mEntity.getData().getLec_list().get(position).getIntro());

        return view;
    }

    public class ViewHolder {
        private CircularImage mHeadIv;
        private TextView mNameTv;
        private TextView mJobTv;
        private TextView mInfoTv;
    }
}

/*
 * Shows the point-spending records of one ConsumeRecordEntity in a list, reading rows through
 * mEntity.getData().getList() on every call. getCount returns zero when the data or list is null,
 * so getView, which reads the list without checks, is only reached for existing rows. getView
 * reuses recycled rows through a ViewHolder tag and fills title, intro, points, time and image.
 * Rows take no clicks.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.entity.ConsumeRecordEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ConsumeRecordAdapter extends BaseAdapter {

    private ConsumeRecordEntity mEntity;
    private Context mContext;
    private ImageLoader mImageLoader;

    public ConsumeRecordAdapter(Context context, ConsumeRecordEntity entity, ImageLoader imageLoader) {
        this.mEntity = entity;
        this.mContext = context;
        this.mImageLoader = imageLoader;
        // Logs the entity's string form under the tag Fragment_ALL; it has no effect on the rows.
        Log.d("Fragment_ALL",""+mEntity);
    }

    @Override
    public int getCount() {
        if(mEntity.getData()!=null&&mEntity.getData().getList()!=null){
            return mEntity.getData().getList().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if(mEntity.getData()!=null&&mEntity.getData().getList()!=null){
            return mEntity.getData().getList().get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id.
        return i;
    }


    /**
     * Caches one row's child views, stored as the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder{
        private ImageView mImageView;
        
        private TextView mTitleTv;

        private TextView mContentTv;

        private TextView mJiFenTv;

        private TextView mDateTv;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder=null;
        // Only a missing convertView triggers inflation and lookup; otherwise the saved holder is
        // reused.
        if(view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.consume_record_list_item, null);
            viewHolder.mImageView = (ImageView)view.findViewById(R.id.image);
            viewHolder.mTitleTv = (TextView)view.findViewById(R.id.title_tv);
            viewHolder.mContentTv = (TextView)view.findViewById(R.id.content_tv);
            viewHolder.mJiFenTv = (TextView)view.findViewById(R.id.jifen_tv);
            viewHolder.mDateTv = (TextView)view.findViewById(R.id.date_tv);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.mTitleTv.setText(mEntity.getData().getList().get(i).getTitle());
        viewHolder.mContentTv.setText(mEntity.getData().getList().get(i).getIntro());
        // The points value is shown as spent: "20" becomes "-20"; a null value would show "-null".
        viewHolder.mJiFenTv.setText("-"+mEntity.getData().getList().get(i).getPoints());
        viewHolder.mDateTv.setText(mEntity.getData().getList().get(i).getTimeline());
        // The image loads asynchronously into this row's ImageView.
        mImageLoader.displayImage(mEntity.getData().getList().get(i).getImgurl(), viewHolder.mImageView);

        return view;
    }
}

/*
 * Shows the learning-record rows of one LearnRecordEntity in a list, using the same row layout and
 * fields as ClassListAdapter but with no click handler. Rows are read through
 * mEntity.getData().getList() on each call; getCount returns zero when the data or list is null,
 * so getView, which reads the list unchecked, only runs for existing rows. Recycled rows keep
 * their child views in a ViewHolder stored as the view's tag.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.entity.LearnRecordEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LearnRecordAdapter extends BaseAdapter {

    private LearnRecordEntity mEntity;
    private Context mContext;
    private ImageLoader mImageLoader;

    public LearnRecordAdapter(Context context, LearnRecordEntity entity, ImageLoader imageLoader) {
        this.mEntity = entity;
        this.mContext = context;
        this.mImageLoader = imageLoader;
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
        // Position is used as the id, so ids shift when rows change.
        return i;
    }


    /**
     * Per-row cache of child views, created once on inflation.
     */
    public class ViewHolder{
        private ImageView mImageView;
        
        private ImageView mTagIv;

        private TextView mTypeTv;

        private TextView mLikeTv;

        private TextView mContentTv;

        private TextView mTitleTv;

        private TextView mTimeTv;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder=null;
        // A non-null view is a recycled row whose holder was saved with setTag, so lookups are
        // skipped.
        if(view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.learn_record_list_item, null);
            viewHolder.mImageView = (ImageView)view.findViewById(R.id.image);
            viewHolder.mTagIv = (ImageView)view.findViewById(R.id.tag_iv);
            viewHolder.mTypeTv = (TextView) view.findViewById(R.id.type_tv);
            viewHolder.mLikeTv = (TextView)view.findViewById(R.id.like_tv);
            viewHolder.mContentTv = (TextView)view.findViewById(R.id.content_tv);
            viewHolder.mTitleTv = (TextView)view.findViewById(R.id.title_tv) ;
            viewHolder.mTimeTv = (TextView) view.findViewById(R.id.date_tv);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.mTitleTv.setText(mEntity.getData().getList().get(i).getTitle());
        viewHolder.mContentTv.setText(mEntity.getData().getList().get(i).getIntro());
        viewHolder.mLikeTv.setText(mEntity.getData().getList().get(i).getClick());
        viewHolder.mTimeTv.setText(mEntity.getData().getList().get(i).getWhenlong());
        // "0" means paid; anything else, null included, shows free. Both branches set text and
        // background so a recycled row never keeps the earlier row's label.
        if ("0".equals(mEntity.getData().getList().get(i).getFree())){
            viewHolder.mTypeTv.setText("收费");
            viewHolder.mTypeTv.setBackgroundResource(R.drawable.red_beijin_shape);

        }else{
            viewHolder.mTypeTv.setText("免费");
            viewHolder.mTypeTv.setBackgroundResource(R.drawable.juse_beijin_shape);

        }


       // A hot value of "1" shows the hot icon even if flag is also "1"; otherwise flag "1" shows
       // the flag icon, and neither hides the icon with GONE so it takes no space.
       if ("1".equals(mEntity.getData().getList().get(i).getHot())){
           viewHolder.mTagIv.setVisibility(View.VISIBLE);
           viewHolder.mTagIv.setImageResource(R.mipmap.bg_common_cell_hot);
       }else{
           if ("1".equals(mEntity.getData().getList().get(i).getFlag())){
               viewHolder.mTagIv.setVisibility(View.VISIBLE);
               viewHolder.mTagIv.setImageResource(R.mipmap.bg_common_cell_flag);
           }else{
               viewHolder.mTagIv.setVisibility(View.GONE);
           }
       }


        // Fetched asynchronously by the image loader.
        mImageLoader.displayImage(mEntity.getData().getList().get(i).getImgurl(), viewHolder.mImageView);

        return view;
    }
}

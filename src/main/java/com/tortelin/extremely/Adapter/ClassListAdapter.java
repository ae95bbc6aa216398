/*
 * Shows the course rows of one ClassEntity in a list, reading them through
 * mEntity.getData().getList() on every call. getCount reports zero when the data or list is null,
 * so the list widget never asks getView for a row, which is why getView reads the list unchecked.
 * Each bound row gets cached child views, text, a price label, a tag icon, an image and a click
 * handler that opens login or the player.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.LoginActivity;
import com.tortelin.extremely.activity.MediaPlayerActivity;
import com.tortelin.extremely.entity.ClassEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClassListAdapter extends BaseAdapter {

    private ClassEntity mEntity;
    private Context mContext;
    private ImageLoader mImageLoader;

    public ClassListAdapter(Context context, ClassEntity entity, ImageLoader imageLoader) {
        this.mEntity = entity;
        this.mContext = context;
        this.mImageLoader = imageLoader;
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
        // Position doubles as the id, so ids change when the list changes.
        return i;
    }


    /**
     * Caches a row's child views so a recycled row skips findViewById; it is kept as the row's
     * tag.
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
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder=null;
        // Inflate and look up children only when no recycled row is offered; otherwise reuse the
        // holder saved by setTag.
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
        // Set on every bind, not only on inflation, so a recycled row opens the course at its new
        // position i.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty saved uid means nobody is signed in, so the tap goes to login instead
                // of the player.
                if(TextUtils.isEmpty(Constant.getUid())){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    MediaPlayerActivity.clearPlayState(mContext);//清除上一个课程的播放状态
                    Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                    // The row is read again at tap time, so pro_id comes from whatever list
                    // mEntity holds then.
                    intent.putExtra("pro_id", mEntity.getData().getList().get(i).getPro_id());
                    mContext.startActivity(intent);
                }

            }
        });
        viewHolder.mTitleTv.setText(mEntity.getData().getList().get(i).getTitle());
        viewHolder.mContentTv.setText(mEntity.getData().getList().get(i).getIntro());
        viewHolder.mLikeTv.setText(mEntity.getData().getList().get(i).getClick());
        viewHolder.mTimeTv.setText(mEntity.getData().getList().get(i).getWhenlong());

        // Only the exact string "0" marks a paid course; any other value, null included, shows the
        // free label.
        if ("0".equals(mEntity.getData().getList().get(i).getFree())){
            viewHolder.mTypeTv.setText("收费");
            viewHolder.mTypeTv.setBackgroundResource(R.drawable.red_beijin_shape);

        }else{
            viewHolder.mTypeTv.setText("免费");
            viewHolder.mTypeTv.setBackgroundResource(R.drawable.juse_beijin_shape);

        }


       // Hot wins over flag; with neither set to "1" the icon is hidden with GONE, which also
       // clears a recycled row's old icon.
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


        // Loaded asynchronously by the shared image loader into this row's ImageView.
        mImageLoader.displayImage(mEntity.getData().getList().get(i).getImgurl(), viewHolder.mImageView);

        return view;
    }
}

/*
 * Lists course items from a SyEntity's flag list as rows with an image, title, intro, click count,
 * duration, a paid/free badge and an optional hot or flag corner tag. Tapping a row sends a user
 * without a uid to LoginActivity. A user with a uid has the stored play state cleared and
 * MediaPlayerActivity opened with the item's pro_id. Count and item lookups return zero or null
 * when the data or list is null, while getView reads the list at the given position directly.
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
import com.tortelin.extremely.entity.SyEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SyAdapter extends BaseAdapter {
	private Context mContext;
	private SyEntity mEntity;
	private ImageLoader mImageLoader;

	public SyAdapter(Context context, SyEntity entity, ImageLoader imageLoader) {
		mEntity = entity;
		mContext = context;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mEntity.getData() != null
				&& mEntity.getData().getFlag_list() != null ? mEntity.getData()
				.getFlag_list().size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mEntity.getData() != null
				&& mEntity.getData().getFlag_list() != null ? mEntity.getData()
				.getFlag_list().get(i) : null;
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
					R.layout.learn_record_list_item, null);
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.image);
			viewHolder.mTagIv = (ImageView) view.findViewById(R.id.tag_iv);
			viewHolder.mTypeTv = (TextView) view.findViewById(R.id.type_tv);
			viewHolder.mLikeTv = (TextView) view.findViewById(R.id.like_tv);
			viewHolder.mContentTv = (TextView) view
					.findViewById(R.id.content_tv);
			viewHolder.mTitleTv = (TextView) view
					.findViewById(R.id.title_tv);
			viewHolder.mTimeTv = (TextView) view
					.findViewById(R.id.date_tv);
			// getDimension returns pixels as a float, and the cast drops the fraction; the bottom
			// padding stays 0. Padding is applied only when a row is inflated, and recycled rows
			// keep it.
			int padding = (int) mContext.getResources().getDimension(R.dimen.item_class_padding);
			view.setPadding(padding,padding,padding,0);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Set again on each bind so a recycled row acts on the item it now shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The uid is checked at tap time, so signing in later takes effect without
				// rebuilding the list.
				if(TextUtils.isEmpty(Constant.getUid())){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, MediaPlayerActivity.class);
					MediaPlayerActivity.clearPlayState(mContext);
					intent.putExtra("pro_id", mEntity.getData().getFlag_list().get(position).getPro_id());
					mContext.startActivity(intent);
				}
			}
		});

		viewHolder.mTitleTv.setText(mEntity.getData().getFlag_list()
				.get(position).getTitle());
		viewHolder.mContentTv.setText(mEntity.getData().getFlag_list()
				.get(position).getIntro());
		viewHolder.mLikeTv.setText(mEntity.getData().getFlag_list()
				.get(position).getClick());
		viewHolder.mTimeTv.setText(mEntity.getData().getFlag_list()
				.get(position).getWhenlong());
		// Only a Free value equal to "0" marks the item 收费 with the red background; any other
		// value, including null, shows 免费.
		if ("0".equals(mEntity.getData().getFlag_list().get(position).getFree())) {
			viewHolder.mTypeTv.setText("收费");
			viewHolder.mTypeTv.setBackgroundResource(R.drawable.red_beijin_shape);
		} else {
			viewHolder.mTypeTv.setText("免费");
			viewHolder.mTypeTv.setBackgroundResource(R.drawable.juse_beijin_shape);
		}
		// Hot wins over flag when both are "1". When neither is "1", the tag is set to GONE
		// explicitly, which a recycled row needs so it does not keep the previous item's image.
		if ("1".equals(mEntity.getData().getFlag_list().get(position).getHot())){
			viewHolder.mTagIv.setVisibility(View.VISIBLE);
			viewHolder.mTagIv.setImageResource(R.mipmap.bg_common_cell_hot);
		} else if ("1".equals(mEntity.getData().getFlag_list().get(position).getFlag())){
			viewHolder.mTagIv.setVisibility(View.VISIBLE);
			viewHolder.mTagIv.setImageResource(R.mipmap.bg_common_cell_flag);
		} else {
			viewHolder.mTagIv.setVisibility(View.GONE);
		}
		String urlStr = mEntity.getData().getFlag_list().get(position).getImgurl();
		Log.d("syAdapter","position:"+position+" "+urlStr);
		mImageLoader.displayImage(urlStr, viewHolder.mImageView);

		return view;
	}

	public class ViewHolder {
		private ImageView mImageView;
		private ImageView mTagIv;
		private TextView mContentTv;
		private TextView mTypeTv;
		private TextView mLikeTv;
		private TextView mTitleTv;
		private TextView mTimeTv;
	}
}

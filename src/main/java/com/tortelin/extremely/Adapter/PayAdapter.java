/*
 * Lists PayEntity entries as fixed-height rows that pair a price with a points amount. The rows
 * have no click handling, and getCount returns 0 when the data or its list is null.
 */
package com.tortelin.extremely.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.entity.PayEntity;
import com.tortelin.extremely.util.Utility;

public class PayAdapter extends BaseAdapter {
	private PayEntity entity;
	private Context context;

	public PayAdapter(Context context, PayEntity entity) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return entity.getData() != null && entity.getData().getList() != null ? entity
				.getData().getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entity.getData() != null && entity.getData().getList() != null ? entity
				.getData().getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.pay_list_item, null);
			// Inflating with a null parent drops the size set on the item layout's root, so it is
			// set here: full width, and a height from Utility.dip2px(context, 50).
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utility.dip2px(context,
							50.0F)));
			viewHolder.moneyTv = (TextView) view.findViewById(R.id.money_tv);
			viewHolder.jifenTv = (TextView) view.findViewById(R.id.jifen_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The entry's title holds the points figure and its content holds the price, so title
		// "100" and content "10" show "100积分" and "￥10".
		viewHolder.jifenTv.setText(entity.getData().getList().get(position)
				.getTitle() + "积分");
		viewHolder.moneyTv.setText("￥"
				+ entity.getData().getList().get(position).getContent());
		return view;
	}

	public class ViewHolder {
		private TextView moneyTv;
		private TextView jifenTv;
	}
}

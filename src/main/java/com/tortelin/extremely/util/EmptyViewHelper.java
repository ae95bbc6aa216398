/*
 * Attaches a placeholder view to a list. The constructor inflates it, centres it inside the given
 * frame and registers it as the list's empty view. From then on the list shows or hides it to
 * match its adapter's contents, and the two public methods set that visibility directly.
 */
package com.tortelin.extremely.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tortelin.extremely.R;

/**空数据的处理工具
 */
public class EmptyViewHelper {
	private ListView mListView;
	private Context mContext;
	private View emptyView;
	private FrameLayout parent;

	public EmptyViewHelper(ListView listView, FrameLayout parent) {
		this.mListView = listView;
		this.mContext = listView.getContext();
		this.parent = parent;
		initEmptyView();
	}

	private void initEmptyView() {
		emptyView = View.inflate(mContext, R.layout.empty_view, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		parent.addView(emptyView, lp);
		mListView.setEmptyView(emptyView);
	}

	/**
	 * 隐藏空数据的GUI
	 */
	public void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	
	/**
	 * 显示空数据的GUI
	 */
	public void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
	}
}

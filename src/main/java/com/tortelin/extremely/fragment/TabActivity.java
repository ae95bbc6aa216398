/*
 * Builds a screen fragment with a scrollable tab strip over a pager of child fragments, plus a
 * full-screen drop-down list for jumping straight to a tab. The fragment's arguments supply two
 * integer category keys. They pick the pager's pages through the adapter and the drop-down titles
 * through a shared category map. Tapping the header row opens the drop-down and swaps the arrow
 * icon, choosing an entry moves the tabs and the pager together, and any dismissal restores the
 * icon.
 */
package com.tortelin.extremely.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tortelin.extremely.Adapter.PopWindowAdapter;
import com.tortelin.extremely.Adapter.SimpleFragmentPagerAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends BaseFragment implements View.OnClickListener
{
    private static final String TAG = "TabActivity";
	private View view, contentView;
	private ListView list_pop;
	private TabLayout tabLayout;
	private SimpleFragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<String> list;
	private ImageView img_xiala;
	private int popstate = 1;
	private PopupWindow popupWindow;
	private RelativeLayout re1;
	/**
	 * Category keys kept as strings because initData builds its lookup key as "ctype_ctypeSec".
	 */
	private String mCtype, mCtypeSec;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_zongcai, container, false);
		Bundle bundle = getArguments();
		// getInt returns 0 for an absent key, so a missing argument becomes "0". Both strings must
		// be set before initData runs, since it builds its map key from them.
		mCtype = bundle.getInt("ctype") + "";
		mCtypeSec = bundle.getInt("ctype_sec") + "";
		pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), getActivity(), bundle);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		img_xiala = (ImageView) view.findViewById(R.id.img1);
		re1 = (RelativeLayout) view.findViewById(R.id.re1);
		contentView = getActivity().getLayoutInflater().inflate(R.layout.search_popwindow, null);
		list_pop = (ListView) contentView.findViewById(R.id.listView12);
		// 创建PopupWindow对象，指定宽度和高度

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				img_xiala.setBackgroundResource(R.mipmap.xia);
			}
		});

		// The popup fills the screen, so a touch that reaches the content view itself, rather than
		// being consumed by the list, closes it. Returning true consumes that touch.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// 触摸弹窗内容时关闭弹窗
				if (popupWindow != null)
				{
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		initData();
		PopWindowAdapter adapter = new PopWindowAdapter(getActivity(), list);
		adapter.setOnItemClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
                Log.d(TAG, "onClick");
				// The adapter stores each row's position as its tag. Popup rows start from
				// category entry 1 (see initData), so row p maps to tab p+1: tapping row 0 selects
				// tab 1.
				int position = (int) view.getTag();
				// The tab indicator is moved as well as the pager. tabLayout is only assigned
				// further down, which works because this code runs on a later click.
				tabLayout.setScrollPosition(position + 1, 0f, false);
				viewPager.setCurrentItem(position + 1);
				popupWindow.dismiss();

			}
		});

		list_pop.setAdapter(adapter);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to 8 pages on each side of the current one alive, so switching tabs does not
		// recreate them.
		viewPager.setOffscreenPageLimit(8);
		tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		// Tabs are generated from the pager's adapter, so the adapter must be set before this
		// call.
		tabLayout.setupWithViewPager(viewPager);

		re1.setOnClickListener(this);
		return view;
	}

	public void openPopWindow(View v)
	{
		// The computed screen location is only logged. Placement comes from showAsDropDown
		// anchored to the header row.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popstate = 2;
		Log.i("abc", location[0] + "====");
		Log.i("abc", location[1] - popupWindow.getHeight() + "||||");

		// Show the popup window just under the button.
		popupWindow.showAsDropDown(view.findViewById(R.id.re1));
	}

	/**
	 * Fills the drop-down titles from the category map entry for "ctype_ctypeSec" and skips index
	 * 0. With no entry the list stays empty, and with entries A, B, C it becomes [B, C].
	 */
	private void initData()
	{
		list = new ArrayList<>();
		if (Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec) != null)
		{
			for (int i = 1; i < Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec).getData().size(); i++)
			{
				list.add(Constant.sColTypeMap.get(mCtype + "_" + mCtypeSec).getData().get(i).getTitle());
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Opening the popup and switching to the up-arrow icon go together, and the dismiss
			// listener switches the icon back.
			case R.id.re1:
				openPopWindow(re1);
				img_xiala.setBackgroundResource(R.mipmap.jt);
				break;
		}

	}
}

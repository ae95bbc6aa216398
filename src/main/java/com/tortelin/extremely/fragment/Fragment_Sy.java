/*
 * Builds a list screen whose header row holds an auto-scrolling banner pager. The list is filled
 * by a signed POST for the fragment's ctype, and the reply is parsed with Gson into SyEntity.
 * onCreateView wires the views, starts the first request and hooks pull-to-refresh to repeat it.
 * Each success replaces the list adapter, and also the pager adapter when banners come back.
 * Tapping a non-header row clears player state and opens MediaPlayerActivity with that row's
 * pro_id. The points and column-type requests write their results into static fields on Constant,
 * and each request kind keeps its own retry counter.
 */
package com.tortelin.extremely.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortelin.extremely.Adapter.SyAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.MediaPlayerActivity;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.ColType;
import com.tortelin.extremely.entity.MyCenterEntity;
import com.tortelin.extremely.entity.SyEntity;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Times;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.viewpage.AutoScrollViewPager;
import com.tortelin.extremely.viewpage.CirclePageIndicator;
import com.tortelin.extremely.viewpage.ImagePagerAdapter;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_Sy extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "Fragment_Sy";
	private List<String> mList = new ArrayList<>();
	private String imageUrl1 = "http://pic6.nipic.com/20100426/3825526_173426095371_2.jpg";
	private String imageUrl2 = "http://pic31.nipic.com/20130717/13258332_133028745165_2.jpg";
	private String imageUrl3 = "http://pic46.nipic.com/20140818/9885883_201412037000_2.jpg";
	private String imageUrl4 = "http://pic6.nipic.com/20100426/3825526_173426095371_2.jpg";
	private String imageUrl5 = "http://pic31.nipic.com/20130717/13258332_133028745165_2.jpg";
	private String imageUrl6 = "http://pic46.nipic.com/20140818/9885883_201412037000_2.jpg";
	private View view;
	private View view_head;
	private AutoScrollViewPager viewPager;//自动滚动viewPager
	CirclePageIndicator indicator;
	AsyncHttpClient mAsyncHttpClient;
	SyEntity entity;
	private ListView listView;
	/**
	 * Category id sent as ctype in the requests here; onCreateView replaces the default 1 with the
	 * "ctype" argument when arguments exist.
	 */
	private int mCtype = 1;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Non-cancelable loading dialog shown while column types load; it is dismissed once all five
	 * are cached or the retries run out.
	 */
	private AlertDialog mLoadingDialog;
	/**
	 * Failure counters for the list, points and column-type requests. Each allows up to three
	 * retries: the values 0, 1 and 2 pass the "++ < 3" test and 3 stops it. Only a success resets
	 * a counter to 0.
	 */
	private int mRetries;
	private int mPointsRetries;
	private int mColTypeRetries;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCtype = bundle.getInt("ctype", 1);
		}
		view = inflater.inflate(R.layout.fragment_sy, container, false);

		listView = (ListView) view.findViewById(R.id.listView);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mList.add(imageUrl1);
		mList.add(imageUrl2);
		mList.add(imageUrl3);
		mList.add(imageUrl4);
		mList.add(imageUrl5);
		mList.add(imageUrl6);

		//设置滚动标题
		view_head = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sy_head, null);
		viewPager = (AutoScrollViewPager) view_head.findViewById(R.id.autoScroll);
		indicator = (CirclePageIndicator) view_head.findViewById(R.id.indicator);

		// setCancelable(false) keeps a back press from closing the dialog, so only getColtype's
		// callbacks dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(View.inflate(getActivity(), R.layout.dialog_loading, null));
		mLoadingDialog = builder.create();
		mLoadingDialog.setCancelable(false);

		// A pull reissues the list request for the current ctype; the load-more callback does
		// nothing.
		new SwipeRefreshUtil(mSwipeLayout, listView, new SwipeRefreshUtil.OnSwipeRefreshListener() {
			@Override
			public void onRefresh() {
				asynGet(mCtype + "");
			}

			@Override
			public void onLoad() {

			}
		});
		// The banner header is added before any adapter is set, because ListView on older Android
		// versions throws if a header is added after setAdapter. The header then occupies position
		// 0.
		listView.addHeaderView(view_head);//添加头部

		listView.setDivider(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows take the first positions, so a tap on the banner at position 0 is
				// ignored. getItemAtPosition maps later positions past the header to the adapter's
				// FlagListEntity items.
				if (position < listView.getHeaderViewsCount()) return;
				MediaPlayerActivity.clearPlayState(getActivity());
				SyEntity.DataEntity.FlagListEntity data
						= (SyEntity.DataEntity.FlagListEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
				intent.putExtra("pro_id", data.getPro_id() + "");
				startActivity(intent);
			}
		});

		viewPager.startAutoScroll();//开启自动滚动
		Log.d(TAG, "onCreateView");
		asynGet(mCtype + "");
		// Points are fetched only while Constant.sPoints is still negative and a uid is stored.
		// Once a success has stored a non-negative value, later views skip the request.
		if (Constant.sPoints < 0 && !TextUtils.isEmpty(Constant.getUid())) {
			getPoints();
		}
		return view;
	}

	/**
	 * Posts ctype, timeline and sign to the welcome endpoint and rebuilds the list from the reply;
	 * it is also the retry target when the request fails.
	 */
	private void asynGet(String ctype) {
		showSwipeLayout(true);
		Log.i("times", System.currentTimeMillis() + "");
		String timeline = String.valueOf(System.currentTimeMillis());
		RequestParams params = new RequestParams();
		Log.i("cxfsy", "ctype=1&timeline=" + timeline);


		params.put("ctype", ctype);
		params.put("timeline", timeline);
		// The signature sorts ctype, the millisecond timeline and a fixed string
		// lexicographically, joins them and takes Times.md5 of the result. For example, with ctype
		// "2" and a timeline starting with "1", the timeline comes before ctype in the joined
		// string. The timeline is read once, so the sent value matches the signed one.
		String[] sign_strs = {ctype, timeline, "SIGN_CODE_PLACEHOLDER"};
		Arrays.sort(sign_strs);
		String sign_str = "";
		for (int i = 0; i < sign_strs.length; i++) {
			sign_str += sign_strs[i];
		}
		String sign = Times.md5(sign_str);
		params.put("sign", sign);
		// The client is created on first use and reused by later calls.
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final String result) {
				// The reply can arrive after the fragment is detached, when
				// getChildFragmentManager and getActivity are unusable, so it is dropped in that
				// case.
				if (!isAdded()) return;
				mRetries = 0;
				Log.i(TAG, result);
				entity = new Gson().fromJson(result, SyEntity.class);

				//viewpage
				List<SyEntity.DataEntity.BanListEntity> list = new ArrayList<>();
				// The pager keeps its previous adapter unless the reply has a non-empty ban_list.
				// The copied banners feed ImagePagerAdapter, which pages every 2000 ms.
				if (entity.getData() != null && entity.getData().getBan_list() != null && entity.getData().getBan_list().size()>0) {
					for (int i=0;i<entity.getData().getBan_list().size();i++){
						list.add(entity.getData().getBan_list().get(i));
					}

					ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager(), list);
					viewPager.setAdapter(adapter);
					indicator.setViewPager(viewPager);
					viewPager.setInterval(2000);
				}

				// A new adapter is built from the whole entity on each success, so a refresh
				// replaces the rows instead of appending to them.
				SyAdapter syAdapter = new SyAdapter(getActivity(), entity, ImageLoader.getInstance());
				listView.setAdapter(syAdapter);
				// Posted rather than called directly, so it runs after the setRefreshing(true)
				// that showSwipeLayout queued for this request.
				mSwipeLayout.post(new Runnable() {
					@Override
					public void run() {
						mSwipeLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// Retries the same ctype while mRetries is below 3 before the increment, giving up
				// to three extra attempts after the first one.
				if (mRetries++ < 3)
					asynGet(ctype);
				mSwipeLayout.setRefreshing(false);
				Log.i("cxfsy", "" + error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Changes the spinner only when its state differs: showing is posted with no delay, and hiding
	 * waits 800 ms.
	 */
	private void showSwipeLayout(boolean isShow) {
		if (isShow) {
			if (!mSwipeLayout.isRefreshing()) {
				mSwipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeLayout.setRefreshing(true);
					}
				}, 0);
			}
		} else {
			if (mSwipeLayout.isRefreshing()) {
				mSwipeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeLayout.setRefreshing(false);
					}
				}, 800);
			}
		}
	}

	private void checkColType() {
		if (Constant.sColTypeMap.get(mCtype + "_16") == null) {
			getColtype("16");
		}
		if (Constant.sColTypeMap.get(mCtype + "_17") == null) {
			getColtype("17");
		}
		if (Constant.sColTypeMap.get(mCtype + "_18") == null) {
			getColtype("18");
		}
		if (Constant.sColTypeMap.get(mCtype + "_19") == null) {
			getColtype("19");
		}
		if (Constant.sColTypeMap.get(mCtype + "_20") == null) {
			getColtype("20");
		}
	}

	/**
	 * True only when the map holds an entry for all five keys, from mCtype_16 to mCtype_20; for
	 * ctype 1 these are "1_16" through "1_20".
	 */
	private boolean checkColTypeState() {

		return !(Constant.sColTypeMap.get(mCtype + "_16") == null
				|| Constant.sColTypeMap.get(mCtype + "_17") == null
				|| Constant.sColTypeMap.get(mCtype + "_18") == null
				|| Constant.sColTypeMap.get(mCtype + "_19") == null
				|| Constant.sColTypeMap.get(mCtype + "_20") == null);
	}

	/**
	 * Requests the column types for one ctype_sec under the current ctype. It signs the timeline,
	 * the fixed string, ctype_sec and ctype through Utility.getMd5, and keeps the loading dialog
	 * up meanwhile.
	 */
	private void getColtype(final String ctypeSec) {
		ColType type = Constant.sColTypeMap.get(ctypeSec);
		if (type == null) {
			if (!this.mLoadingDialog.isShowing()) {
				this.mLoadingDialog.show();
			}
			String timeline = String.valueOf(System.currentTimeMillis());
			String sign = Utility.getMd5(timeline, "SIGN_CODE_PLACEHOLDER", ctypeSec, mCtype + "");
			RequestParams params = new RequestParams();
			params.put("timeline", timeline);
			params.put("sign", sign);
			params.put("ctype", mCtype + "");
			params.put("ctype_sec", ctypeSec);
			Log.i("Fragment_Syget_coltype", mCtype + "_" + ctypeSec);
			if (mAsyncHttpClient == null) {
				mAsyncHttpClient = new AsyncHttpClient();
			}
			mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome/get_coltype", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String result) {
					Log.i("Fragment_Syget_coltype", result);
					ColType entity = new Gson().fromJson(result, ColType.class);
					ColType.DataEntity defaultType = new ColType.DataEntity();
					// On return_code 0, an entry with id 0 and title 全部 is put first, so index 0
					// of the cached list stands for all. The list is then stored under
					// "ctype_ctypeSec", for example "1_17", and the dialog closes only once all
					// five keys are present.
					if (entity.getReturn_code() == 0) {
						mColTypeRetries = 0;
						defaultType.setId(0);
						defaultType.setTitle("全部");
						entity.getData().add(0, defaultType);
						Constant.sColTypeMap.put(mCtype + "_" + ctypeSec, entity);
						if (checkColTypeState()) {
							mLoadingDialog.dismiss();
						}
						mSwipeLayout.setRefreshing(false);
					} else if (mColTypeRetries++ < 3) {
						getColtype(ctypeSec);
					} else {
						mLoadingDialog.dismiss();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					if (mColTypeRetries++ < 3)
						getColtype(ctypeSec);
					else
						mLoadingDialog.dismiss();
					Log.w(TAG, "" + error.getMessage());
				}
			});
		}
	}

	/**
	 * Fetches the user's profile with timeline, sign and uid, and stores its points in
	 * Constant.sPoints. A fresh client replaces the shared field on each call.
	 */
	private void getPoints() {
		Log.i("times", System.currentTimeMillis() + "");
		String timeline = String.valueOf(System.currentTimeMillis());
		String uid = Constant.getUid();
		String sign = Utility.getMd5(timeline, "SIGN_CODE_PLACEHOLDER", uid);
		RequestParams params = new RequestParams();
		params.put("timeline", timeline);
		params.put("sign", sign);
		params.put("uid", uid);
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/p_center", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String cxfdata) {
				Log.i(TAG + "onSuccess", cxfdata);
				MyCenterEntity entity = new Gson().fromJson(cxfdata, MyCenterEntity.class);
				if (entity.getReturn_code() == 0) {
					mPointsRetries = 0;
					// Points arrive as a string and are parsed here; once the value is
					// non-negative, onCreateView stops requesting it.
					Constant.sPoints = Integer.parseInt(entity.getData().getPoints());
				} else if (mPointsRetries++ < 3) {
					getPoints();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (mPointsRetries++ < 3)
					getPoints();

				Log.i(TAG, "" + error.getMessage());
			}
		});
	}
}

/*
 * Shows one category of classes in a list with pull-to-refresh, load-more and a button that opens
 * FindActivity. The category comes from the ctype, ctype_sec and ctype_thr arguments and is sent,
 * with the page, in each signed secclass request. asynGet serves both refresh and load; its
 * handler merges pages into the single mEntity the ClassListAdapter was built from and updates
 * SwipeRefreshUtil's no-more and loading flags, which the load listener checks before requesting.
 * mPage is reset on refresh, advanced on load and rolled back when a load fails or returns
 * nothing.
 */
package com.tortelin.extremely.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tortelin.extremely.Adapter.ClassListAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.FindActivity;
import com.tortelin.extremely.entity.ClassEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.view.RefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class PageFragment extends Fragment {
    private View view;
    private AsyncHttpClient asyncHttpClient;
    private ListView listView;

    private static final String TAG = "PageFragment";
    private RefreshLayout mSwipeLayout;
    private SwipeRefreshUtil mRefreshUtil;
    private BaseAdapter mAdapter;

    private ClassEntity mEntity;
    /**
     * Last requested page; a refresh sets it to 1 and each load pre-increments it, so the load
     * after the first refresh asks for page 2.
     */
    private int mPage = 1;

    private int mCtype;
    private int mCtypeSec;
    private int mCtypeThr;
    private ScrollView mScrollView;

    private static final int MEDIA_PLAYER = 1;
    private LinearLayout mFind;

    /**
     * SimpleFragmentPagerAdapter sets the arguments read below (ctype, ctype_sec, ctype_thr).
     */
    public static PageFragment newInstance(int position) {
        return new PageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all, container, false);

        //获取参数,主要为请求的资源类型
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults 1, 16 and 0 apply when a key is absent; with no arguments at all the three
            // fields keep 0.
            mCtype = bundle.getInt("ctype", 1);
            mCtypeSec = bundle.getInt("ctype_sec", 16);
            mCtypeThr = bundle.getInt("ctype_thr", 0);
        }

        mSwipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll);
        listView = (ListView) view.findViewById(R.id.listView2);
        listView.setDivider(null);
        mFind = (LinearLayout) view.findViewById(R.id.find);
        mFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindActivity.class);
                // Started for a result with request code MEDIA_PLAYER (1).
                startActivityForResult(intent, MEDIA_PLAYER);
            }
        });
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "refresh");
                asynGet(ERefreshMethod.REFRESH);
            }
        });
        mSwipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d(TAG, "load");
                // Skips the request once the last page is known; the loading flag is set before
                // requesting and cleared by both response callbacks.
                if (!mRefreshUtil.isNoMore()) {
                    mRefreshUtil.setLoading(true);
                    asynGet(ERefreshMethod.LOAD);
                }
            }
        });

        // Created before the first asynGet below because both response callbacks use it; built
        // without a listener, so it does not replace the refresh listener set above and only
        // tracks flags and links the list to the RefreshLayout.
        mRefreshUtil = new SwipeRefreshUtil(mSwipeLayout, listView);

        if (mEntity == null || mEntity.getData() == null || mEntity.getData().getList() == null)
            asynGet(ERefreshMethod.REFRESH);
        return view;
    }

    private void asynGet(final ERefreshMethod method) {
        // Turns the spinner on only when it is not already showing, as for the initial fetch from
        // onCreateView.
        if (!mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshingDelayed(true, 0);
        }

        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome/secclass", getRequestParam(getPage(method)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG + "onSuccess", content);
                // The response may arrive after the fragment has detached; nothing is parsed or
                // shown then.
                if (getActivity() == null)
                    return;
                ClassEntity secClassEntity = new Gson().fromJson(content, ClassEntity.class);

                if (mEntity != null && mEntity.getData() != null && method != ERefreshMethod.REFRESH) {
                    if (secClassEntity.getData() != null && secClassEntity.getData().getList() != null) {
                        mEntity.getData().setTotal_count(secClassEntity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(secClassEntity.getData().getList());
                    }
                    ClassEntity.DataEntity data = secClassEntity.getData();
                    // An empty or missing page means there is nothing more: the page number is
                    // rolled back and further loads are disabled until a refresh recomputes the
                    // flag.
                    if (data == null || data.getList() == null || data.getList().size() == 0) {
                        mPage--;
                        mRefreshUtil.setIsNoMore(true);
                    }
                    // isLoadAll compares the merged list with total_count; with total_count 25 and
                    // 10 rows per page, page 3 brings the list to 25 and further loads are
                    // disabled.
                    if (isLoadAll(mEntity))
                        mRefreshUtil.setIsNoMore(true);
                } else if (mEntity != null && mEntity.getData() != null) {
                    if (secClassEntity.getData() != null && secClassEntity.getData().getList() != null) {
                        mEntity.getData().getList().clear();
                        mEntity.getData().setTotal_count(secClassEntity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(secClassEntity.getData().getList());
                        // A refresh recomputes the flag rather than only setting it, so loading
                        // becomes possible again when the refreshed list is shorter than
                        // total_count.
                        mRefreshUtil.setIsNoMore(isLoadAll(mEntity));
                    }
                } else {
                    mEntity = secClassEntity;
                    // Dropping the adapter forces a new ClassListAdapter bound to the newly
                    // adopted entity.
                    mAdapter = null;
                    if (isLoadAll(mEntity))
                        mRefreshUtil.setIsNoMore(true);
                }

                if (mAdapter == null) {
                    //若adapter为null的情况下,若changeActivity此方法回调时,上下文为空,所以做个判断,防止程序奔溃
                    if (getActivity() == null)
                        return;
                    mAdapter = new ClassListAdapter(getActivity(), mEntity, ImageLoader.getInstance());
                    listView.setAdapter(mAdapter);
                } else
                    mAdapter.notifyDataSetChanged();
                Log.d(TAG, "" + String.valueOf(mEntity));
                listView.setDividerHeight((int) getResources().getDimension(R.dimen.item_class_divider));
                // Both the spinner and the loading flag are cleared here and in onFailure;
                // clearing the flag also finishes RefreshLayout's load state.
                mSwipeLayout.setRefreshingDelayed(false);
                mRefreshUtil.setLoading(false);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // Rolls back the page a failed load advanced, so a retry asks for the same page.
                if (method != ERefreshMethod.REFRESH)
                    mPage--;
                mSwipeLayout.setRefreshingDelayed(false);
                mRefreshUtil.setLoading(false);
                Log.i(TAG, t.getMessage() + "");
            }
        });
    }

    private RequestParams getRequestParam(int page) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        // The sign is built from the same timeline, limit, page and three category values that are
        // sent, in that order; timeline is read once so both agree.
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_KEY", Constant.sLimit + "", page + "", mCtype + "", mCtypeSec + "", mCtypeThr + "");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        params.put("ctype", mCtype + "");
        params.put("ctype_sec", mCtypeSec + "");
        params.put("ctype_thr", mCtypeThr + "");

        Log.i(TAG, "timeline=" + timeline + ",ctype=" + mCtype + ",ctype_sec=" + mCtypeSec + ",ctype_thr=" + mCtypeThr);
        return params;
    }

    private int getPage(ERefreshMethod method) {
        if (method == ERefreshMethod.REFRESH)
            return mPage = 1;
        else
            return ++mPage;
    }


    /**
     * True when data exists and the list holds at least total_count rows; it reads mEntity
     * directly, which is what each call site passes.
     */
    private boolean isLoadAll(ClassEntity entity) {
        return mEntity.getData() != null && mEntity.getData().getList() != null
                && mEntity.getData().getList().size() >= mEntity.getData().getTotal_count();
    }

}

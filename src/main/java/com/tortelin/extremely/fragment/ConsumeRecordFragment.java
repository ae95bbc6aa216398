/*
 * Shows the user's consumption records in a list that supports pull-to-refresh and load-more. Both
 * gestures, and the first display, go through asynGet. asynGet picks a page number with getPage,
 * signs the request in getRequestParams, and posts it. The response is then merged into mEntity,
 * the object the adapter reads from. mPage is shared state across these calls. It is rolled back
 * when a load fails or returns nothing, so the next load asks for the same page again.
 */
package com.tortelin.extremely.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tortelin.extremely.Adapter.ConsumeRecordAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.ConsumeRecordEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.view.RefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class ConsumeRecordFragment extends BaseFragment {

    private static final String TAG = "ConsumeRecordFragment";
    private RefreshLayout mSwipeLayout;
    private ListView mList;

    /**
     * Accumulated records that the adapter displays. The fragment keeps this field when its view
     * is rebuilt, so onCreateView can reattach the data without fetching it again.
     */
    private ConsumeRecordEntity mEntity;
    /**
     * The last page number requested. Zero means nothing has been requested yet, so the first LOAD
     * asks for page 1.
     */
    private int mPage = 0;
    private BaseAdapter mAdapter;
    private AsyncHttpClient mAsyncHttpClient;
    private SwipeRefreshUtil mRefreshUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consume_record, container, false);
        mSwipeLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_container);
        mList = (ListView) rootView.findViewById(R.id.list);

        mRefreshUtil = new SwipeRefreshUtil(mSwipeLayout, mList);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeLayout.setRefreshing(true);
                asynGet(ERefreshMethod.REFRESH);
            }
        });
        mSwipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mRefreshUtil.setLoading(true);
                asynGet(ERefreshMethod.LOAD);
            }
        });
        mSwipeLayout.setScrollView((ScrollView) rootView.findViewById(R.id.scroll_view));
        // If earlier data is still held, only the adapter is reattached. Otherwise the first page
        // is fetched as a LOAD, which turns mPage 0 into page 1.
        if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null){
            mList.setAdapter(mAdapter);
        }else {
            asynGet(ERefreshMethod.LOAD);
        }
        return rootView;
    }

    private void asynGet(final ERefreshMethod method) {
        // Shows the spinner only when no gesture has already shown it, for example on the initial
        // fetch from onCreateView.
        if (!mSwipeLayout.isRefreshing() && !mSwipeLayout.isLoading())
            mSwipeLayout.setRefreshingDelayed(true, 0);


        mAsyncHttpClient = new AsyncHttpClient();
        // getPage runs before the request is sent, so mPage is already advanced while the request
        // is in flight.
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/consumption_record", getRequestParams(getPage(method)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG + "onSuccess", content);
                ConsumeRecordEntity entity = new Gson().fromJson(content, ConsumeRecordEntity.class);
                // A load-more with existing data appends the new page and takes the server's
                // latest total_count.
                if (mEntity != null && mEntity.getData() != null && method != ERefreshMethod.REFRESH) {
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                    ConsumeRecordEntity.DataEntity data = entity.getData();
                    // An empty page undoes getPage's increment. For example, if page 3 comes back
                    // empty, mPage drops to 2, and the next load asks for page 3 again.
                    if (data == null || data.getList() == null || data.getList().size() == 0) {
                        mPage--;
                    }
                } else if (mEntity != null && mEntity.getData() != null){
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().getList().clear();                    //清空数据
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                } else {
                    // The first response becomes mEntity. Nulling mAdapter forces a new adapter to
                    // be built on it just below.
                    mEntity = entity;
                    mAdapter = null;
                }

                // Load-more is switched off once the held list reaches total_count. For example,
                // 20 records held with total_count 20 means no more loads.
                if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null && mEntity.getData().getList().size() >= mEntity.getData().getTotal_count())
                    mRefreshUtil.setIsNoMore(true);

                if (mAdapter == null) {
                    mAdapter = new ConsumeRecordAdapter(getActivity(), mEntity, ImageLoader.getInstance());
                    mList.setAdapter(mAdapter);
                } else
                    mAdapter.notifyDataSetChanged();

                mSwipeLayout.setRefreshingDelayed(false);
                mRefreshUtil.setLoading(false);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // A failed load rolls back its page increment. A failed refresh leaves mPage at 1.
                if (method != ERefreshMethod.REFRESH)
                    mPage--;
                mSwipeLayout.setRefreshing(false);
                mRefreshUtil.setLoading(false);

                Log.i("cxfsy", t.getMessage() + "");
            }
        });
    }

    /**
     * REFRESH resets the counter to 1, while LOAD pre-increments it. For example, mPage 2 becomes
     * a request for page 3.
     */
    private int getPage(ERefreshMethod method){
        if (method == ERefreshMethod.REFRESH)
            return mPage = 1;
        else
            return ++mPage;
    }

    private RequestParams getRequestParams(int page) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        // Utility.getMd5 computes the sign from the timeline, a fixed key, the limit, the uid and
        // the page, in that order. Apart from the key, these are the same values sent as
        // parameters below.
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_KEY", "" + Constant.sLimit, Constant.getUid(), page + "");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid() + "");
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        return params;
    }

}

/*
 * Lists the user's recharge records (points, amount and time) from the recharge_record endpoint
 * with pull-to-refresh and load-more. Both gestures and the first display go through asynGet,
 * which posts a signed page request and merges the response into the single mEntity that the inner
 * PayRecordAdapter reads on every call. mPage counts pages, and SwipeRefreshUtil holds the loading
 * and no-more flags that are updated after each response.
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
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.PayRecordEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.view.RefreshLayout;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 充值记录
 */
public class PayReordFragment extends BaseFragment {

    private static final String TAG = "PayReordFragment";
    private RefreshLayout mSwipeLayout;
    private ListView mList;

    private PayRecordEntity mEntity;
    /**
     * Starts at 0 because the first fetch goes through LOAD: getPage pre-increments it to request
     * page 1, and with no entity yet the response is adopted whole.
     */
    private int mPage = 0;
    private BaseAdapter mAdapter;
    private AsyncHttpClient mAsyncHttpClient;
    private SwipeRefreshUtil mRefreshUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_reord, container, false);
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
                // Marks loading before requesting; both response callbacks clear it.
                mRefreshUtil.setLoading(true);
                asynGet(ERefreshMethod.LOAD);
            }
        });
        // Rebinds the existing adapter when the recreated view finds data already loaded.
        if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null) {
            mList.setAdapter(mAdapter);
        } else {
            asynGet(ERefreshMethod.LOAD);
        }
        return rootView;
    }

    private void asynGet(final ERefreshMethod method) {
        // Shows the spinner only when the layout is neither refreshing nor loading already.
        if (!mSwipeLayout.isRefreshing() && !mSwipeLayout.isLoading())
            mSwipeLayout.setRefreshingDelayed(true, 0);

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/recharge_record", getRequestParams(getPage(method)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG + "onSuccess", content);
                PayRecordEntity entity = new Gson().fromJson(content, PayRecordEntity.class);
                // Append on load, replace in place on refresh, adopt the parsed entity when
                // nothing is held yet.
                if (mEntity != null && mEntity.getData() != null && method != ERefreshMethod.REFRESH) {
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                    if (entity.getData() == null || entity.getData().getList() == null || entity.getData().getList().size() == 0) {
                        // An empty page rolls mPage back so the next load asks for the same page
                        // again.
                        mPage--;
                    }
                } else if (mEntity != null && mEntity.getData() != null) {
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().getList().clear();                    //清空数据
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                } else {
                    mEntity = entity;
                }

                // Once the held list reaches total_count, further loads are marked done; e.g.
                // total_count 12 with 12 rows held sets the flag.
                if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null && mEntity.getData().getList().size() >= mEntity.getData().getTotal_count())
                    mRefreshUtil.setIsNoMore(true);

                if (mAdapter == null) {
                    // The adapter reads mEntity on each call rather than copying it, so after the
                    // first response notifyDataSetChanged is enough.
                    mAdapter = new PayRecordAdapter();
                    mList.setAdapter(mAdapter);
                } else
                    mAdapter.notifyDataSetChanged();

                mSwipeLayout.setRefreshingDelayed(false);
                mRefreshUtil.setLoading(false);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // A failed load rolls back its page increment; the spinner and loading flag are
                // cleared as on success.
                if (method != ERefreshMethod.REFRESH)
                    mPage--;
                mSwipeLayout.setRefreshing(false);
                mRefreshUtil.setLoading(false);
                Log.i(TAG, t.getMessage() + "");
            }
        });
    }

    private int getPage(ERefreshMethod method) {
        if (method == ERefreshMethod.REFRESH)
            return mPage = 1;
        else
            return ++mPage;
    }

    private RequestParams getRequestParams(int page) {
        String timeline = String.valueOf(System.currentTimeMillis());
        // Signed over timeline, limit, uid and page in that order, using the same values that are
        // sent.
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", "" + Constant.sLimit, Constant.getUid(), page + "");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid() + "");
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        return params;
    }

    /**
     * 充值记录行：积分、金额、时间
     */
    private class PayRecordAdapter extends BaseAdapter {

        /**
         * Returns 0 while the response has no data or list, so the list shows empty.
         */
        @Override
        public int getCount() {
            return mEntity.getData() != null && mEntity.getData().getList() != null ?
                    mEntity.getData().getList().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mEntity.getData().getList().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row view when the ListView passes one, inflating only for new
            // rows.
            if (view == null)
                view = LayoutInflater.from(getActivity()).inflate(R.layout.pay_record_list_item, viewGroup, false);
            // Row text: points prefixed with '+', amount with the yuan sign, and the timeline
            // string parsed as epoch milliseconds and formatted as year-month-day hour:minute in
            // the device time zone; e.g. points 50 shows as +50.
            PayRecordEntity.DataEntity.ListEntity item = mEntity.getData().getList().get(i);
            ((TextView) view.findViewById(R.id.points_tv)).setText("+" + item.getPoints());
            ((TextView) view.findViewById(R.id.amount_tv)).setText("￥" + item.getAmount());
            // timeline 为毫秒数
            ((TextView) view.findViewById(R.id.date_tv)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(Long.parseLong(item.getTimeline()))));
            return view;
        }
    }
}

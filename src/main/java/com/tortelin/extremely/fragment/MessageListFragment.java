/*
 * Shows a paged, pull-to-refresh list. With an empty ctype argument it loads the recruit list;
 * otherwise it loads the recruit article list for that ctype, and both feed the same response
 * handler. Results accumulate in mEntity, which the adapter reads, so the handler changes that
 * object in place and then notifies the adapter. mPage is advanced before each load-more request
 * and stepped back when the request fails or returns nothing.
 */
package com.tortelin.extremely.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortelin.extremely.Adapter.MessageListAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.MessageListEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.view.RefreshLayout;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class MessageListFragment extends BaseFragment {
    private static final String TAG = "MessageListFragment";
    private ListView mList;
    private MessageListEntity mEntity;
    private BaseAdapter mAdapter;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Page last requested. REFRESH sets it to 1, and LOAD moves it forward before the call.
     */
    private int mPage = 1;
    private String mCtype;
    private RefreshLayout mSwipeLayout;
    private SwipeRefreshUtil mRefreshUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtype = getArguments().getString("ctype");
        final View root = inflater.inflate(R.layout.fragment_message_list, container, false);
        mSwipeLayout = (RefreshLayout) root.findViewById(R.id.swipe_container);
        mList = (ListView) root.findViewById(R.id.list);
        mRefreshUtil = new SwipeRefreshUtil(mSwipeLayout, mList);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (TextUtils.isEmpty(mCtype)) {
                    asynGetJob(ERefreshMethod.REFRESH);
                } else {
                    asynGetOther(ERefreshMethod.REFRESH);
                }
            }
        });
        mSwipeLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mRefreshUtil.setLoading(true);
                if (TextUtils.isEmpty(mCtype))
                    asynGetJob(ERefreshMethod.LOAD);
                else
                    asynGetOther(ERefreshMethod.LOAD);
            }
        });

        // When this fragment instance still holds data from an earlier view, the existing adapter
        // is reattached instead of fetching again.
        if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null) {
            mList.setAdapter(mAdapter);
        } else {

            if (TextUtils.isEmpty(mCtype))
                asynGetJob(ERefreshMethod.REFRESH);
            else
                asynGetOther(ERefreshMethod.REFRESH);
        }

        return root;
    }

    /**
     * 参加工作的job
     */
    private void asynGetJob(ERefreshMethod method) {
        // Turns the indicator on when the call did not start from a pull gesture, which already
        // shows it.
        if (!mSwipeLayout.isRefreshing())
            mSwipeLayout.setRefreshingDelayed(true,0);
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/recruit", getRequestParams(getPage(method)), newHttpResponseHandler(method));

    }

    /**
     * 按ctype获取文章列表
     */
    private void asynGetOther(ERefreshMethod method) {
        if (!mSwipeLayout.isRefreshing())
            mSwipeLayout.setRefreshingDelayed(true,0);
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }

        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/recruit/article", getRequestParams(mCtype, getPage(method)), newHttpResponseHandler(method));

    }

    private RequestParams getRequestParams(int page) {
        return getRequestParams(null, page);
    }

    /**
     * The sign inputs depend on which of ctype and uid are present. With both, it covers time,
     * code, limit, uid, page and ctype; with ctype alone, time, code, limit, page and ctype; with
     * uid alone, time, code, limit, page and uid. With neither, the first sign over time, code,
     * limit and page is kept. timeline, sign, limit and page are always sent.
     */
    private RequestParams getRequestParams(String ctype, int page) {
        Log.i("times", System.currentTimeMillis() + "");
        String time = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5(time, Constant.CODE, Constant.sLimit + "", page + "");
        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(ctype) && !TextUtils.isEmpty(Constant.getUid())) {
            sign = Utility.getMd5(time, Constant.CODE, Constant.sLimit + "", Constant.getUid(), page + "", ctype);
            params.put("ctype", ctype);
            params.put("uid", Constant.getUid() + "");
        } else if (!TextUtils.isEmpty(ctype) && TextUtils.isEmpty(Constant.getUid())) {
            sign = Utility.getMd5(time, Constant.CODE, Constant.sLimit + "", page + "", ctype);
            params.put("ctype", ctype);

        } else if (TextUtils.isEmpty(ctype) && !TextUtils.isEmpty(Constant.getUid())) {
            sign = Utility.getMd5(time, Constant.CODE, Constant.sLimit + "", page + "", Constant.getUid());
            params.put("uid", Constant.getUid() + "");
        }

        params.put("timeline", time);
        params.put("sign", sign);
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        return params;
    }

    /**
     * 获取当前页数
     */
    private int getPage(ERefreshMethod refresh) {
        // REFRESH resets to page 1. LOAD pre-increments, so with mPage at 2 the request asks for
        // page 3.
        if (refresh == ERefreshMethod.REFRESH)
            return mPage = 1;
        else
            return ++mPage;
    }

    /**
     * 创建请求结果的处理类
     */
    private AsyncHttpResponseHandler newHttpResponseHandler(final ERefreshMethod method) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, content);
                MessageListEntity entity = new Gson().fromJson(content, MessageListEntity.class);

                // A first response or a refresh replaces the data. Existing data is cleared and
                // refilled in the same object because the adapter was built on that object.
                if (mEntity == null || method == ERefreshMethod.REFRESH) {
                    if (mEntity != null && mEntity.getData() != null) {
                        mEntity.getData().getList().clear();
                        if (entity.getData() != null && entity.getData().getList() != null) {
                            mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                            mEntity.getData().getList().addAll(entity.getData().getList());
                        }
                        MessageListEntity.DataEntity dataEntity = entity.getData();
                        // An empty refresh drops mPage from 1 to 0, so the next load-more asks for
                        // page 1 again.
                        if (dataEntity == null || dataEntity.getList() == null || dataEntity.getList().size() == 0) {
                            --mPage;
                        }
                    } else {
                        // First data: the adapter is dropped so that a new one is built on this
                        // object below.
                        mEntity = entity;
                        mAdapter = null;
                    }
                } else {

                    // Load-more appends the items and updates the total. If either side has no
                    // data, the page increment is undone.
                    if (mEntity.getData() != null && entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    } else {
                        --mPage;
                    }
                }

                // Once the held list reaches total_count, for example 40 items of 40, further
                // loading is marked as finished.
                if (mEntity != null && mEntity.getData() != null && mEntity.getData().getList() != null && mEntity.getData().getList().size() >= mEntity.getData().getTotal_count()) {
                    mRefreshUtil.setIsNoMore(true);
                }

                if (mAdapter == null) {
                    mAdapter = new MessageListAdapter(getActivity(), mEntity,mCtype);
                    mList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // The refresh indicator and the load-more flag are both cleared after every
                // success.
                mSwipeLayout.setRefreshingDelayed(false);
                mRefreshUtil.setLoading(false);

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, error.getMessage() + "");
                // A failed load-more undoes its page increment, so the same page is asked for
                // next. A failed refresh leaves mPage at 1.
                if (method != ERefreshMethod.REFRESH)
                    --mPage;
                mSwipeLayout.setRefreshing(false);
                mRefreshUtil.setLoading(false);
            }
        };
    }
}

/*
 * Shows the current user's learn records as a paged list, fetched by signed POST and parsed into
 * ClassEntity. mEntity and mAdapter outlive the view, so a recreated view reuses the cached list
 * instead of requesting it again. refresh() reloads page 1 and replaces the rows, while load()
 * asks for the next page and appends it. mPage tracks the last page requested and steps back when
 * a page brings nothing. The swipe spinner comes from the host activity's layout, not this
 * fragment's.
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

import com.tortelin.extremely.Adapter.ClassListAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.ClassEntity;
import com.tortelin.extremely.enums.ERefreshMethod;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class LearnRecordFragment extends BaseFragment {

    private static final String TAG = "LearnRecordFragment";
    private ListView mList;
    private ClassEntity mEntity;
    private BaseAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Last page requested. getPage sets or advances it before each request, and the callbacks undo
     * an advance that yields no rows.
     */
    private int mPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_learn_record, container, false);
        // Looked up in the activity's view, so the host layout must contain swipe_container for
        // the callbacks' setRefreshing calls.
        mSwipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        mList = (ListView) root.findViewById(R.id.list);

        // With no cached rows the first page is requested; otherwise the cached adapter is
        // reattached and the list resized to its children.
        if (mEntity == null || mEntity.getData() == null || mEntity.getData().getList() == null) {
            asynGet(ERefreshMethod.REFRESH);
        } else {
            mList.setAdapter(mAdapter);
            Utility.setListViewHeightBasedOnChildren(mList);
        }
        return root;
    }

    private void asynGet(final ERefreshMethod method) {
        Log.i("times", System.currentTimeMillis() + "");
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/learn_record", getRequestParams(getPage(method)), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String cxfdata) {
                Log.i(TAG + "onSuccess", cxfdata);
                ClassEntity entity = new Gson().fromJson(cxfdata, ClassEntity.class);
                // There are three cases. A LOAD while data is held appends the new page. A REFRESH
                // while data is held clears and refills the same list object, so the existing
                // adapter only needs notifyDataSetChanged. Otherwise the reply becomes mEntity and
                // the adapter is dropped, so a new one wraps it.
                if (mEntity != null && mEntity.getData() != null && method != ERefreshMethod.REFRESH) {
                    /*加载*/
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                    // An empty or missing page undoes the increment. For example, page 3 returning
                    // no rows leaves mPage at 2, so the next load asks for 3 again.
                    if (entity.getData() == null || entity.getData().getList() == null || entity.getData().getList().size() == 0) {
                        mPage--;
                    }
                    /*加载数据返回count全为0*/
                } else if (mEntity != null && mEntity.getData() != null) {
                    /*刷新*/
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        // The list is cleared only when the reply carries one, so a refresh whose
                        // reply lacks a list keeps the old rows.
                        mEntity.getData().getList().clear();
                        mEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mEntity.getData().getList().addAll(entity.getData().getList());
                    }
                } else {
                    /*初次加载数据*/
                    mEntity = entity;
                    mAdapter = null;
                }
                if (mAdapter == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    mAdapter = new ClassListAdapter(getActivity(), mEntity, ImageLoader.getInstance());
                    mList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                Utility.setListViewHeightBasedOnChildren(mList);

                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A failed LOAD rolls back its page increment; a failed REFRESH needs no rollback,
                // since getPage already set mPage to 1.
                if (method != ERefreshMethod.REFRESH)
                    mPage--;
                mSwipeLayout.setRefreshing(false);
                Log.i(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * REFRESH resets to page 1; any other method pre-increments mPage, giving 2 then 3 for
     * successive loads after a refresh.
     */
    private int getPage(ERefreshMethod method) {
        int page;
        if (method == ERefreshMethod.REFRESH) {
            page = 1;
            mPage = 1;
        } else {
            mPage++;
            page = mPage;
        }
        return page;
    }

    /**
     * The sign covers the timeline, the fixed string, limit, uid and page through Utility.getMd5.
     * The same limit, uid and page are sent alongside it, and the timeline is read once so the
     * signed and sent values match.
     */
    private RequestParams getRequestParams(int page) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5(timeline, "SIGN_CODE_PLACEHOLDER", Constant.sLimit + "", Constant.getUid(), page + "");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid() + "");
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        return params;
    }

    /**
     * Public entry points, as this class wires no swipe listener itself: refresh restarts from
     * page 1, and load fetches the next page.
     */
    public void refresh() {
        asynGet(ERefreshMethod.REFRESH);
    }

    public void load() {
        asynGet(ERefreshMethod.LOAD);
    }
}

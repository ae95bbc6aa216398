/*
 * Shows a lecturer's page in a WebView above a paged list of that lecturer's products, with
 * pull-to-refresh and load-more. The lecturer id comes from the intent extra "id" and feeds both
 * the page URL and every list request. Both gestures go through asyncGet, which takes a page
 * number from getPage and signed POST parameters from getRequestParam. It then merges the response
 * into mClassEntity and updates the adapter. The fields mPage and mClassEntity, along with the
 * no-more and loading flags of SwipeRefreshUtil, carry state from one request to the next.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tortelin.extremely.Adapter.ClassListAdapter;
import com.tortelin.extremely.Adapter.LecturerListAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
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

public class LecturerInfoActivity extends BaseActivity {
    private static final String TAG = "LecturerInfoActivity";
    private String mLecturerId;
    private Toolbar mToolbar;
    private WebView mWebView;
    private RefreshLayout mRefreshLayout;
    private ListView mList;
    private SwipeRefreshUtil mRefreshUtil;
    /**
     * Rows loaded so far. The first usable response is adopted as is; later responses are copied
     * into its list, appended on load and cleared-then-refilled on refresh.
     */
    private ClassEntity mClassEntity;
    private BaseAdapter mAdapter;
    /**
     * Page of the latest request, 1 after a refresh. It is advanced before a load is sent and
     * stepped back when that load fails or comes back empty, so the next load asks for the same
     * page again.
     */
    private int mPage;
    private AsyncHttpClient mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecturer_info);
        mLecturerId = getIntent().getStringExtra("id");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mWebView = (WebView) findViewById(R.id.web_view);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);
        mList = (ListView) findViewById(R.id.list);


        mToolbar.setNavigationIcon(R.mipmap.register_03);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshUtil = new SwipeRefreshUtil(mRefreshLayout, mList);
        mRefreshLayout.setChildView(mList);
        // A refresh always fetches page 1 and clears the no-more flag, so load-more works again
        // after the list was exhausted.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asyncGet(ERefreshMethod.REFRESH);
                if (mRefreshUtil.isNoMore()) {
                    mRefreshUtil.setIsNoMore(false);
                }
            }
        });
        // Once an earlier load found no more rows, nothing is sent; only a refresh clears that
        // flag.
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mRefreshUtil.setLoading(true);
                if (mRefreshUtil.isNoMore()) {
                    return;
                }
                asyncGet(ERefreshMethod.LOAD);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = Constant.BASE_URL + "/jizhong/index.php/teacher_center/" + mLecturerId;
        mWebView.loadUrl(url);
        // Links are loaded in this same WebView rather than handed to another app, because the
        // override loads the URL itself and returns true.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        asyncGet(ERefreshMethod.REFRESH);
    }

    private void asyncGet(final ERefreshMethod method) {

        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/lecturer/lecturer_product", getRequestParam(getPage(method)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, content);
                ClassEntity entity = new Gson().fromJson(content, ClassEntity.class);
                // Load with data present: an empty or missing page undoes the page advance and
                // marks the list exhausted, otherwise rows are appended. For example, with pages 1
                // and 2 shown, a load asks for page 3; if it has no rows, mPage goes back to 2.
                if (mClassEntity != null && mClassEntity.getData() != null && method != ERefreshMethod.REFRESH) {
                    ClassEntity.DataEntity dataEntity = entity.getData();
                    if (dataEntity == null || dataEntity.getList() == null || dataEntity.getList().size() == 0) {
                        mPage--;
                        mRefreshUtil.setIsNoMore(true);
                    } else {
                        mClassEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mClassEntity.getData().getList().addAll(entity.getData().getList());
                    }
                } else if (mClassEntity != null && mClassEntity.getData() != null) {
                    mClassEntity.getData().getList().clear();
                    if (entity.getData() != null && entity.getData().getList() != null) {
                        mClassEntity.getData().setTotal_count(entity.getData().getTotal_count());
                        mClassEntity.getData().getList().addAll(entity.getData().getList());
                    }
                } else {
                    mClassEntity = entity;
                }
                // A new ClassListAdapter is built when none exists, when the current one is a
                // LecturerListAdapter, or when mClassEntity was just replaced by this response;
                // otherwise the existing adapter already reads mClassEntity and is only notified.
                if (mAdapter == null || mAdapter instanceof LecturerListAdapter || mClassEntity == entity) {
                    mAdapter = new ClassListAdapter(mContext, mClassEntity, ImageLoader.getInstance());

                    mList.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }


                // After a refresh the adapter is set again, so the ListView rebuilds its rows from
                // the top.
                if (method == ERefreshMethod.REFRESH) {
                    mList.setAdapter(mAdapter);
                }
                mRefreshLayout.setRefreshing(false);
                mRefreshUtil.setLoading(false);
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, error.getMessage() + "");
                // A failed load gives back the page it advanced; a failed refresh leaves mPage at
                // 1.
                if (method != ERefreshMethod.REFRESH) {
                    mPage--;
                }
                mRefreshLayout.setRefreshing(false);
                mRefreshUtil.setLoading(false);
            }
        });
    }

    /**
     * The sign is a Utility.getMd5 digest over the timestamp, a fixed string, the limit, the page
     * and the lecturer id, in that order, and the same values are sent beside it, so a parameter
     * changed in one place must change in both.
     */
    private RequestParams getRequestParam(int page) {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.sLimit + "", page + "", mLecturerId);
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("limit", Constant.sLimit + "");
        params.put("page", page + "");
        params.put("lid", mLecturerId);
        return params;
    }


    /**
     * Returns 1 for REFRESH and the incremented page for any other method; for example, a refresh
     * gives 1, then two loads give 2 and 3.
     */
    private int getPage(ERefreshMethod method) {
        if (method == ERefreshMethod.REFRESH) {
            mPage = 1;
        } else {
            mPage++;
        }
        return mPage;
    }
}

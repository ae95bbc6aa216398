/*
 * Lists the recharge options fetched from the server and opens OrderDetailsActivity for the tapped
 * option, passing its id as the "id" extra. asynGet posts a timestamp and its signature to the
 * recharge endpoint, parses the reply into PayEntity and hands it whole to PayAdapter. The static
 * sInstance is the handle OrderDetailsActivity uses to finish this list after points are
 * recharged.
 */
package com.tortelin.extremely.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortelin.extremely.Adapter.PayAdapter;
import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.PayEntity;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 充值列表 activity
 */
public class PayActivity extends BaseActivity {

    private static final String TAG = "PayActivity";
    private Toolbar mToolbar;
    private ListView mList;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Set in onCreate and read through getInstance. It is cleared in onDestroy only when it still
     * refers to this instance.
     */
    private static Activity sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mList = (ListView)findViewById(R.id.list);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast relies on the adapter returning PayEntity.DataEntity.ListEntity objects
                // from getItemAtPosition.
                PayEntity.DataEntity.ListEntity entity = (PayEntity.DataEntity.ListEntity)adapterView.getItemAtPosition(position);

                Intent intent = new Intent(PayActivity.this, OrderDetailsActivity.class);
                intent.putExtra("id", entity.getId());
                startActivity(intent);
            }
        });

        asynGet();
        sInstance = this;
    }


    @Override
    protected void onDestroy() {
        // Sets RESULT_OK for the caller. MyCenterActivity starts this screen with RECHARGE and
        // reloads its header in onActivityResult whatever the result.
        setResult(Activity.RESULT_OK);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void asynGet(){
        Log.i("times", System.currentTimeMillis() + "");

        String timeline = String.valueOf(System.currentTimeMillis());
        // Signed only over the timeline and the fixed string; unlike the other requests in these
        // screens, no uid or id is sent.
        String sign = Utility.getMd5(timeline, "sign-secret-placeholder");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/recharge", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i(TAG + "onSuccess", content);

                        PayEntity entity = new Gson().fromJson(content, PayEntity.class);

                        // A new adapter is built from the full parsed reply on every successful
                        // load.
                        PayAdapter adapter = new PayAdapter(PayActivity.this, entity);
                        mList.setAdapter(adapter);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.i("cxfsy", error.getCause() + "");
                        Log.i("cxfsy", error.getMessage() + "");
                    }
                });
    }
    /**
     * Returns null once this screen has been destroyed, so callers must check before finishing it,
     * as OrderDetailsActivity.finishActivity does.
     */
    public static Activity getInstance() {
        return sInstance;
    }
}

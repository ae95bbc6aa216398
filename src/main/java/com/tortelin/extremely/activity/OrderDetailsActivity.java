/*
 * Shows one recharge order and takes payment for it. onCreate stores the "id" extra in the static
 * sId and posts it to recharge_info; the reply fills the amount, remark, button label and time,
 * and is kept in mEntity. The user picks a payment method, recorded in mCheckedIndex, and
 * confirmOnClick dispatches to AlipayApi or WxPayApi. When AlipayApi reports completion,
 * rechargePoints sends the trade number to the server and retries failed posts. On success it
 * closes this screen and the PayActivity list, then asks NetUtils to reload points.
 */
package com.tortelin.extremely.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.base.BaseEntity;
import com.tortelin.extremely.entity.OrderDetailsEntity;
import com.tortelin.extremely.pay.AlipayApi;
import com.tortelin.extremely.util.NetUtils;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.wxapi.WxPayApi;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单信息 activity
 */
public class OrderDetailsActivity extends BaseActivity {

    private static String TAG = "OrderDetailsActivity";
    /**
     * Public and static, holding the id from the latest onCreate. It is sent as id to
     * recharge_info and as point_id to recharge_points.
     */
    public static String sId;

    private Toolbar mToolbar;

    private ImageView mAliPayChecked, mWxPayChecked;
    private Button mConfirmBtn;

    private TextView mMoneyTv, mRemarkTv, mCreateAt;

    private OrderDetailsEntity mEntity;

    /**
     * -1 means no payment method chosen, 0 means AlipayApi and 1 means WxPayApi, matching the
     * branches in confirmOnClick.
     */
    private int mCheckedIndex = -1;

    private AlipayApi mAlipayApi;
    private WxPayApi mWxpayApi;

    private AsyncHttpClient mAsyncHttpClient;

    /**
     * Exposed through getInstance and cleared in onDestroy only if it still points to this
     * instance, so destroying an older instance does not clear a newer one.
     */
    private static Activity sInstance;

    /**
     * Number of failed recharge_points posts for this screen, reset to 0 by any successful reply.
     */
    private int mRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sId = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_order_detais);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mAliPayChecked = (ImageView)findViewById(R.id.alipay_ib);
        mWxPayChecked = (ImageView)findViewById(R.id.wx_ib);
        mMoneyTv = (TextView)findViewById(R.id.money_tv);
        mRemarkTv = (TextView)findViewById(R.id.remark_tv);
        mCreateAt = (TextView)findViewById(R.id.create_at_tv);
        mConfirmBtn = (Button)findViewById(R.id.confirm_btn);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        asynGet();
        sInstance = this;
    }

    public void alipayCheckedOnClick(View view){
        if(mCheckedIndex != 0) {
            mCheckedIndex = 0;
            mAliPayChecked.setBackgroundResource(R.mipmap.ic_checked);
            mWxPayChecked.setBackgroundResource(R.mipmap.ic_unchecked);
        }
    }

    public void wxpayCheckedOnClick(View view){
        if(mCheckedIndex != 1) {
            mCheckedIndex = 1;
            mAliPayChecked.setBackgroundResource(R.mipmap.ic_unchecked);
            mWxPayChecked.setBackgroundResource(R.mipmap.ic_checked);
        }
    }

    private void asynGet(){
        Log.i("times", System.currentTimeMillis() + "");

        String timeline = String.valueOf(System.currentTimeMillis());
        // Signed over the timeline and the order id. "" + sId turns a null id into the text
        // "null".
        String sign = Utility.getMd5(timeline, "sign-secret-placeholder", "" + sId);
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("id", "" + sId);

        // Created once and reused by rechargePoints.
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }

        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/recharge_info", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i(TAG + "onSuccess", content);

                        //获取系统当前日期
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
                        String nowTime = formatter.format(new Date());

                        OrderDetailsEntity entity = new Gson().fromJson(content, OrderDetailsEntity.class);
                        mEntity = entity;

                        // return_code 0 means the order was found. Any other code shows the
                        // server's msg in a toast and leaves the text views unfilled.
                        if(mEntity.getReturn_code() == 0) {
                            // 保留两位小数
                            String money = String.format("%.2f", Double.parseDouble(entity.getData().getContent()));
                            mMoneyTv.setText("- " + money);

                            mRemarkTv.setText("充值" + entity.getData().getTitle() + "积分");

                            mConfirmBtn.setText("确认支付" + money + "元");

                            mCreateAt.setText(nowTime);
                        }else{
                            Toast.makeText(mContext, mEntity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.i("cxfsy", error.getMessage() + "");
                    }
                });
    }

    public void confirmOnClick(View view){
        // Ignores taps that arrive before recharge_info has answered with data.
        if(mEntity == null || mEntity.getData() == null){
            // 订单信息尚未取到
            return;
        }
        if(mCheckedIndex == 0){
            // 支付宝
            alipay();
        }else if(mCheckedIndex == 1){
            // 微信
            wxpay();
        }else{
            Toast.makeText(mContext, "未选择支付方式", Toast.LENGTH_SHORT).show();
        }
    }

    // 使用支付宝支付
    private void alipay() {
        // The API object and its completion listener are created on first use and reused for later
        // taps.
        if(mAlipayApi == null) {
            mAlipayApi = new AlipayApi(this);
            mAlipayApi.setmOnPayComplateListener(new AlipayApi.OnPayComplateListener() {
                @Override
                public void onPayComplete(String orderNo) {
                    rechargePoints(orderNo);
                }
            });
        }


        // The subject, the body and the raw content amount go into getOrderInfo, and its result is
        // handed to pay.
        mAlipayApi.pay(mAlipayApi.getOrderInfo(
                "积分充值",
                "充值" + mEntity.getData().getTitle() + "积分",
                mEntity.getData().getContent()));
    }

    // 使用微信支付
    private void wxpay() {
        if(mWxpayApi == null) {
            mWxpayApi = new WxPayApi(mContext);
        }

        // WxPayApi receives the amount in hundredths as integer text. For example, "12.5" gives
        // 1250.0 and then "1250". Math.round absorbs double error, such as 0.29 * 100 =
        // 28.999999999999996 giving 29.
        mWxpayApi.pay("充值" + mEntity.getData().getTitle() + "积分",
                Math.round(Double.parseDouble(mEntity.getData().getContent()) * 100) + "");
    }

    // 充值积分，失败时重试（至多3次）
    private void rechargePoints(final String orderNo) {
        String timeline = String.valueOf(System.currentTimeMillis());
        String uid = Constant.getUid();
        // Here the fixed string comes first, followed by timeline, trade number, uid and order id.
        // That order differs from the other signed requests in these screens.
        String sign = Utility.getMd5("sign-secret-placeholder", timeline, orderNo, uid, sId);
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("out_trade_no", orderNo);
        params.put("uid", uid);
        params.put("point_id", sId);

        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }

        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/recharge_points", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i(TAG + "onSuccess", content);

                        mRetries = 0;
                        BaseEntity entity = new Gson().fromJson(content, BaseEntity.class);
                        Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                        // On success it finishes this screen, then the recharge list through its
                        // static instance, then asks NetUtils to reload points. A nonzero code
                        // only shows the toast.
                        if(entity.getReturn_code() == 0) {
                            finish();
                            finishActivity(PayActivity.getInstance());
                            NetUtils.getPoints();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Post-increment: counts 0, 1 and 2 pass, so after a first failure at most
                        // three more attempts are made with the same trade number.
                        if (mRetries++ < 3) {
                            rechargePoints(orderNo);
                        }
                        Log.i("cxfsy", error.getMessage() + "");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public static Activity getInstance() {
        return sInstance;
    }

    /**
     * isDestroyed needs API 17, hence the annotation. Null, finishing or already destroyed
     * activities are left alone.
     */
    @TargetApi(17)
    private void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }
}

/*
 * Builds an Alipay order string, appends a fixed signature and runs PayTask on a worker thread,
 * then reports the outcome on the UI thread. getOrderInfo must be called before pay because it
 * creates the trade number that pay reports. A resultStatus of 9000 calls the listener with that
 * number; any other status, or none, shows a failure toast.
 */
package com.tortelin.extremely.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付：组装订单串，后台线程调起支付，成功(9000)时回调订单号
 */
public class AlipayApi {

    private static final String TAG = "AlipayApi";
    // 商户信息占位
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";
    private static final String SIGN = "YOUR_ALIPAY_SIGN";
    private static final String NOTIFY_URL = "YOUR_ALIPAY_NOTIFY_URL";

    private Activity mActivity;
    private String mOutTradeNo;
    private OnPayComplateListener mOnPayComplateListener;

    public AlipayApi(Activity activity) {
        mActivity = activity;
    }

    public void setmOnPayComplateListener(OnPayComplateListener listener) {
        mOnPayComplateListener = listener;
    }

    /** 订单信息，同时生成新的订单号 */
    public String getOrderInfo(String subject, String body, String price) {
        // The trade number is the local time as 14 digits followed by a random 0–9999 appended
        // without padding, so it is 15 to 18 characters long.
        mOutTradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + new Random().nextInt(10000);
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + mOutTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + NOTIFY_URL + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    public void pay(String orderInfo) {
        final String payInfo = orderInfo + "&sign=\"" + SIGN + "\"&sign_type=\"RSA\"";
        // Copied before the thread starts, so a later getOrderInfo call cannot change which number
        // this payment reports.
        final String orderNo = mOutTradeNo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay waits until the payment flow finishes, which is why it runs off the
                // main thread.
                final String result = new PayTask(mActivity).pay(payInfo, true);
                Log.i(TAG, result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus(result))) {
                            // The listener must be set before a payment can succeed.
                            mOnPayComplateListener.onPayComplete(orderNo);
                        } else {
                            Toast.makeText(mActivity, "支付失败或已取消", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /** 从 "resultStatus={9000};memo={};result={}" 取出 9000 */
    private static String resultStatus(String result) {
        // Example: "resultStatus={9000};memo={};result={}" splits into three parts; the first
        // matches and the text between its brace and last '}' gives "9000". With no such part null
        // is returned, which pay treats as failure.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                return part.substring("resultStatus={".length(), part.lastIndexOf('}'));
            }
        }
        return null;
    }

    public interface OnPayComplateListener {
        void onPayComplete(String orderNo);
    }
}

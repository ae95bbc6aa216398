/*
 * Starts a payment through the WeChat SDK. pay first makes an order number and stores it in the
 * static sOutTradNo, where a later result handler can read it. It then builds a PayReq from the
 * class constants, a fresh nonce and a timestamp, registers the app ID and sends the request.
 */
package com.tortelin.extremely.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 微信支付：发出支付请求，结果由 WXPayEntryActivity 处理（订单号在 sOutTradNo）
 */
public class WxPayApi {

    private static final String TAG = "WxPayApi";
    // 商户信息占位
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
    private static final String SIGN = "YOUR_WECHAT_SIGN";

    public static String sOutTradNo;

    private Context mContext;

    public WxPayApi(Context context) {
        mContext = context;
    }

    /** body 商品描述，fee 金额（分） */
    public void pay(String body, String fee) {
        // The order number is a 14-digit local timestamp followed by a random value from 0 to 9999
        // with no zero padding, so its length ranges from 15 to 18 characters.
        sOutTradNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + new Random().nextInt(10000);
        Log.i(TAG, "pay " + sOutTradNo + " " + body + " " + fee);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = "YOUR_PREPAY_ID"; // 统一下单接口返回，占位
        req.nonceStr = String.valueOf(new Random().nextLong());
        // The timestamp is in whole seconds, so the milliseconds value is divided by 1000.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.sign = SIGN;
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        api.registerApp(APP_ID);
        api.sendReq(req);
    }
}

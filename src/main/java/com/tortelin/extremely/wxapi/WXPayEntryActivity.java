/*
 * Receives WeChat SDK callbacks through the intent this activity is started or re-delivered with,
 * and acts on payment results. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onResp. A response of type 5 with error code 0 sends a signed recharge request to
 * the app server, while codes -1 and -2 close the screen with a failure message after three
 * seconds. A successful server reply shows its message, refreshes points, and closes this activity
 * along with the order details and pay activities.
 */
package com.tortelin.extremely.wxapi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.activity.OrderDetailsActivity;
import com.tortelin.extremely.activity.PayActivity;
import com.tortelin.extremely.base.BaseEntity;
import com.tortelin.extremely.util.NetUtils;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	
	private TextView mStateTv;
	
	private Handler mHandler;
	
	private Runnable mRunable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
		
		mStateTv = (TextView)findViewById(R.id.state_tv) ;
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
        // Exists only to delay mRunable; handleMessage adds no handling of its own.
        mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
        };
        
        mRunable = new Runnable() {
			
			@Override
			public void run() {
				finish();
				Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
        
        // 在 mHandler 就绪后处理结果
        api.handleIntent(getIntent(), this);
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the redelivered one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case 0:
				// The trade number and point id come from static fields on WxPayApi and
				// OrderDetailsActivity, read at the moment the result arrives.
				rechargePoints(WxPayApi.sOutTradNo, OrderDetailsActivity.sId);
				break;
			case -1:
				mHandler.postDelayed(mRunable, 3000);
				break;
			case -2:
				mHandler.postDelayed(mRunable, 3000);
				break;
			// Any other code leaves the activity open and does nothing.
			default:
				break;
			}
		}
	}
	
	
	private void rechargePoints( String outTradNo,String pointId ){
		
		
		String timeline = String.valueOf(System.currentTimeMillis());
		String uid = Constant.getUid();
		// The sign covers the timeline, trade number, uid and point id, so these exact values must
		// also be the ones sent below.
		String sign = Utility.getMd5("SIGN_SECRET_PLACEHOLDER", timeline, outTradNo, uid, pointId );
		
		RequestParams params = new RequestParams();
		params.put("timeline", timeline );
		params.put("sign", sign ) ;
		params.put("out_trade_no", outTradNo ) ;
		params.put("uid", uid ) ;
		params.put("point_id", pointId ) ;
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		asyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/recharge_points", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Log.i(TAG + "onSuccess", content);
						
						BaseEntity entity = new Gson().fromJson(content, BaseEntity.class);
						
						Toast.makeText(WXPayEntryActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
						// Points are refreshed after this activity finishes, and then the earlier
						// payment screens are closed through their static instances.
						finish();
						NetUtils.getPoints();
						finishActivity(OrderDetailsActivity.getInstance());
						finishActivity(PayActivity.getInstance());
						
					}
					
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.i("cxfsy", "" + error.getMessage()); 
					}

				});
		
	}
	
	/**
	 * Activity.isDestroyed exists from API 17; the check skips activities that are null, finishing
	 * or already destroyed.
	 */
	@TargetApi(17) 
	private void finishActivity(Activity activity) {
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}
}

/*
 * Fetches the user's points from the server with a signed request and stores them in a shared
 * constant, re-sending after failures.
 */
package com.tortelin.extremely.util;

import android.util.Log;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.entity.MyCenterEntity;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class NetUtils
{
	private static String TAG = "NET Utils";
	/**
	 * Shared across calls, it counts consecutive failures and is reset only by a successful
	 * response.
	 */
	private static int sRetries;

	public static void getPoints()
	{
		Log.i("times",System.currentTimeMillis()+"");
		String timeline = String.valueOf(System.currentTimeMillis());
		String uid = Constant.getUid();
		// The signature combines the request time in milliseconds, a fixed key and the user id.
		// The same timeline string is sent alongside it.
		String sign = Utility.getMd5(timeline, "YOUR_SIGN_KEY", uid);
		RequestParams params = new RequestParams();
		params.put("timeline", timeline);
		params.put("sign", sign);
		params.put("uid", uid);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/p_center", params,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(String content)
					{
						Log.i(TAG + "onSuccess", content);
						sRetries = 0;
						MyCenterEntity entity
								= new Gson().fromJson(content, MyCenterEntity.class);
						// Points are stored only for return code 0. The points field arrives as a
						// string and is parsed to int.
						if (entity.getReturn_code() == 0)
						{
							Constant.sPoints = Integer.parseInt(entity.getData().getPoints());
						}

					}

					@Override
					public void onFailure(Throwable error)
					{
						super.onFailure(error);
						// The post-increment tests the old value, which passes at 0, 1 and 2. That
						// allows one request plus at most three retries, four attempts in all.
						if (sRetries++ < 3)
							getPoints();
						Log.i(TAG, error.getMessage() + "");

					}
				});

	}
}

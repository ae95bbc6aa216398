/*
 * Changes the current user's phone number in two steps that share one AsyncHttpClient.
 * sendSmsCodeOnClick posts the new number with a timestamp and sign to ask for a verification
 * code. confirmOnClick then posts the uid, the number and the typed code to modify_phone. Nothing
 * here enforces that order, and the phone field is read again at confirm time, so it can differ
 * from the number the code was sent to. Each reply's msg is toasted, and only return_code 0 after
 * confirm closes the screen.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.ForgetPwdEntity;
import com.tortelin.extremely.entity.SmsCodeEntity;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 修改手机号码
 */
public class ModifyPhoneActivity extends BaseActivity {

    private static final String TAG = "ModifyPhoneActivity";
    private EditText mPhoneEt;
    private EditText mCodeEt;
    /**
     * Created once in onCreate and reused for both requests on this screen.
     */
    private AsyncHttpClient mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        mHttpClient = new AsyncHttpClient();
    }

    /**
     * 向新手机发送验证码
     */
    public void sendSmsCodeOnClick(View view) {
        // Millisecond timestamp, sent as timeline and also used as the first input of the sign.
        String timeLine = String.valueOf(System.currentTimeMillis());
        String phone = mPhoneEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("phone", phone);
        // Digest of timeline, a fixed string and the phone, in that order; the uid is not included
        // because this step only sends the code.
        params.put("sign", Utility.getMd5(timeLine, "YOUR_SIGN_SALT", phone));
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/sms/modify_phone_code", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.d(TAG, content);
                SmsCodeEntity entity = new Gson().fromJson(content, SmsCodeEntity.class);
                // Only the message is shown; return_code is not checked, so a failed send also
                // just shows a toast.
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Failures are only logged and the screen stays as it was.
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * 确认修改
     */
    public void confirmOnClick(View view) {
        String timeLine = String.valueOf(System.currentTimeMillis());
        String uid = Constant.getUid();
        String phone = mPhoneEt.getText().toString();
        // Sent as typed, with no length or empty check on the device.
        String code = mCodeEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("uid", uid);
        params.put("phone", phone);
        params.put("code", code);
        // Digest of timeline, a fixed string, uid, phone and code, in that order.
        params.put("sign", Utility.getMd5(timeLine, "YOUR_SIGN_SALT", uid, phone, code));
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/modify_phone", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.d(TAG, content);
                ForgetPwdEntity entity = new Gson().fromJson(content, ForgetPwdEntity.class);
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                // On any nonzero code the screen stays open, so the user can ask for a new code or
                // correct the number.
                if (entity.getReturn_code() == 0)
                    finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }
}

/*
 * Registers a new account from a phone number, an SMS code and a password. sendSmsCodeOnClick asks
 * the reg_code_phone endpoint to send a code. confirmOnClick checks that both password fields
 * match, then posts the phone, the code and the MD5 of the password to user/register. Both
 * requests carry a millisecond timeline and a sign digest built from it, and both share one
 * AsyncHttpClient created in onCreate. Replies are parsed with Gson and their msg is toasted.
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
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private EditText mPwdEt;
    private EditText mRpwdEt;
    /**
     * One client shared by the code request and the register request.
     */
    private AsyncHttpClient mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);                 //电话输入框
        mCodeEt = (EditText) findViewById(R.id.code_et);                   //验证码输入框
        mPwdEt = (EditText) findViewById(R.id.pwd_et);                     //密码输入框
        mRpwdEt = (EditText) findViewById(R.id.rpwd_et);                   //重复密码输入框
        mHttpClient = new AsyncHttpClient();
    }

    /**
     * 发送验证码
     */
    public void sendSmsCodeOnClick(View view) {
        // Millisecond timestamp, sent as timeline and also the first input of the sign.
        String timeLine = String.valueOf(System.currentTimeMillis());
        String phone = mPhoneEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("phone", phone);
        // Digest of timeline, a fixed string and the phone, in that order.
        params.put("sign", Utility.getMd5(timeLine, "YOUR_SIGN_SALT", phone));
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/sms/reg_code_phone", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.d(TAG, content);
                SmsCodeEntity entity = new Gson().fromJson(content, SmsCodeEntity.class);
                // return_code is not checked here; success and failure both just show the server's
                // text.
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Failures are only logged; the user gets no toast.
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * 注册
     */
    public void confirmOnClick(View view) {
        String pwd = mPwdEt.getText().toString();
        // For example, "abc" and "abd" show the mismatch toast and no request is sent, while two
        // empty fields pass.
        if (!pwd.equals(mRpwdEt.getText().toString())) {
            Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        String timeLine = String.valueOf(System.currentTimeMillis());
        // Read again at submit time, so it need not be the number the code was sent to.
        String phone = mPhoneEt.getText().toString();
        String code = mCodeEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("phone", phone);
        params.put("code", code);
        // Only the digest is sent; the same digest is computed again for the sign, so both values
        // agree.
        params.put("pwd", Utility.getMd5(pwd));
        // Sign inputs in order: timeline, a fixed string, phone, code and the password digest.
        params.put("sign", Utility.getMd5(timeLine, "YOUR_SIGN_SALT", phone, code, Utility.getMd5(pwd)));
        mHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/register", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.d(TAG, content);
                ForgetPwdEntity entity = new Gson().fromJson(content, ForgetPwdEntity.class);
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                if (entity.getReturn_code() == 0) //注册成功，回到登录
                    finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A network failure keeps the screen open with no message to the user.
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }
}

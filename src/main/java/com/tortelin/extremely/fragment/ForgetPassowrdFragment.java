/*
 * Resets a forgotten password by phone or by email, with the mode taken from the "position"
 * argument (1 selects email). The send-code button posts the address to a code endpoint; a
 * return_code of 0 disables the button and starts a 59-second countdown driven by mHandler and
 * mTimerTask. The confirm button posts the hashed new password, the repeated password and the
 * code, and closes the activity on a return_code of 0. Both requests share one lazily created
 * AsyncHttpClient. onDestroyView cancels any pending countdown tick.
 */
package com.tortelin.extremely.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragment;
import com.tortelin.extremely.entity.ForgetPwdEntity;
import com.tortelin.extremely.entity.SmsCodeEntity;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 忘记密码的fragment的功能
 */
public class ForgetPassowrdFragment extends BaseFragment {
    private static final String TAG = "ForgetPassowrdFragment";
    private EditText mPhoneEt;
    private Button mSendCodeBtn;
    private EditText mCodeEt;
    private EditText mPwdEt;
    private EditText mRpwdEt;
    private Button mConfirmBtn;
    private AsyncHttpClient mHttpClient;
    /**
     * Posts the countdown ticks on the thread that created it in onCreateView.
     */
    private Handler mHandler;
    /**
     * A one-second tick that reschedules itself until the countdown reaches zero.
     */
    private Runnable mTimerTask;

    /**
     * A value of 1 selects email URLs and hints. getRequestParams and getCodeRequestParams send
     * the "phone" key only when the value is 0.
     */
    private int mPosition;
    private ImageView mPhoneIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, null, false);
        // getArguments() must not be null here. If the bundle lacks "position", Bundle.getInt
        // returns 0, which means phone mode.
        mPosition = getArguments().getInt("position");                                  //跳转方式
        mPhoneEt = (EditText) view.findViewById(R.id.phone_et);                 //电话输入框
        mPhoneIv = (ImageView) view.findViewById(R.id.register_08_iv);
        mCodeEt = (EditText) view.findViewById(R.id.code_et);                   //验证码输入框
        mPwdEt = (EditText) view.findViewById(R.id.pwd_et);                     //密码输入框
        mRpwdEt = (EditText) view.findViewById(R.id.rpwd_et);                   //重复密码输入框
        mSendCodeBtn = (Button) view.findViewById(R.id.send_code_btn);          //发送验证码按钮
        mConfirmBtn = (Button) view.findViewById(R.id.confirm_btn);             //确认按钮

        if (mPosition == 1) {
            //如果是邮箱
            mPhoneIv.setImageResource(R.mipmap.ic_register_email);
            mPhoneEt.setHint("请输入邮箱");
            mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Removes whatever input filters the field carries, so email text is not restricted by
            // them.
            mPhoneEt.setFilters(new InputFilter[]{});
        }

        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCodeOnClick(v);
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOnClick(v);
            }
        });
        mHandler = new Handler();
        mTimerTask = new Runnable() {
            @Override
            public void run() {
                // The remaining seconds are read back from the button label, so that label must
                // keep the "已发送：N" form set in sendSmsCodeOnClick. For example, "已发送：59" becomes
                // 58.
                String timeStr = mSendCodeBtn.getText().toString();
                timeStr = timeStr.replace("已发送：", "");
                int time = Integer.parseInt(timeStr) - 1;
                mSendCodeBtn.setText("已发送：" + time);                                  //重新设置时间秒数
                if (time == 0) {                                                        //当计时结束时
                    mHandler.removeCallbacks(this);                                     //将自己移除,避免下次点击时重复启动
                    mSendCodeBtn.setText("发送验证码");                                    //重置发送按钮的内容
                    mSendCodeBtn.setEnabled(true);                                      //并重置发送按钮的使能
                } else
                    mHandler.postDelayed(this, 1000);                             //如果没有结束计时则一秒后再回调自己
            }
        };
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending tick so it cannot update the button of a view that has been destroyed.
        mHandler.removeCallbacks(mTimerTask);
    }

    /**
     * 发送验证码
     */
    public void sendSmsCodeOnClick(View view) {
        // The phone code endpoint is the default, and mPosition 1 switches to the email one.
        String url = Constant.BASE_URL + "/jizhong/index.php/sms/fpwd_code_phone";
        if (mPosition == 1) {
            url = Constant.BASE_URL + "/jizhong/index.php/sms/forget_pwd_email";
        }
        // The client is created on first use and then reused by confirmOnClick.
        if (mHttpClient == null)
            mHttpClient = new AsyncHttpClient();
        mHttpClient.post(url, getCodeRequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The response may arrive after the fragment has left its activity. In that case,
                // nothing is shown.
                if (getActivity() == null) return;
                Log.d(TAG, content);
                SmsCodeEntity entity = new Gson().fromJson(content, SmsCodeEntity.class);
                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();
                // Only return_code 0 starts the countdown. The first tick fires one second later
                // and shows 58, and after 59 ticks the button is re-enabled.
                if (entity.getReturn_code() == 0) {
                    mSendCodeBtn.setText("已发送：59");
                    mSendCodeBtn.setEnabled(false);
                    mHandler.postDelayed(mTimerTask, 1000);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * 确认按钮，确认修改密码
     */
    public void confirmOnClick(View view) {
        //判断是邮箱还是电话
        String url = Constant.BASE_URL + "/jizhong/index.php/user/forget_pwd_phone";
        if (mPosition == 1)
            url = Constant.BASE_URL + "/jizhong/index.php/user/forget_pwd_email";
        if (mHttpClient == null)
            mHttpClient = new AsyncHttpClient();
        mHttpClient.post(url, getRequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (getActivity() == null) return;
                Log.d(TAG, content);
                ForgetPwdEntity entity = new Gson().fromJson(content, ForgetPwdEntity.class);
                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();
                // Any other return_code leaves the screen open with the server's message shown in
                // the toast.
                if (entity.getReturn_code() == 0) //修改成功，关闭activity
                    getActivity().finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * 发送验证码参数的网址请求
     *
     * @return RequestParams
     */
    private RequestParams getCodeRequestParams() {
        String timeLine = String.valueOf(System.currentTimeMillis());
        String phone = mPhoneEt.getText().toString();
        // The signature covers the timeline, a fixed key and the entered text. The text is signed
        // the same way whether it is sent as phone or as email.
        String sign = Utility.getMd5(timeLine, "YOUR_SIGN_KEY", phone);
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        //判断是否是手机号码
        if (mPosition == 0)
            params.put("phone", phone);
        else {
            Log.d(TAG, "email:" + phone);
            params.put("email", phone);
        }
        params.put("sign", sign);

        return params;
    }


    /**
     * 修改密码的参数的网址请求
     *
     * @return RequestParams
     */
    private RequestParams getRequestParams() {
        String timeLine = String.valueOf(System.currentTimeMillis());
        String phone = mPhoneEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String rPwd = mRpwdEt.getText().toString();
        String pCode = mCodeEt.getText().toString();

        // Both passwords are hashed with Utility.getMd5 before being signed and sent, so the sign
        // matches the pwd and rpwd values. The two entries are not compared here.
        String sign = Utility.getMd5(timeLine, "YOUR_SIGN_KEY", phone, Utility.getMd5(pwd), Utility.getMd5(rPwd), pCode);
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("pwd", Utility.getMd5(pwd));
        params.put("rpwd", Utility.getMd5(rPwd));
        params.put("pcode", pCode);
        //判断是否是手机号码
        if (mPosition == 0)
            params.put("phone", phone);
        else {
            Log.d(TAG, "email:" + phone);
            params.put("email", phone);

        }
        // The sign is added last, after all the values it covers have been put in the parameters.
        params.put("sign", sign);
        return params;
    }
}

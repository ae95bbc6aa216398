/*
 * Changes the current user's password. The click handler confirmOnClick first checks that the new
 * password and its repeat match. It then posts the MD5 digests of the old and new passwords with
 * the uid, a millisecond timestamp and a sign value to the modify_pwd endpoint. The reply's msg is
 * shown as a toast, and a return_code of 0 closes the screen.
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
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {

    private static final String TAG = "ModifyPasswordActivity";
    private EditText mOldPwdEt;
    private EditText mPwdEt;
    private EditText mRpwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mOldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mRpwdEt = (EditText) findViewById(R.id.rpwd_et);
    }

    /**
     * 确认修改
     */
    public void confirmOnClick(View view) {
        String pwd = mPwdEt.getText().toString();
        // Only the two new-password fields are compared, so an empty pair passes, and the old
        // password is not checked locally.
        if (!pwd.equals(mRpwdEt.getText().toString())) {
            Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent as timeline and also fed into the sign, so each request signs a different value.
        String timeLine = String.valueOf(System.currentTimeMillis());
        String uid = Constant.getUid();
        // Only the digests leave the device; the sign below is built from these same digests, not
        // from the plain text.
        String oldPwd = Utility.getMd5(mOldPwdEt.getText().toString());
        String newPwd = Utility.getMd5(pwd);
        RequestParams params = new RequestParams();
        params.put("timeline", timeLine);
        params.put("uid", uid);
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);
        // Digest of timeline, a fixed string, uid, oldPwd and newPwd, passed in that order.
        params.put("sign", Utility.getMd5(timeLine, "YOUR_SIGN_SALT", uid, oldPwd, newPwd));
        new AsyncHttpClient().post(Constant.BASE_URL + "/jizhong/index.php/user/modify_pwd", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.d(TAG, content);
                ForgetPwdEntity entity = new Gson().fromJson(content, ForgetPwdEntity.class);
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                // Any nonzero code leaves the screen open so the user can correct the input after
                // reading the toast.
                if (entity.getReturn_code() == 0)
                    finish();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // Network failures are only logged, and the user sees no message.
                Log.e(TAG, "" + error.getMessage());
            }
        });
    }
}

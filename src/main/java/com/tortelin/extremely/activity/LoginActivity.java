/*
 * Signs the user in with phone and password, and goes straight to MainActivity when a uid is
 * already stored. Tapping the login button shows a loading dialog and calls asyncLogin, which
 * posts signed credentials. A reply with return code 0 saves the uid through Constant.setUid and
 * calls autoLogin again, which now finds the uid and opens MainActivity in a cleared task. The
 * other two text views open the forgot-password and register screens.
 */
package com.tortelin.extremely.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.LoginEntity;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private Button mLoginBtn;
    private TextView mTopwdTv;
    private TextView mRegTv;
    /**
     * Built once in initView and shown while a login request runs; it is dismissed on failure, on
     * a non-zero return code, or in onDestroy.
     */
    private AlertDialog mLoadingDialog;
    private AsyncHttpClient mAsyncHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
        mLoginBtn.setOnClickListener(this);
        mTopwdTv.setOnClickListener(this);
        mRegTv.setOnClickListener(this);

        // Runs after the listeners are set; with a stored uid this screen is cleared from the task
        // as MainActivity starts.
        autoLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A successful login does not dismiss the dialog itself; the cleared task destroys this
        // activity, and the dialog is dismissed here.
        mLoadingDialog.dismiss();
    }

    private void initView() {
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mTopwdTv = (TextView) findViewById(R.id.textView);
        mRegTv = (TextView) findViewById(R.id.textView2);
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(mContext);
        loadingBuilder.setView(View.inflate(mContext, R.layout.dialog_loading, null));
        mLoadingDialog = loadingBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                mLoadingDialog.show();
                asyncLogin();
                break;
            case R.id.textView:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.textView2:
                Intent intent2 = new Intent(this, RegisterActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
        }
    }

    /**
     * The "pwd" field carries Utility.getMd5(pwd), not the typed text, and the sign covers the
     * timestamp, a fixed string, the phone and that same password digest, in that order.
     */
    private void asyncLogin() {
        String timeline = String.valueOf(System.currentTimeMillis());
        String phone = mPhoneEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", phone, Utility.getMd5(pwd));
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("phone", phone);
        params.put("pwd", Utility.getMd5(pwd));

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i("LoginActivityonSuccess", content);
                LoginEntity entity = new Gson().fromJson(content, LoginEntity.class);
                Toast.makeText(mContext, entity.getMsg(), Toast.LENGTH_SHORT).show();
                // The server's message is shown as a toast for both outcomes; return code 0 means
                // success and supplies the uid.
                if (entity.getReturn_code() == 0) {
                    Constant.setUid(entity.getData().getUid());
                    autoLogin();
                } else {
                    mLoadingDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                mLoadingDialog.dismiss();
                Log.i("cxfsy", error.getMessage() + "");
            }
        });
    }

    /**
     * Returns true only when a uid is stored, after starting MainActivity with NEW_TASK and
     * CLEAR_TASK so that back does not return here, and after reporting the sign-in with that uid
     * to the analytics agent.
     */
    private boolean autoLogin() {
        boolean isLogin = false;
        if (!TextUtils.isEmpty(Constant.getUid())) {
            Intent intent =new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            MobclickAgent.onProfileSignIn(Constant.getUid());
            isLogin = true;
        }
        return isLogin;
    }
}

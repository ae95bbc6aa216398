/*
 * Lets the user write a text comment on a class and posts it to the server's evaluation endpoint.
 * The class id comes from the launching intent's extras under "class_id". sendOnClick checks that
 * the text is not empty, shows the loading dialog and calls asynGet, which sends the signed fields
 * built by getRequestParams. The response handler dismisses the dialog on both success and
 * failure, closes the screen when return_code is 0 and shows the server's message. The HTTP client
 * is created on the first send and reused after that.
 */
package com.tortelin.extremely.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.CommentEntity;
import com.tortelin.extremely.util.Utility;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 评价界面
 */
public class CommentActivity extends BaseActivity {

    private static final String TAG = "CommentActivity";
    private AsyncHttpClient mAsyncHttpClient;
    private TextView mCancelTv;
    private TextView mSendTv;
    private EditText mContentEt;
    private AlertDialog mLoadingDialog;
    /**
     * Stays null when the intent carries no extras; in that case it is signed and sent as null.
     */
    private String mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mClassId = bundle.getString("class_id");
        }

        Log.d(TAG, mClassId);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSendTv = (TextView) findViewById(R.id.send_tv);
        mContentEt = (EditText) findViewById(R.id.content_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Built once here and only shown by sendOnClick; each response callback dismisses it.
        mLoadingDialog = builder.setView(View.inflate(mContext, R.layout.dialog_loading, null)).create();


        mCancelTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOnClick(v);
                    }
                }
        );
        mSendTv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOnClick(v);
                    }
                }
        );
    }

    /**
     * 异步请求
     */
    private void asynGet() {
        if (mAsyncHttpClient == null) {
            mAsyncHttpClient = new AsyncHttpClient();
        }
        // Sent as a POST; the parameters are built at call time, so they carry the text present
        // when send was pressed.
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/product/evalute", getRequestParams(),
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.d(TAG, content);
                CommentEntity entity = new Gson().fromJson(content, CommentEntity.class);
                mLoadingDialog.dismiss();
                // On return_code 0 the activity finishes, but the toast below still runs, so the
                // server's message shows in both outcomes.
                if (entity.getReturn_code() == 0) {
                    //返回成功
                    finish();
                }
                Toast.makeText(CommentActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // On failure the screen stays open with the text kept, so the user can press send
                // again.
                mLoadingDialog.dismiss();
                Log.w(TAG, error.getMessage() + "");
            }
        });
    }

    private RequestParams getRequestParams() {
        Log.i("times", System.currentTimeMillis() + "");
        // The same millisecond string is both hashed and sent as timeline, so the receiver can
        // recompute the signature from the posted fields.
        String timeline = String.valueOf(System.currentTimeMillis());
        // Hash input order is timeline, salt, uid, class id, content; the content is read once for
        // the hash and again for the parameter below.
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", Constant.getUid(), mClassId,
                mContentEt.getText().toString());
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", Constant.getUid());
        params.put("class_id", mClassId);
        params.put("content", mContentEt.getText().toString());
        return params;
    }

    /**
     * 取消按钮被点击
     *
     * @param view
     */
    public void cancelOnClick(View view) {
        finish();
    }

    /**
     * 发送按钮被点击
     *
     * @param view
     */
    public void sendOnClick(View view) {
        String content = mContentEt.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text; whitespace such as "  " passes
        // and is sent.
        if (!TextUtils.isEmpty(content)) {
            mLoadingDialog.show();
            asynGet();
        } else {
            Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
        }
    }
}

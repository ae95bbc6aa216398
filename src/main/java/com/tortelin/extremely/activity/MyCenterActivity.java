/*
 * Shows the signed-in user's centre screen: a header with avatar, nickname, points, description
 * and an unread-message badge, above a two-tab area that switches between a learning-record
 * fragment and a comment fragment. onCreate binds the views, puts the learning fragment in
 * content_layout and starts the POST requests that fill the header. onActivityResult repeats both
 * requests whenever any screen started from here returns, so edits, recharges or read messages
 * show up on return. mSelectIndex is state shared between the tab handlers and the swipe listener,
 * which uses it to pick the fragment to refresh or load. Each request sends a millisecond
 * timestamp, the uid and an MD5 signature built from them.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.tortelin.extremely.entity.MessageEntity;
import com.tortelin.extremely.entity.MyCenterEntity;
import com.tortelin.extremely.fragment.LearnRecordFragment;
import com.tortelin.extremely.fragment.MyCommentFragment;
import com.tortelin.extremely.util.SwipeRefreshUtil;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.widget.CircularImage;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 我的中心
 */
public class MyCenterActivity extends BaseActivity {

    private static final String TAG = "MyCenterActivity";
    private TextView mNicknameTv;
    private Button mLearn, mComment;

    private Toolbar mToolbar;
    private TextView mPointsTv;
    private CircularImage mHeadIv;
    private TextView mMessageTv;

    //description
    private TextView mDescriptionTv;

    private FragmentManager mFragmentManager;
    private LearnRecordFragment mMyLearn;
    private MyCommentFragment mMyComment;
    /**
     * Selected tab: 0 for the learning record and 1 for comments. It starts at the int default 0,
     * which matches the fragment shown in onCreate. setBtnBackground and the swipe listener both
     * read it.
     */
    private int mSelectIndex;

    /**
     * asynGet and asynGetMessage each replace this with a new client, so it only refers to the
     * most recently started request's client.
     */
    private AsyncHttpClient mAsyncHttpClient;

    private SwipeRefreshLayout mSwipeLayout;
    private ScrollView mScroll;

    /**
     * Request codes for startActivityForResult. onActivityResult does not check them and reloads
     * the header for every code.
     */
    private final static int SETTING = 1;
    private final static int EDIT_INFO = 2;
    private final static int RECHARGE = 3;
    private final static int OTHER = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_center);

        mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mHeadIv = (CircularImage) findViewById(R.id.head_iv);
        mNicknameTv = (TextView) findViewById(R.id.nickname_tv);
        mDescriptionTv = (TextView)findViewById(R.id.description_tv);
        mMessageTv = (TextView)findViewById(R.id.message_qty_tv);
        mPointsTv = (TextView)findViewById(R.id.points_tv);
        mLearn = (Button) findViewById(R.id.learn_btn);
        mComment = (Button) findViewById(R.id.comment_btn);

        // Placeholder avatar, kept until the image load started in asynGet delivers a non-null
        // bitmap.
        mHeadIv.setImageResource(R.mipmap.ic_defalut_head);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFragmentManager = getSupportFragmentManager();
        mMyLearn = new LearnRecordFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Tagged "my_learn"; with mSelectIndex at 0 this is the tab that starts out visible.
        transaction.replace(R.id.content_layout, mMyLearn, "my_learn");
        transaction.commit();

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mToolbar.inflateMenu(R.menu.menu_my_center);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the settings item is handled. Returning false reports the click as not
                // consumed.
                if(menuItem.getItemId() == R.id.action_settings){
                    Intent intent = new Intent(MyCenterActivity.this, SettingActivity.class);
                    startActivityForResult(intent, SETTING);
                }

                return false;
            }
        });

        asynGet();
        asynGetMessage();

        // SwipeRefreshUtil ties the swipe layout to the scroll view, and both callbacks forward to
        // whichever fragment mSelectIndex selects at the moment of the gesture.
        new SwipeRefreshUtil(mSwipeLayout, mScroll, new SwipeRefreshUtil.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the spinner on through a posted Runnable with zero delay, and only if it
                // is not already showing.
                showRefreshingDelayed(true, 0);
                if(mSelectIndex == 0){
                    mMyLearn.refresh();
                }else{
                    mMyComment.refresh();
                }
            }

            @Override
            public void onLoad() {
                if(mSelectIndex == 0){
                    mMyLearn.load();
                }else{
                    mMyComment.load();
                }
            }
        });

        asynGet();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        asynGet();
        asynGetMessage();
    }

    /**
     * Does nothing when the learning tab is already selected. Otherwise it restyles the buttons
     * and hides the comment fragment rather than removing it, so both fragments keep their loaded
     * content across tab switches.
     */
    public void myLearnBtnOnClick(View view){
        if(mSelectIndex != 0) {
            mSelectIndex = 0;
            setBtnBackground();
            Log.d("MyCenter", "学习记录");

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if(mMyLearn == null){
                mMyLearn = new LearnRecordFragment();
                transaction.replace(R.id.content_layout, mMyLearn, "my_learn");
            }

            if(mMyComment != null)
                transaction.hide(mMyComment);
            transaction.show(mMyLearn);

            transaction.commit();
        }
    }

    /**
     * The comment fragment is created on first selection and added with add rather than replace,
     * so the learning fragment stays in content_layout, only hidden. Later switches just toggle
     * hide and show.
     */
    public void myCommentBtnOnClick(View view){
        if(mSelectIndex != 1) {
            mSelectIndex = 1;
            setBtnBackground();
            Log.d("MyCenter", "我的评论");

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if(mMyComment == null){
                mMyComment = new MyCommentFragment();
                transaction.add(R.id.content_layout, mMyComment, "my_comment");
            }

            if(mMyLearn != null)
                transaction.hide(mMyLearn);
            transaction.show(mMyComment);

            transaction.commit();
        }
    }

    /**
     * Opens the recharge list. Its return triggers the header reload in onActivityResult, which
     * brings the new points total.
     */
    public void payOnClick(View view){
        Log.d("test", " likechongzhi");
        Intent intent = new Intent(this, PayActivity.class);
        startActivityForResult(intent, RECHARGE);
    }

    public void messageListOnClick(View view){
        Intent intent = new Intent(this, MessageListActivity.class);
        startActivityForResult(intent, OTHER);
    }

    public void consumeRecordOnClick(View view){
        Intent intent = new Intent(this, RecordActivity.class);
        startActivityForResult(intent, OTHER);
    }

    /**
     * Opens the same RecordActivity as consumeRecordOnClick, but with the extra select_index set
     * to 1.
     */
    public void payRecordOnClick(View view){
        Intent intent = new Intent(this, RecordActivity.class);
        intent.putExtra("select_index", 1);
        startActivityForResult(intent, OTHER);
    }

    public void editInfoOnClick(View view){
        Intent intent = new Intent(this, EditInfoActivity.class);
        startActivityForResult(intent, EDIT_INFO);
    }

    /**
     * Mirror-image styling of the two tab buttons. The selected one gets the hongse shape and
     * white text, and the other gets the baise shape and red text. For example, mSelectIndex 1
     * makes mComment hongse/white and mLearn baise/red.
     */
    private void setBtnBackground(){
        if(mSelectIndex == 1){
            mLearn.setBackgroundResource(R.drawable.baise_left_beijin_shape);
            mLearn.setTextColor(this.getResources().getColor(R.color.red));
            mComment.setBackgroundResource(R.drawable.hongse_right_beijin_shape);
            mComment.setTextColor(this.getResources().getColor(R.color.white));
        }else{
            mLearn.setBackgroundResource(R.drawable.hongse_left_beijin_shape);
            mLearn.setTextColor(this.getResources().getColor(R.color.white));
            mComment.setBackgroundResource(R.drawable.baise_right_beijin_shape);
            mComment.setTextColor(this.getResources().getColor(R.color.red));
        }
    }

    /**
     * Fetches the profile header. The JSON reply is parsed into MyCenterEntity. A reply whose data
     * is null returns early and leaves every header view as it was. A failure is only logged.
     */
    private void asynGet(){
        Log.i("times", System.currentTimeMillis() + "");

        // The same millisecond string is posted as timeline and hashed into sign together with the
        // fixed string and the uid.
        String timeline = String.valueOf(System.currentTimeMillis());
        String uid = Constant.getUid();
        String sign = Utility.getMd5(timeline, "sign-secret-placeholder", uid);
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", uid);

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/user/p_center", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i(TAG + "onSuccess", content);
                        MyCenterEntity entity = new Gson().fromJson(content, MyCenterEntity.class);
                        if (entity.getData() == null)
                            return;
                        //头像
                        ImageLoader.getInstance().loadImage(entity.getData().getPhoto(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                                if (bmp != null)
                                    mHeadIv.setImageBitmap(bmp);
                            }
                        });
                        //昵称
                        mNicknameTv.setText(entity.getData().getNickname());
                        //积分
                        mPointsTv.setText("积分：" + entity.getData().getPoints());
                        //description
                        mDescriptionTv.setText(entity.getData().getDescription());

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.i(TAG, error.getMessage() + "");
                    }
                });
    }

    private void asynGetMessage() {
        // Without a uid no request is made, and the badge keeps whatever visibility it already
        // has.
        if (TextUtils.isEmpty(Constant.getUid()))
            return;

        Log.i("times", System.currentTimeMillis() + "");

        String timeline = String.valueOf(System.currentTimeMillis());
        String uid = Constant.getUid();
        String sign = Utility.getMd5(timeline, "sign-secret-placeholder", uid);

        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);
        params.put("uid", uid);

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/recruit/read_state", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        Log.i(TAG, content);

                        MessageEntity entity = new Gson().fromJson(content, MessageEntity.class);
                        if (entity.getData() == null)
                            return;

                        // Badge rule: a total of 0 or less hides it, 1 to 98 shows the number, and
                        // 99 or more shows "99". For example, 7 shows "7" and 150 shows "99".
                        if (entity.getData().getTotal_count() > 0) {
                            mMessageTv.setVisibility(View.VISIBLE);
                            if (entity.getData().getTotal_count() >= 99) {
                                mMessageTv.setText("99");
                            } else {
                                mMessageTv.setText(entity.getData().getTotal_count() + "");
                            }
                        } else {
                            mMessageTv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        Log.w(TAG, error.getMessage() + "");
                    }
                });
    }

    /**
     * Changes the spinner only when the requested state differs from the current one. For example,
     * refresh true while already refreshing posts nothing. The change runs after delayMillis on
     * the layout's message queue.
     */
    private void showRefreshingDelayed(final boolean refresh, int delayMillis) {
        if(refresh && !mSwipeLayout.isRefreshing()){
            mSwipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                }
            }, delayMillis);
        }else if(!refresh && mSwipeLayout.isRefreshing()){
            mSwipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(false);
                }
            }, delayMillis);
        }
    }
}

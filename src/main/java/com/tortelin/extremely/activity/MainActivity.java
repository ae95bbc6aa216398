/*
 * Hosts the home screen: a segment control switching among three tabs, a user icon showing whether
 * messages are waiting, and a once-per-version update prompt. Each tab is a fresh MainActivity2
 * fragment with a different "ctype" argument, swapped in by setSelect. asynGet reads the message
 * count for a signed-in user on create and whenever a started activity returns. postUpdate fetches
 * the latest version code and, unless the stored record for that code holds an earlier answer,
 * lets updateClinet compare codes and show a dialog whose choice saveUpdateState stores.
 */
package com.tortelin.extremely.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseFragmentActivity;
import com.tortelin.extremely.entity.MessageEntity;
import com.tortelin.extremely.entity.VersionEntity;
import com.tortelin.extremely.fragment.MainActivity2;
import com.tortelin.extremely.util.Utility;
import com.tortelin.extremely.widget.SegmentControl;
import com.google.gson.Gson;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class MainActivity extends BaseFragmentActivity {
    private static final String TAG = "MainActivity";
    private SegmentControl segmentControl;
    private ImageView img_home;
    /**
     * Index of the tab on screen; it starts at -1 so the first setSelect(0) is not treated as a
     * repeat.
     */
    private int mSelectIndex = -1;
    private Fragment mTab01;
    private Fragment mTab02;
    private Fragment mTab03;
    private ImageView mImgUser;

    private AsyncHttpClient mAsyncHttpClient;

    /**
     * Request code for MyCenterActivity; onActivityResult does not check it and refreshes the
     * message icon for any result.
     */
    private static final int MY_CENTER = 0x01;

    /**
     * True between onResume and onPause, that is, while this activity is in the foreground; it is
     * static so other classes can read it without a reference.
     */
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.tortelin.extremely.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setSelect(0);
        // Tap indexes 0 to 2 map to the three tabs; any other index is ignored.
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0:
                        setSelect(0);
                        break;
                    case 1:
                        setSelect(1);
                        break;
                    case 2:
                        setSelect(2);
                        break;
                }
            }
        });
        asynGet();
        postUpdate();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Left empty without calling super, so the fragment manager's state is not written to the
     * bundle and tabs are not restored from it; onCreate builds tab 0 again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        asynGet();
    }

    /**
     * Re-selecting the current tab does nothing. Otherwise every tab fragment created earlier is
     * hidden, and a new MainActivity2 with ctype i+1 replaces the content under tag tab01 to
     * tab03. An index outside 0 to 2 still updates mSelectIndex and commits a transaction that
     * only hides fragments.
     */
    public void setSelect(int i) {
        if (i == mSelectIndex) {
            return;
        }
        mSelectIndex = i;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animations are for enter, exit, back-stack pop enter and pop exit.
        transaction.setCustomAnimations(R.anim.push_left_in_sy, R.anim.push_left_out_sy, R.anim.push_left_out_sy, R.anim.push_left_in_sy);
        //先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragment(transaction);
        switch (i) {
            case 0: {
                mTab01 = new MainActivity2();
                Bundle bundle = new Bundle();
                bundle.putInt("ctype", 1);
                mTab01.setArguments(bundle);
                transaction.replace(R.id.id_content, mTab01, "tab01");
                break;
            }
            case 1: {
                mTab02 = new MainActivity2();
                Bundle bundle = new Bundle();
                bundle.putInt("ctype", 2);
                mTab02.setArguments(bundle);
                transaction.replace(R.id.id_content, mTab02, "tab02");
                break;
            }
            case 2: {
                mTab03 = new MainActivity2();
                Bundle bundle = new Bundle();
                bundle.putInt("ctype", 3);
                mTab03.setArguments(bundle);
                transaction.replace(R.id.id_content, mTab03, "tab03");
                break;
            }
        }
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null)
            transaction.hide(mTab01);
        if (mTab02 != null)
            transaction.hide(mTab02);
        if (mTab03 != null)
            transaction.hide(mTab03);
    }

    private void initView() {
        segmentControl = (SegmentControl) findViewById(R.id.segment_control);
        img_home = (ImageView) findViewById(R.id.home_iv);
        mImgUser = (ImageView) findViewById(R.id.user_iv);
    }

    /**
     * 进入我的界面
     */
    public void myCenterOnClick(View view) {
        // Without a stored uid the login screen opens; otherwise the user center starts for a
        // result, so the message icon is refreshed on return.
        if (TextUtils.isEmpty(Constant.getUid())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MyCenterActivity.class);
            startActivityForResult(intent, MY_CENTER);
        }
    }

    /**
     * 获取消息中心数量
     */
    private void asynGet() {
        // Skipped entirely when nobody is signed in, leaving the icon as it is.
        if (!TextUtils.isEmpty(Constant.getUid())) {
            Log.i("times", System.currentTimeMillis() + "");
            String timeline = String.valueOf(System.currentTimeMillis());
            String uid = Constant.getUid();
            // The sign is a digest of the timestamp, a fixed string and the uid, matching the
            // values sent.
            String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT", uid);
            RequestParams params = new RequestParams();
            params.put("timeline", timeline);
            params.put("sign", sign);
            params.put("uid", uid);

            mAsyncHttpClient = new AsyncHttpClient();
            mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/recruit/read_state", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    Log.i(TAG, content);
                    MessageEntity entity = new Gson().fromJson(content, MessageEntity.class);
                    // Any positive total_count switches to the message icon; zero or missing data
                    // restores the plain user icon.
                    if (entity.getData() != null && entity.getData().getTotal_count() > 0) {
                        mImgUser.setImageResource(R.mipmap.ic_user_message_white);
                    } else {
                        mImgUser.setImageResource(R.mipmap.geren);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    Log.w(TAG, error.getMessage() + "");
                }
            });
        }
    }

    /**
     * 弹出升级客户端的对话框
     */
    private void updateClinet(final int versionCodeServer, final String url) {
        // Falls back to 1 if the package lookup fails, so any server code above 1 then triggers
        // the prompt.
        int versionCodeClient = 1;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCodeClient = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only a strictly newer server code shows the dialog. Cancel records the version as
        // jumped; OK opens the URL with ACTION_VIEW and records it as updated.
        if (versionCodeServer > versionCodeClient) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("更新").setMessage("发现新版本，是否更新")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveUpdateState(versionCodeServer, url, false, true);
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                            saveUpdateState(versionCodeServer, url, true, false);
                        }
                    });
            builder.show();
        }
    }

    private void postUpdate() {
        Log.i("times", System.currentTimeMillis() + "");
        String timeline = String.valueOf(System.currentTimeMillis());
        String sign = Utility.getMd5(timeline, "YOUR_SIGN_SALT");
        RequestParams params = new RequestParams();
        params.put("timeline", timeline);
        params.put("sign", sign);

        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.post(Constant.BASE_URL + "/jizhong/index.php/welcome/version", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                Log.i(TAG, content);
                // Installed version code, read the same way as in updateClinet, with the same
                // fallback of 1.
                int versionCodeClient = 1;
                PackageInfo packageInfo;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCodeClient = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                VersionEntity entity = new Gson().fromJson(content, VersionEntity.class);
                // Any return code other than 0 is ignored. The android field is parsed as an int;
                // a non-numeric value or missing data falls into the catch below and is only
                // logged.
                if (entity.getReturn_code()==0) {
                    SharedPreferences sharedPreferences = getSharedPreferences(Constant.SETTING_NAME, MODE_PRIVATE);
                    try{
                        int versionCodeServer = Integer.parseInt(entity.getData().getAndroid());
                        // Answers are stored per server version under a key such as "version_12".
                        // With no record the prompt is offered, and updateClinet still compares
                        // codes. With a record it is offered only if neither flag is set, which
                        // neither dialog button ever stores. So after an answer for code 12, no
                        // prompt appears until the server reports 13.
                        String versionUpdateStr = sharedPreferences.getString("version_" + versionCodeServer, "");
                        if(TextUtils.isEmpty(versionUpdateStr)){
                            updateClinet(versionCodeServer, entity.getData().getUrl());
                        }else {
                            VersionUpdate versionUpdate = new Gson().fromJson(versionUpdateStr, VersionUpdate.class);
                            if(!versionUpdate.isJumped() && !versionUpdate.isUpdated() && versionCodeServer > versionCodeClient){
                                updateClinet(versionCodeServer, entity.getData().getUrl());
                            }
                        }
                    } catch (Exception e){
                        Log.w(TAG, e.getMessage() + "");
                    }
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
     * Overwrites the record for this version with the user's choice as Gson JSON; commit writes
     * synchronously before returning.
     */
    private void saveUpdateState(int versionCodeServer, String url, boolean isUpdated, boolean isJumped){
        VersionUpdate versionUpdate = new VersionUpdate();
        versionUpdate.setVersionCode(versionCodeServer);
        versionUpdate.setUpdated(isUpdated);
        versionUpdate.setJumped(isJumped);
        versionUpdate.setUrl(url);
        versionUpdate.setTimeline(System.currentTimeMillis());
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SETTING_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version_" + versionCodeServer, new Gson().toJson(versionUpdate));
        editor.commit();
    }

    /**
     * Per-version update answer persisted as JSON under "version_<code>"; postUpdate reads back
     * only the updated and jumped flags.
     */
    class VersionUpdate{
        private int versionCode;
        private boolean updated;
        private boolean jumped;
        private String url;
        private Long timeline;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public boolean isJumped() {
            return jumped;
        }

        public void setJumped(boolean jumped) {
            this.jumped = jumped;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getTimeline() {
            return timeline;
        }

        public void setTimeline(long timeline) {
            this.timeline = timeline;
        }
    }
}

/*
 * Settings screen whose public handlers taking a View open the phone, password and about screens,
 * clear caches, sign out, or save the two playback switches. The switches are the booleans
 * "auto_play" and "flow_play" in the private preferences file named by Constant.SETTING_NAME.
 * onCreate loads them into the toggle buttons so the screen shows the stored values, and each
 * toggle click writes the new checked state back. Leaving by the toolbar arrow or the back key
 * sets RESULT_OK for the caller.
 */
package com.tortelin.extremely.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置Activity
 */
public class SettingActivity extends BaseActivity {
    private final static String TAG = "SettingActivity";

    private Toolbar mToolbar; // 标题

    private ToggleButton mAutoPlayTb;
    private ToggleButton mFlowPlayTb;

    private SharedPreferences mPreferences; // 播放设置 shareperference

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mAutoPlayTb = (ToggleButton) findViewById(R.id.auto_play_tb);
        mFlowPlayTb = (ToggleButton) findViewById(R.id.flow_play_tb);

        mToolbar.setNavigationIcon(R.mipmap.register_03);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches onBackPressed, so the caller gets RESULT_OK whichever way the user
                // leaves.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Must be assigned before setPlayOption and before any toggle handler runs, since all of
        // them read or write through mPreferences.
        mPreferences = getSharedPreferences(Constant.SETTING_NAME, MODE_PRIVATE);
        // 初始化播放设置
        setPlayOption();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 修改手机号码
     * @param view
     */
    public void modifyPhoneOnClick(View view) {
        Intent intent = new Intent(SettingActivity.this, ModifyPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 修改密码
     * @param view
     */
    public void modifyPasswordOnClick(View view) {
        Intent intent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 关于我们
     * @param view
     */
    public void aboutOnClick(View view) {
        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 清除缓存
     * @param view
     */
    public void clearCacheOnClick(View view) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // The WebView exists only to call clearCache(true); the WebView cache belongs to the
        // application, so this also clears the disk files used by the app's other WebViews.
        WebView webView = new WebView(this);
        webView.clearCache(true);
        Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出登录
     * @param view
     */
    public void exitLoginOnClick(View view) {
        // 清除登录用户
        Constant.setUid("");
        // The uid is cleared first; NEW_TASK together with CLEAR_TASK finishes every activity in
        // the task, this one included, and starts MainActivity as the new root, so back navigation
        // cannot return to the signed-in screens.
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Ends the analytics user profile that was tied to the account being signed out.
        MobclickAgent.onProfileSignOff();
        Toast.makeText(this, "退出登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * 自动播放
     * @param v
     */
    public void autoPlay(View v) {
        ToggleButton tb = (ToggleButton) v;
        SharedPreferences.Editor edit = mPreferences.edit();
        // Saves the state after the click has already flipped the button; commit writes
        // synchronously, so the value is stored before the method returns.
        edit.putBoolean("auto_play", tb.isChecked());
        edit.commit();
    }

    /**
     * 流量播放
     * @param v
     */
    public void flowPlay(View v) {
        ToggleButton tb = (ToggleButton) v;
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean("flow_play", tb.isChecked());
        edit.commit();
    }

    /**
     * 设置自动播放、流量播放
     */
    private void setPlayOption() {
        // Both default to false when nothing has been stored yet, as on first launch.
        mAutoPlayTb.setChecked(mPreferences.getBoolean("auto_play", false));
        mFlowPlayTb.setChecked(mPreferences.getBoolean("flow_play", false));
    }
}

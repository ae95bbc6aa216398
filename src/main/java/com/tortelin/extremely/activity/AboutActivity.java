/*
 * Shows the about screen and fills the version label with the installed package's versionName. If
 * the package lookup fails, the label keeps its layout text and only a warning is logged.
 */
package com.tortelin.extremely.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;

/**
 * 关于我们：应用名与版本
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version_tv)).setText("版本：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e.getMessage() + "");
        }
    }
}

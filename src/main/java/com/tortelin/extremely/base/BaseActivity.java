/*
 * Base class for the app's activities; during onCreate it stores the activity itself in mContext
 * for subclasses and their callbacks.
 */
package com.tortelin.extremely.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so subclasses must call super.onCreate first or mContext
        // stays null.
        mContext = this;
    }
}

// Stand-in for the analytics SDK: sign-in/sign-off events are only logged.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "onProfileSignIn " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }
}

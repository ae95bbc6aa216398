/*
 * Refreshes the shared network state whenever a broadcast arrives. The application registers it
 * for connectivity changes, so Constant.sNetState follows the current connection.
 */
package com.tortelin.extremely.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortelin.extremely.Constant;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SystemBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Constant.sNetState= NetConnectionUtil.getNetState(context);
    }

}

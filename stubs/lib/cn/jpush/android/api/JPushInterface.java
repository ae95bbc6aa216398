// Stand-in for the push-notification SDK: init does nothing (no push service here).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }
}

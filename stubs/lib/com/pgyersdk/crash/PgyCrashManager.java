// Stand-in for the crash-reporting SDK: register does nothing (crashes are not uploaded).
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}

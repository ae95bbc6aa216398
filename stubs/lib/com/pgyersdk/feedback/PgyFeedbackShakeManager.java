// Stand-in for the shake-to-feedback SDK: register does nothing.
package com.pgyersdk.feedback;

import android.content.Context;

public class PgyFeedbackShakeManager {

    public static void register(Context context) {
    }
}

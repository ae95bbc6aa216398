// Stand-in for the HTTP library's response callback: AsyncHttpClient calls one of these on the main thread.
package com.ta.util.http;

import android.util.Log;

public class AsyncHttpResponseHandler {

    private static final String TAG = "AsyncHttpResponseHandler";

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
        Log.w(TAG, "request failed", error);
    }
}

/*
 * Shows one message's page. It builds a URL from the "id" intent extra and the current uid, POSTs
 * to it with empty parameters, and loads the returned HTML into a WebView. The result is set to OK
 * at once, not after the request completes, so the caller sees RESULT_OK even if loading fails.
 */
package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

/**
 * 消息详情：页面经 HTTP 客户端取来显示，服务器在取页时记为该用户已读
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        final WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        final String url = Constant.BASE_URL + "/jizhong/index.php/recruit/detail/"
                + getIntent().getStringExtra("id") + "/" + Constant.getUid();
        new AsyncHttpClient().post(url, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Using url as the base lets relative links and resources in the returned HTML
                // resolve against the detail page's address.
                webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
            }
        });
        // 让列表和我的中心刷新未读数
        setResult(RESULT_OK);
    }
}

package com.tortelin.extremely.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.tortelin.extremely.base.BaseActivity;

/**
 * 消息详情，服务器在打开时记为该用户已读
 */
public class MessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constant.BASE_URL + "/jizhong/index.php/recruit/detail/"
                + getIntent().getStringExtra("id") + "/" + Constant.getUid());
        // 让列表和我的中心刷新未读数
        setResult(RESULT_OK);
    }
}

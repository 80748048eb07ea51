/*
 * Shows one of two fixed web pages chosen by the type extra: 1 (the default) loads url1, and any
 * other value loads url2.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    private String url1 = "https://api.vendor.example/xieyi/xieyi.html";
    private String url2 = "https://api.vendor.example/xieyi/yinsi.html";

    @Override
    protected int layoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        int type = getIntent().getIntExtra("type", 1);
        setBack();
        if (type == 1) {
            setTtitle("用户协议");
        } else {
            setTtitle("隐私协议");
        }

        mWebView = findViewById(R.id.mWebView);
        if (type == 1)
            mWebView.loadUrl(url1);
        else
            mWebView.loadUrl(url2);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setSupportZoom(true);//支持缩放
        // Built-in zoom stays on so pinch gestures work, while the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        mWebView.setVerticalScrollBarEnabled(true);//垂直滚动条
        // Loading each followed link in this same view and returning true keeps navigation inside
        // this screen instead of handing links to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}

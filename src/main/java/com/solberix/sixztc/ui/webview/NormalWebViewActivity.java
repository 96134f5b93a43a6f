package com.solberix.sixztc.ui.webview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.solberix.sixztc.R;
import com.solberix.sixztc.base.BaseActivity;

/**
 * Plain web page with the header: loads the "url" extra (http(s) or file:///) under the "title"
 * extra, with the same JS bridge as the "my" page. Links open in the same view.
 */
public class NormalWebViewActivity extends BaseActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_web_view);
        ButterKnife.bind(this);
        setupViews();
        setTitle(getIntent().getStringExtra("title"));

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Local pages live under the game folder and are opened as file:/// urls.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.clearCache(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.addJavascriptInterface(new WebviewJSHandler(this, mWebView), "JavaScriptInterface");
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}

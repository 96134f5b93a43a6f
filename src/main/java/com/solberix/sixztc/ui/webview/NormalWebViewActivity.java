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
        setUpWebView(this, mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * The page settings and the JS bridge that both web screens use; returns the bridge.
     */
    static WebviewJSHandler setUpWebView(BaseActivity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Local pages live under the game folder and are opened as file:/// urls.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        WebviewJSHandler jsHandler = new WebviewJSHandler(activity, webView);
        webView.addJavascriptInterface(jsHandler, "JavaScriptInterface");
        return jsHandler;
    }
}

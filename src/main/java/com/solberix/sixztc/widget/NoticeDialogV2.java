/*
 * Builds a centred, full-width, dimmed dialog that shows one web page in a WebView with
 * JavaScript, DOM storage and an app bridge object turned on. The Builder constructor creates the
 * dialog and inflates its layout at once. setUrl only records the address. create then sets up the
 * window and the WebView, loads the address if one was set, and wires the close button. Links
 * whose host matches the recorded address load in place, and any other link goes to an external
 * ACTION_VIEW activity.
 */
package com.solberix.sixztc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solberix.sixztc.R;
import com.solberix.sixztc.ui.webview.WebviewJSHandler;

public class NoticeDialogV2 extends Dialog {
    public NoticeDialogV2(Context context) {
        super(context);
    }

    public NoticeDialogV2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each Builder owns exactly one dialog and one inflated layout, so calling create twice sets
     * up and returns the same dialog instance again.
     */
    public static class Builder {
        private View layout;
        private Context ctx;
        private NoticeDialogV2 dialog;
        private String url;

        public Builder(Context context) {
            ctx = context;
            dialog = new NoticeDialogV2(context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent and attached below with MATCH_PARENT width and
            // WRAP_CONTENT height; create later finds the WebView and close button in this layout
            // by id.
            layout = inflater.inflate(R.layout.dialog_notice, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * The address is only stored here and nothing loads until create runs. It is also the
         * reference host for link routing in create, so it must be set before create.
         */
        public Builder setUrl(String value) {
            this.url = value;
            return this;
        }

        public NoticeDialogV2 create() {
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full-width attributes plus dimAmount 0.3 make the dialog span the screen width and
            // darken the content behind it to 30 percent.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.3f;
            dialogWindow.setAttributes(lp);

            WebView webView = layout.findViewById(R.id.notice);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //解决联网状态下，html页面http和https请求问题
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setBackgroundColor(ctx.getResources().getColor(R.color.colorWhite));
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The cache is cleared on each create so the page is fetched fresh; LOAD_DEFAULT still
            // lets normal HTTP caching apply to later loads.
            webView.clearCache(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only the notice's own site stays here, beside the app's JS bridge; other sites open in the browser.
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Builder.this.url).getHost())) {
                        view.loadUrl(url);
                    } else {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    // Returning true in both branches tells the WebView that this code handled the
                    // navigation. For example, a link on the same host as the notice reloads in
                    // the dialog, while a link to a different host opens outside the app.
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            // ctx must be an Activity or this cast throws ClassCastException; pages reach the
            // handler as the global JavaScriptInterface object.
            WebviewJSHandler jsHandler = new WebviewJSHandler((Activity) ctx, webView);
            webView.addJavascriptInterface(jsHandler, "JavaScriptInterface");
            // With no url set, the dialog is still returned, with an empty WebView.
            if (url != null) {
                webView.loadUrl(url);
            }
            layout.findViewById(R.id.notice_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Back and a touch outside the dialog both close it, alongside the close button.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}

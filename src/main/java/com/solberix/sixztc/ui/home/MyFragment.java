/*
 * Shows a web page inside a shared fragment and bridges it to native code. setupViews configures
 * the WebView, exposes a WebviewJSHandler to the page and sends every link the page follows to a
 * new NormalWebViewActivity instead of loading it here. Native results go back to the page through
 * callJsMethod, which calls the page's onNativeMsg function with a JSON message; both
 * onActivityResult and the EventBus subscriber use it. Events arrive only between onCreateView and
 * onDestroyView.
 */
package com.solberix.sixztc.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solberix.sixztc.R;
import com.solberix.sixztc.entity.MessageEvent;
import com.solberix.sixztc.ui.webview.NormalWebViewActivity;
import com.solberix.sixztc.ui.webview.WebviewJSHandler;
import com.solberix.sixztc.yunxin.WebGameJSCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page fragment for the "my" tab.
 */
public class MyFragment extends Fragment {
    private static MyFragment fragment = new MyFragment();

    private OnFragmentInteractionListener mListener;

    private String loadUrl = "";
    private String title = "";
    public boolean hasLoad = false;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the shared instance of this fragment.
     */
    public static MyFragment newInstance() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_normal_web_view, container, false);
        ButterKnife.bind(this, view);
        setupViews();
        // EventBus throws if this object is already registered, so each register here must be
        // matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, which runs again for each new view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void loadUrl(String url) {
        // Needs a bound view, so call it only after onCreateView has run.
        mWebView.loadUrl(url);
    }

    /**
     * Callback for passing interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @BindView(R.id.webview)
    public WebView mWebView;
    @BindView(R.id.header)
    public View header;

    public void setupViews() {
        header.setVisibility(View.GONE);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), NormalWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "我的");
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hasLoad = true;
            }
        });

        // JavaScript must be enabled for both the interface added below and the javascript: calls
        // in callJsMethod.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; on Android 5.0 and
            // later WebView otherwise blocks mixed content by default.
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);  //注意安卓5.0以上的权限
        }

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // clearCache(true) also deletes cached disk files, so each setup starts with fresh
        // resources; LOAD_DEFAULT then caches normally after that.
        mWebView.clearCache(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // The page reaches the handler as window.JavaScriptInterface; from API 17 only its methods
        // annotated with @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(new WebviewJSHandler(getActivity(), mWebView), "JavaScriptInterface");
    }

    public void callJsMethod(WebGameJSCode type) {
        callJsMethod(type, "");
    }

    public void callJsMethod(WebGameJSCode type, String hashstr) {
        // Returns silently while no view has ever been bound, so messages sent then are dropped.
        if (mWebView == null) return;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("code", type.value());
            jsonObj.put("info", hashstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mWebView != null) {
            // The JSON text is quoted again so it reaches onNativeMsg as one JavaScript string
            // literal with its quotes and backslashes escaped; the page receives 'system' plus
            // that string and must parse it.
            mWebView.loadUrl("javascript:onNativeMsg('system'," + JSONObject.quote(jsonObj.toString()) + ")");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {

            if (data == null) return;
            if (data != null) {
                try {
                    if (data.getStringExtra("user") != null) {
                        String userString = data.getStringExtra("user");

                        if (userString != null) {
                            // getString and getInt throw when a key is missing or has the wrong
                            // type, and the empty catch then drops the whole result without any
                            // message.
                            JSONObject jsonObject = new JSONObject(userString);
                            String uuid = jsonObject.getString("uuId");
                            String portrait = jsonObject.getString("portrait");
                            String nick = jsonObject.getString("userName");
                            int authrizedType = jsonObject.getInt("authrizedType");

                            // A user string with uuId "u1", portrait, userName and authrizedType
                            // 100 sends App_ZDLogin with info "u1". If portrait or userName is
                            // missing the result still fails, even though only uuId is sent.
                            if (authrizedType == 100) {
                                //授权成功 发送给前端去请求登录
                                callJsMethod(WebGameJSCode.App_ZDLogin, uuid);
                            } else {
                                Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {

                }

            }
        }
    }

    /**
     * Delivered on the main thread, which WebView requires for loadUrl; other notification types
     * are ignored, and this type's msg is forwarded as the info field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.notiType == MessageEvent.EventBusNotiType.OnWeChatLogin) {
            String code = messageEvent.msg;
            callJsMethod(WebGameJSCode.App_WeChatLogin, code);
        }
    }
}

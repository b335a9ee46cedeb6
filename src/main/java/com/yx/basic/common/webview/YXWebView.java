package com.yx.basic.common.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's WebView: a page's links go first to the listener it is initialised with.
 */
public class YXWebView extends WebView {

    public YXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, OnYXWebViewListener listener) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return listener.shouldOverrideUrlLoading(YXWebView.this, request.getUrl().toString());
            }
        });
    }

    /**
     * What a page asks of its screen.
     */
    public interface OnYXWebViewListener {
        default boolean shouldOverrideUrlLoading(YXWebView webView, String url) {
            return false;
        }
    }
}

/*
 * Sets up JavaScript, a WebViewClient and a WebChromeClient that forward page events to the
 * listener through WebViewListenerHelper, and exposes the view to pages as YXJSBridge. A page's
 * postMessage call is moved onto the view's thread by post, then onJSAction maps the action name
 * to one listener call. init must run before a page loads; until then neither the clients nor the
 * bridge are installed.
 */
package com.yx.basic.common.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * The app's WebView: a page's links, loading and the actions it posts (JSActionEvent names,
 * through `YXJSBridge.postMessage(action, data)`) go to the listener it is initialised with.
 */
public class YXWebView extends WebView {

    /**
     * Set by init and read when bridge actions are handled; it stays null until init runs.
     */
    private OnYXWebViewListener listener;

    public YXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this once per view before loading; each call replaces both clients and the listener.
     */
    public void init(Activity activity, OnYXWebViewListener listener) {
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The listener sees this view as a YXWebView. Returning true stops the WebView
                // from loading the URL itself.
                return WebViewListenerHelper.shouldOverrideUrlLoading(listener, YXWebView.this, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewListenerHelper.onPageStarted(listener, view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewListenerHelper.onPageFinished(listener, view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A non-null response is served to the page in place of the network; null lets the
                // request go through.
                return WebViewListenerHelper.shouldInterceptRequest(listener, view, request.getUrl().toString());
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                WebViewListenerHelper.onProgressChanged(listener, view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles and SET_TITLE actions both reach onTitleChanged.
                WebViewListenerHelper.onTitleChanged(listener, title);
            }
        });
        // This is the name pages use to reach postMessage; only methods marked
        // @JavascriptInterface can be called from the page.
        addJavascriptInterface(this, "YXJSBridge");
    }

    /**
     * An action a page posts; pages call it off the main thread.
     */
    @JavascriptInterface
    public void postMessage(String action, String data) {
        // JavascriptInterface methods run on a WebView background thread. post moves the action to
        // the view's UI thread, where listener calls belong.
        post(() -> onJSAction(action, data));
    }

    void onJSAction(String action, String data) {
        // An unknown action falls to default and is ignored.
        switch (action) {
            case JSActionEvent.COMMAND_SET_TITLE:
                WebViewListenerHelper.onTitleChanged(listener, data);
                break;
            case JSActionEvent.COMMAND_CLOSE_WEBVIEW:
                WebViewListenerHelper.onClose(listener);
                break;
            case JSActionEvent.COMMAND_SHOW_TITLEBAR:
            case JSActionEvent.COMMAND_HIDE_TITLEBAR:
                // Both title bar actions share one call: SHOW passes true and HIDE passes false.
                WebViewListenerHelper.setTitleBarVisible(listener, JSActionEvent.COMMAND_SHOW_TITLEBAR.equals(action));
                break;
            case JSActionEvent.COMMAND_ENABLE_PULL_REFRESH:
                // Boolean.parseBoolean gives true only for "true" in any letter case; null or any
                // other data disables it.
                WebViewListenerHelper.setPullRefreshEnabled(listener, Boolean.parseBoolean(data));
                break;
            case JSActionEvent.COMMAND_WATCH_NETWORK:
                WebViewListenerHelper.setNetworkWatch(listener, Boolean.parseBoolean(data));
                break;
            default:
                break;
        }
    }

    /**
     * What a page asks of its screen; each does nothing unless the screen takes it.
     */
    public interface OnYXWebViewListener {
        /**
         * Every method has a default, so a screen implements only the requests it handles. This
         * default lets the WebView load every URL.
         */
        default boolean shouldOverrideUrlLoading(YXWebView webView, String url) {
            return false;
        }

        default void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        default void onPageFinished(WebView view, String url) {
        }

        default void onProgressChanged(WebView view, int newProgress) {
        }

        default void onTitleChanged(String title) {
        }

        default void onClose() {
        }

        default void onLoadResource(WebView view, String url) {
        }

        default WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        default void startWxPay(String wxOrderString, OnWxPayCompleteListener onWxPayCompleteListener) {
        }

        default void onResume() {
        }

        default void setScreenOrientation(int orientation) {
        }

        default void setPullRefreshEnabled(boolean enabled) {
        }

        /**
         * Defaults to true; a screen returns false to report that Google Pay is unsupported.
         */
        default boolean isSupportGooglePay() {
            return true;
        }

        default void recognizeNfcPassport(String mrzCardNo, String mrzBirthDate, String mrzExpiryDate, OnNfcRecognizeCompleteListener listener) {
        }

        default void goBack() {
        }

        default void recognizeIdCardNfc(String pid, String birthDate, String expiryDate, OnNfcRecognizeCompleteListener listener) {
        }

        default void setTitleBarVisible(boolean visible) {
        }

        default void setTitleBarButton(JSTitleBarButton titleButton) {
        }

        default void setNetworkWatch(boolean isNetworkWatch) {
        }
    }

    /**
     * Told when a WeChat payment a page started ends.
     */
    public interface OnWxPayCompleteListener {
    }

    /**
     * Told when an NFC document read a page started ends.
     */
    public interface OnNfcRecognizeCompleteListener {
    }
}

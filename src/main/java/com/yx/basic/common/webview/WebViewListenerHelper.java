/*
 * Static forwarders that let callers pass a possibly null YXWebView.OnYXWebViewListener without
 * checking it themselves. Void methods do nothing when there is no listener. The three methods
 * that return results fall back to fixed defaults: false for shouldOverrideUrlLoading, null for
 * shouldInterceptRequest and true for isSupportGooglePay. No state is kept, so every call uses
 * only the listener it is given.
 */
package com.yx.basic.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * Hands each page event to the screen's listener; with no listener nothing happens.
 */
public abstract class WebViewListenerHelper {

    public static void onPageStarted(YXWebView.OnYXWebViewListener listener, WebView view, String url, Bitmap favicon){
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    public static void onPageFinished(YXWebView.OnYXWebViewListener listener, WebView view, String url){
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    public static void onProgressChanged(YXWebView.OnYXWebViewListener listener, WebView view, int newProgress){
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    public static void onTitleChanged(YXWebView.OnYXWebViewListener listener, String title){
        if (listener != null) {
            listener.onTitleChanged(title);
        }
    }

    public static void onClose(YXWebView.OnYXWebViewListener listener){
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Returning false is the WebView convention for letting the view load the URL itself, so
     * navigation goes ahead when there is no listener; this method takes a YXWebView rather than a
     * plain WebView.
     */
    public static boolean shouldOverrideUrlLoading(YXWebView.OnYXWebViewListener listener, YXWebView view, String url){
        return listener != null ? listener.shouldOverrideUrlLoading(view, url) : false;
    }

    public static void onLoadResource(YXWebView.OnYXWebViewListener listener, WebView view, String url){
        if (listener != null) {
            listener.onLoadResource(view, url);
        }
    }

    public static WebResourceResponse shouldInterceptRequest(YXWebView.OnYXWebViewListener listener, WebView view, String url){
        // A null result tells the WebView to fetch the resource normally.
        return listener != null ? listener.shouldInterceptRequest(view, url) : null;
    }

    /**
     * With no listener, onWxPayCompleteListener is never invoked, so anything waiting on it gets
     * no result.
     */
    public static void startWxPay(YXWebView.OnYXWebViewListener listener, String wxOrderString, YXWebView.OnWxPayCompleteListener onWxPayCompleteListener){
        if (listener != null) {
            listener.startWxPay(wxOrderString, onWxPayCompleteListener);
        }
    }
    public static void onResume(YXWebView.OnYXWebViewListener listener){
        if (listener != null) {
            listener.onResume();
        }
    }

    public static void setScreenOrientation(YXWebView.OnYXWebViewListener listener, int orientation){
        if (listener != null) {
            listener.setScreenOrientation(orientation);
        }
    }

    public static void setPullRefreshEnabled(YXWebView.OnYXWebViewListener listener, boolean enabled){
        if (listener != null) {
            listener.setPullRefreshEnabled(enabled);
        }
    }

    public static boolean isSupportGooglePay(YXWebView.OnYXWebViewListener listener){
        // Without a listener, support is assumed rather than denied.
        return listener != null ? listener.isSupportGooglePay() : true;
    }

    /**
     * As with payment, a null listener means nfcRecognizeCompleteListener is never called back.
     */
    public static void recognizeNfcPassport(YXWebView.OnYXWebViewListener listener, String mrzCardNo, String mrzBirthDate, String mrzExpiryDate, YXWebView.OnNfcRecognizeCompleteListener nfcRecognizeCompleteListener){
        if (listener != null) {
            listener.recognizeNfcPassport(mrzCardNo, mrzBirthDate, mrzExpiryDate, nfcRecognizeCompleteListener);
        }
    }

    public static void goBack(YXWebView.OnYXWebViewListener listener){
        if (listener != null) {
            listener.goBack();
        }
    }

    /**
     * Same as recognizeNfcPassport: with no listener, nfcRecognizeCompleteListener gets no
     * callback.
     */
    public static void recognizeIdCardNfc(YXWebView.OnYXWebViewListener listener, String pid, String birthDate, String expiryDate, YXWebView.OnNfcRecognizeCompleteListener nfcRecognizeCompleteListener){
        if (listener != null) {
            listener.recognizeIdCardNfc(pid, birthDate, expiryDate, nfcRecognizeCompleteListener);
        }
    }

    public static void setTitleBarVisible(YXWebView.OnYXWebViewListener listener, boolean visible){
        if (listener != null) {
            listener.setTitleBarVisible(visible);
        }
    }

    public static void setTitleBarButton(YXWebView.OnYXWebViewListener listener, JSTitleBarButton titleButton){
        if (listener != null) {
            listener.setTitleBarButton(titleButton);
        }
    }

    public static void setNetworkWatch(YXWebView.OnYXWebViewListener listener, boolean isNetworkWatch){
        if (listener != null) {
            listener.setNetworkWatch(isNetworkWatch);
        }
    }
}

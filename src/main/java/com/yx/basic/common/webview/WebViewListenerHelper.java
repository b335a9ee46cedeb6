package com.yx.basic.common.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;

/**
 * Every method here is empty or returns a fixed value, and the listener argument is never read.
 * Results are the same for any listener, including null.
 */
public abstract class WebViewListenerHelper {

    public static void onPageStarted(YXWebView.OnYXWebViewListener listener, WebView view, String url, Bitmap favicon){

    }

    public static void onPageFinished(YXWebView.OnYXWebViewListener listener, WebView view, String url){

    }

    public static void onProgressChanged(YXWebView.OnYXWebViewListener listener, WebView view, int newProgress){

    }

    public static void onTitleChanged(YXWebView.OnYXWebViewListener listener, String title){

    }

    public static void onClose(YXWebView.OnYXWebViewListener listener){

    }

    /**
     * Always false. Nothing is intercepted here.
     */
    public static boolean shouldOverrideUrlLoading(YXWebView.OnYXWebViewListener listener, YXWebView view, String url){
        return false;
    }

    public static void onLoadResource(YXWebView.OnYXWebViewListener listener, WebView view, String url){

    }

    /**
     * Always null. In WebView terms this means no substitute response, so the request loads
     * normally.
     */
    public static WebResourceResponse shouldInterceptRequest(YXWebView.OnYXWebViewListener listener, WebView view, String url){
        return null;
    }

    /**
     * The completion listener is never called, so a caller waiting on it gets no result.
     */
    public static void startWxPay(YXWebView.OnYXWebViewListener listener, String wxOrderString, YXWebView.OnWxPayCompleteListener onWxPayCompleteListener){

    }
    public static void onResume(YXWebView.OnYXWebViewListener listener){

    }

    public static void setScreenOrientation(YXWebView.OnYXWebViewListener listener, int orientation){

    }

    public static void setPullRefreshEnabled(YXWebView.OnYXWebViewListener listener, boolean enabled){

    }

    /**
     * Always true, whatever the device.
     */
    public static boolean isSupportGooglePay(YXWebView.OnYXWebViewListener listener){
        return true;
    }

    /**
     * The completion listener is never called from here.
     */
    public static void recognizeNfcPassport(YXWebView.OnYXWebViewListener listener, String mrzCardNo, String mrzBirthDate, String mrzExpiryDate, YXWebView.OnNfcRecognizeCompleteListener nfcRecognizeCompleteListener){

    }

    public static void goBack(YXWebView.OnYXWebViewListener listener){

    }

    public static void recognizeIdCardNfc(YXWebView.OnYXWebViewListener listener, String pid, String birthDate, String expiryDate, YXWebView.OnNfcRecognizeCompleteListener nfcRecognizeCompleteListener){

    }

    public static void setTitleBarVisible(YXWebView.OnYXWebViewListener listener, boolean visible){

    }

    public static void setTitleBarButton(YXWebView.OnYXWebViewListener listener, JSTitleBarButton titleButton){

    }

    public static void setNetworkWatch(YXWebView.OnYXWebViewListener listener, boolean isNetworkWatch){

    }
}

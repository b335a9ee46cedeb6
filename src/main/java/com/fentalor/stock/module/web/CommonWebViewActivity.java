/*
 * start packs a title and a URL into the intent. initBaseView then runs init, which reads the
 * extras into the title and url fields, before initWebView, which loads url. A subclass can
 * therefore override init and change url after super.init, as InfoDetailActivity does. The static
 * initWebView is also used by WebTabFragment, so tabs and screens set up their WebViews the same
 * way.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.utils.log.YXLog;

/**
 * A web page inside the app: the title bar (hidden with key_titlebar_visible false) carries
 * key_title and, with key_close_btn_visible, a close button; the WebView loads key_url and keeps
 * the links it follows in the app, so back goes back through them first. The page may set the
 * title, show or hide the title bar and close the screen (JSActionEvent).
 */
public class CommonWebViewActivity extends BaseActivity {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLEBAR_VISIBLE = "key_titlebar_visible";
    public static final String KEY_CLOSE_BTN_VISIBLE = "key_close_btn_visible";

    protected String title;
    protected String url;
    protected TitleBar titleBar;
    protected WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // init must run first, because initWebView reads the url field that init fills.
        init();
        initWebView();
    }

    /**
     * Reads the extras and sets up the title bar.
     */
    protected void init() {
        title = getIntent().getStringExtra(KEY_TITLE);
        url = getIntent().getStringExtra(KEY_URL);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(title);
        // The title bar shows unless the extra is false, while the close button stays hidden
        // unless its extra is true.
        findViewById(R.id.title_bar_layout).setVisibility(
                getIntent().getBooleanExtra(KEY_TITLEBAR_VISIBLE, true) ? View.VISIBLE : View.GONE);
        View closeBtn = findViewById(R.id.close_btn);
        closeBtn.setVisibility(getIntent().getBooleanExtra(KEY_CLOSE_BTN_VISIBLE, false) ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(v -> finish());
    }

    /**
     * Sets up the WebView and loads the URL; nothing loads without one.
     */
    protected void initWebView() {
        webView = findViewById(R.id.web_view);
        // The cast holds only as long as the layout's web_view view is a YXWebView.
        initWebView(this, (YXWebView) webView, url, new YXWebView.OnYXWebViewListener() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // A page without its own title in the extras shows the page's.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                    titleBar.setTitle(view.getTitle());
                }
            }

            @Override
            public void onTitleChanged(String pageTitle) {
                // Unlike onPageFinished, this replaces the title even when the extras gave one.
                titleBar.setTitle(pageTitle);
            }

            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void setTitleBarVisible(boolean visible) {
                // Looks the layout up again on each call, since init does not keep a reference to
                // it.
                findViewById(R.id.title_bar_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sets up the app's WebView as every web page in the app has it, the page's actions going to
     * the listener, and loads the URL; nothing loads without one.
     */
    public static void initWebView(Activity activity, YXWebView webView, String url, YXWebView.OnYXWebViewListener listener) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on before init and loadUrl, so the first page
        // already runs with both.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.init(activity, listener);
        // With an empty URL the WebView is still initialised and the listener attached; the call
        // only logs a warning and returns.
        if (TextUtils.isEmpty(url)) {
            YXLog.w(CommonWebViewActivity.class.getSimpleName(), "no url to load");
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView stays null until initWebView runs; after that, back steps through the page
        // history before the activity closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy releases the WebView's resources and runs before super.onDestroy tears the
            // activity down.
            webView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Subclasses supply a title resource and a URL. initBaseView writes the title into the tab
 * container, creates a YXWebView in code, adds it to the content area filling it, and hands it to
 * CommonWebViewActivity.initWebView. Only title changes and title visibility are overridden, so
 * the page's other actions reach the listener's default methods.
 */
package com.fentalor.stock.module.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.webview.YXWebView;

/**
 * A tab showing a web page under its title, in the app's WebView set up as CommonWebViewActivity
 * sets it up; the page may set the title and show or hide it.
 */
public abstract class WebTabFragment extends BaseFragment {

    protected abstract int titleRes();

    protected abstract String url();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        TextView titleView = root.findViewById(R.id.tab_title);
        // The int overload of setText treats titleRes as a string resource id.
        titleView.setText(titleRes());
        // The WebView is built with the hosting activity as its context, the same activity that
        // initWebView receives.
        YXWebView webView = new YXWebView(mActivity, null);
        ((ViewGroup) root.findViewById(R.id.tab_content)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CommonWebViewActivity.initWebView(mActivity, webView, url(), new YXWebView.OnYXWebViewListener() {
            @Override
            public void onTitleChanged(String pageTitle) {
                titleView.setText(pageTitle);
            }

            @Override
            public void setTitleBarVisible(boolean visible) {
                // A request to hide the bar hides only the tab's title text.
                titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}

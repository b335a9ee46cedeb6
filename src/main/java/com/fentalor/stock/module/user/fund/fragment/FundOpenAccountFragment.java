package com.fentalor.stock.module.user.fund.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

/**
 * The trade tab's page for a user without a trade account (tab 3): the open-account page in a WebView.
 */
public class FundOpenAccountFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.open_account);
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) root.findViewById(R.id.tab_content)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1")));
    }
}

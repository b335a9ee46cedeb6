/*
 * Opens the web view screen used by the H5 test list. launch puts the title, the URL and the
 * title-bar and close-button visibility flags into intent extras under key_ names, then starts the
 * activity. Both init and initWebView only call the parent, so the page behaves exactly as in
 * CommonWebViewActivity.
 */
package com.fentalor.stock.module.debug;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.module.web.CommonWebViewActivity;

public class DebugWebViewActivity extends CommonWebViewActivity {

    public static void launch(Context context,
                              String title,
                              String url,
                              boolean isTitleBarVisible,
                              boolean isCloseBtnVisible) {
        Intent intent = new Intent(context, DebugWebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_titlebar_visible", isTitleBarVisible);
        intent.putExtra("key_close_btn_visible", isCloseBtnVisible);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initWebView() {

        super.initWebView();
    }
}

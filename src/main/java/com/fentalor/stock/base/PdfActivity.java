/*
 * Reuses CommonWebViewActivity's web page screen for PDFs; start puts the title and URL under that
 * screen's KEY_TITLE and KEY_URL extras.
 */
package com.fentalor.stock.base;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.module.web.CommonWebViewActivity;

/**
 * A PDF document by its URL, shown in the app's web page screen.
 */
public class PdfActivity extends CommonWebViewActivity {

    public static void start(Context context, String title, String url) {
        context.startActivity(new Intent(context, PdfActivity.class).putExtra(KEY_TITLE, title).putExtra(KEY_URL, url));
    }
}

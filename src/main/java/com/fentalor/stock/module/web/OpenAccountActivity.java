/*
 * Starts the account-opening web page with the daily-margin account type added to its query and
 * leaves the title bar, back handling and page actions to CommonWebViewActivity.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Intent;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

/**
 * The account-opening web pages.
 */
public class OpenAccountActivity extends CommonWebViewActivity {

    /**
     * Opens the application for a daily-margin account.
     */
    public static void startDailyMargin(Activity activity) {
        Intent intent = new Intent(activity, OpenAccountActivity.class);
        // An empty title lets onPageFinished fill the bar with the page's own title.
        intent.putExtra(KEY_TITLE, "");
        intent.putExtra(KEY_URL, HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/",
                KeyValue.create("openAccount", "1"), KeyValue.create("accountType", "dailyMargin")));
        activity.startActivity(intent);
    }
}

/*
 * Opens the link with a view intent. If no installed app can handle it, the error is logged and
 * the user sees nothing.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.yx.basic.utils.log.YXLog;

/**
 * WeChat's customer-service chat. The WeChat SDK is not part of this build: the service link is
 * handed to the app that opens it (WeChat, when it is installed).
 */
public final class WeChatHelper {

    private static final String TAG = "WeChatHelper";

    private WeChatHelper() {
    }

    public static void openCustomerService(Activity activity, String url) {
        try {
            // Uri.parse does not validate, so a malformed url reaches the intent unchanged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            YXLog.e(TAG, e);
        }
    }
}

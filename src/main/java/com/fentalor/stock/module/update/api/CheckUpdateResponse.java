/*
 * A serializable model of the update check's answer; its content can be turned into styled text
 * for display.
 */
package com.fentalor.stock.module.update.api;

import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import java.io.Serializable;

/**
 * A newer version of the app, as the update check answers it.
 */
public class CheckUpdateResponse implements Serializable {

    /**
     * 1 forces the update; anything else lets the user put it off.
     */
    public int updateMode;
    public String title;
    public String versionNo;
    /**
     * The APK's absolute URL.
     */
    public String filePath;
    /**
     * What the version brings, one point per line; simple HTML tags are kept.
     */
    public String content;

    public CharSequence getContentSpan() {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Newlines become <br> because HTML ignores plain line breaks, so "a\nb" renders as two
        // lines. Null or empty content gives an empty string.
        return HtmlCompat.fromHtml(content.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}

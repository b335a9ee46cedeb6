/*
 * Builds the news-detail web URL from the start arguments and passes it through the KEY_URL extra
 * to CommonWebViewActivity. An app link carries only KEY_NEWS_ID instead, and init then builds the
 * URL from it before the WebView loads.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

/**
 * A news or information article, shown by the information web page.
 */
public class InfoDetailActivity extends CommonWebViewActivity {

    /**
     * The news id the app link (internal_information?newsid=) opens.
     */
    public static final String KEY_NEWS_ID = "key_news_id";

    /**
     * type 1 is a news article and 2 an information topic; from names the page that opened it.
     * algorithm (the recommender's tag) is passed on when there is one.
     */
    public static void start(Context context, String title, int type, String newsId, String algorithm, String from) {
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra(KEY_TITLE, title);
        // The URL is built here, so CommonWebViewActivity sees a ready KEY_URL and the news id is
        // not passed separately.
        intent.putExtra(KEY_URL, buildUrl(type, newsId, algorithm, from));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String title, int type, String newsId, String algorithm) {
        // Same as the six-argument start with from null, which ends up as an empty from value.
        start(context, title, type, newsId, algorithm, null);
    }

    /**
     * A null newsId or from becomes an empty value, so those keys are always present. algorithm is
     * added after buildWebUrl by plain concatenation with a leading "&", and is left out entirely
     * when null.
     */
    private static String buildUrl(int type, String newsId, String algorithm, String from) {
        String url = HttpDomainPath.buildWebUrl("/webapp/news/detail.html#/",
                KeyValue.create("newsId", newsId == null ? "" : newsId), KeyValue.create("type", type),
                KeyValue.create("from", from == null ? "" : from));
        if (algorithm != null) {
            url += "&algorithm=" + algorithm;
        }
        return url;
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init has read the extras. An app link has no KEY_URL, so the URL is
        // built here as a type 1 article with no algorithm or from. It has to happen in init
        // because initWebView loads url right after.
        if (TextUtils.isEmpty(url) && getIntent().hasExtra(KEY_NEWS_ID)) {
            url = buildUrl(1, getIntent().getStringExtra(KEY_NEWS_ID), null, null);
        }
    }
}

/*
 * Link span that sends clicks through RouteNavigator and draws links in the paint's link color
 * without underline. URLs containing market=sg neither navigate nor get restyled.
 */
package com.fentalor.stock.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import route.RouteNavigator;

public class MarketUrlSpan extends URLSpan {

    public MarketUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        final String url = getURL();
        if (url.contains("market=sg")) {
            return;
        }
        RouteNavigator.navigate(widget.getContext(), url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        final String url = getURL();
        if (url.contains("market=sg")) {
            // Returning without changing the paint leaves such links drawn like the surrounding
            // text.
            return;
        }
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

}

/*
 * A single shared instance, reached through SingleManager, that hands each link URL unchanged to
 * RouteNavigator to open the matching screen.
 */
package com.yx.basic.common;

import android.content.Context;

import route.RouteNavigator;

/**
 * Opens the app's own screens from their fentaLor-goto:// links.
 */
public final class GotoNativeTools {

    static final GotoNativeTools INSTANCE = new GotoNativeTools();

    private GotoNativeTools() {
    }

    public void startActivity(Context context, String url) {
        RouteNavigator.navigate(context, url);
    }
}

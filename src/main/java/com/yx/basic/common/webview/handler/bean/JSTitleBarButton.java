/*
 * A plain holder with public fields for a page's title bar button, passed to setTitleBarButton.
 */
package com.yx.basic.common.webview.handler.bean;

/**
 * The button a page asks for on its screen's title bar: its text and the link it opens.
 */
public class JSTitleBarButton {
    public String text;
    public String url;
}

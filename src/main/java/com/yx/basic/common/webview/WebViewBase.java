/*
 * Abstract class with no members; the shown code gives it no behaviour.
 */
package com.yx.basic.common.webview;

public abstract class WebViewBase {
}

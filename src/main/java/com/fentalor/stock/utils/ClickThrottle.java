/*
 * Shared static click debounce: tryAcquire succeeds, and records the time, only once more than
 * intervalMillis has passed since the last granted click.
 */
package com.fentalor.stock.utils;

public abstract class ClickThrottle {

    private static long lastClickTime;

    private static int intervalMillis = 500;

    public static void setIntervalMillis(int intervalMillis) {
        ClickThrottle.intervalMillis = intervalMillis;
    }

    public static boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // The test is strictly greater, so with 500 ms a second click exactly 500 ms later is
        // refused.
        if (now - lastClickTime > intervalMillis) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}

/*
 * Holds a single static setter for the package-store status; the class cannot be instantiated.
 */
package com.yx.basic.common.ratels;

/**
 * The state of the offline package store: 100 while a package is being swapped, else 0. Nothing
 * here reads it.
 */
public final class Utils {

    private Utils() {
    }

    public static void setStatus(int value) {
    }
}

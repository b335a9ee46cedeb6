/*
 * A single-method interface, so callers can pass a lambda that receives one value of type T.
 */
package com.yx.basic.common.callback;

/**
 * A callback handed one value.
 */
public interface OnCommonCallback<T> {
    void onCalled(T t);
}

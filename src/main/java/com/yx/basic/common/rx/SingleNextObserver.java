/*
 * Gives every SingleObserver callback an empty body, so a subclass overrides only onSuccess.
 * onError logs the throwable under the SingleNextObserver tag instead of rethrowing it.
 */
package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A Single's observer that needs only onSuccess: an error is logged and swallowed.
 */
public abstract class SingleNextObserver<T> implements SingleObserver<T> {

    private static final String TAG = "SingleNextObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        YXLog.e(TAG, e);
    }
}

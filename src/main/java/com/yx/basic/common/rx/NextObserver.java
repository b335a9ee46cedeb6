/*
 * Gives every Observer callback an empty body, so a subclass overrides only what it needs. onError
 * writes the throwable to the log under the NextObserver tag instead of rethrowing it.
 */
package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * An observer that needs only onNext: an error is logged and swallowed.
 */
public abstract class NextObserver<T> implements Observer<T> {

    private static final String TAG = "NextObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        YXLog.e(TAG, e);
    }

    @Override
    public void onComplete() {
    }
}

/*
 * Retry handler for RxJava retryWhen: each upstream error becomes a timer that triggers a
 * resubscribe after delayMillis. Once maxRetries errors have been retried, the next error is
 * passed on.
 */
package com.fentalor.stock.utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) {
        return applyRetry(attempts);
    }

    public Observable<?> applyRetry(Observable<? extends Throwable> attempts) {
        return attempts.flatMap((Function<Throwable, ObservableSource<?>>) this::retryOrFail);
    }

    private ObservableSource<?> retryOrFail(Throwable error) {
        // retryCount is never reset, so one instance reused across subscriptions shares a single
        // budget; with maxRetries 3, the fourth error fails.
        if (++retryCount <= maxRetries) {
            return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
        }
        return Observable.error(error);
    }
}

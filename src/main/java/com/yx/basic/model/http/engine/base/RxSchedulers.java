/*
 * Supplies one ObservableTransformer for compose that runs an Observable's work on the io pool and
 * delivers its results on the Android main thread.
 */
package com.yx.basic.model.http.engine.base;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Stream transformers for the threads work runs on.
 */
public final class RxSchedulers {

    private RxSchedulers() {
    }

    /**
     * Works on the io threads, answers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        // subscribeOn picks where the upstream does its work; observeOn hands each item, error and
        // completion to the main looper.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

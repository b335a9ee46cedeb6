/*
 * Holds the outcome state that every quote query shares: where its last answer came from, whether
 * that answer held data, and the error when it did not. Subclasses set the outcome through
 * answer(). QuoteManager calls setSource only after load() has completed, so source stays at its
 * starting 0, which is neither constant, and isDataSource stays false until the first answer.
 */
package com.yx.quote.domainmodel.base;

import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.conduct.http.QuoteHttpLoader;

import io.reactivex.rxjava3.core.Completable;

/**
 * A quote query and, once answered, its answer. QuoteManager asks the quote host through
 * {@link #load} and marks where the answer came from: a request, or a push. A watch's later polls
 * stand in for the push, which has nothing to connect to here.
 */
public abstract class DomainModelStream {

    public static final int SOURCE_REQUEST = 1;
    public static final int SOURCE_PUSH = 2;

    /**
     * volatile so that writes made on the thread where a poll completes are seen by readers on
     * other threads.
     */
    private volatile int source;
    private volatile boolean successed;
    private volatile StreamError error;

    public boolean isRequestSource() {
        return source == SOURCE_REQUEST;
    }

    public boolean isPushSource() {
        return source == SOURCE_PUSH;
    }

    /**
     * True once an answer came, asked for or pushed; isSuccessed tells whether it holds data.
     */
    public boolean isDataSource() {
        return isRequestSource() || isPushSource();
    }

    public boolean isSuccessed() {
        return successed;
    }

    public StreamError getError() {
        return error;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Asks the quote host and puts its answer into this stream. A failed call errors.
     */
    public abstract Completable load(QuoteHttpLoader loader);

    /**
     * Takes the outcome from the host's envelope; true when it is a success.
     */
    protected boolean answer(BaseResponse<?> response) {
        // Returns the same success the envelope reports, so a subclass can skip filling its data
        // when the host refused. In that case code and msg go into error and successed becomes
        // false.
        if (response.isSuccess()) {
            succeed();
        } else {
            fail(response.getCode(), response.getMsg());
        }
        return response.isSuccess();
    }

    protected void succeed() {
        // A success clears any error left by an earlier poll, so error is non-null only while
        // successed is false.
        successed = true;
        error = null;
    }

    /**
     * Public so that QuoteManager can mark a poll that got no answer. Each call replaces the
     * previous error.
     */
    public void fail(int errorCode, String message) {
        successed = false;
        error = new StreamError(errorCode, message);
    }
}

/*
 * An immutable pair of code and message, built by DomainModelStream.fail.
 */
package com.yx.quote.domainmodel.base;

/**
 * Why a stream got no data: the quote host's code and message, or QuoteManager.ERROR_NO_ANSWER
 * when a watch's poll got no answer at all.
 */
public class StreamError {

    private final int errorCode;
    /**
     * May be null: QuoteManager passes the throwable's getMessage(), and that can be null.
     */
    private final String message;

    public StreamError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

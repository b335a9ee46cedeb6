/*
 * Carries one int status, which reads 0 until it is filled.
 */
package com.fentalor.stock.module.quote.api.bean;

/**
 * The answer to a public-offer application: status 20 means it waits on the server's message.
 */
public class ApplyIpoResult {
    private int status;

    public int getStatus() {
        return status;
    }
}

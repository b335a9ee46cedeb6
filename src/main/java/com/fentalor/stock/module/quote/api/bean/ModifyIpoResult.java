/*
 * Carries one int status, which reads 0 until filled from outside.
 */
package com.fentalor.stock.module.quote.api.bean;

/**
 * The answer to a change or withdrawal of an application: status 20 means it waits on the server's message.
 */
public class ModifyIpoResult {
    private int status;

    public int getStatus() {
        return status;
    }
}

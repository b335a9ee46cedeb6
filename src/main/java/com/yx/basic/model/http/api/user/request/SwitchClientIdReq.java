/*
 * Both values are fixed by the constructor and there are no setters or getters, so an instance
 * never changes after it is built.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Makes another client of the user the current one.
 */
public class SwitchClientIdReq {

    private String clientId;
    private String clientName;

    public SwitchClientIdReq(String clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }
}

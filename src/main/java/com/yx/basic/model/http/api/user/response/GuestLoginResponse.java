/*
 * Carries the visitor id as a primitive long, which reads 0 when absent.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * The id the server gives a visitor.
 */
public class GuestLoginResponse {

    private long uuid;

    public long getUuid() {
        return uuid;
    }
}

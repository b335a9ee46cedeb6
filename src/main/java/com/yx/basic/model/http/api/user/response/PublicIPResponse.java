/*
 * Carries one string, the IP, null when the answer omits it.
 */
package com.yx.basic.model.http.api.user.response;

/**
 * The public IP the server sees the device at.
 */
public class PublicIPResponse {

    private String ip;

    public String getIp() {
        return ip;
    }
}

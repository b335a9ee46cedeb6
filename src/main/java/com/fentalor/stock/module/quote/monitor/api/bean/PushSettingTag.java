/*
 * A mutable pair of name and status. The name can be set but not read back here, and the status is
 * 0, the off value, until it is set.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * A push switch's name and the status (1 on, 0 off) the server last confirmed.
 */
public class PushSettingTag {
    private String name;
    private int status;

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

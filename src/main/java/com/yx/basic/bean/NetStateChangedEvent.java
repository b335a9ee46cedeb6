/*
 * Immutable event carrying one flag: true when the network became available, false when it went.
 */
package com.yx.basic.bean;

/**
 * Posted when the network comes or goes.
 */
public class NetStateChangedEvent {

    private final boolean available;

    public NetStateChangedEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}

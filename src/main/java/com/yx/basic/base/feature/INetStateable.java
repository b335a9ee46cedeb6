/*
 * Callback contract: onNetStateChanged gets true on connection and false on loss.
 */
package com.yx.basic.base.feature;

/**
 * An activity that wants to hear when the network comes and goes.
 */
public interface INetStateable {
    void onNetStateChanged(boolean connect);
}

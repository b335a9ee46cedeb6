/*
 * nextId is synchronized, so one instance hands out ordered ids across threads; lastTime and
 * sequence carry the state between calls.
 */
package com.yx.basic.common;

/**
 * Unique ids in the snowflake layout: milliseconds since 2020-01-01 in the high bits, then a
 * 12-bit sequence within the same millisecond, so ids from this process never repeat and grow
 * with time.
 */
public class SnowflakeIdTools {

    private static final long EPOCH = 1577836800000L;
    private static final int SEQUENCE_BITS = 12;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private long lastTime = -1L;
    private long sequence;

    public synchronized long nextId() {
        long now = System.currentTimeMillis();
        // If the clock went back, or lags behind a millisecond taken early, the last time is
        // reused so that ids never shrink.
        if (now < lastTime) {
            now = lastTime;
        }
        if (now == lastTime) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                // The millisecond is used up: take the next one.
                now = lastTime + 1;
            }
        } else {
            sequence = 0;
        }
        lastTime = now;
        // Example: 5 ms after EPOCH with sequence 1 gives (5 << 12) | 1 = 20481.
        return ((now - EPOCH) << SEQUENCE_BITS) | sequence;
    }
}

/*
 * Holds a trend softly, so the collector may drop it, stamped with when it was made.
 */
package com.fentalor.stock.module.quote.market;

import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.lang.ref.SoftReference;

/**
 * A cached trend, held softly, that knows its age.
 */
class TrendCacheRef extends SoftReference<TrendData> {

    private final long time = System.currentTimeMillis();

    TrendCacheRef(TrendData trend) {
        super(trend);
    }

    /**
     * True once strictly more than ms milliseconds have passed since construction.
     */
    boolean isExpired(long ms) {
        return System.currentTimeMillis() - time > ms;
    }
}

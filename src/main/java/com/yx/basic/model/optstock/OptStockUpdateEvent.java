package com.yx.basic.model.optstock;

/**
 * Bus event: the watchlist groups were set up anew (seeded, or the features that filter them
 * changed), so the group tabs are rebuilt.
 */
public class OptStockUpdateEvent {
}

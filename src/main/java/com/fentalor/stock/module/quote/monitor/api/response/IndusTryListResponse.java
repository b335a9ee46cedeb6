package com.fentalor.stock.module.quote.monitor.api.response;

/**
 * The industry list of the monitor screens, cached by NewsCache.
 */
public class IndusTryListResponse {
}

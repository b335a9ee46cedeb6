/*
 * Immutable request value. Every field is public and final, set once by the constructor, which
 * stores its arguments without checking them.
 */
package com.fentalor.stock.module.quote.api.request;

/**
 * A page of the Stock Connect holdings rank: northbound or southbound, of a market, on a trade
 * date (ms, 0 the latest), from offset, count rows, sorted by the column (1 volume, 2 amount,
 * 3 ratio) either way.
 */
public class RankByCapitolFlowsRequest {

    public final boolean isNorth;
    public final String market;
    public final long tradeDate;
    /**
     * offset and count page through the rank: offset 20 with count 20 asks for rows 20 to 39.
     */
    public final int offset;
    public final int count;
    public final int sortType;
    /**
     * true sorts the chosen column from high to low.
     */
    public final boolean desc;

    public RankByCapitolFlowsRequest(boolean isNorth, String market, long tradeDate, int offset, int count,
                                     int sortType, boolean desc) {
        this.isNorth = isNorth;
        this.market = market;
        this.tradeDate = tradeDate;
        this.offset = offset;
        this.count = count;
        this.sortType = sortType;
        this.desc = desc;
    }
}

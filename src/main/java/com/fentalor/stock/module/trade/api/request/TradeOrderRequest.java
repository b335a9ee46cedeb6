/*
 * Holds one order-history query as final public fields, posted whole by
 * TradeLoader.queryAllOrderRecord. The constructor stores every argument unchecked, so callers
 * must pair the dateFlag with matching dates.
 */
package com.fentalor.stock.module.trade.api.request;

/**
 * A query of the order history: a date range ("yyyyMMdd", with dateFlag 6) or a quick range
 * (dateFlag 0-5), the market, a status (null for all), a page and a stock code ("" for all).
 */
public class TradeOrderRequest {
    public final String startDate;
    public final String endDate;
    public final String dateFlag;
    public final String market;
    public final String status;
    /**
     * pageNum and pageSize choose the slice of results; TradeOrderResponse answers with its own
     * pageNum and pages.
     */
    public final int pageNum;
    public final int pageSize;
    public final String stockCode;

    public TradeOrderRequest(String startDate, String endDate, String dateFlag, String market, String status, int pageNum, int pageSize, String stockCode) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateFlag = dateFlag;
        this.market = market;
        this.status = status;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.stockCode = stockCode;
    }
}

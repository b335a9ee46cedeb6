/*
 * Holds one page of broker holding history as returned by getEconomicHistory. The constructor also
 * lets code build a page directly.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A page of a broker's daily holdings of a stock, the latest day first, and whether older days
 * remain; updateTime is the data's time as yyyyMMddHHmmssSSS.
 */
public class EconomicHistoryResponse {
    private boolean hasMore;
    private long updateTime;
    private List<HoldBean> list;

    public EconomicHistoryResponse(boolean hasMore, long updateTime, List<HoldBean> list) {
        this.hasMore = hasMore;
        this.updateTime = updateTime;
        this.list = list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<HoldBean> getList() {
        return list;
    }

    /**
     * One day's row: date is a yyyyMMdd string, the volume and count fields are longs, and the
     * ratio and price are doubles, all taken from the server's field names.
     */
    public static class HoldBean {
        /**
         * yyyyMMdd.
         */
        public String date;
        public long holdVolume;
        public double holdRatio;
        public double closePrice;
        public long changeVolume;
        public long shortSellingCount;
    }
}

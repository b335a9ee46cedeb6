/*
 * Holds the grey-market list returned by QuoteHttpLoader.queryGreyStockList. Each entry names a
 * stock by market and code, and supportGreyMarkets carries its markets as bits.
 */
package com.yx.quote.conduct.http.api.response;

import java.util.List;

/**
 * The stocks trading on the grey market before their listing, with the markets that carry it.
 */
public class GreyStockListResponse {

    /**
     * Nothing here sets list, so it is null unless the answer filled it. Check it before
     * iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Unlike the outer class, each entry has setters, so a caller can change it after it arrived.
     */
    public static class ListBean {
        private String market;
        private String code;
        private int supportGreyMarkets;

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getSupportGreyMarkets() {
            return supportGreyMarkets;
        }

        public void setSupportGreyMarkets(int supportGreyMarkets) {
            this.supportGreyMarkets = supportGreyMarkets;
        }
    }
}

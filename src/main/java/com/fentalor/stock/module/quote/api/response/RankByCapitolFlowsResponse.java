/*
 * Public-field page of records, with the total row count and the scale of their figures.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * A page of the Stock Connect holdings rank; figures are scaled by 10^priceBase.
 */
public class RankByCapitolFlowsResponse {

    /**
     * With priceBase 2, an amount of 12345 means 123.45.
     */
    public int priceBase;
    /**
     * The row count of the whole rank, not of this page.
     */
    public int total;
    public List<RecordsBean> records;

    /**
     * A stock's held volume and amount (net change that day) and the held ratio.
     */
    public static class RecordsBean {
        public String market;
        public String code;
        public String name;
        public double volume;
        public double amount;
        public double ratio;
    }

    /**
     * The "no more" row closing the list.
     */
    public static class FooterItem extends RecordsBean {
    }
}

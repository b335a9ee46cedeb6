/*
 * Carries one rank request's parameters, fixed at construction, together with result fields for
 * the answer: the total, the quote level, the rise, flat and fall counts, and the rows. The
 * constructor sets only the request side. Nothing in the class assigns the result fields, so they
 * stay 0 or null until filled from outside, and the getters only read them.
 */
package com.yx.quote.domainmodel.stream.bean;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * One rank list asked of the quote host (market, rank code, sort type, direction 1 descending or 0
 * ascending, from, count) and, once answered, its rows.
 */
public class RankInfo {

    private String market;
    private String code;
    private int sortType;
    private int sortDirection;
    private int from;
    /**
     * The number of rows asked for from the position in from: from 0 with count 20 asks for the
     * first twenty.
     */
    private int count;
    private int level;
    private int permission;
    private int total;
    private int quoteLevel;
    private int riseCount;
    private int flatCount;
    private int fallCount;
    /**
     * Rows in rank order; getQuoteInfo reads single rows from it by index.
     */
    private List<QuoteInfo> datas;

    public RankInfo(String market, String code, int sortType, int sortDirection, int from, int count, int level,
                    int permission) {
        this.market = market;
        this.code = code;
        this.sortType = sortType;
        this.sortDirection = sortDirection;
        this.from = from;
        this.count = count;
        this.level = level;
        this.permission = permission;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public int getSortType() {
        return sortType;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public int getQuoteLevel() {
        return quoteLevel;
    }

    /**
     * How many of the whole list rose, stayed flat or fell.
     */
    public int getRiseCount() {
        return riseCount;
    }

    public int getFlatCount() {
        return flatCount;
    }

    public int getFallCount() {
        return fallCount;
    }

    public QuoteInfo getQuoteInfo(int index) {
        // The index must lie from 0 to size minus 1, or List.get throws IndexOutOfBoundsException.
        return datas.get(index);
    }

    public List<QuoteInfo> getDatas() {
        return datas;
    }
}

/*
 * Counts of an underlying's calls, puts, bulls and bears, which WarrantSelectedView shows.
 */
package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * How many warrants of each type an underlying has.
 */
public class WarrantTopResponse {
    public int call;
    public int put;
    public int bull;
    public int bear;
}

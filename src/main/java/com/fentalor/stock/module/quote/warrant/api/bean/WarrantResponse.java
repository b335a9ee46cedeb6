/*
 * One page of warrants, with total counting every match beyond the page as well.
 */
package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * A page of warrants and how many match in all.
 */
public class WarrantResponse {
    public int total;
    public List<WarrantStock> warrants;
}

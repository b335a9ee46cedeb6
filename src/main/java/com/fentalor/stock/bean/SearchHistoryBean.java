package com.fentalor.stock.bean;

/**
 * The search-history row of the search screen (the history itself is the screen's).
 */
public class SearchHistoryBean {
}

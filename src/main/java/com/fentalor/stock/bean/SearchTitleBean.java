/*
 * Immutable title row of a search-screen section. All four strings are fixed at construction and
 * returned as given, null included, so whoever shows the row must handle a missing subtitle or
 * "more" text.
 */
package com.fentalor.stock.bean;

/**
 * The title row of a search-screen section: its title, subtitle and "more" text (each may be
 * null), and a key naming the section.
 */
public class SearchTitleBean {

    private final String title;
    private final String subTitle;
    private final String moreText;
    private final String key;

    public SearchTitleBean(String title, String subTitle, String moreText, String key) {
        this.title = title;
        this.subTitle = subTitle;
        this.moreText = moreText;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getKey() {
        return key;
    }
}

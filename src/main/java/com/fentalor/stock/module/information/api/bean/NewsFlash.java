/*
 * Holds one 7-day news flash for SeventDaysNewsAdapter, which shows the date only where titleBar
 * is set. titleBar is the one field with a setter, so whatever loads the flashes must mark each
 * day's first flash before display.
 */
package com.fentalor.stock.module.information.api.bean;

import java.util.List;

/**
 * A news flash: its text, publish time (milliseconds) and related stocks; titleBar marks the
 * first flash of a day, which shows the date above it.
 */
public class NewsFlash {
    private String newsId;
    private String content;
    private long publishTime;
    private List<NewsBean.RelationStock> relationStocks;
    private boolean titleBar;

    public String getNewsId() {
        return newsId;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<NewsBean.RelationStock> getRelationStocks() {
        return relationStocks;
    }

    public boolean isTitleBar() {
        return titleBar;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }
}

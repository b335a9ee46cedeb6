/*
 * Holds the news flashes of the feed's flash strip. The list stays null until setList is called,
 * so readers must check for null.
 */
package com.fentalor.stock.module.information.bean;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/**
 * The flash-news strip of the recommended feed: its news flashes, none until loaded.
 */
public class FlashNewsBean {
    private List<NewsFlash> list;

    public List<NewsFlash> getList() {
        return list;
    }

    public void setList(List<NewsFlash> list) {
        this.list = list;
    }
}

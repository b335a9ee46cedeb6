/*
 * Holds one page of news flashes and the offset that getNewsFlashList takes to request the
 * following page.
 */
package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/**
 * A page of the 7-day news flash and the offset of the next page.
 */
public class NewsFlashListResponse {
    private List<NewsFlash> newsFlashList;
    private int offset;

    public List<NewsFlash> getNewsFlashList() {
        return newsFlashList;
    }

    public int getOffset() {
        return offset;
    }
}

/*
 * Holds one page of a flash-news tab. A null list means there are no further pages, so readers
 * check for null first.
 */
package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import java.util.List;

/**
 * A page of a flash-news tab; no list when there is no more.
 */
public class RecommendNewsFlashResponse {
    private List<NewsBean> newsBeanList;

    public List<NewsBean> getNewsBeanList() {
        return newsBeanList;
    }
}

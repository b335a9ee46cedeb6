/*
 * Holds one page of the recommended feed. The next page is asked for with the score of its last
 * news.
 */
package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import java.util.List;

/**
 * A page of the recommended feed.
 */
public class RecommendNewsResponse {
    private List<NewsBean> newsBeanList;

    public List<NewsBean> getNewsBeanList() {
        return newsBeanList;
    }
}

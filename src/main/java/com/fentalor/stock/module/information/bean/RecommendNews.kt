package com.fentalor.stock.module.information.bean

/**
 * A page of a type's news: pageNum of pages.
 */
class RecommendNews(var list: List<NewsItem>? = null, var pageNum: Int = 0, var pages: Int = 0)

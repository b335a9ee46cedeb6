/*
 * Public-field tree: sections hold items, and each item carries an icon, two texts, and a jumpType
 * with a jumpUrl. How to follow the jump is left to the caller.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The broker's recommendations on the search screen: titled lists of entries, each leading where
 * its jump type and URL say.
 */
public class SearchRecommendResponse {

    public List<ListBean> list;

    public static class ListBean {
        public String title;
        public String subTitle;
        public List<ItemsBean> items;

        public static class ItemsBean {
            public String icon;
            public String title;
            public String subTitle;
            public int jumpType;
            public String jumpUrl;
        }
    }
}

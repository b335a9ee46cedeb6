/*
 * The issuers answer: a list of issuers, each a numeric id and a display name.
 */
package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * The warrant issuers.
 */
public class IssuesResponse {
    public List<IssuesBean> list;

    public static class IssuesBean {
        public int id;
        public String name;
    }
}

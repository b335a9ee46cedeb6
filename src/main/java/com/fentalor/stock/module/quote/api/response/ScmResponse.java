/*
 * Read-only list of named amounts. The getter returns the stored list, which is null when nothing
 * fills it.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The Stock Connect money-flow figures of the A-share page: each a name and an amount.
 */
public class ScmResponse {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String name;
        /**
         * A double kept as received, sign included.
         */
        private double amount;

        public String getName() {
            return name;
        }

        public double getAmount() {
            return amount;
        }
    }
}

/*
 * Read-only column whose private fields have getters only. Its nested Block type, by contrast, has
 * public mutable fields.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.util.List;

/**
 * A multi-asset column: its heading and its blocks (an asset class each, such as ETFs of a theme).
 */
public class MultiassetBean {

    private String clomunId;
    private String columnHeading;
    private String columnSubhead;
    private List<Block> blocks;

    public String getClomunId() {
        return clomunId;
    }

    public String getColumnHeading() {
        return columnHeading;
    }

    public String getColumnSubhead() {
        return columnSubhead;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * One block: its name, a line about it, and the stocks it groups (market+code ids).
     */
    public static class Block {
        public String name;
        public String desc;
        /**
         * Stock ids kept as strings. Turning them into quotes is left to the caller, and the list
         * is null when absent.
         */
        public List<String> stockIds;
    }
}

/*
 * Plain holder that Gson reads and writes for one watchlist group: its id, its stored name and its
 * ordered stocks. The private no-argument constructor lets Gson build it. stocks is
 * package-visible so that OptStockManager edits the list directly.
 */
package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A watchlist group. Ids below 11 are the app's own groups (0 all, 1 HK, 2 US, 3 A-shares); the
 * user's groups come after.
 */
public class OptGroup {

    private int id;
    private String name;
    List<Stock> stocks = new ArrayList<>();

    private OptGroup() {
    }

    public OptGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

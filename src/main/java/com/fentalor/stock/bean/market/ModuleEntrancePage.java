/*
 * Wraps the entrance grid's items. The list is stored and returned as given, not copied, so later
 * changes to it reach the grid.
 */
package com.fentalor.stock.bean.market;

import java.util.List;

/**
 * A market page's entrance grid.
 */
public class ModuleEntrancePage implements MarketItem {

    private final List<ModuleEntranceItem> entranceItemList;

    public ModuleEntrancePage(List<ModuleEntranceItem> entranceItemList) {
        this.entranceItemList = entranceItemList;
    }

    public List<ModuleEntranceItem> getEntranceItemList() {
        return entranceItemList;
    }
}

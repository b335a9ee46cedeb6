/*
 * Checks GreyStockUtil's cache of grey-market stocks, held in the shared instance returned by
 * get(). changed reports whether a stock's grey state differs from the cached one and updates the
 * cache, and getGreyStockInfo returns the cached entry or null. Each stock is built by Gson from
 * JSON with the same market and code, so every call refers to the same stock.
 */
package com.yx.basic.model.optstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Test;

public class GreyStockUtilTest {

    private static Stock stock(boolean grey, int markets) {
        return new Gson().fromJson("{\"market\":\"hk\",\"code\":\"02599\",\"grey_flag\":" + grey
                + ",\"supportGreyMarkets\":" + markets + "}", Stock.class);
    }

    @Test
    public void aGreyStockIsCachedOnceFollowedAndDroppedWhenItLists() {
        GreyStockUtil grey = GreyStockUtil.get();
        assertTrue(grey.changed(stock(true, 1)));
        assertFalse(grey.changed(stock(true, 1)));
        assertEquals(1, grey.getGreyStockInfo(stock(true, 1)).getSupportGreyMarkets());

        // A new supportGreyMarkets value (1, then 3) counts as a change and replaces the entry;
        // losing the grey flag removes the entry, and only the first such call reports a change.
        assertTrue(grey.changed(stock(true, 3)));
        assertEquals(3, grey.getGreyStockInfo(stock(true, 3)).getSupportGreyMarkets());

        assertTrue(grey.changed(stock(false, 0)));
        assertNull(grey.getGreyStockInfo(stock(false, 0)));
        assertFalse(grey.changed(stock(false, 0)));
    }
}

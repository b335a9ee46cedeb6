/*
 * Holds one Market for each of the keys hs, hk and us, and getIndustriesByMarket picks among them
 * by exact, case-sensitive key. Each Market pairs a version number with its list of industries.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

import java.util.List;

/**
 * The industries of each market in one language, each list with its version.
 */
public class IndustryLang {
    private Market hs;
    private Market hk;
    private Market us;

    public Market getHs() {
        return hs;
    }

    public void setHs(Market hs) {
        this.hs = hs;
    }

    public Market getHk() {
        return hk;
    }

    public void setHk(Market hk) {
        this.hk = hk;
    }

    public Market getUs() {
        return us;
    }

    public void setUs(Market us) {
        this.us = us;
    }

    /**
     * The industries of "hs", "hk" or "us"; null for another market.
     */
    public List<Industry> getIndustriesByMarket(String market) {
        // A known key whose Market object is missing also returns null, so callers must check for
        // null and not just for an empty list.
        Market list = "hs".equals(market) ? hs : "hk".equals(market) ? hk : "us".equals(market) ? us : null;
        return list == null ? null : list.industries;
    }

    public static class Market {
        private int version;
        /**
         * Read only through getIndustriesByMarket, which reaches this private field from the
         * enclosing class.
         */
        private List<Industry> industries;

        public int getVersion() {
            return version;
        }
    }
}

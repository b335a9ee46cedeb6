/*
 * The response of getIndusTryList: one IndustryLang per language, picked with
 * getIndustryLangByLangType.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;

/**
 * The industry list of the monitor screens in the three languages, cached by NewsCache.
 */
public class IndusTryListResponse {
    private IndustryLang cn;
    private IndustryLang en;
    private IndustryLang tc;

    public IndustryLang getCn() {
        return cn;
    }

    public IndustryLang getEn() {
        return en;
    }

    public IndustryLang getTc() {
        return tc;
    }

    /**
     * The list of the app language (1 simplified Chinese, 2 traditional, 3 English).
     */
    public IndustryLang getIndustryLangByLangType(int langType) {
        // Only 1 and 3 are tested; 2 and any other value fall through to the tc list, so 0 also
        // returns tc.
        return langType == 1 ? cn : langType == 3 ? en : tc;
    }
}

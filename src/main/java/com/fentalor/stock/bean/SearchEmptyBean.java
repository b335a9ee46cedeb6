/*
 * Stores a string resource id and looks the text up on each getText call, so it uses the resources
 * current at that moment.
 */
package com.fentalor.stock.bean;

import com.fentalor.stock.utils.ResourceUtils;

/**
 * The placeholder row shown when the search screen has nothing else to show.
 */
public class SearchEmptyBean {

    private final int textRes;

    public SearchEmptyBean(int textRes) {
        this.textRes = textRes;
    }

    public String getText() {
        return ResourceUtils.getString(textRes);
    }
}

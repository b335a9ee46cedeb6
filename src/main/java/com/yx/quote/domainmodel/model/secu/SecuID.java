/*
 * Identifies a security by market and code, and bases both equality and hashing on the joined id
 * alone. Any two instances with the same joined text, subclasses included, are therefore equal and
 * hash alike.
 */
package com.yx.quote.domainmodel.model.secu;

import android.text.TextUtils;

/**
 * A security by its market ("hk", "us", "sh", "sz", "usoption", "of"...) and its code. Its id is
 * the two joined ("hk00700"); two SecuIDs with the same id are the same security.
 */
public class SecuID {

    protected String market;
    protected String code;

    public SecuID(String market, String code) {
        this.market = market;
        this.code = code;
    }

    /**
     * Plain concatenation: market "us" and code "AAPL" give "usAAPL", and a null part is written
     * as the text "null".
     */
    public String getId() {
        return market + code;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SecuID && TextUtils.equals(getId(), ((SecuID) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}

package com.yx.quote.domainmodel.model.constant;

/**
 * Codes the quote host gives lists of securities under.
 */
public final class ConstCode {

    private ConstCode() {
    }

    /**
     * The plate code of the stocks in an A-share concept.
     */
    public static String getConceptStocksCode(String conceptionCode) {
        return "GN" + conceptionCode;
    }
}

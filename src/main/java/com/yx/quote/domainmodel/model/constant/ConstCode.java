package com.yx.quote.domainmodel.model.constant;

/**
 * Rank codes the quote host knows beside the fixed ones.
 */
public final class ConstCode {

    private ConstCode() {
    }

    /**
     * The rank of the ETFs in a second-level ETF category.
     */
    public static String getEtfSecondConsCode(String idLevelTwo) {
        return "ETFCONS_" + idLevelTwo;
    }
}

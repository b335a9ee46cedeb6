package com.yx.quote.domainmodel.model.quote.data.secu.bean;

/**
 * The quote of an ADR's H-share counterpart; the quote host here sends none.
 */
public class ADRHStockData {
}

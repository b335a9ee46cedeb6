package com.fentalor.stock.module.quote.api.response;

/**
 * The outflow top: net inflow below 0, largest outflow first.
 */
public class FundFlowOutResponse extends FundFlowResponse {
}

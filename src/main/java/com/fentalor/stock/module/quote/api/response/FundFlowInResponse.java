package com.fentalor.stock.module.quote.api.response;

/**
 * The inflow top: net inflow above 0, largest first.
 */
public class FundFlowInResponse extends FundFlowResponse {
}

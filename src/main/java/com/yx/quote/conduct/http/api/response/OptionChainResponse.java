/*
 * Carries the answer of QuoteHttpLoader.queryOptionChain for one underlying.
 */
package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.option.OptionChainItem;

import java.util.List;

/**
 * The calls and puts of one maturity, strike by strike, and the maturities (yyyyMMdd) on offer.
 */
public class OptionChainResponse {

    private List<Long> maturityDates;
    /**
     * The maturity whose options are in call and put. It is a long, so it reads 0 when the answer
     * leaves it out.
     */
    private long maturityDate;
    /**
     * call and put are separate lists, and either may be null.
     */
    private List<OptionChainItem> call;
    private List<OptionChainItem> put;

    public List<Long> getMaturityDates() {
        return maturityDates;
    }

    public long getMaturityDate() {
        return maturityDate;
    }

    public List<OptionChainItem> getCall() {
        return call;
    }

    public List<OptionChainItem> getPut() {
        return put;
    }
}

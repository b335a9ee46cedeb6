/*
 * Builds the option chain request once, in the constructor, as an ordered name-to-value map and
 * sends that same map on every load. An accepted response replaces the whole answer object. The
 * getters read call, put, the maturity dates and the answered maturity from it, and give null or 0
 * until then.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.OptionChainResponse;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.option.OptionChainItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * The option chain of an underlying for one maturity (yyyyMMdd; 0: the nearest); built by
 * QuoteManager.buildOptionChainStream. Page mode 0 gives the strikes from pricePivot on, len of
 * them (0: all); page mode 2 gives len strikes centred on pricePivot. call and put are strike by
 * strike, so they have the same size.
 */
public class OptionChainStream extends DomainModelStream {

    /**
     * Insertion-ordered, so the keys go out in the order the constructor puts them; the map is not
     * changed after construction.
     */
    private final Map<String, Object> request = new LinkedHashMap<>();
    /**
     * Null until the first accepted answer, and null again if an accepted answer carries no data.
     * It is volatile so getters on another thread see the new object.
     */
    private volatile OptionChainResponse data;

    public OptionChainStream(Stock stock, long maturityDate, double pricePivot, int len, int pageMode, int periodType) {
        request.put("market", stock.getMarket());
        request.put("code", stock.getCode());
        request.put("maturityDate", maturityDate);
        request.put("pricePivot", pricePivot);
        request.put("len", len);
        request.put("pageMode", pageMode);
        request.put("periodType", periodType);
    }

    public List<OptionChainItem> getCall() {
        return data == null ? null : data.getCall();
    }

    public List<OptionChainItem> getPut() {
        return data == null ? null : data.getPut();
    }

    public List<Long> getMaturityDates() {
        return data == null ? null : data.getMaturityDates();
    }

    /**
     * Gives 0 while no answer is held, the same value that, as maturityDate, asks for the nearest
     * maturity.
     */
    public long getMaturityDate() {
        return data == null ? 0 : data.getMaturityDate();
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        return loader.queryOptionChain(request)
                .doOnNext(response -> {
                    if (answer(response)) {
                        // Assigned as given, even when null, unlike the streams here that fall
                        // back to empty values.
                        data = response.getData();
                    }
                })
                .ignoreElements();
    }
}

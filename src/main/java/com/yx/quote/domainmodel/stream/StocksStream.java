/*
 * Collects the search criteria in an ordered request map at construction and sends that map on
 * each load. An accepted answer with data sets the page of stocks and the total. excludeNotSHSC is
 * the one entry added after construction, so it must be set before load for it to go out. stocks
 * stays null until the first accepted answer.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Completable;

/**
 * A stock search and its page of results; built by QuoteManager.buildStocksStream. The keyword
 * stays the one asked for, so a caller can tell which typing an answer belongs to.
 */
public class StocksStream extends DomainModelStream {

    private final Map<String, Object> request = new LinkedHashMap<>();
    private final String keyword;
    private volatile List<Stock> stocks;
    private volatile int total;

    public StocksStream(String keyword, int from, int count, String[] markets, String[] excludeMarkets,
                        int[] type1s, int[] type2s, int[] type3s, int mode,
                        int[] excludeType1s, int[] excludeType2s, int[] excludeType3s) {
        this.keyword = keyword;
        request.put("keyword", keyword);
        request.put("from", from);
        request.put("count", count);
        // The arrays are stored as given, not copied, so changing one after construction changes
        // the request.
        request.put("markets", markets);
        request.put("excludeMarkets", excludeMarkets);
        request.put("type1s", type1s);
        request.put("type2s", type2s);
        request.put("type3s", type3s);
        request.put("mode", mode);
        request.put("excludeType1s", excludeType1s);
        request.put("excludeType2s", excludeType2s);
        request.put("excludeType3s", excludeType3s);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The page of matches; null until answered.
     */
    public List<Stock> getStocks() {
        return stocks;
    }

    /**
     * How many stocks match in all pages.
     */
    public int getTotal() {
        return total;
    }

    public int getExcludeNotSHSC() {
        Object value = request.get("excludeNotSHSC");
        // Gives 0 when the key was never set. The cast holds because the setter is the only writer
        // of this key, and it stores a boxed int.
        return value == null ? 0 : (Integer) value;
    }

    /**
     * 1 leaves out A-shares that are not traded through the Stock Connect.
     */
    public void setExcludeNotSHSC(int excludeNotSHSC) {
        // Goes into the same map that load sends, so it affects only loads started after this
        // call.
        request.put("excludeNotSHSC", excludeNotSHSC);
    }

    @Override
    public Completable load(QuoteHttpLoader loader) {
        return loader.searchStocks(request)
                .doOnNext(response -> {
                    // An accepted answer without data leaves stocks and total as they were, which
                    // is null and 0 before any answer.
                    if (answer(response) && response.getData() != null) {
                        stocks = response.getData().getList();
                        total = response.getData().getTotal();
                    }
                })
                .ignoreElements();
    }
}

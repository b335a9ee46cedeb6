/*
 * Lazily creates one shared QuoteHttpLoader and one QuoteManager built on it. Both getters
 * synchronize on the class, so concurrent first calls still create a single instance of each.
 * OptStockManager gets its QuoteManager here.
 */
package com.yx.basic.model.quote;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.manager.QuoteManager;

/**
 * The app's way into the quote layer: one QuoteManager and one QuoteHttpLoader.
 */
public final class QuoteModelHelper {

    private static QuoteHttpLoader quoteHttpLoader;
    private static QuoteManager quoteManager;

    private QuoteModelHelper() {
    }

    public static synchronized QuoteHttpLoader getQuoteHttpLoader() {
        if (quoteHttpLoader == null) {
            quoteHttpLoader = new QuoteHttpLoader();
        }
        return quoteHttpLoader;
    }

    public static synchronized QuoteManager getQuoteManager() {
        if (quoteManager == null) {
            // Building the manager calls getQuoteHttpLoader first, so the manager and direct
            // callers share the same loader.
            quoteManager = new QuoteManager(getQuoteHttpLoader());
        }
        return quoteManager;
    }

    /**
     * Whether HK indexes are shown delayed whatever the user's HK quote level; they are not here.
     */
    public static boolean isSupportHKIndexDelay() {
        return false;
    }
}

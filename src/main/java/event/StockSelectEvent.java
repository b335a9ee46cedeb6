/*
 * Carries a picked stock, fixed at construction, plus a flag set afterwards for picks from a
 * market-limited search. The flag is false unless setFromKeyword is called.
 */
package event;

import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock picked on a picker screen (the search in pick mode, the intraday list), for the screen
 * that opened it, such as the order screen.
 */
public class StockSelectEvent {

    private final Stock stock;
    /**
     * The pick came from a search limited to one market.
     */
    private boolean fromKeyword;

    public StockSelectEvent(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    public boolean isFromKeyword() {
        return fromKeyword;
    }

    public void setFromKeyword(boolean fromKeyword) {
        this.fromKeyword = fromKeyword;
    }
}

/*
 * Carries the previous stock id and the new index, both fixed at construction; the index points
 * into the list the two screens share.
 */
package event;

/**
 * Another screen (the landscape quote) moved to the stock at index of the list it shares with the
 * portrait detail page, which was showing stockId.
 */
public class StockSwitchEvent {

    private final String stockId;
    private final int index;

    public StockSwitchEvent(String stockId, int index) {
        this.stockId = stockId;
        this.index = index;
    }

    public String getStockId() {
        return stockId;
    }

    public int getIndex() {
        return index;
    }
}

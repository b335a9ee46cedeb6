/*
 * Carries three fixed values, a warrant type, a filter key and its range text, set once at
 * construction and only read after that.
 */
package event;

/**
 * Asks the warrant screen for a type and a multi-filter preset (a filter field and its range,
 * "from-to"), applied when it shows next.
 */
public class StockDetailEvent {

    private final int warrantType;
    private final String filterKey;
    private final String filterValue;

    public StockDetailEvent(int warrantType, String filterKey, String filterValue) {
        this.warrantType = warrantType;
        this.filterKey = filterKey;
        this.filterValue = filterValue;
    }

    public int getWarrantType() {
        return warrantType;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterValue() {
        return filterValue;
    }
}

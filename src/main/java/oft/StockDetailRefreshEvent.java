package oft;

/**
 * The detail page was pulled to refresh: the quote tab's views ask for their data again.
 */
public class StockDetailRefreshEvent {
}

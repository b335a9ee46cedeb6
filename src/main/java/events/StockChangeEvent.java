/*
 * An immutable event with one string, fixed at construction; StockFavoriteHelper fills it with its
 * activity's fully qualified class name.
 */
package events;

/**
 * A screen changed the watchlist's stocks; source is its class name, so that it can skip its own
 * event.
 */
public class StockChangeEvent {

    private final String source;

    public StockChangeEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}

package events;

/**
 * The watchlist's groups changed: the group pages reload their stocks.
 */
public class GroupChangeEvent {
}

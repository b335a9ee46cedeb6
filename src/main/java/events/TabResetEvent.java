package events;

/**
 * Sends the watchlist back to its first group (id 0).
 */
public class TabResetEvent {
}

package event;

/**
 * Asks the quote screens to query their quote rights again, after a market's permission was taken.
 */
public class RefreshQuotePermissionEvent {
}

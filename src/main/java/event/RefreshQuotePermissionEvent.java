package event;

/**
 * The user's quote permissions changed; screens showing quotes by permission rebuild.
 */
public class RefreshQuotePermissionEvent {
}

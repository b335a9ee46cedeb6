package events;

/**
 * The user's holdings changed (an order filled): the watchlist's holdings group refreshes.
 */
public class HoldingUpdateEvent {
}

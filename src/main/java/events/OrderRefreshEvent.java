package events;

/**
 * An order of the history changed (cancelled or modified): the record pages reload page 1.
 */
public class OrderRefreshEvent {
}

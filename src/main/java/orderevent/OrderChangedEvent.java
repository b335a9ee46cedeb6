package orderevent;

/**
 * An order was placed, cancelled or modified: order lists reload.
 */
public class OrderChangedEvent {
}

package orderitem;

/**
 * The row saying there is no (pending) order.
 */
public class EmptyOrderItem {
}

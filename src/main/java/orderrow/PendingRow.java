package orderrow;

/**
 * The title above a card's pending orders.
 */
public class PendingRow {
}

package orderrow;

/**
 * The divider above a card's filled, cancelled and failed orders.
 */
public class FinalStateRow {
}

/*
 * The parent's selected flag is always the opposite of closed, so a closed row never counts as
 * pending.
 */
package orderrow;

import orderitem.OrderItem;

/**
 * An order row of an account card; closed once the order is filled, cancelled or failed.
 */
public class OrderRow extends OrderItem {

    private final boolean closed;

    public OrderRow(long orderId, String name, String code, String detail, String statusText, boolean closed) {
        super(orderId, name, code, detail, statusText, !closed);
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Clears all three actions, so the row keeps no buttons and no tap.
     */
    public void resetActions() {
        setCancelAction(null);
        setModifyAction(null);
        setOnItemClick(null);
    }
}

/*
 * An immutable event holding one int type code, fixed at construction and returned unchanged by
 * its getter.
 */
package event;

/**
 * Asks the warrant list to add a type (1 bear, 2 bull, 3 call, 4 put) to its filter.
 */
public class WarrantTypeEvent {

    private final int type;

    public WarrantTypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

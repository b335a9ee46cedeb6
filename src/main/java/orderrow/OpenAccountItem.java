/*
 * open runs the Runnable given at construction; a null one throws NullPointerException on open,
 * not when built.
 */
package orderrow;

/**
 * The row closing a cut list: a tap opens the account's own page with every order.
 */
public class OpenAccountItem {

    private final Runnable onClick;

    public OpenAccountItem(Runnable onClick) {
        this.onClick = onClick;
    }

    public void open() {
        onClick.run();
    }
}

/*
 * A static holder that cannot be made; its one helper answers false for every listener and
 * position.
 */
package com.fentalor.stock.views.hvscroll;

/**
 * Defaults for list listeners.
 */
public final class ItemListenerHelper {

    private ItemListenerHelper() {
    }

    /**
     * A long press that the listener has no use for: not handled, so the list treats it as no tap.
     */
    public static boolean handleLongClick(ItemClickListener listener, int position) {
        return false;
    }
}

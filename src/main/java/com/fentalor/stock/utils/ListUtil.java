/*
 * Removes in place every item the predicate accepts, through List.removeIf; the list must be
 * non-null and must support removal.
 */
package com.fentalor.stock.utils;

import java.util.List;
import java.util.function.Predicate;

public final class ListUtil {

    private ListUtil() {
    }

    public static <T> void removeWhere(List<T> list, Predicate<T> predicate) {
        list.removeIf(predicate);
    }
}

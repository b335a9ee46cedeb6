/*
 * Static loops over lists with a predicate, consumer or mapper. find and forEach do nothing for a
 * null list, filter returns a new empty list for one, and map expects a non-null list.
 */
package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Function;

/**
 * Finding, filtering and visiting list items; a null list holds none.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Returns the first item the predicate accepts, in list order; the result is null both when
     * nothing matches and when the match is itself null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Always returns a fresh ArrayList and never the input, so callers can change the result
     * without touching the source list.
     */
    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> void forEach(List<T> list, Consumer<T> consumer) {
        if (list != null) {
            for (T item : list) {
                consumer.accept(item);
            }
        }
    }

    /**
     * Each item mapped, in order, as a new list.
     */
    public static <T, R> ArrayList<R> map(List<? extends T> list, Function<T, R> mapper) {
        ArrayList<R> result = new ArrayList<>();
        for (T item : list) {
            result.add(mapper.apply(item));
        }
        return result;
    }
}

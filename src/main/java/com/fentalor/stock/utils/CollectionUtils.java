package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * List helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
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

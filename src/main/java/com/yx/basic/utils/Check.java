/*
 * Tests any object for null or emptiness, and compares two objects where either may be null, as
 * static calls on a class that cannot be instantiated.
 */
package com.yx.basic.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class Check {

    private Check() {
    }

    /**
     * True for null, an empty text, collection or map, and an array of length 0.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        // Array.getLength reads primitive arrays as well as object arrays; any other object, such
        // as the number 0 or a text of spaces, counts as not empty.
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * Objects.equals gives true when both are null, false when only one is, and otherwise
     * a.equals(b).
     */
    public static boolean isEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}

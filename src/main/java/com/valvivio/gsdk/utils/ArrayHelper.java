/*
 * Static helper that tests membership in an object array by linear scan, using Objects.equals so
 * that a null item matches a null element.
 */
package com.valvivio.gsdk.utils;

import java.util.Objects;

public final class ArrayHelper {
    private ArrayHelper() {
    }

    /** Whether array holds an element equal to item. */
    public static <T> boolean ArrayContain(T[] array, T item) {
        // A null array throws NullPointerException from the for-each, and an empty array returns
        // false.
        for (T t : array) {
            if (Objects.equals(t, item)) {
                return true;
            }
        }
        return false;
    }
}

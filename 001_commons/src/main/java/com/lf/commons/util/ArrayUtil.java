package com.lf.commons.util;

import java.util.Arrays;
import java.util.Map;

/**
 * Static helpers for arrays and plain objects.
 */
public class ArrayUtil {
    private ArrayUtil() {
    }

    /** Null-safe equality that compares arrays by their elements. */
    public static boolean areEqual(Object a, Object b) {
        return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
    }

    /** The first key under which the map holds the value (by identity), or null. */
    public static Object findKey(Map<?, ?> map, Object value) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    /** Whether the program runs on macOS. */
    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).startsWith("mac");
    }

    /** The elements of the vector in the given array, or in a new one of its type if it is too small. */
    public static Object[] toArray(java.util.Vector vector, Object[] array) {
        return vector.toArray(array);
    }
}

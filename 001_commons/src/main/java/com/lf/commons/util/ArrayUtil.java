package com.lf.commons.util;

import java.util.Arrays;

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

    public static boolean isMacOS() {
        return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).startsWith("mac");
    }

    /** The elements of the vector in the given array, or in a new one of its type if it is too small. */
    public static Object[] toArray(java.util.Vector vector, Object[] array) {
        return vector.toArray(array);
    }
}

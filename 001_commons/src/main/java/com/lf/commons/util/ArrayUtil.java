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
}

package com.lf.commons.util;

import java.util.Arrays;
import com.lf.commons.core.Localizer;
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

    /** A copy of the array with the element appended. */
    public static <T> T[] append(T[] array, T element) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    /** True if the array holds the element (compared with equals). */
    public static boolean contains(Object element, Object[] array) {
        return array != null && Arrays.asList(array).contains(element);
    }

    /** "Class.method" of the method that called the caller; with the line number if asked. */
    public static String describeCaller(boolean withLine) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement caller = stack[Math.min(2, stack.length - 1)];
        String name = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1) + "." + caller.getMethodName();
        return withLine ? name + ":" + caller.getLineNumber() : name;
    }

    public static void showHelp(String helpId) {
        Localizer.showHelp(helpId);
    }

    public static void openHelp(String helpId) {
        showHelp(helpId);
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

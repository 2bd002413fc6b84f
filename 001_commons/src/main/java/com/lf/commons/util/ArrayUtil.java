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
    /** The line end of messages shown in the task windows. */
    public static final String NEWLINE = "\n";
    /**
     * Same as NEWLINE: "\n" on every platform, not the system line separator.
     */
    public static final String LINE_SEPARATOR = NEWLINE;
    /** Ends a status that tells of work going on. */
    public static final String ELLIPSIS = "...";

    public static boolean areEqual(Object a, Object b) {
        // Wrapping in one-element arrays lets deepEquals handle null and compare nested arrays by
        // contents; two int[] {1, 2} are equal.
        return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
    }

    /** "Class.method" of the method that called the caller; with the line number if asked. */
    public static String describeCaller(boolean withLine) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 is this method, 1 its caller, 2 the caller's caller; a shorter stack takes its
        // last frame.
        StackTraceElement caller = stack[Math.min(2, stack.length - 1)];
        // The package is dropped: "com.x.Foo" becomes "Foo.method".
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
            // Compared by identity, not equals.
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }

    /** Whether the program runs on macOS. */
    public static boolean isMacOS() {
        return osName().startsWith("mac");
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isLinux() {
        return osName().startsWith("linux");
    }

    public static boolean isSolaris() {
        return osName().startsWith("sunos") || osName().startsWith("solaris");
    }

    private static String osName() {
        // Lower-cased in the root locale so the match holds in locales such as Turkish; a missing
        // property gives "" and every test is false.
        return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
    }

    /** The elements of the vector in the given array, or in a new one of its type if it is too small. */
    public static Object[] toArray(java.util.Vector vector, Object[] array) {
        return vector.toArray(array);
    }

    /** A copy of the array, of the same component type, with the element added at its end. */
    public static Object append(Object[] array, Object element) {
        // copyOf keeps the runtime component type, so adding an Integer to a String[] throws
        // ArrayStoreException.
        Object[] copy = Arrays.copyOf(array, array.length + 1);
        copy[array.length] = element;
        return copy;
    }

    public static Object appendElement(Object[] array, Object element) {
        return append(array, element);
    }

    /** A copy of the array, of the same component type, with the element put before its first. */
    public static Object prepend(Object[] array, Object element) {
        Object[] copy = Arrays.copyOf(array, array.length + 1);
        // The original elements shift one place right, leaving index 0 for the new one.
        System.arraycopy(array, 0, copy, 1, array.length);
        copy[0] = element;
        return copy;
    }

    /** Whether the array holds an element equal to the object. */
    public static boolean contains(Object object, Object[] array) {
        // A null array gives false; elements are compared with equals.
        return array != null && Arrays.asList(array).contains(object);
    }

    /** The exact number of bytes with grouped digits (e.g. "1,536"). */
    public static String formatBytes(long bytes) {
        return String.format("%,d", bytes);
    }

    /** The size in bytes, shortened to the largest unit that keeps it at least 1 (e.g. "1.5 KB"). */
    public static String formatSize(long bytes) {
        String[] units = { "Bytes", "KB", "MB", "GB", "TB" };
        double size = bytes;
        int unit = 0;
        // Stops at TB: 1536 gives "1.5 KB", 1023 gives "1023 Bytes".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // "0.#" keeps at most one decimal: 1,100,000 bytes give "1 MB".
        return unit == 0 ? bytes + " " + units[0] : new java.text.DecimalFormat("0.#").format(size) + " " + units[unit];
    }

    /** The size in bytes with grouped digits (e.g. "1,536"). */
    public static String formatExact(long bytes) {
        return new java.text.DecimalFormat("#,##0").format(bytes);
    }

    /** Whether the file system has drives (more than one root), as on Windows. */
    public static boolean hasDrives() {
        // A single root, such as "/" on Unix, gives false.
        return java.io.File.listRoots().length > 1;
    }

    /** True if the array holds the value. */
    public static boolean contains(Integer value, int[] array) {
        // A null value never matches.
        for (int element : array) if (value != null && element == value) return true;
        return false;
    }

    /** The byte as two hex digits. */
    public static String toHex(byte b, boolean upperCase) {
        // A negative byte prints unsigned: -1 gives "ff".
        return String.format(upperCase ? "%02X" : "%02x", b);
    }

    /** The prefix of a console line: the time, and the thread's name if asked for. */
    public static String logPrefix(boolean withThread) {
        // A new SimpleDateFormat on each call, as one instance is not thread-safe.
        return new java.text.SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ").format(new java.util.Date())
                + (withThread ? "[" + Thread.currentThread().getName() + "] " : "");
    }

    public static String timestampPrefix(boolean withThread) {
        return logPrefix(withThread);
    }

    /** The name with the lowest number " (2)", " (3)", ... appended that is not a key of the table. */
    public static String uniqueName(String name, java.util.Hashtable names) {
        // Starts at 2 and never checks the plain name: "a" with "a (2)" taken gives "a (3)".
        for (int i = 2;; i++) {
            String candidate = name + " (" + i + ")";
            if (!names.containsKey(candidate)) return candidate;
        }
    }

    public static String makeUnique(String name, java.util.Hashtable names) { return uniqueName(name, names); }

    /** Moves the element one place to the front of the vector (not past its first place). */
    public static void moveUp(java.util.Vector vector, Object element) {
        int index = vector.indexOf(element);
        // An absent element (-1) or one already first (0) leaves the vector unchanged.
        if (index >= 1) vector.add(index - 1, vector.remove(index));
    }

    /** Moves the element one place to the end of the vector (not past its last place). */
    public static void moveDown(java.util.Vector vector, Object element) {
        int index = vector.indexOf(element);
        if (index >= 0 && index < vector.size() - 1) vector.add(index + 1, vector.remove(index));
    }

    public static String getLogPrefix(boolean withThread) {
        return logPrefix(withThread);
    }

    public static String getCallerName(boolean withLine) {
        return describeCaller(withLine);
    }

    /** Whether the method of the class is among the callers of the current thread. */
    public static boolean isCalledFrom(Class<?> type, String method) {
        // Matches the exact class name, not subclasses, at any depth of the stack.
        for (StackTraceElement e : new Throwable().getStackTrace())
            if (e.getClassName().equals(type.getName()) && e.getMethodName().equals(method)) return true;
        return false;
    }
}

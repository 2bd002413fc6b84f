package com.lf.commons.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static String helpers.
 */
public class StringUtils {
    /** The control characters that {@link #clean(String, String)} removes from arguments. */
    public static final String CLEAN_CHARS = "\u0000\u0007\u0008\u000b\u000c\r\n";

    private StringUtils() {
    }

    /** The text of a menu item or button as a plain label: trimmed, without a closing ellipsis. */
    public static String normalize(String text) {
        return text == null ? null : text.trim().replaceFirst("(\\.\\.\\.|\u2026)$", "").trim();
    }

    /** Removes every character of chars from the text. */
    public static String clean(String text, String chars) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (chars.indexOf(c) < 0) builder.append(c);
        }
        return builder.toString();
    }

    /** The first match of the regular expression in the text, or null. */
    public static String firstMatch(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    /** Removes one pair of double quotes around the text. */
    public static String unquote(String text) {
        if (text != null && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static String extractMatch(String text, String regex) {
        return firstMatch(text, regex);
    }

    /** Whether the whole text matches the regular expression. */
    public static boolean matches(String text, String regex) {
        return Pattern.compile(regex).matcher(text).matches();
    }

    public static java.util.Vector<String> findMatches(String text, String regex) {
        return findAll(text, regex);
    }

    /** Every match of the regular expression in the text, in order. */
    public static java.util.Vector<String> findAll(String text, String regex) {
        java.util.Vector<String> found = new java.util.Vector<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) found.add(matcher.group());
        return found;
    }

    /** The strings in a vector of their own, in order. */
    public static java.util.Vector<String> toVector(String[] strings) {
        return new java.util.Vector<>(java.util.Arrays.asList(strings));
    }

    /** Replaces each placeholder (a regular expression) by its value, taken literally. */
    public static String replacePlaceholders(String text, String[] patterns, String[] values) {
        for (int i = 0; i < patterns.length; i++) text = text.replaceAll(patterns[i], Matcher.quoteReplacement(String.valueOf(values[i])));
        return text;
    }

    /** Replaces each match of the regular expression in the text by the replacement, taken literally. */
    public static String replaceAll(String text, String regex, String replacement) {
        return text.replaceAll(regex, Matcher.quoteReplacement(replacement));
    }

    /** Whether the text is a valid regular expression. */
    public static boolean isValidPattern(String pattern) {
        try {
            java.util.regex.Pattern.compile(pattern);
            return true;
        } catch (java.util.regex.PatternSyntaxException e) {
            return false;
        }
    }

    /** The text without its HTML tags, e.g. "&lt;html&gt;&lt;i&gt;Metal&lt;/i&gt;&lt;/html&gt;" gives "Metal". */
    public static String stripHtml(String text) {
        return text.replaceAll("<[^>]*>", "");
    }
    /** Replaces every occurrence of the text in the buffer (taken literally). */
    public static void replace(StringBuffer buffer, String text, String replacement) {
        for (int i = buffer.indexOf(text); i >= 0 && !text.isEmpty(); i = buffer.indexOf(text, i + replacement.length())) {
            buffer.replace(i, i + text.length(), replacement);
        }
    }

    public static void replaceIn(StringBuffer buffer, String text, String replacement) {
        replace(buffer, text, replacement);
    }

    public static void replaceInBuffer(StringBuffer buffer, String text, String replacement) {
        replace(buffer, text, replacement);
    }

    /** Replaces each match of the regular expression by the replacement, taken literally. */
    public static String replace(String text, String regex, String replacement) {
        return replaceAll(text, regex, replacement);
    }

    public static String replaceTokens(String text, String[] patterns, String[] values) {
        return replacePlaceholders(text, patterns, values);
    }

    public static String replaceEach(String text, String[] patterns, String[] values) {
        return replacePlaceholders(text, patterns, values);
    }

    public static String replace(String text, String[] patterns, String[] values) {
        return replacePlaceholders(text, patterns, values);
    }

    /** Whether the text holds printable characters only (no control characters). */
    public static boolean isValidText(String text) {
        return text.chars().noneMatch(Character::isISOControl);
    }

    /** True for null and for text of white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** True if the regular expression matches a part of the text. */
    public static boolean contains(String text, String regex) {
        return Pattern.compile(regex).matcher(text).find();
    }
    public static String replaceAll(String text, String[] patterns, String[] values) {
        return replacePlaceholders(text, patterns, values);
    }

    /** The text with each regular expression replaced by the value of the same index. */
    public static String replacePatterns(String text, String[] patterns, String[] values) {
        for (int i = 0; i < patterns.length; i++) text = text.replaceAll(patterns[i], Matcher.quoteReplacement(values[i]));
        return text;
    }

    /** Whether two ids name the same thing (case aside); a null id matches none. */
    public static boolean isSameId(String id, String other) {
        return id != null && id.equalsIgnoreCase(other);
    }

    /** The rows as plain text, the first columns of each row separated by tabs, one row a line, after the header if one is given. */
    public static String formatTable(Object[][] rows, int columns, String[] header) {
        StringBuilder text = new StringBuilder();
        if (header != null) text.append(String.join("\t", header)).append('\n');
        for (Object[] row : rows) {
            for (int i = 0; i < columns; i++) text.append(i > 0 ? "\t" : "").append(row[i]);
            text.append('\n');
        }
        return text.toString();
    }
}

package com.lf.commons.swing.format;

import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * Reads a range of numbers of one type from a field's text: "min - max", or one number for a range
 * of that number alone.
 */
public class RangeFormatter {
    private final Class<? extends Number> type;

    /** @param type Byte, Short, Integer, Long, Float or Double */
    public RangeFormatter(Class<? extends Number> type) {
        this.type = type;
    }

    /** The hint shown behind the field. */
    public String getRangeText() {
        return "(min - max)";
    }

    public Number getMin(JTextField field) {
        return parse(bounds(field)[0]);
    }

    public Number getMax(JTextField field) {
        String[] bounds = bounds(field);
        // The last part; with a single number it is the first as well, so min equals max.
        return parse(bounds[bounds.length - 1]);
    }

    /** Whether the text is one number or two, of the type, the first not above the second. */
    public boolean validate(JTextField field) {
        try {
            String[] bounds = bounds(field);
            // Compared as BigDecimal so that Long and Double bounds compare exactly; NaN and
            // infinity throw there and are refused. More than two parts are refused.
            return bounds.length <= 2 && new BigDecimal(parse(bounds[0]).toString()).compareTo(new BigDecimal(getMax(field).toString())) <= 0;
        } catch (RuntimeException e) {
            // Also covers text that is empty, not a number, or out of the type's range.
            return false;
        }
    }

    private static String[] bounds(JTextField field) {
        // Splits only at a dash that follows a digit, so a minus sign stays with its number: "-5 -
        // -2" gives "-5" and "-2".
        return field.getText().trim().split("(?<=\\d)\\s*-\\s*");
    }

    private Number parse(String text) {
        String t = text.trim();
        if (type == Byte.class) return Byte.valueOf(t);
        if (type == Short.class) return Short.valueOf(t);
        if (type == Integer.class) return Integer.valueOf(t);
        if (type == Long.class) return Long.valueOf(t);
        if (type == Float.class) return Float.valueOf(t);
        // Any other type is read as Double.
        return Double.valueOf(t);
    }
}

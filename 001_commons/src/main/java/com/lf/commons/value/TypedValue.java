package com.lf.commons.value;

/**
 * A value with the kind of value it is (for example 3, a range held as an array of two numbers).
 */
public class TypedValue {
    private final int type;
    /**
     * For kind 3, this is an array of two numbers giving the range.
     */
    private final Object value;

    public TypedValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}

package com.lf.commons.security;

import java.util.Enumeration;

/**
 * A table whose values are kept encrypted; it hands them out in plain text.
 */
public interface SecureHashtable {
    int size();

    /**
     * A raw Enumeration: the type of the keys is left to the implementation.
     */
    Enumeration keys();

    Object get(Object key);

    void clear();
}

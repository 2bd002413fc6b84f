package com.lf.commons.util.cache;

/**
 * How long a cache entry is kept: the number of minutes since its last access.
 */
public class CachePolicy {
    private final int minutes;

    /**
     * Not checked: zero or negative minutes are stored as given.
     */
    public CachePolicy(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }
}

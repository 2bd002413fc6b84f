package com.lf.commons.cache;

/**
 * A cache of the program, as the {@link CacheManager} lists and releases it.
 */
public interface Cache {
    /** The entries held now. */
    CacheEntry[] getEntries();

    /** Drops every entry. */
    void clearCache();
}

package com.lf.commons.util;

import com.lf.commons.cache.Cache;
import com.lf.commons.cache.CacheEntry;
import com.lf.commons.cache.CacheManager;

import java.util.Hashtable;

/**
 * The base of caches that fetch an object for a key once and keep it in {@link #cache}.
 */
public abstract class ObjectCache implements Cache {
    /** The cached entries by key. */
    protected final Hashtable<Object, Object> cache = new Hashtable<>();

    /** The cache is known to the {@link CacheManager}. */
    protected ObjectCache() {
        // Every instance registers itself with CacheManager as soon as it is created.
        CacheManager.register(this);
    }

    @Override
    public CacheEntry[] getEntries() {
        // Only values that are CacheEntry objects are listed. Other cached values are skipped.
        return cache.values().stream().filter(CacheEntry.class::isInstance).toArray(CacheEntry[]::new);
    }

    /** Fetches the object for the key, from the cache where it is held. */
    public abstract Object fetchFileInfo(Object key);

    /** Whether the object may be kept in the cache. */
    public abstract boolean isCacheable(Object object);

    /** Frees what an object that leaves the cache holds. */
    public abstract void release(Object object);

    @Override
    public void clearCache() {
        // Every value is released before the table is emptied.
        for (Object entry : cache.values()) release(entry);
        cache.clear();
    }
}

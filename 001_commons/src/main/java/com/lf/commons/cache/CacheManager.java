package com.lf.commons.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows every cache of the program, so that they can be listed and released together.
 */
public class CacheManager {
    /**
     * Copy-on-write, so caches can register while getCaches or releaseAll iterate. A cache
     * registered twice is cleared twice.
     */
    private static final List<Cache> CACHES = new CopyOnWriteArrayList<>();

    private CacheManager() {
    }

    public static void register(Cache cache) {
        CACHES.add(cache);
    }

    public static Cache[] getCaches() {
        return CACHES.toArray(new Cache[0]);
    }

    /** Drops the entries of every cache. */
    public static void releaseAll() {
        for (Cache cache : CACHES) cache.clearCache();
    }
}

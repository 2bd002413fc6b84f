/*
 * Holds one cached value together with its key, class name, policy and request statistics, all as
 * public fields.
 */
package com.lf.commons.cache;

import com.lf.commons.util.cache.CachePolicy;

import java.util.Date;

/**
 * One entry of an object cache with its usage statistics.
 */
public class CacheEntry {
    public Object value;
    public Object key;
    public String className;
    public CachePolicy strategy;
    public Date lastRequest;
    public Date lastAccess;
    public int accessCount;
    public int requests;
    public int releases;

    /**
     * lastAccess and accessCount are not set here, so they start as null and 0.
     */
    public CacheEntry(Object value, Object key, String className, CachePolicy strategy, Date lastRequest, int requests, int releases) {
        this.value = value;
        this.key = key;
        this.className = className;
        this.strategy = strategy;
        this.lastRequest = lastRequest;
        this.requests = requests;
        this.releases = releases;
    }
}

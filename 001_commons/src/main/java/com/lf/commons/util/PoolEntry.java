/*
 * Holds one pooled object with its extra value, class name, LimitedStrategy, time of last use and
 * counts of requests and releases, as public fields that the constructor stores unchanged and
 * callers may reassign.
 */
package com.lf.commons.util;

import com.lf.commons.util.strategy.LimitedStrategy;

import java.util.Date;

/**
 * One pooled object with its release strategy and use data.
 */
public class PoolEntry {

	public Object object;
	public Object extra;
	public String className;
	public LimitedStrategy strategy;
	public Date lastUsed;
	public int requests;
	public int releases;

	public PoolEntry(Object object, Object extra, String className, LimitedStrategy strategy, Date lastUsed, int requests, int releases) {
		this.object = object;
		this.extra = extra;
		this.className = className;
		this.strategy = strategy;
		this.lastUsed = lastUsed;
		this.requests = requests;
		this.releases = releases;
	}
}

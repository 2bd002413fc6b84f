package com.lf.commons.util.strategy;

import com.lf.commons.util.PoolEntry;

/**
 * Keeps a pooled object for as long as the pool lives.
 */
public class DefaultStrategy extends LimitedStrategy {

	public DefaultStrategy() {
		// The limit is the largest int, but accepts never lets an entry go anyway.
		super(Integer.MAX_VALUE);
	}

	@Override
	public boolean accepts(PoolEntry entry) {
		return false;
	}

	/** @return the URL with the value of its password parameter replaced by *** */
	public static String maskPassword(String url) {
		// Case-insensitive, and the value ends at ; or &. For example, "user=a;Password=x;" gives
		// "user=a;Password=***;".
		return url == null ? null : url.replaceAll("(?i)(password=)[^;&]*", "$1***");
	}
}

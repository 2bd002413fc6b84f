package com.lf.commons.util.strategy;

import com.lf.commons.util.PoolEntry;

/**
 * Lets a pooled object go once it has been idle longer than a number of minutes.
 */
public class LimitedStrategy {

	protected final int minutes;

	public LimitedStrategy(int minutes) {
		this.minutes = minutes;
	}

	/** @return true if the entry may be released */
	public boolean accepts(PoolEntry entry) {
		// An entry never used may always go. minutes * 60000L is long arithmetic, so 30 minutes
		// compares against 1,800,000 ms.
		return entry.lastUsed == null || System.currentTimeMillis() - entry.lastUsed.getTime() > minutes * 60000L;
	}

	@Override
	public String toString() {
		return "idle > " + minutes + " min";
	}
}

package com.lf.commons.util;

import java.util.function.Predicate;

/**
 * Helpers for threads that wait for a condition.
 */
public class ThreadEnumerator {
	/** The pause between two tests of a condition, in milliseconds. */
	static final int POLL_MILLIS = 20;

	private ThreadEnumerator() {
	}

	/**
	 * Tests the condition on the subject until it holds or the timeout (milliseconds) has passed.
	 *
	 * @return true if the condition holds, false on timeout or interruption.
	 */
	public static <T> boolean waitUntil(int timeout, T subject, Predicate<T> condition) {
		final long end = System.currentTimeMillis() + timeout;
		while (!condition.test(subject)) {
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}

package com.lf.commons.util;

import java.util.function.Predicate;

/**
 * Helpers for threads that wait for a condition.
 */
public class ThreadEnumerator {
	/** The pause between two tests of a condition, in milliseconds. */
	static final int POLL_MILLIS = 20;

	private static final java.util.concurrent.atomic.AtomicInteger ids = new java.util.concurrent.atomic.AtomicInteger();

	private ThreadEnumerator() {
	}

	/** A new id for a task, counted from 1. */
	public static int nextId() {
		return ids.incrementAndGet();
	}

	/**
	 * Tests the condition on the subject until it holds or the timeout (milliseconds) has passed.
	 *
	 * @return true if the condition holds, false on timeout or interruption.
	 */
	public static <T> boolean waitUntil(int timeout, T subject, Predicate<T> condition) {
		// A zero or negative timeout still tests the condition once.
		final long end = System.currentTimeMillis() + timeout;
		while (!condition.test(subject)) {
			if (System.currentTimeMillis() >= end)
				return false;
			try {
				// The timeout can be overrun by up to one pause.
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException ex) {
				// The interrupt flag is restored so the caller can still see it.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/** Waits for the thread to end, at most the milliseconds and nanoseconds given. */
	public static void waitFor(int millis, Thread thread, int nanos) {
		try {
			// Zero millis and zero nanos wait with no limit. Nanos must lie in 0..999999.
			thread.join(millis, nanos);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/** Adds the live threads of the group and its subgroups to the vector, those the filter accepts where one is given. */
	public static void enumerate(java.util.Vector threads, ThreadGroup group, Predicate<Thread> filter) {
		// enumerate silently drops threads that do not fit. The doubled size leaves room for
		// threads started after the count.
		Thread[] all = new Thread[group.activeCount() * 2 + 10];
		int count = group.enumerate(all, true);
		for (int i = 0; i < count; i++) {
			if (filter == null || filter.test(all[i])) threads.addElement(all[i]);
		}
	}
}

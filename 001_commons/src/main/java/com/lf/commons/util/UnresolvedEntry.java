package com.lf.commons.util;

/**
 * A reference in a graph to a node that is not in it, kept under the key it was referenced by.
 */
public class UnresolvedEntry {

	private final Object key;

	public UnresolvedEntry(Object key) {
		this.key = key;
	}

	public Object getKey() {
		return key;
	}

	@Override
	public String toString() {
		// A null key prints as "null" instead of throwing.
		return String.valueOf(key);
	}
}

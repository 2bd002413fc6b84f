package com.lf.commons.pgp;

/** Finds what is kept for a key, by its formatted key id. */
public interface KeyLookup {
	/** The entry of the key, null if there is none. */
	String find(String keyId);
}

package com.lf.commons.pgp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * The passphrases of PGP keys, by formatted key id, kept while the program runs. It is the key
 * database's passphrase lookup.
 */
public class PassphraseStore implements KeyLookup, UnaryOperator<String> {
	/**
	 * The map is not synchronized. A stored null passphrase reads back the same as no entry.
	 */
	private final Map<String, String> passphrases = new HashMap<>();

	public PassphraseStore() {
	}

	/** A store with the passphrases of another. */
	public PassphraseStore(PassphraseStore other) {
		// Copies the entries, so later changes to either store are not shared.
		passphrases.putAll(other.passphrases);
	}

	/** The passphrase of the key, null if none is kept. */
	public String getPassphrase(String keyId) {
		return passphrases.get(keyId);
	}

	public void setPassphrase(String keyId, String passphrase) {
		passphrases.put(keyId, passphrase);
	}

	public void removePassphrase(String keyId) {
		passphrases.remove(keyId);
	}

	@Override
	public String find(String keyId) {
		return getPassphrase(keyId);
	}

	@Override
	public String apply(String keyId) {
		// find and apply are the same lookup, so the store serves both as a KeyLookup and as a
		// UnaryOperator.
		return getPassphrase(keyId);
	}
}

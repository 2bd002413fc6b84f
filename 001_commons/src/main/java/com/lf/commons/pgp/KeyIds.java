package com.lf.commons.pgp;

/**
 * Text forms of key data.
 */
public final class KeyIds {
	private KeyIds() {
	}

	/** The bytes as upper-case hexadecimal digits, two a byte. */
	public static String encode(byte[] bytes) {
		StringBuilder buffer = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) buffer.append(String.format("%02X", b));
		return buffer.toString();
	}
}

package com.lf.commons.pgp;

import java.util.Date;

/**
 * Text forms of key data.
 */
public final class KeyIds {
	private KeyIds() {
	}

	/** The bytes as upper-case hexadecimal digits, two a byte. */
	public static String encode(byte[] bytes) {
		StringBuilder buffer = new StringBuilder(bytes.length * 2);
		// %02X prints a negative byte unsigned, so {0x0A, (byte)0xFF} gives "0AFF".
		for (byte b : bytes) buffer.append(String.format("%02X", b));
		return buffer.toString();
	}

	/** A key id as 16 upper-case hexadecimal digits. */
	public static String formatKeyId(long keyId) {
		// A negative id prints in its unsigned 64-bit form: -1 gives "FFFFFFFFFFFFFFFF".
		// parseKeyId reads this back.
		return String.format("%016X", keyId);
	}

	public static String format(long keyId) {
		return formatKeyId(keyId);
	}

	/** The key id of its hexadecimal form. */
	public static long parseKeyId(String keyId) {
		// Hex digits in either case are accepted, up to 16 of them. A "0x" prefix, longer text or
		// other characters throw NumberFormatException.
		return Long.parseUnsignedLong(keyId.trim(), 16);
	}

	/** The user id "Name (comment) &lt;email&gt;", without the comment where it is empty. */
	public static String buildUserId(String name, String comment, String email) {
		String id = name.trim();
		// A null or blank comment is left out. The name and e-mail must not be null.
		if (comment != null && !comment.trim().isEmpty()) id += " (" + comment.trim() + ")";
		return id + " <" + email.trim() + ">";
	}

	/** The name of a user id, the text before its comment or e-mail address. */
	public static String getName(String userId) {
		int end = userId.indexOf('<');
		int comment = userId.indexOf('(');
		if (comment >= 0 && (end < 0 || comment < end)) end = comment;
		return (end < 0 ? userId : userId.substring(0, end)).trim();
	}

	public static String getRealName(String userId) {
		return getName(userId);
	}

	public static String extractName(String userId) {
		return getName(userId);
	}

	/** The e-mail address of a user id (between angle brackets), else an empty text. */
	public static String getEmail(String userId) {
		int start = userId.indexOf('<');
		// A '<' with no '>' after it also gives an empty text.
		int end = userId.indexOf('>', start + 1);
		return start < 0 || end < 0 ? "" : userId.substring(start + 1, end).trim();
	}

	public static String extractEmail(String userId) {
		return getEmail(userId);
	}

	/** The date the key expires, null for a key without expiry (0 days). */
	public static Date getExpiryDate(Date created, int validDays) {
		// There are 86400000 ms in a day. The long literal keeps the product from int overflow: 30
		// days is 2592000000 ms.
		return validDays <= 0 ? null : new Date(created.getTime() + validDays * 86400000L);
	}

	public static Date getExpiry(Date created, int validDays) {
		return getExpiryDate(created, validDays);
	}

	/** The hash algorithms a new key prefers, strongest first. */
	public static String[] getHashAlgorithms() {
		return new String[] {"SHA512", "SHA384", "SHA256"};
	}

	public static String[] getCompressionAlgorithms() {
		return new String[] {"ZLIB", "ZIP", "BZIP2", "UNCOMPRESSED"};
	}

	public static String[] getCipherAlgorithms() {
		return new String[] {"AES_256", "AES_192", "AES_128"};
	}
}

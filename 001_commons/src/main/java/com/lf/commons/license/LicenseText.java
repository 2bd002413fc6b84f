package com.lf.commons.license;

import com.lf.commons.i18n.LocaleCode;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The licence agreement's text in one locale.
 */
public class LicenseText {
	private final LocaleCode locale;
	private final String text;

	public LicenseText(LocaleCode locale, String text) {
		this.locale = locale;
		this.text = text;
	}

	public LocaleCode getLocale() {
		return locale;
	}

	public String getText() {
		return text;
	}

	/**
	 * The digest of the text's bytes in the charset, in hexadecimal digits; it tells which version
	 * of the text is shown.
	 */
	public String getChecksum(String algorithm, String charset) {
		try {
			// An unknown digest algorithm gives null, but an unknown charset name throws.
			// HexFormat.of() writes lower-case digits, so "SHA-256" gives 64 of them.
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName(charset))));
		} catch (NoSuchAlgorithmException ex) {
			return null;
		}
	}
}

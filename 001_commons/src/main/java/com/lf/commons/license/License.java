package com.lf.commons.license;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.LicenseSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A licence key as the register dialog reads it. A key is a licence text signed by the licensor
 * (an OpenPGP clear-signed message); only the licensor's public key can prove it, and this build
 * holds none, so every key that is read stays refused: its status names why, and is never "OK".
 * Nothing is unlocked by a refused key: its properties, features and texts stay empty.
 */
public class License implements LicenseSource {
	static final String BEGIN_MESSAGE = "-----BEGIN PGP SIGNED MESSAGE-----";
	static final String BEGIN_SIGNATURE = "-----BEGIN PGP SIGNATURE-----";

	/**
	 * Null until a key is read, and null again after reset.
	 */
	private byte[] keyBytes = null;
	private String status;
	private final Properties properties = new Properties();
	private final Configuration configuration = new Configuration();
	/**
	 * Always empty, so requiresAgreement is false and getTexts gives an empty array.
	 */
	private final LicenseText[] texts = new LicenseText[0];

	@I18nBundle(entries = { @I18nEntry(key = "NO_KEY", value = "No license key has been registered"),
			@I18nEntry(key = "NOT_SIGNED", value = "The license key is not a signed license"),
			@I18nEntry(key = "NOT_VERIFIED", value = "The license key cannot be verified: no licensor key") })
	public License() {
		reset();
	}

	/** Forgets the key read last. */
	public void reset() {
		keyBytes = null;
		// The status is localised text, and none of these three messages is "OK".
		status = Localizer.getString(License.class, "NO_KEY");
	}

	/** Reads a key and checks it; {@link #getStatus()} tells the outcome. */
	public void load(InputStream in) throws IOException {
		// The whole stream is read, but it is not closed here.
		keyBytes = in.readAllBytes();
		String text = new String(keyBytes, StandardCharsets.UTF_8).trim();
		// A key of only whitespace counts as no key, and reset also drops the bytes just read.
		if (text.isEmpty()) {
			reset();
		} else if (!text.startsWith(BEGIN_MESSAGE) || !text.contains(BEGIN_SIGNATURE)) {
			status = Localizer.getString(License.class, "NOT_SIGNED");
		} else {
			// A well-formed signed key still ends here: nothing in this class sets the status to
			// "OK".
			status = Localizer.getString(License.class, "NOT_VERIFIED");
		}
	}

	/** "OK" for a licence whose key has been proved, else why the key is refused. */
	public String getStatus() {
		return status;
	}

	@Override
	public byte[] getKeyBytes() {
		return keyBytes;
	}

	/** The key's own file: none, as the register dialog reads a key's text, pasted or loaded. */
	public File getFile() {
		return null;
	}

	public Properties getProperties() {
		return properties;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public LicenseText[] getTexts() {
		return texts;
	}

	public boolean isEvaluation() {
		// True only when info_type is exactly "evaluation".
		return "evaluation".equals(properties.getProperty("info_type"));
	}

	/** Whether the licensee must accept the agreement: a licence that has agreement texts. */
	public boolean requiresAgreement() {
		return texts.length > 0;
	}

	/** One row (feature, value) for each entry of the features configuration. */
	public Object[][] buildFeatureRows(Configuration features) {
		Vector<Object[]> rows = new Vector<>();
		// Rows follow the order in which the configuration enumerates its keys. A value read as
		// null becomes the text "null".
		for (Enumeration keys = features.keys(); keys.hasMoreElements();) {
			String key = String.valueOf(keys.nextElement());
			rows.add(new Object[] { key, String.valueOf(features.getObject(key, String.class)) });
		}
		return rows.toArray(new Object[0][]);
	}
}

package com.lf.commons.license;

import java.util.Date;

/**
 * What a proved licence says of itself, as a backup records it. The program proves no licence
 * here, so it has none to hand in (a backup then has no licence section).
 */
public interface LicenseInfo {

	/**
	 * The key is typed as Object, so its form is up to the implementation.
	 */
	Object getKey();

	String getProductType();

	String getType();

	int getUserCount();

	String getId();

	Date getDate();

	String getLabel();
}

package com.lf.commons.license;

/**
 * What the program's edition allows, as its licence says: a permission (such as the database
 * wizard's PERMISSION_EXTERNAL_DB, external servers and imported connections) is granted only by
 * a licence whose key has been proved (status "OK") and that names the permission among its
 * properties (permission.N=true). Without such a licence, as with every key this build can read,
 * nothing beyond the base edition is allowed.
 */
public class EditionRestrictions {
	private final License license;

	public EditionRestrictions(License license) {
		this.license = license;
	}

	public boolean isAllowed(int permission) {
		// A null licence, a status other than "OK", or a permission property that is missing or
		// not "true" (in any case) all deny.
		return license != null && "OK".equals(license.getStatus())
				&& Boolean.parseBoolean(license.getProperties().getProperty("permission." + permission));
	}

	public boolean isSupported(int permission) {
		// The same test as isAllowed.
		return isAllowed(permission);
	}
}

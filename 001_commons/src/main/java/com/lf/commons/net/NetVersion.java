package com.lf.commons.net;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collections;

/**
 * Version of the Derby JDBC driver in use (embedded and network alike).
 */
public class NetVersion {

	/** @return major.minor of the first registered Derby driver, or null if none is */
	public static String get() {
		for (Driver driver : Collections.list(DriverManager.getDrivers())) {
			// Matched by package prefix, so any Derby driver counts. The first one in
			// DriverManager's order wins.
			if (driver.getClass().getName().startsWith("org.apache.derby")) {
				return driver.getMajorVersion() + "." + driver.getMinorVersion();
			}
		}
		return null;
	}
}

package com.lf.commons.system;

import java.io.DataInputStream;

/**
 * The environment the program runs in.
 */
public final class Environment {

	private Environment() {
	}

	/**
	 * @return true if the Java runtime is older than the release that the program's classes are
	 *         built for (read from the class file version of this class)
	 */
	public static boolean isOutdated() {
		try (DataInputStream in = new DataInputStream(Environment.class.getResourceAsStream("Environment.class"))) {
			in.readInt();
			// Skips the magic number and the minor version.
			in.readUnsignedShort();
			// The major version minus 44 is the feature release: 61 - 44 = 17.
			return Runtime.version().feature() < in.readUnsignedShort() - 44;
		} catch (Exception e) {
			// A class file that can't be read counts as up to date.
			return false;
		}
	}
}

package com.lf.commons.util;

/**
 * Where a licence key comes from: its bytes, as they were read.
 */
public interface LicenseSource {
	/**
	 * The key as read. It is not decoded or checked here.
	 */
	byte[] getKeyBytes();
}

package com.lf.commons.auth;

import com.lf.commons.db.ConnectionDescriptor;

/**
 * Asks for the login of a database connection that keeps no password, before a session is opened
 * on it (see {@link ConnectionDescriptor#checkConnection}).
 */
public interface SessionAuthenticator {
	/**
	 * Asks for the connection's user and password and sets them in its settings.
	 *
	 * @return false if the login was cancelled
	 */
	boolean authenticate(ConnectionDescriptor connection);
}

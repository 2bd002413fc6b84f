package com.lf.commons.db;

import com.lf.commons.auth.SessionAuthenticator;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;

import java.util.Properties;
import java.util.Vector;

/**
 * A database connection as the user defines it: its id, name, connector class and the connector's
 * "PARAM_" settings, all kept in one Configuration.
 */
public class ConnectionDescriptor {

	public static final String KEY_ID = "VAR_CONNECTION_ID";
	public static final String KEY_NAME = "VAR_CONNECTION_NAME";
	public static final String KEY_TYPE = "VAR_CONNECTOR_TYPE";
	public static final String KEY_READONLY = "VAR_READONLY";

	protected final Configuration configuration;
	protected final DatabaseDialect dialect;

	public ConnectionDescriptor(String id, Configuration configuration, DatabaseDialect dialect) {
		this.configuration = configuration;
		this.dialect = dialect;
		// The descriptor keeps the given configuration and writes the id into it, replacing any id
		// it already held.
		configuration.putEntry(KEY_ID, id);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public DatabaseDialect getDialect() {
		return dialect;
	}

	public String getId(String fallback) {
		return configuration.getObject(KEY_ID, String.class, fallback);
	}

	public String getName(String fallback) {
		return configuration.getObject(KEY_NAME, String.class, fallback);
	}

	public void setName(String name) {
		configuration.putEntry(KEY_NAME, name);
	}

	/** @return the class name of the connector */
	public String getType(String fallback) {
		return configuration.getObject(KEY_TYPE, String.class, fallback);
	}

	public void setType(String connectorClass) {
		configuration.putEntry(KEY_TYPE, connectorClass);
	}

	public void setReadOnly(boolean readOnly) {
		configuration.setBoolean(KEY_READONLY, readOnly);
	}

	/** @return true if the connector is known and its JDBC driver is on the class path */
	public boolean isAvailable() {
		try {
			// An empty or unknown connector class reaches the catch, so the connection counts as
			// unavailable.
			return DBUtils.getConnectorByClassName(getType("")).isActive();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** @return the JDBC URL (password masked) that the connector builds from the settings */
	public String getUrl(String fallback) {
		try {
			// A new connector is built on every call, and any RuntimeException while building it
			// or its URL returns the fallback.
			AbstractDatabase connector = DBUtils.createConnector(this, dialect);
			return connector.maskPassword(connector.getUrl());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** @return the name space of the connection's data (log files, result sets): its id */
	public String getNamespace(String fallback) {
		return getId(fallback);
	}

	public String getConnectorClass(String fallback) {
		return getType(fallback);
	}

	public String getConnectorType(String fallback) {
		return getType(fallback);
	}

	/** @return true if the name is neither empty nor the name of another of the connections */
	public boolean isValidName(java.util.Vector connections) {
		// Names compare trimmed, so "Main " and "Main" clash.
		String name = getName("").trim();
		if (name.isEmpty()) return false;
		// The identity check skips this descriptor's own entry in the list. Every element must be
		// a ConnectionDescriptor, or the cast throws.
		for (Object other : connections)
			if (other != this && ((ConnectionDescriptor) other).getName("").trim().equals(name)) return false;
		return true;
	}

	/**
	 * @return null if one of the drivers is the connection's connector and is on the class path,
	 *         else the reason why the connection can't be opened
	 */
	public String checkDriver(DatabaseInfo[] drivers, com.lf.commons.ui.Context context) {
		for (DatabaseInfo driver : drivers)
			if (driver.getName().equals(getType(""))) return driver.isActive() ? null : "Driver of " + driver.getDescription() + " not available";
		return "Connector " + getType("") + " not supported";
	}

	/** A read-only connection (such as the program's embedded database) keeps its settings as they are. */
	public boolean isUseDefaults(boolean fallback) {
		return configuration.getBoolean(KEY_READONLY, fallback);
	}

	public boolean isMaxWait(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_MAX_WAIT", fallback);
	}

	public int getMaxWaitSeconds(int fallback) {
		return configuration.getInt("VAR_EXPERT_MAX_WAIT_SECONDS", fallback);
	}

	/** @return how many seconds a check of the connection may wait for it: the retry time where one is set */
	public int getCheckTimeout(int fallback) {
		// The fallback is also used where max wait is on but no seconds are stored. With max wait
		// on and 30 seconds stored, the result is 30; with it off, the result is the fallback.
		return isMaxWait(false) ? getMaxWaitSeconds(fallback) : fallback;
	}

	public boolean isAutoReconnect(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_AUTO_RECONNECT", fallback);
	}

	public boolean isKeepAlive(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_KEEP_ALIVE", fallback);
	}

	public int getKeepAliveSeconds(int fallback) {
		return configuration.getInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", fallback);
	}

	public boolean isKeepAlivePing(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_KEEP_ALIVE_PING", fallback);
	}

	public boolean isKeepAliveQuery(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", fallback);
	}

	public boolean isDisplayBefore(boolean fallback) {
		return configuration.getBoolean("VAR_EXPERT_DISPLAY_BEFORE", fallback);
	}

	public boolean isSavePassword(boolean fallback) {
		return configuration.getBoolean("PARAM_DB_SAVE_USER_PWD", fallback);
	}

	public void setPassword(String password) {
		configuration.putEntry("PARAM_DB_USER_PWD", password);
	}

	/** A connection is enabled where its connector can be used. */
	public boolean isEnabled() {
		return isAvailable();
	}

	/** The settings that a check hands on to the connection's connectors: the descriptor's own. */
	public ConnectionDescriptor getSettings() {
		return this;
	}

	/** @return the keys of the connector's settings ("PARAM_...") */
	public Vector getEntries() {
		Vector keys = new Vector(0);
		for (Object key : configuration.getEntries().keySet())
			if (((String) key).startsWith("PARAM_")) keys.add(key);
		return keys;
	}

	/**
	 * Checks the connection before a session is opened on it: where it keeps no password, the
	 * authenticator asks for the login first. The settings of the keys are handed on to each
	 * connector that the dialect keeps for the connection and that is not connected, which is then
	 * connected.
	 *
	 * @return null if they are connected, else why not
	 */
	public String checkConnection(Vector settings, SessionAuthenticator authenticator) {
		// The login is asked only where no password is saved and an authenticator is given; a null
		// authenticator skips it.
		if (!isSavePassword(false) && authenticator != null && !authenticator.authenticate(this))
			return "Login cancelled";
		// The snapshot is taken after the login, so whatever the authenticator wrote to the
		// configuration is in it.
		Properties values = ConfigurationHelper.toProperties(configuration);
		for (AbstractDatabase connector : dialect.getConnectorsByName(getId(""))) {
			// Connected connectors keep their current properties untouched.
			if (connector.isConnected()) continue;
			for (Object key : settings)
				connector.getProperties().setProperty((String) key, values.getProperty((String) key, ""));
			// A non-zero result is a failure. It stops the loop, so later connectors are not tried
			// and earlier ones stay connected.
			if (connector.connect2(connector.getUrl()) != 0)
				return "Cannot connect to " + connector.maskPassword(connector.getUrl());
		}
		return null;
	}

	/** @return true if none of the connections has the name */
	public static boolean isNameAvailable(String name, java.util.Vector connections) {
		for (Object other : connections)
			if (((ConnectionDescriptor) other).getName("").trim().equals(name.trim())) return false;
		return true;
	}

	/**
	 * @return true if the connection has a name and a connector, and a host where its connector is
	 *         a server's (every connector but the embedded Derby one)
	 */
	public boolean validate(boolean checkHost) {
		if (getName("").trim().isEmpty() || getType("").isEmpty()) return false;
		// The Derby connector is matched by exact class name, and only it needs no host.
		return !checkHost || getType("").equals(com.lf.commons.db.derby.SequenceSql.class.getName())
				|| !configuration.getObject("PARAM_DB_HOST", String.class, "").trim().isEmpty();
	}

	/** An embedded connection is the program's own: it keeps its settings (read only). */
	public void setEmbedded(boolean embedded) {
		setReadOnly(embedded);
	}

	public void setDriver(String connectorClass) {
		setType(connectorClass);
	}

	@Override
	public String toString() {
		return getName("");
	}

	/** @return the name shown for the connection: its name, else its id */
	public String getDisplayName(String fallback) {
		// The result is the name if set, else the id, else the fallback.
		return getName(getId(fallback));
	}
}

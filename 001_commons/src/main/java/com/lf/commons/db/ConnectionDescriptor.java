package com.lf.commons.db;

import com.lf.commons.codec.Configuration;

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
			return DBUtils.getConnectorByClassName(getType("")).isActive();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** @return the JDBC URL (password masked) that the connector builds from the settings */
	public String getUrl(String fallback) {
		try {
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

	@Override
	public String toString() {
		return getName("");
	}
}

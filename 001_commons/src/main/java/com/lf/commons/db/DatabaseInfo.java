package com.lf.commons.db;

import javax.swing.ImageIcon;

/**
 * Describes one kind of database connector: its class name, the name shown for it, its logo and
 * whether its JDBC driver is on the class path.
 */
public class DatabaseInfo {

	/** Fully qualified class name of the connector. */
	public final String name;
	protected final String description;
	protected final ImageIcon icon;
	protected final boolean active;

	/**
	 * Whether the driver is active is fixed here and never rechecked.
	 */
	public DatabaseInfo(String name, String description, ImageIcon icon, boolean active) {
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The key of the connector: its class name. */
	public String getKey() {
		return name;
	}

	/** The code shown beside the name: the connector's display name. */
	public String getCode() {
		return description;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	/** @return true if the JDBC driver of the connector is available */
	public boolean isActive() {
		return active;
	}

	/**
	 * getName, getKey, getConnectorType, getDriverClass and toString all give the class name,
	 * which checkDriver matches against a connection's type.
	 */
	public String getConnectorType() {
		return name;
	}

	public String getDriverClass() {
		return name;
	}

	public String getDisplayName() {
		return getDescription();
	}

	@Override
	public String toString() {
		return name;
	}
}

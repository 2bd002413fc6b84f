package com.lf.commons.db.update;

import java.util.Properties;

/**
 * The properties that a database schema keeps about itself (its version and the like).
 */
public class SchemaProps {

	protected Properties props = new Properties();

	public Properties getProps() {
		return props;
	}

	public String getSchemaVersion() {
		return props.getProperty("SCHEMA_VERSION");
	}
}

package com.lf.commons.db.export;

import com.lf.commons.db.DBUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * A table of a database as its JDBC metadata describes it: the row of getTables, with the rows of
 * its imported (foreign) and primary keys.
 */
public class SequenceInfo {

	protected final Properties properties;
	protected final Vector<Properties> foreignKeys = new Vector<>(0);
	protected final Vector<Properties> primaryKeys = new Vector<>(0);

	public SequenceInfo(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Reads the table at the current row of a getTables result, with its keys.
	 * @return the table, or null if its keys cannot be read
	 */
	public static SequenceInfo fromMetaData(DatabaseMetaData meta, ResultSet tables) {
		ResultSet keys = null;
		try {
			SequenceInfo info = new SequenceInfo(DBUtils.readRowAsProperties(tables));
			String catalog = info.properties.getProperty("TABLE_CAT");
			String schema = info.properties.getProperty("TABLE_SCHEM");
			String table = info.properties.getProperty("TABLE_NAME");
			keys = meta.getImportedKeys(catalog, schema, table);
			while (keys.next()) {
				info.addForeignKey(DBUtils.readRowAsProperties(keys));
			}
			DBUtils.closeResultSetAndStatement(keys);
			keys = meta.getPrimaryKeys(catalog, schema, table);
			while (keys.next()) {
				info.addPrimaryKey(DBUtils.readRowAsProperties(keys));
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DBUtils.closeResultSetAndStatement(keys);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public void addForeignKey(Properties key) {
		foreignKeys.addElement(key);
	}

	public void addImportedKey(Properties key) {
		addForeignKey(key);
	}

	public void addPrimaryKey(Properties key) {
		primaryKeys.addElement(key);
	}
}

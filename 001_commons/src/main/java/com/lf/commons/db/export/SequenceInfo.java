package com.lf.commons.db.export;

import com.lf.commons.db.DBUtils;
import com.lf.commons.util.ItemMap;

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
	protected final Vector<String> fieldNames = new Vector<>(0);
	/** The schema name the table was asked for under (an alias of its schema, or the schema). */
	protected String sourceSchema = null;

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
			// The table's own row is read first; its catalog, schema and name select the key
			// queries.
			SequenceInfo info = new SequenceInfo(DBUtils.readRowAsProperties(tables));
			String catalog = info.properties.getProperty("TABLE_CAT");
			String schema = info.properties.getProperty("TABLE_SCHEM");
			String table = info.properties.getProperty("TABLE_NAME");
			keys = meta.getImportedKeys(catalog, schema, table);
			while (keys.next()) {
				info.addForeignKey(DBUtils.readRowAsProperties(keys));
			}
			// Each result is closed before keys is reused for the next query. The finally closes
			// whichever result was open last or at a failure.
			DBUtils.closeResultSetAndStatement(keys);
			keys = meta.getPrimaryKeys(catalog, schema, table);
			while (keys.next()) {
				info.addPrimaryKey(DBUtils.readRowAsProperties(keys));
			}
			DBUtils.closeResultSetAndStatement(keys);
			keys = meta.getColumns(catalog, schema, table, null);
			while (keys.next()) {
				// upper-cased, as the exporter keeps column names (PostgreSQL gives unquoted ones in lower case)
				info.fieldNames.addElement(keys.getString("COLUMN_NAME").toUpperCase());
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

	public String getSchema() {
		// Where the row has no TABLE_SCHEM, the catalog stands in for the schema.
		return properties.getProperty("TABLE_SCHEM", properties.getProperty("TABLE_CAT"));
	}

	public String getTableName() {
		return properties.getProperty("TABLE_NAME");
	}

	public String getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(String sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public Vector<String> getFieldNames() {
		return fieldNames;
	}

	/** @return the primary key's columns, by name */
	public ItemMap getKeyColumns() {
		ItemMap columns = new ItemMap(0);
		for (Properties key : primaryKeys) {
			columns.put(key.getProperty("COLUMN_NAME"), key);
		}
		return columns;
	}

	/** @return schema and name, the key other tables' foreign keys give */
	public String getKey() {
		// Schema "PUBLIC" and table "ORDERS" give "PUBLIC.ORDERS". With neither schema nor
		// catalog, this gives "null.ORDERS".
		return getSchema() + "." + getTableName();
	}

	/** @return the keys of the other tables that the foreign keys reference */
	public Vector<String> getReferencedKeys() {
		Vector<String> keys = new Vector<>(0);
		for (Properties key : foreignKeys) {
			// The key is built the same way as getKey so the two compare equal. JDBC gives one row
			// per key column, so a two-column key to one table adds that table once. A reference
			// to the table itself is left out.
			String referenced = key.getProperty("PKTABLE_SCHEM", key.getProperty("PKTABLE_CAT")) + "." + key.getProperty("PKTABLE_NAME");
			if (!referenced.equals(getKey()) && !keys.contains(referenced)) {
				keys.addElement(referenced);
			}
		}
		return keys;
	}

	@Override
	public String toString() {
		return getKey();
	}

	public String getName() {
		return getTableName();
	}

	public String getDefaultSchema() {
		// The schema the table was asked for under wins over its own where set.
		return getSourceSchema() != null ? getSourceSchema() : getSchema();
	}

	public String getUsedSchema() {
		return getSchema();
	}

	public String getSequenceName() {
		return getTableName();
	}
}

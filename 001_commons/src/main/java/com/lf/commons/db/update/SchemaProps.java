package com.lf.commons.db.update;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.processor.DeleteProcessor;
import com.lf.commons.db.processor.InsertProcessor;
import com.lf.commons.db.processor.UpdateProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * The properties that a database schema keeps about itself (its version and the like), in a
 * key/value table: the key in its first column, the value in its second.
 */
public class SchemaProps {

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected Properties props = new Properties();

	public Properties getProps() {
		return props;
	}

	/**
	 * Null where the table holds no such key, or could not be read.
	 */
	public String getSchemaVersion() {
		return props.getProperty("db.lf.schema.version");
	}

	/** Reads the properties from the table; none where it can't be read (a schema not yet created). */
	public void read(AbstractDatabase db, Connection con, String table) {
		// %table% is replaced with the quoted table name from the database's own query text.
		String query = Localizer.getQuery(DatabaseUpdater.class, "SCHEMAPROP", db).replace("%table%", db.quoteTableName(table));
		try (ResultSet rs = DBUtils.executeQuery2(con, query)) {
			// Rows are read in order, so a key that appears in two rows keeps the later row's
			// value.
			while (rs.next())
				props.setProperty(rs.getString(1), rs.getString(2));
		} catch (SQLException e) {
			Localizer.log(java.util.logging.Level.CONFIG, "No schema properties: " + e.getMessage());
		}
	}

	/**
	 * Writes the properties into the table that the query selects: rows of keys no longer held are
	 * deleted, changed values updated and new keys inserted, each change given to the processor of
	 * its kind (where one is given).
	 */
	public void updateProps(AbstractDatabase db, Connection con, String query, InsertProcessor insertProcessor, String table,
			DeleteProcessor deleteProcessor, UpdateProcessor updateProcessor) throws SQLException {
		// The copy is used up as rows are matched, so props stays whole. Whatever is left after
		// the loop is the keys the table lacks.
		Properties rest = (Properties) props.clone();
		ResultSet rs = DBUtils.executeQuery4(con, query, ResultSet.CONCUR_UPDATABLE);
		try {
			while (rs.next()) {
				// Removing the key means a second row with the same key finds no value and is
				// deleted.
				String value = (String) rest.remove(rs.getString(1));
				// The row is read before it is deleted or updated, so the change log gets its
				// earlier values.
				ColumnAccessor before = ChangeLogWriter.readRow(rs, db, null);
				if (value == null) {
					rs.deleteRow();
					if (deleteProcessor != null) deleteProcessor.createDELETEChangelog(db, table, before, null);
				} else if (!value.equals(rs.getString(2))) {
					rs.updateString(2, value);
					db.updateRow(rs);
					if (updateProcessor != null) updateProcessor.createUPDATEChangelog(db, table, before, ChangeLogWriter.readRow(rs, db, null), null);
				}
			}
			for (String key : rest.stringPropertyNames()) {
				rs.moveToInsertRow();
				rs.updateString(1, key);
				rs.updateString(2, rest.getProperty(key));
				// The row is read before insertRow, while the insert row still holds the new
				// values. It is read only where a processor will use it.
				ColumnAccessor after = insertProcessor != null ? ChangeLogWriter.readRow(rs, db, null) : null;
				db.insertRow(rs);
				if (insertProcessor != null) insertProcessor.createINSERTChangelog(db, table, after, null);
			}
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}
}

package com.lf.commons.db.update;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.processor.DeleteProcessor;
import com.lf.commons.db.processor.InsertProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * The log of one run of the schema update: when it ran, by whom, the program's and the schema's
 * versions and its steps. Kept in a header table (columns ID, START, END, USER, APPVERSION,
 * SCHEMAVERSION after the header prefix) and an entry table (LOGID, STEP, ACTION, PHASE,
 * VERSIONID, GRP, TYPE, STATUS, DESCRIPTION after the entry prefix).
 */
public class UpdateLog {
	/**
	 * END stays null in the table until setEnd is called, for a run that has not finished.
	 */
	private final Date start;
	private Date end;
	private final String user;
	private final String appVersion;
	private final String schemaVersion;
	private final Vector<UpdateLogEntry> entries = new Vector<>();

	public UpdateLog(Date start, String user, String appVersion, String schemaVersion) {
		this.start = start;
		this.user = user;
		this.appVersion = appVersion;
		this.schemaVersion = schemaVersion;
	}

	public void addEntry(UpdateLogEntry entry) {
		entries.add(entry);
	}

	public Vector<UpdateLogEntry> getEntries() {
		return entries;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * Writes the log into its tables (in the schema where one is given), after the logs kept so far
	 * or, with replace, in their place; each row written or deleted is given to the processor of
	 * its kind (where one is given).
	 * 
	 * @return false where no tables are given or the log could not be written
	 */
	public boolean save(AbstractDatabase db, Connection con, String schema, String logTable, String entryTable, String logPrefix,
			String entryPrefix, boolean replace, InsertProcessor insertProcessor, DeleteProcessor deleteProcessor) {
		if (logTable == null || entryTable == null)
			return false;
		// A null prefix means the bare column names (ID, LOGID, ...).
		String l = logPrefix != null ? logPrefix : "", e = entryPrefix != null ? entryPrefix : "";
		// With a schema, the name is the schema, its separator and the table name. Without one, it
		// is the quoted table name.
		String header = schema != null ? schema + db.getSchemaSeparator() + logTable : db.quoteTableName(logTable);
		String steps = schema != null ? schema + db.getSchemaSeparator() + entryTable : db.quoteTableName(entryTable);
		try {
			// Entries are deleted before the headers they refer to by LOGID, so no entry is left
			// without its header at any point.
			if (replace) {
				delete(db, con, steps, entryTable, deleteProcessor);
				delete(db, con, header, logTable, deleteProcessor);
			}
			int id;
			// The next free ID: 1 for an empty table (always so after replace), 8 where the
			// highest is 7.
			try (ResultSet rs = DBUtils.executeQuery2(con, "select coalesce(max(" + l + "ID), 0) + 1 from " + header)) {
				rs.next();
				id = rs.getInt(1);
			}
			insert(db, con, header, logTable, insertProcessor, l + "ID", id, l + "START", new Timestamp(start.getTime()), l + "END",
					end != null ? new Timestamp(end.getTime()) : null, l + "USER", user, l + "APPVERSION", appVersion, l + "SCHEMAVERSION", schemaVersion);
			// Steps are numbered from 1, in the order the entries were added.
			int step = 0;
			for (UpdateLogEntry entry : entries) {
				// Values in column order: v[5] is the status and v[6] the description.
				Object[] v = entry.getValues();
				insert(db, con, steps, entryTable, insertProcessor, e + "LOGID", id, e + "STEP", ++step, e + "ACTION", v[0], e + "PHASE", v[1],
						e + "VERSIONID", v[2], e + "GRP", v[3], e + "TYPE", v[4], e + "STATUS", v[5], e + "DESCRIPTION", v[6]);
			}
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * columnsAndValues holds pairs of a column name and its value, so its length must be even.
	 */
	private static void insert(AbstractDatabase db, Connection con, String qualified, String table, InsertProcessor processor,
			Object... columnsAndValues) throws SQLException {
		// 1=0 selects no rows. The result set serves only to insert through, with the table's
		// columns.
		ResultSet rs = DBUtils.executeQuery4(con, "select * from " + qualified + " where 1=0", ResultSet.CONCUR_UPDATABLE);
		try {
			rs.moveToInsertRow();
			for (int i = 0; i < columnsAndValues.length; i += 2)
				rs.updateObject((String) columnsAndValues[i], columnsAndValues[i + 1]);
			// The row is read before insertRow, while the insert row still holds the values set
			// above.
			ColumnAccessor row = processor != null ? ChangeLogWriter.readRow(rs, db, null) : null;
			db.insertRow(rs);
			if (processor != null) processor.createINSERTChangelog(db, table, row, null);
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}

	private static void delete(AbstractDatabase db, Connection con, String qualified, String table, DeleteProcessor processor)
			throws SQLException {
		ResultSet rs = DBUtils.executeQuery4(con, "select * from " + qualified, ResultSet.CONCUR_UPDATABLE);
		try {
			while (rs.next()) {
				// The row is read before deleteRow, because afterwards its values can no longer be
				// read.
				ColumnAccessor row = ChangeLogWriter.readRow(rs, db, null);
				rs.deleteRow();
				if (processor != null) processor.createDELETEChangelog(db, table, row, null);
			}
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}
}

/*
 * Records inserts, updates and deletes of table rows as rows of the SYSCHANGELOG table, with old
 * and new row contents stored as serialized text. Each log method first serializes its row
 * snapshots, then opens an empty updatable result set on SYSCHANGELOG. It draws an ID from the
 * database's sequence of that name, fills the columns, each name carrying the caller's prefix, and
 * inserts the row. ValueConverter is applied during serialization, so byte and char arrays are
 * stored as SHA-1 digests rather than raw content. readRow builds a snapshot from a result set
 * row, putting fixed text in mapped columns and a placeholder in LOB columns.
 */
package com.lf.commons.db.changelog;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.serialization.Buildz;
import com.lf.commons.util.ArrayUtil;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The where 1=0 condition returns no rows, so the result set only supplies column metadata and an
 * insert row.
 */
@SqlStatements(
		queries={
				@QueryConfig(key = "QUERY_SYSCHANGELOG", sql = "select * from %SYSCHANGELOG% where 1=0 ")
		}
)
public class ChangeLogWriter {
	
	public final static String SHA1_ALGORITHM = "SHA1";
	public final static String NULL_TEXT = "null";
	public final static String NULL_LITERAL = "null";
	public final static String UNKNOWN_LOB_TEXT = "[Unknown LOB data]";

    // Single-letter codes written to the TYPE column, one for each log method.
    public static final char TYPE_INSERT = 'I';
    public static final char TYPE_UPDATE = 'U';
    public static final char TYPE_DELETE = 'D';

	@I18nBundle(keys = {})
    public ChangeLogWriter() throws InstantiationException {
        // Instances are refused outside design-time tooling; all working members are static.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }
	
	/**
	 * Creates a new SYSCHANGELOG row from the specified parameters.
	 * 
	 * @param db Database
	 * @param table Table to write
	 * @param after Row
	 * @param rowId Row ID
	 * @param prefix Column name prefix
	 * @return True, if successful
	 */
	public static boolean logInsert(AbstractDatabase db, String table, ColumnAccessor after, Integer rowId, String prefix) {
		// A missing row or table name, or a row that fails to serialize, is reported as false
		// before any database access.
		if (after==null || table==null) {
			return false;
		}
		
		String afterText = rowToString(after, db);
		if (afterText==null) {
			return false;
		}
		
		int id = -1;
		ResultSet rs = null;
		
		try {
			String sql = Localizer.getQuery(ChangeLogWriter.class, "QUERY_SYSCHANGELOG", db, true);
			// The result set must be CONCUR_UPDATABLE for moveToInsertRow and insertRow to work.
			rs = DBUtils.executeQuery4(db.getConnection(db.getUrl()), sql, ResultSet.CONCUR_UPDATABLE) ; 
            rs.moveToInsertRow();
            
			// The ID comes from the sequence named SYSCHANGELOG, with the schema taken from the
			// alias of that name. Column names are the prefix plus a fixed suffix, e.g. prefix CL_
			// gives CL_ID and CL_TYPE.
			id = db.nextSequenceValue(db.resolveAlias("SYSCHANGELOG"), "SYSCHANGELOG");

			rs.updateInt(prefix + "ID", id);
			rs.updateString(prefix + "TYPE", String.valueOf(TYPE_INSERT));
			rs.updateString(prefix + "TABLE", table);
			// ROWID is left unset when no row ID is given.
			if (rowId!=null) {
				rs.updateInt(prefix + "ROWID", rowId);
			}
			rs.updateString(prefix + "AFTER", afterText);
			// CRUSER receives the dialect's default schema for this database, and each new row is
			// marked with ROWSTATE A.
			rs.updateTimestamp(prefix + "CREATED", new Timestamp(new java.util.Date().getTime()));
			rs.updateString(prefix + "CRUSER", db.getDialect().getDefaultSchema(db));
			rs.updateString(prefix + "ROWSTATE", "A");
			rs.insertRow();
			
			return true;
		} catch (Exception e) {
			// Any failure, including the query lookup or the insert, is printed and turned into
			// false. The finally block closes the result set and its statement in every case.
			e.printStackTrace();
			
			return false;
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}
	
	/**
	 * Creates a new SYSCHANGELOG row from the specified parameters.
	 * 
	 * @param db Database
	 * @param table Table to write
	 * @param before Old row
	 * @param after New row
	 * @param rowId Row ID
	 * @param prefix Column name prefix
	 * @return True, if successful
	 */
	public static boolean logUpdate(AbstractDatabase db, String table, ColumnAccessor before, ColumnAccessor after, Integer rowId, String prefix) {
		// Both snapshots are required: the old row goes to BEFORE and the new one to AFTER.
		if (before==null || after==null || table==null) {
			return false;
		}
		
		String beforeText = rowToString(before, db);
		if (beforeText==null) {
			return false;
		}
		
		String afterText = rowToString(after, db);
		if (afterText==null) {
			return false;
		}
		
		int id = -1;
		ResultSet rs = null;
		
		try {			
			String sql = Localizer.getQuery(ChangeLogWriter.class, "QUERY_SYSCHANGELOG", db, true);
			rs = DBUtils.executeQuery4(db.getConnection(db.getUrl()), sql, ResultSet.CONCUR_UPDATABLE) ; 
            rs.moveToInsertRow();
            
			id = db.nextSequenceValue(db.resolveAlias("SYSCHANGELOG"), "SYSCHANGELOG");
			rs.updateInt(prefix + "ID", id);
			rs.updateString(prefix + "TYPE", String.valueOf(TYPE_UPDATE));
			rs.updateString(prefix + "TABLE", table);
			if (rowId!=null) {
				rs.updateInt(prefix + "ROWID", rowId);
			}
			rs.updateString(prefix + "BEFORE", beforeText);
			rs.updateString(prefix + "AFTER", afterText);
			rs.updateTimestamp(prefix + "CREATED", new Timestamp(new java.util.Date().getTime()));
			rs.updateString(prefix + "CRUSER", db.getDialect().getDefaultSchema(db));
			rs.updateString(prefix + "ROWSTATE", "A");
			rs.insertRow();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}
	
	/**
	 * Creates a new SYSCHANGELOG row from the specified parameters.
	 * 
	 * @param db Database
	 * @param table Table to write
	 * @param before Old row
	 * @param rowId Row ID
	 * @param prefix Column name prefix
	 * @return True, if successful
	 */
	public static boolean logDelete(AbstractDatabase db, String table, ColumnAccessor before, Integer rowId, String prefix) {
		// Only the old row is kept for a delete, so AFTER is not written.
		if (before==null || table==null) {
			return false;
		}
		
		String beforeText = rowToString(before, db);
		if (beforeText==null) {
			return false;
		}
		
		int id = -1;
		ResultSet rs = null;
		
		try {
			String sql = Localizer.getQuery(ChangeLogWriter.class, "QUERY_SYSCHANGELOG", db, true);
			rs = DBUtils.executeQuery4(db.getConnection(db.getUrl()), sql, ResultSet.CONCUR_UPDATABLE) ; 
			rs.moveToInsertRow();
			
			id = db.nextSequenceValue(db.resolveAlias("SYSCHANGELOG"), "SYSCHANGELOG");
			rs.updateInt(prefix + "ID", id);
			rs.updateString(prefix + "TYPE", String.valueOf(TYPE_DELETE));
			rs.updateString(prefix + "TABLE", table);
			if (rowId!=null) {
				rs.updateInt(prefix + "ROWID", rowId);
			}
			rs.updateString(prefix + "BEFORE", beforeText);
			rs.updateTimestamp(prefix + "CREATED", new Timestamp(new java.util.Date().getTime()));
			rs.updateString(prefix + "CRUSER", db.getDialect().getDefaultSchema(db));
			rs.updateString(prefix + "ROWSTATE", "A");
			rs.insertRow();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			
			return false;
		} finally {
			DBUtils.closeResultSetAndStatement(rs);
		}
	}
	
	// Reads the current result set row and serializes it the same way the log methods serialize
	// their snapshots; a failed read yields null.
	private static String readRowAsString(ResultSet rs, AbstractDatabase db, List mappings) {
		ColumnAccessor row = readRow(rs, db, mappings);
		if (row!=null) {
			ValueConverter vc = new ValueConverter();
			return Buildz.serialize(row, ColumnAccessor.class, vc);
		}
		return null;
	}
	
	private static String rowToString(ColumnAccessor ca, AbstractDatabase db) {
		if (ca!=null) {
			ValueConverter vc = new ValueConverter();
			return Buildz.serialize(ca, ColumnAccessor.class, vc);
		}
		return null;
	}
	
	// Builds a snapshot of the result set's current row, keyed by upper-cased column name. Each
	// column takes the right side of the first mapping whose left side equals that name. Failing
	// that, BLOB and CLOB columns get the LOB placeholder, and other columns get the value the
	// database reads at that index. If anything fails, the partly built row is cleared and null is
	// returned, so callers get either a full snapshot or nothing.
	public static ColumnAccessor readRow(ResultSet rs, AbstractDatabase db, List mappings) {
		int numColumns = -1;
		ResultSetMetaData rsmd = null;
		ColumnAccessor row = null;
		
		try {
			rsmd = rs.getMetaData();
			
			numColumns = rsmd.getColumnCount();
			
			row = new ColumnAccessor();
			row.setConnector(db);
			for (int i = 1; i <= numColumns; i++) {					
				// Because names are upper-cased here, a mapping matches only if its left side is
				// upper case too, e.g. a left side of ID matches column id but Id does not.
				String columnName = rsmd.getColumnName(i).toUpperCase();
				
				String abbrevValue = findColumnAlias(columnName, mappings);
				
				if (abbrevValue!=null) {
					row.setColumnValue(columnName, abbrevValue);
				} else if (db.isBlobType(rsmd.getColumnType(i)) || db.isClobType(rsmd.getColumnType(i))) {
					row.setColumnValue(columnName, UNKNOWN_LOB_TEXT);
				} else {
					row.setColumnValue(columnName, db.readValue(rs, i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if (row!=null) {
				row.clear();
				row = null;
			}
		}
		
		return row;
	}

	// mappings holds Pair objects, with the column name on the left and replacement text on the
	// right. A null list or no match returns null, and the right side is cast to String.
	private static String findColumnAlias(String columnName, List mappings) {
		Pair pair = null;
		
		if (mappings!=null) {
			pair = (Pair)mappings.stream().filter((p) -> columnName.equals(((Pair)p).getLeft())).findFirst().orElse(null);
		}
		
		return (pair!=null) ? (String)pair.getRight() : null;
	}
	
	/**
	 * Generates a description for the specified BLOB
	 * 
	 * @param input Input BLOB
	 * @return Text describing the BLOB
	 */
	public static String describeBytes(byte[] input) {
		if (input!=null) {
			try {
				StringBuilder sb = new StringBuilder(0);
				// The SHA-1 digest is 20 bytes, each appended through ArrayUtil.toHex, and the
				// result has the form [SHA1=<hex>].
				MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
				md.update(input);
				
				byte[] digest = md.digest();
				
				for (byte b : digest) {
					sb.append(ArrayUtil.toHex(b, false));
				}
				
				return "[" + SHA1_ALGORITHM + "=" + sb + "]";
			} catch (Exception e) {
				// If the digest cannot be computed, the text null is returned, the same as for
				// null input.
				return NULL_TEXT;
			}			
		}
		
		return NULL_TEXT;
	}
	
	/**
	 * Generates a description for the specified text
	 * 
	 * @param input Input Text
	 * @return Text describing the input
	 */
	public static String describeString(String input) {
		if (input!=null) {
			// The text is encoded as UTF-8 before hashing, so equal strings give equal digests
			// whatever the platform's default charset.
			return describeBytes(input.getBytes(StandardCharsets.UTF_8));
		}
		
		return NULL_TEXT;
	}

	/**
	 * Turns a logged value into text: null as the null literal, binary and character data as their
	 * digests.
	 */
	public static class ValueConverter implements java.util.function.Function<Object, String> {
		@Override
		public String apply(Object value) {
			// Arrays are checked before the String.valueOf fallback because an array's own
			// toString gives only its type and identity hash, not its content.
			if (value instanceof byte[]) {
				return describeBytes((byte[]) value);
			}
			if (value instanceof char[]) {
				return describeString(new String((char[]) value));
			}
			return value == null ? NULL_LITERAL : String.valueOf(value);
		}
	}
}

/*
 * Loads rows from a quoted CSV resource into one table as an update step. execute resolves the
 * resource relative to the class named by the locator, decodes it in the given encoding and takes
 * the first non-blank line that does not start with "#" as the header. It then validates the table
 * and mode and passes the still-open reader to updateAdd. updateAdd optionally deletes all
 * existing rows, then inserts one row per data line through an updatable result set. Subclasses
 * supply the processors that record each delete and insert in a change log.
 */
package com.lf.commons.db.update;

import com.lf.commons.db.changelog.DeleteChangelogProcessor;
import com.lf.commons.db.changelog.InsertChangeLogger;
import com.lf.commons.db.changelog.ChangeLogWriter;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.core.Localizer;
import com.lf.commons.util.StringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileObject;

@SqlStatements(value={
		@QueryConfig(key="SELECT",text="select %table%.* from %table%"),
		@QueryConfig(key="SELECT_FOR_DELETE",text="select %table%.* from %table%")
	})
public abstract class CSVTask implements UpdateTask {
	// REPLACE deletes every existing row before inserting; ADD_ALL only inserts.
	public static final String MODE_REPLACE = "REPLACE";
	public static final String MODE_ADD_ALL = "ADD_ALL";

	public static final String PARAM_LOCATOR = "LOCATOR";
	public static final String PARAM_RESOURCE = "RESOURCE";
	public static final String PARAM_ENCODING = "ENCODING";
	public static final String PARAM_SCHEMA = "SCHEMA";
	public static final String PARAM_TABLE = "TABLE";
	public static final String PARAM_GENERATED_KEY = "GENERATED_KEY";
	public static final String PARAM_MODE = "MODE";
	
	// Either processor may be null, in which case no change-log entry of that kind is written.
	public abstract InsertChangeLogger getInsertProcessor();
	public abstract DeleteChangelogProcessor getDeleteProcessor();
	
  private String[] conditionclasses;
  @Override
  public void setConditionClasses(String[] c) {
  	this.conditionclasses=c;
  }
  @Override
  public String[] getConditionClasses() {
  	return conditionclasses;
  }

	@Override
	public boolean execute(AbstractDatabase db, Connection con, Properties props) {
		boolean result = false;
		String[] header = null;
		int headerline = 0;

		String locator = props.getProperty(PARAM_LOCATOR, "");
		String resource = props.getProperty(PARAM_RESOURCE, "");
		String encoding = props.getProperty(PARAM_ENCODING);
		String table = props.getProperty(PARAM_TABLE);
		String schema = props.getProperty(PARAM_SCHEMA);
		String generatedKey = props.getProperty(PARAM_GENERATED_KEY);
		String mode = props.getProperty(PARAM_MODE);
		
		// analyse input parameters
		if(!I18nBorders.isEncodingSupported(encoding)) {
			throw new IllegalArgumentException("Encoding " + encoding + " is not supported");
		}
		if(generatedKey != null) {
			// A blank generated-key name is treated as absent, so no column is filled from a
			// sequence.
			generatedKey = generatedKey.trim().isEmpty() ? null : generatedKey;
		}
		
		//open a buffered reader to process the CSV file
		InputStream is = null;
		LineNumberReader csv = null;
		try {
			String url = Objects.requireNonNull(Class.forName(locator).getResource(resource)).toString();
			FileObject fo = Localizer.getFileSystemManager().resolveFile(url);
			is = fo.getContent().getInputStream();
			csv = new LineNumberReader(new InputStreamReader(is, encoding));
			String line;
			while(true) {
				line = csv.readLine();
				headerline++;
				if(line == null) {
					break;
				}
				if(line.trim().isEmpty() || line.startsWith("#")) {
					continue; //skip empty lines or comments
				}else {
					header = CSVTask.parseLine(line);
					break;
				}
			}
		}catch(Exception e) {e.printStackTrace();}
		
		// csv is null only if resolving or opening the resource failed before the reader was
		// built.
		if(csv == null) {
			try {is.close();}catch(Exception e1) {}
			throw new IllegalArgumentException("CSV resource " + resource + " cannot be accessed");
		}
		
		//analyse table name
		if(table == null || table.trim().isEmpty()) {
			try {is.close();}catch(Exception e1) {}
			throw new IllegalArgumentException("Table is required");
		}
		
		if(mode == null ||
			(!mode.equals(MODE_ADD_ALL) && !mode.equals(MODE_REPLACE))) {
			try {is.close();}catch(Exception e1) {}
			throw new IllegalArgumentException("Mode is invalid: " + mode);
		}
		int l = -1;
		if(mode.equals(MODE_ADD_ALL)) {
			// A negative return marks failure, and its absolute value is the line where processing
			// stopped.
			l = CSVTask.updateAdd(header, db, headerline, con, csv, schema, table, generatedKey, false, getInsertProcessor(), getDeleteProcessor());
			result = (l >= 0);
			if(l < 0) {
				Localizer.log(Level.WARNING, "CSV error detected in line " + Math.abs(l));
			}
		}else if(mode.equals(MODE_REPLACE)) {
			l = CSVTask.updateAdd(header, db, headerline, con, csv, schema, table, generatedKey, true, getInsertProcessor(), getDeleteProcessor());
			result = (l >= 0);
			if(l < 0) {
				Localizer.log(Level.WARNING, "CSV error detected in line " + Math.abs(l));
			}
		}
		
		try {is.close();}catch(Exception e1) {}
		return result;
	}
	
	// returns the last line read, negated if an error occurred
	private static int updateAdd(String[] header, AbstractDatabase db, int headerline, Connection con, LineNumberReader csv,
			String schema, String table, String generatedKey, boolean replace, InsertChangeLogger insertProcessor, DeleteChangelogProcessor deleteProcessor) {
		boolean result = false;
		ResultSet rs = null;
		int records = 0;
		int line = headerline;
		String line_s;
		String[] row = null;
		int generated_id = -1;

		String t = table;
		try {
			String[] bind = {"(%table%)"};
			// With a schema, the table name is joined to the schema unquoted; without one, the
			// dialect quotes the bare name.
			String[] value = {(schema != null) ? schema + db.getSchemaSeparator() + table : db.quoteTableName(table)};
			
			// if schema is specified
			if(schema != null) {
				t = schema + db.getSchemaSeparator() + table;
			}
			// if old records should be deleted
			if(replace) {
				// Each row's values are captured before deleteRow, so the delete change log still
				// has the old data.
				rs = DBUtils.executeQuery4(con, StringUtils.replacePlaceholders(Localizer.getQuery(CSVTask.class, "SELECT_FOR_DELETE", db), bind, value), ResultSet.CONCUR_UPDATABLE);
				while(rs.next()) {
					ColumnAccessor ca = ChangeLogWriter.readRow(rs, db, null);
					//delete record
					rs.deleteRow();
					//create changelog
					if(deleteProcessor != null) {
						deleteProcessor.createDELETEChangelog(db, table, ca, null);
					}
				}
				DBUtils.closeResultSetAndStatement(rs);
			}
			// prepare the statement
			rs = DBUtils.executeQuery4(con, StringUtils.replacePlaceholders(Localizer.getQuery(CSVTask.class, "SELECT", db), bind, value),
					ResultSet.CONCUR_UPDATABLE);
			
			//insert the rows
			while((line_s = csv.readLine()) != null) {
				// Counts every line, including skipped ones, so returned numbers match the file.
				line++;
				if(line_s.trim().isEmpty() || line_s.startsWith("#")) {
					continue; //skip empty lines or comments
				}else {				
					row = CSVTask.parseLine(line_s);
					rs.moveToInsertRow();
					ArrayList cnl = new ArrayList<>();
					// Columns are matched by position to the header; a data line with fewer fields
					// than the header throws, and the whole call then fails.
					for(int i = 0; i < header.length; i++) {
						if(header[i].equals(generatedKey)) {
							// The key column always takes the next sequence value instead of any
							// CSV value. The lookup uses the schema-qualified name, while the
							// change log below receives the bare table name.
							generated_id = db.nextSequenceValue(schema, t);
							db.updateColumn(rs, header[i], String.valueOf(generated_id), cnl);
						}else {
							db.updateColumn(rs, header[i], row[i], cnl);
						}
					}
					// The new values are read before insertRow, so the insert change log reflects
					// exactly what was written.
					ColumnAccessor ca = ChangeLogWriter.readRow(rs, db, cnl);
					db.insertRow(rs);
					if(insertProcessor != null) {
						// generated_id stays -1 unless a key column was filled; in that case the
						// change log gets null instead.
						insertProcessor.createINSERTChangelog(db, table, ca, ((generated_id != -1) ? generated_id : null));
					}
					records++;
				}
			}
			result = true;
			Localizer.log(Level.INFO, "Inserted " + records + " rows");
		}catch(Exception e) {e.printStackTrace();}
		finally {
			DBUtils.closeResultSetAndStatement(rs);
		}

		return (result) ? line : line * -1;
	}

	// Only double-quoted fields are returned; text outside quotes, including the semicolons
	// between fields, is ignored. An escaped quote (backslash then quote) is first hidden behind a
	// placeholder so it does not end the field, then restored without the backslash. For example,
	// "A";"B\"C";"" gives A, B"C and an empty string.
	public static String[] parseLine(String line) {
		String ESCAPED_QUOTATION = "%INTERNAL_QUOTATION%";
		
		line = line.replaceAll("([\\\\][\"])", ESCAPED_QUOTATION);
		Vector v = StringUtils.findMatches(line, "([\"][^\"]*[\"])");
		int i = 0;
		String[] row = new String[v.size()];
		for(i = 0; i < row.length; i++) {
			row[i] = ((String) v.elementAt(i)).replaceAll("([\"])", "");
			//unescape quotation marks
			row[i] = row[i].replaceAll("("+ESCAPED_QUOTATION+")", "\"");
		}
		v.removeAllElements();

		return row;
	}
	
	// Prints the fields parsed from a sample line containing an escaped quote before a semicolon
	// and a trailing empty field; the semicolon stays inside the fifth field.
	public static void main(String[] args) {
		String line = "\"LVID\";\"LVTYPE\";\"LVKEY\";\"LVVALUE\";\"LVCO\\\";MMENT\";\"\"";
		String[] s;
		
		s = CSVTask.parseLine(line);
		System.out.println("line=" + line);
		for(int i = 0; i < s.length; i++) {
			System.out.println(i + ": " + s[i]);
		}
		
		System.out.println();
	}
}

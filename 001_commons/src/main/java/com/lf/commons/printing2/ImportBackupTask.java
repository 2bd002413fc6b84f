package com.lf.commons.printing2;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.NumberUtils;
import com.lf.commons.util.ThreadEnumerator;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * The <code>ImportBackupTask</code> class imports the contents of a database
 * backup into a database.
 * 
 */
@SqlStatements(queries = {
	@QueryConfig(
		key = "FETCH_NONE",
		sql = "select %table%.* from %table% where 1=0"
	)
})

public class ImportBackupTask implements Runnable {
	
	
	// +-----------------+
	// | Task Parameters |
	// +-----------------+
	
	/**
	 * The task monitor to display the progress.
	 */
	private TaskMonitor monitor = null;
	
	/**
	 * The absolute file name to the backup file to be imported.
	 */
	private String backupFile = null;
	
	/**
	 * The database to import the tables into.
	 */
	private AbstractDatabase database = null;
	
	/**
	 * The status bar of the current session to display the final success status on.
	 */
	private StatusBar notifier = null;
	
	
	// +-----------------+
	// | Task Attributes |
	// +-----------------+
	
	/**
	 * The backup descriptor reader.
	 */
	private DatabaseExporter reader = null;
	
	/**
	 * The backup descriptor element.
	 */
	private Element descriptor = null;
	
	
	// +--------------+
	// | Constructors |
	// +--------------+
	
	/**
	 * Constructor.
	 */
	@I18nBundle(entries = {
		@I18nEntry(
			key = "IMPORT_BACKUP_TITLE",
			text = "Importing Backup"
		),
		@I18nEntry(
			key = "IMPORT_BACKUP_DESCRIPTION",
			text = "Importing backup for %database%"
		),
		@I18nEntry(
			key = "IMPORT_FILE",
			text = "Backup file to be restored is %file%"
		),
		@I18nEntry(
			key = "IMPORT_STATS",
			text = "Importing totally %tables% tables with %rows% datasets"
		),
		@I18nEntry(
			key = "IMPORT_PLEASE_WAIT",
			text = "Please wait while the backup is being imported"
		),
		@I18nEntry(
			key = "IMPORT_TABLE_STATS",
			text = "Importing table %table% (%rows% datasets)..."
		),
		@I18nEntry(
			key = "IMPORT_DONE",
			text = "done"
		),
		@I18nEntry(
			key = "IMPORT_SEQUENCE",
			text = "Resetting sequence for table %table%..."
		),

		@I18nEntry(
			key = "IMPORT_SUCCESS",
			text = "Backup was successfully imported"
		),
		@I18nEntry(
			key = "IMPORT_REFRESH",
			text = "Please refresh the session lists now"
		),
		@I18nEntry(
			key = "IMPORT_FAILED",
			text = "Error: Backup could not be imported!"
		),

		@I18nEntry(
			key = "UNEXPECTED_ERROR",
			text = "Unexpected error, check log"
		),
		@I18nEntry(
			key = "CANCELLED",
			text = "Backup import was cancelled"
		),
		@I18nEntry(
			key = "INVALID_PARAMS",
			text = "Task parameters are invalid"
		)
	})
	public ImportBackupTask() {
		// At design time the constructor returns before localizing.
		if(Beans.isDesignTime()){return;}

		// Localize the class
		Localizer.localize(this, ImportBackupTask.class);
	}
	
	// +----------------+
	// | Public Methods |
	// +----------------+
	
	/**
	 * Import the backup into the database.
	 */
	@Override
	public void run() {
		int rows = 0;
		
		if (!validate()) { return;}
		
		// The ResultSet variable is reused for every table
		ResultSet rs = null;
		
		// The Connection is opened only once and is
		// closed once the rows are imported
		Connection con = null;
		
		try {
			
			// Display the backup file
			String msg = Localizer.getFormattedText(ImportBackupTask.class, "IMPORT_FILE", new String[] {"(%file%)"},
				new String[] {backupFile}
			);
			reportMessage(msg);
			
			
			// Read the statistics from the descriptor and show it on the monitor.
			int tables = NumberUtils.parseIntOrDefault(
				descriptor.getAttributeValue("tables"), 0
			);
			int total = NumberUtils.parseIntOrDefault(
				descriptor.getAttributeValue("rows"), 0
			);
			// total comes from the descriptor and defaults to 0 when the attribute is missing or
			// unparsable.
			monitor.updateProgress(0L, total, rows);
			
			msg = Localizer.getFormattedText(ImportBackupTask.class, "IMPORT_STATS",
				new String[] {"(%tables%)", "(%rows%)"},
				new String[] {String.valueOf(tables), String.valueOf(total)}
			);
			reportMessage(msg);
			
			
			// Check the dialect presence and set the default schema and catalog
			reportStatus(1, Localizer.getText(ImportBackupTask.class, "IMPORT_PLEASE_WAIT"));
			DatabaseDialect dialect = database.getDialect();
			if (dialect != null) {
				String defaultCatalog = dialect.getDefaultSchema();
				String defaultSchema = dialect.getDefaultSchema();
				database.setSchema(defaultSchema);
				database.setCatalog(defaultCatalog);
			}
			
			
			// Fetch the first table element
			Element table_eo = reader.tableElement();
			// A backup needs at least one table; this and the other IllegalAccessExceptions end in
			// the UNEXPECTED_ERROR status.
			if (table_eo == null) {
				throw new IllegalAccessException(
					"Expected <table> element not found"
				);
			}
			
			
			// Start looping through the tables
			do {
				
				// Fetch the table element descriptor
				String name = table_eo.getAttributeValue("name");
				// A missing attribute parses as false, so no sequence reset happens for that
				// table.
				boolean hasSequence = Boolean.parseBoolean(
					table_eo.getAttributeValue("sequence")
				);
				// The default of -1 fails the nextval >= 0 test below, which also skips the
				// sequence reset.
				int nextval = NumberUtils.parseIntOrDefault(
					table_eo.getAttributeValue("nextval"), -1
				);
				// A missing count defaults to 0; no rows are read for the table and no query is
				// run.
				int cnt = NumberUtils.parseIntOrDefault(
					table_eo.getAttributeValue("count"), 0
				);
				
				// Notify about the table to be imported
				msg = Localizer.getFormattedText(ImportBackupTask.class, "IMPORT_TABLE_STATS",
					new String[] {"(%table%)", "(%rows%)"},
					new String[] {name, String.valueOf(cnt)}
				);
				// Sent without a newline, so the " done" message below finishes the same monitor
				// line.
				reportRaw(msg);
				
				
				// Read for every table, even an empty one, before that table's cnt row elements
				// are read.
				Element columns_eo = reader.columnsElement();
				if (columns_eo == null) {
					throw new IllegalAccessException(
						"Expected <columns> element not found"
					);
				}
				// Only tables with at least one row are imported
				if (cnt >= 1) {

					// Prepare the connection and query the dummy SQL
					String none_sql = Localizer.getQuery(ImportBackupTask.class, "FETCH_NONE", database);
					
					// In the pattern the parentheses form a regex group, so it matches the plain
					// "%table%". With name ORDERS the query becomes "select %ORDERS%.* from
					// %ORDERS% where 1=0" before resolveQuery().
					String sql = none_sql.replaceAll("(%table%)", "%" + name + "%");

					// Prepare the table for inserting
					sql = database.resolveQuery(sql, name);
					// One connection is opened on the first non-empty table and reused for all
					// later ones. With autocommit, each inserted row is committed on its own, so
					// an abort keeps the rows already imported.
					if (con == null) {
						con = database.openConnection();
						con.setAutoCommit(true);
					}
					// 1=0 returns no rows; the result set only has to be updatable so that
					// importRow() can use moveToInsertRow().
					rs = DBUtils.executeQuery4(con, sql, ResultSet.CONCUR_UPDATABLE);


					// Iterate over the rows and insert each row into the resultset.
					for (int i=1; i<=cnt; i++) {
							
						// Insert the row
						if (!importRow(rs, reader.rowElement(), columns_eo, name, i)) {
							// One failed row aborts the whole import; the cause has already been
							// printed by importRow().
							throw new IllegalAccessException(
								"Error importing row " + i + " for table " + name
							);
						}
						
						// Update the monitor
						rows ++;
						monitor.updateProgress(0L, total, rows);
					}
				}
				
				// Close the resultset
				DBUtils.closeResultSetAndStatement(rs);
				
				msg = " " + Localizer.getText(ImportBackupTask.class, "IMPORT_DONE");
				reportMessage(msg);
				
				
				// Reset the table sequence when one is defined
				if (hasSequence && (nextval >= 0)) {
					String msg2 = Localizer.getFormattedText(ImportBackupTask.class, "IMPORT_SEQUENCE",
						new String[] {"(%table%)"},
						new String[] {name}
					);
					reportRaw(msg2);
					Localizer.log(Level.CONFIG, msg2 + " nextval=" + nextval);
					
					if (!database.resetSequence(database.sequenceName(name), name, nextval)) {
						throw new IllegalAccessException(
							"Sequence for " + name + " could not be reset to " + nextval
						);
					}
					
					msg = " " + Localizer.getText(ImportBackupTask.class, "IMPORT_DONE");
					reportMessage(msg);
				}
				
				// Advance the reader once more before selecting the next table
				reader.tableElement();
			
				// Select the next table
			} while ((table_eo = reader.tableElement()) != null);
			
			
			// Finally, notify about successful completion
			String msg2 = Localizer.getText(ImportBackupTask.class, "IMPORT_SUCCESS");
			reportStatus(2, msg2);
			reportMessage(Localizer.getText(ImportBackupTask.class, "IMPORT_REFRESH"));
			if (notifier != null) {
				// Shown on the status bar for 5000 ms.
				notifier.showMessage(msg2, MessageType.SUCCESS, 5000);
			}
		}
		catch (Exception ex) {
			if (ex.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(6, Localizer.getText(
					ImportBackupTask.class, "CANCELLED")
				);
			}
			else {
				reportStatus(5, Localizer.getText(ImportBackupTask.class, "UNEXPECTED_ERROR"));
				ex.printStackTrace();
			}
		}
		finally {
			// Runs on every exit; the reader is closed here and exceptions on close are ignored.
			monitor.setPercent(100f);
			try {
				// The XML reader needs to be closed as it was opened explicitly
				reader.close();
			}
			catch (Exception ex) {}
			
			// The AbstractDatabase.close() not needed to execute as it was opened outside
			// However the resultset and connection has to be closed properly
			DBUtils.closeResultSetAndStatement(rs); // needed once more for exceptions
			// con stays null when no table had rows.
			DBUtils.closeConnection(con);
		}
	}
	
	// +------------------+
	// | Internal Methods |
	// +------------------+
	
	/**
	 * Deserialization (XML to inserted row) of a single row.
	 * @param rs The updatable resultset of the table the row is inserted into.
	 * @param row_eo The XML row element.
	 * @param columns_eo The XML element with the list of the database columns
	 *   giving the column name for each field of the row element.
	 * @param table The table to which the row belongs to.
	 * @param count The row number (1-start).
	 * @return True if row was imported, false in case of an error.
	 */
	private boolean importRow(ResultSet rs, Element row_eo, Element columns_eo, String table, int count) {
		try {
			// Insert an empty row
			rs.moveToInsertRow();
			
			// For each column get its name. It always exist a FIELD element in XML
			// for each COLUMN element
			Iterator<Element> columnIter = columns_eo.getChildren("column").iterator();
			List<Element> fields = row_eo.getChildren("field");
			int cnt = fields.size();
			Iterator<Element> fieldIter = fields.iterator();
			
			// Fields are matched to columns by position, and the loop count comes from the fields.
			// Extra columns are ignored; fewer columns than fields throw inside the try and make
			// the method return false.
			for (int i=1; i<=cnt; i++) {
				Element colElement = columnIter.next();
				Element fieldElement = fieldIter.next();
				
				String column = colElement.getAttributeValue("name");
				String xNull = fieldElement.getAttributeValue("null");
				// Only null="true" gives an SQL null; otherwise the element text is used, and an
				// empty element yields an empty string.
				String data = ((xNull == null) || !xNull.equals("true")) ? fieldElement.getText() : null;
				if (!database.setColumnValue(rs, column, data, null)) {
					throw new IllegalAccessException("Deserialization of field " + table + "." + column + " failed, value=[" + data + "], row=" + count);
				}
			}
			
			// Finally insert the row into database
			database.insertRow(rs);
			
			// Success
			return true;
		}
		catch (Exception ex) {
			// Failures become false, so the caller can name the table and row in its own
			// exception.
			ex.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Forward the status report to monitor.
	 * @param status The status code.
	 * @param msg The message.
	 */
	private void reportStatus(int status, String msg) {
		if (monitor != null) {
			monitor.setStatus(status, msg + ArrayUtil.NEWLINE);
		}
	}
	
	
	/**
	 * Forward the informational message to monitor.
	 * @param msg The message.
	 */
	private void reportMessage(String msg) {
		if (monitor != null) {
			monitor.setMessage(msg + ArrayUtil.NEWLINE);
		}
	}
	
	
	/**
	 * Forward the unmodified message to monitor.
	 * @param msg The message.
	 */
	private void reportRaw(String msg) {
		if (monitor != null) {
			monitor.setMessage(msg);
		}
	}

	
	/**
	 * Validate the task attributes and parameters.
	 * 
	 * @return True if attributes are valid.
	 */
	private boolean validate() {
		
		try {
			
			// Connected AbstractDatabase must be present here!
			// The prevalidation in main UI can be skipped here
			if (!database.isConnected() || !database.supportsImport()) {
				// A null database also throws here; every failure in this block reports
				// INVALID_PARAMS.
				throw new IllegalArgumentException();
			}
			
			if (reader == null) {
				throw new NullPointerException();
			}
			
			if (descriptor == null) {
				throw new NullPointerException();
			}
		}
		catch(Exception ex) {
			
			// Report the error
			reportStatus(4, Localizer.getText(ImportBackupTask.class, "INVALID_PARAMS"));
			return false;
		}
		
		return true;
	}

	
	// +-------------------------------+
	// | Operations for Static Members |
	// +-------------------------------+
	
	/**
	 * Create a task manager.
	 * @return The task handler of the managed task.
	 */
	public static TaskMonitor create(Icon icon, String status, StatusBar bar,
			String backupFile, AbstractDatabase database, DatabaseExporter xmlReader,
			Element descriptor, boolean show) {
		
		// Create unique task id
		int taskId = ThreadEnumerator.nextId();
		
		
		// Resolve the database label
		String dbLabel = null;
		if (database != null) {
			// A failure to resolve the name is ignored, and the description shows "?" instead.
			try {
				dbLabel = database.getDialect()
					.getDatabaseName(database);
			}
			catch (Exception ex) {}
		}
		
		// Localize the task strings
		String title = Localizer.getText(ImportBackupTask.class, "IMPORT_BACKUP_TITLE");
		// The parentheses form a regex group, so "%database%" is replaced by the label.
		String descr = Localizer.getText(ImportBackupTask.class, "IMPORT_BACKUP_DESCRIPTION"
			).replaceAll("(%database%)", dbLabel != null ? dbLabel : "?"
		);
		String name = "[commons] Backup Importer";
		boolean showStatus = true;
		boolean showProgress = true;
		int total = -1;
		boolean showTime = false;
		boolean showLog = false;
		// Non-modal with a progress bar, unlike the modal barcode task.
		boolean modal = false;
		boolean resizable = true;
		boolean allways = false;
		
		// Create the task instance
		ImportBackupTask task = new ImportBackupTask();
		task.monitor = new TaskMonitor(
			task,
			title,
			descr,
			name,
			taskId,
			showStatus,
			showProgress,
			total,
			showTime,
			icon,
			showLog,
			modal,
			resizable,
			allways,
			status,
			show
		);
		
		
		// Set the parameters
		task.notifier = bar;
		task.backupFile = backupFile;
		task.database = database;
		task.reader = xmlReader;
		task.descriptor = descriptor;
		

		// Register for dynamic localization
		Localizer.register("Commons_ImportBackupTask", task.monitor);
		
		// The task is now initialized, return the monitor
		return task.monitor;
	}
}

/*
 * Brings a database schema from its stored version up to the application's version as a background
 * job driven by a task monitor. The static factory builds the monitor, wires a new instance to it
 * and fills every field; run then validates those fields, compares versions, creates schemas with
 * auto-commit on, and applies the pre-update actions, the version actions and the post-update
 * actions before rewriting the schema property table, stopping at the first phase that fails. The
 * two action passes share one matching scheme: a SQL command or task runs when it carries no
 * filter, or when any one of its product name, version or condition-class filters matches the
 * connection. Each step appends result entries to an update log, which is saved in run's finally
 * block and, on success, opened as a tab in the log window. Status, message and progress lines go
 * to the monitor through helpers that do nothing when no monitor is set.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.processor.DeleteProcessor;
import com.lf.commons.db.processor.InsertProcessor;
import com.lf.commons.db.processor.UpdateProcessor;
import com.lf.commons.docking.tabs.LogTab;
import com.lf.commons.docking.tabs.LogWindow;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.printing2.PrintStrings;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.system.Environment;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.ThreadEnumerator;

import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Generic database update class (run as background task)
 */
@SqlStatements(queries = {
		@QueryConfig(key = "SCHEMAPROP", text = "select %table%.* from %table%") })
public class DatabaseUpdater implements Runnable {
	
	// Resource URL of the default icon; the factory loads it when no application icon is given.
	public static final URL ICON_UPDATE_DB = DatabaseUpdater.class
			.getResource("/com/lf/commons/resource/data_edit_16.png");

	// Receives status, message and progress lines; set by the factory. run calls it directly when
	// creating schemas and in the action passes, so run needs it even though the message helpers
	// tolerate null.
	private TaskMonitor bgTask = null;
	private AbstractDatabase connector = null;
	// Supplies the stored schema version read by run, and is cleared and rewritten by
	// updateSchemaProps after a successful update.
	private SchemaProps schemaProps = null;
	private DatabaseUpdate dbUpdate = null;
	private DeployConfig deployProps = null;
	// Decides whether the stored schema is newer than the application; the factory always takes it
	// from the connector's dialect.
	private DatabaseDialect dbManager = null;
	// Name of the key/value table; it is substituted into the SCHEMAPROP query when the properties
	// are written back.
	private String propTable = null;
	// Log of the current run, replaced at each run and saved in run's finally block; null until
	// run reaches the point where it creates the log.
	private UpdateLog updateLog = null;
	// Owner, table names and prefixes passed unchanged to UpdateLog.save; any of them may be null.
	private String updateLogSchema = null;
	private String logTable = null;
	private String entryTable = null;
	private String logPrefix = null;
	private String entryPrefix = null;
	// Gets a tab showing the log after a successful run; null suppresses the tab.
	private LogWindow logwindow = null;
	// Parallel arrays of tokens and their replacements, applied to SQL text and task parameters
	// after connector expansion. The factory rejects them when both are given with different
	// lengths, and replacement is skipped when either one is null.
	private String[] regex = null;
	private String[] replacements = null;
	// Schemas that are refreshed and then updated on the connector after the version actions
	// succeed.
	private String[] dbSchemas = null;
	// Handed through to UpdateLog.save and SchemaProps.updateProps; this class never calls them
	// itself.
	private InsertProcessor insertProcessor = null;
	private DeleteProcessor deleteProcessor = null;
	private UpdateProcessor updateProcessor = null;
	
	// Skips localization registration when Beans.isDesignTime() reports design-time use; otherwise
	// the texts below are registered for lookups through this class.
	@I18nBundle(entries = { @I18nEntry(key = "UPDATE_DATABASE", value = "Updating Database"),
			@I18nEntry(key = "UPDATE_DATABASE_SUBTITLE", value = "Please wait while %database% is being updated"),
			@I18nEntry(key = "UPDATE_PLEASE_WAIT", value = "Please wait while the database is being updated..."),
			@I18nEntry(key = "UPDATE_SUCCESS", value = "Database successfully updated"),
			@I18nEntry(key = "UPDATE_FAILED", value = "Error: The database could not be updated!"),
			@I18nEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@I18nEntry(key = "DATABASE_ERROR", value = "Error: Database error, check log"),
			@I18nEntry(key = "CANCELLED", value = "Update was cancelled"),
			@I18nEntry(key = "INVALID_CONNECTOR", value = "Connector is invalid"),
			@I18nEntry(key = "INVALID_SCHEMAPROPS", value = "Schema properties are invalid"),
			@I18nEntry(key = "INVALID_ACTIONS", value = "XML document with update actions is invalid"),
			@I18nEntry(key = "INVALID_DEPLOYPROPS", value = "Application deploy properties are invalid"),
			@I18nEntry(key = "SCHEMA_UPTODATE", value = "Database schema is up-to-date"),
			@I18nEntry(key = "SCHEMA_TOO_NEW", value = "Database schema is too new, please update application first"),
			@I18nEntry(key = "INVALID_DBMANAGER", value = "Database manager is invalid"),
			@I18nEntry(key = "UPDATING_PROPS_FAILED", value = "Schema properties could not be updated"),
			@I18nEntry(key = "NOT_CONNECTED", value = "Not connected with database"),
			@I18nEntry(key = "PROGRESS_ACTION", value = "Processing action with version id %VERSIONID% (%COUNT% of %MAXCOUNT%)"),
			@I18nEntry(key = "PRE_UPDATE_SUCCESS", value = "Pre-update actions successful"),
			@I18nEntry(key = "PRE_UPDATE_FAILED", value = "Error: Pre-update actions could not be applied!"),
			@I18nEntry(key = "POST_UPDATE_SUCCESS", value = "Post-update actions successful"),
			@I18nEntry(key = "POST_UPDATE_FAILED", value = "Error: Post-update actions could not be applied!"),
			@I18nEntry(key = "PROGRESS_PRE_ACTIONS", value = "Processing pre-update actions"),
			@I18nEntry(key = "PROGRESS_POST_ACTIONS", value = "Processing post-update actions"),
			@I18nEntry(key = "CREATE_SCHEMAS_FAILED", value = "Error: Schemas could not be created!"),
			@I18nEntry(key = "CREATE_SCHEMAS_SUCCESS", value = "Schema creation successful"),
			@I18nEntry(key = "DATABASE", value = "database"),
			@I18nEntry(key = "EMBEDDED_NAME", value = "Embedded Database") })
	public DatabaseUpdater() {
		if (Beans.isDesignTime())
			return;
		Localizer.register(this, DatabaseUpdater.class);
	}

	// Runs the whole update on the calling thread. Each phase runs only if the previous one left
	// updateResult true, and each phase reports one status line. Example: a stored version of null
	// and an application version of 5 become 0 versus 5, so the schema is not up to date. Unless
	// the dialect calls 0 too new, a log line records the need, and the update proceeds with the
	// actions that dbUpdate selects for 0 and 5.
	@Override
	public void run() {
		// Validation failures report their own status and end the run before any update log is
		// created or saved.
		if (!checkParams())
			return;
		
		// The connection is fetched before the connection check, but no call is made on it until
		// that check passes.
		Connection con = connector.getConnection();
		// restoreAutocommit starts as true. Paths that return before auto-commit is changed set it
		// to false, so the finally block does not force auto-commit to the default value false.
		boolean autocommitBefore = false;
		boolean restoreAutocommit = true;
			
		// Returning here, outside the try, skips the finally block, so no update log is written
		// for this case.
		if (!connector.isConnected()) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "NOT_CONNECTED"));
			return;
		}
		
		// Stays false unless every executed phase succeeds; the finally block uses it to decide
		// whether to show the log tab.
		boolean updateResult = false;
		try {
			// Task starts
			setStatusAndMessage(1, Localizer
					.translate(DatabaseUpdater.class, "UPDATE_PLEASE_WAIT"));
			
			// Prepare update log
			String appVersion = deployProps.getVersion();
			// The log records the stored version as read, possibly null, before a null is mapped
			// to 0 below.
			String schemaVersion = schemaProps.getSchemaVersion();
			String userName = connector.getUserName();
			UpdateLog updateLog = new UpdateLog(new Date(), userName, appVersion, schemaVersion);
			this.updateLog = updateLog;
			
			// A missing stored version is compared as the string 0.
			if (schemaVersion == null)
				schemaVersion = "0";
			// Database and schema do not need update
			if (schemaVersion.equals(appVersion)) {
				// Equal versions end the run. The finally block still saves the log, and because
				// auto-commit was never changed, it is not restored.
				setStatusAndMessage(2, Localizer.translate(DatabaseUpdater.class, "SCHEMA_UPTODATE"));
				restoreAutocommit = false;
				return;
			}
			// Database schema is too new
			else if (dbManager.isSchemaTooNew(schemaVersion, appVersion)) {
				// A newer schema aborts the run only when the installer launcher is available or
				// the environment is outdated; otherwise control falls through to schema creation
				// and the update actions.
				if (InstallerLauncher.isLauncherAvailable() || Environment.isOutdated()) {
					String msg = Localizer.translate(DatabaseUpdater.class, "SCHEMA_TOO_NEW");
					setStatusAndMessage(4, msg);
					restoreAutocommit = false;
					return;
				}
			} 
			// Database needs update
			else {
				String logMsg = "Database schema needs update (currently " + schemaVersion + ", application needs " + appVersion + ")";
				Localizer.log(Level.CONFIG, logMsg);
			}
			
			// Use auto-commit during schema creation
			autocommitBefore = con.getAutoCommit();
			// Auto-commit is switched on here and this method does not change it again until the
			// finally block restores the earlier setting, so under JDBC semantics each executed
			// statement commits on its own.
			con.setAutoCommit(true);
			// Create schemas
			updateResult = connector.createSchemas(bgTask.getSchemaDescriptor());
			// createSchemas takes its descriptor from the monitor; a false result skips every
			// later phase, including the property rewrite.
			if (!updateResult) {
				setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class,
						"CREATE_SCHEMAS_FAILED"));
			} else {
				setStatusAndMessage(2, Localizer.translate(DatabaseUpdater.class,
						"CREATE_SCHEMAS_SUCCESS"));
			}
			
			// Apply pre-update actions
			if (updateResult) {
				PrePostAction[] preActions = dbUpdate.getPreActions();
				// A null or empty pre-action list skips the phase without a status line and keeps
				// the result of schema creation.
				if (preActions != null && preActions.length >= 1) {
					updateResult = applyPreOrPostActions(con, preActions, true);
					if (!updateResult) {
						setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class,
								"PRE_UPDATE_FAILED"));
					} else {
						setStatusAndMessage(2, Localizer.translate(DatabaseUpdater.class,
								"PRE_UPDATE_SUCCESS"));
					}
				}
			}
			
			if (updateResult) {
				// Apply update actions
				UpdateAction[] updateActions = dbUpdate.getActionsForVersionID(schemaVersion, appVersion);
				// Receives the actions that dbUpdate selects for the stored and application
				// versions; an empty array passes.
				updateResult = updateSchema(con, updateActions);
				if (!updateResult) {
					setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class,
							"UPDATE_FAILED"));
				} 
				else {
					// After successful version actions the connector refreshes and then updates
					// the listed schemas, before any post-update action runs.
					connector.refreshSchemas(dbSchemas);
					connector.updateSchemas(dbSchemas);	
				}
			}

			if (updateResult) {
				// Apply post-update actions
				PrePostAction[] postActions = dbUpdate.getPostActions();
				// As with pre-actions, a null or empty list leaves updateResult unchanged and
				// reports nothing.
				if (postActions != null && postActions.length >= 1) {
					updateResult = applyPreOrPostActions(con, postActions, false);
					if (!updateResult) {
						setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class,
								"POST_UPDATE_FAILED"));
					} else {
						setStatusAndMessage(2, Localizer.translate(DatabaseUpdater.class,
								"POST_UPDATE_SUCCESS"));
					}
				}
			}
			
			if (updateResult) {
				// Update meta data
				updateResult = updateSchemaProps(con, insertProcessor, deleteProcessor, updateProcessor);
				// Properties are rewritten only after every earlier phase succeeded, so a failed
				// update leaves the stored version as it was.
				if (!updateResult) {
					setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class,
							"UPDATING_PROPS_FAILED"));
				} else {
					setStatusAndMessage(2, Localizer.translate(DatabaseUpdater.class,
							"UPDATE_SUCCESS"));
				}
			}
		}
		catch (Exception e) {
			// The exception is matched by its exact class name, so subclasses of SQLException or
			// InterruptedException fall into the generic branch. Each branch returns, but the
			// finally block still runs and saves the log.
			String exceptionName = e.getClass().getName();
			if (exceptionName.equals("java.lang.InterruptedException")) {
				setStatusAndMessage(6, Localizer.translate(DatabaseUpdater.class,
						"CANCELLED"));
				return;
			} else if (exceptionName.equals("java.sql.SQLException")) {
				setStatusAndMessage(5, Localizer.translate(DatabaseUpdater.class,
						"DATABASE_ERROR"));
				return;
			} else {
				setStatusAndMessage(5, Localizer.translate(DatabaseUpdater.class,
						"UPDATE_FAILED"));
				// Only the generic branch prints the stack trace.
				e.printStackTrace();
				return;
			}			
		}
		finally {
			// Write update log
			updateLog.setEnd(new Date());
			// Saving runs on every path that entered the try, including the up-to-date and too-new
			// returns and all exception branches; the table names and prefixes come from the
			// factory.
			updateLog.save(connector, con, updateLogSchema, logTable, entryTable, logPrefix, entryPrefix, false, 
					insertProcessor, deleteProcessor);
			
			// Restore auto commit property
			if (restoreAutocommit) {
				// A failure to restore auto-commit is swallowed, leaving the status already
				// reported unchanged.
				try {
					con.setAutoCommit(autocommitBefore);
				} catch (Exception e) {					
				}
			}			

			// Display log
			if (updateResult && logwindow != null) {
				// Falls back to the generic unknown-connection text when the dialect cannot
				// describe the connector. An embedded connector that still has that fallback name
				// is labelled with the embedded-database text instead.
				String unknown_connection = Localizer.translate(PrintStrings.class, "UNKNOWN_CONNECTION");
				String connectionTitle = unknown_connection;
				try {
					connectionTitle = connector.getDialect().describe(connector)
							.getDisplayName(unknown_connection);
				}
				catch (Exception e) {					
				}
				if (connectionTitle.equals(unknown_connection) && connector.isEmbedded())
					connectionTitle = Localizer.translate(DatabaseUpdater.class,
							"EMBEDDED_NAME");
				
				ImageIcon icon = connector.getIcon();
				LogTab logTab = new LogTab(connectionTitle, icon, null, updateLog, connector);
				// The tab name returned by addTab is used to select the new tab.
				String logName = logwindow.addTab(logTab);
				logwindow.selectTab(logName);
			}
		}
	}
	
	// Applies the version actions in order and returns false at the first failing failOnError
	// command or task, or at the first unmatched required group; statements executed before that
	// stay executed. Returns true once all actions pass, including an empty array. Groups other
	// than SQL or task groups are passed over but still counted. Example: for action 3 of 5 the
	// monitor gets progress (1, 5, 3) and the message for that version id with 3 of 5.
	private boolean updateSchema(Connection con, UpdateAction[] updateActions) {
		try {
			// Retrieve database information
			DatabaseMetaData dbMetaData = con.getMetaData();
			// Product name and version are read once and compared against the filters of every
			// command and task.
			String productName = dbMetaData.getDatabaseProductName();
			String productVersion = dbMetaData.getDatabaseProductVersion();
			
			// for log
			String phase = "update";
			int actionCount = 0;

			for (UpdateAction updateAction : updateActions) {
				actionCount++;
				
				// Update monitor
				String message =
					StringUtils.replaceTokens(
							Localizer.translate(DatabaseUpdater.class, "PROGRESS_ACTION"), 
							new String[] { "%VERSIONID%", "%COUNT%", "%MAXCOUNT%"},
							new String[] { updateAction.getVersionID(), String.valueOf(actionCount), 
								String.valueOf(updateActions.length) });
				bgTask.setProgress(1L, updateActions.length, actionCount);
				setMessageLine(message);
				
				// Apply update action
				int groupCount = 1;
				// groupCount numbers groups from 1 by array position and rises for every group,
				// matched or not, so log entries and messages name a group by its position.
				Object[] groups = updateAction.getGroups();
				for (Object groupObj : groups) {
					if (groupObj instanceof SQLGroup) {
						SQLGroup sqlGroup = (SQLGroup)groupObj;
						boolean groupRequired = sqlGroup.isRequired();
						String[] conditionClassNames = sqlGroup.getConditionClasses();
						int matchCount = 0;
						
						// Check global group binding
						boolean groupMatch = (conditionClassNames == null || checkConditionTarget(sqlGroup));
						
						// A group rejected by its condition classes is skipped without log entries
						// and without the required check.
						if (groupMatch) {
							SQLCommand[] cmdArr = sqlGroup.getSQLCommands();
							for (SQLCommand sqlCmd : cmdArr) {
								String dbms = sqlCmd.getDBName();
								String dbmsRegEx = sqlCmd.getDBNameRegex();
								String dbmsVersion = sqlCmd.getDBVersion();
								String dbmsVersionRegEx = sqlCmd.getDBVersionRegex();
								// A command runs if it has no filter at all, or if any single
								// filter holds: exact product name, product name regex, exact
								// version, version regex, or its condition classes all allowing
								// it. Example: a name filter for another product combined with a
								// version regex that matches still runs the command. A non-null
								// empty condition array also makes the last test true, because
								// checkConditionTarget then returns true.
								String[] cmdConditionClassNames = sqlCmd.getConditionClasses();
								
								// no filter
								if (		dbms == null && dbmsRegEx == null 
										&& dbmsVersion == null && dbmsVersionRegEx == null 
										&& (cmdConditionClassNames == null || cmdConditionClassNames.length == 0)
										
								// dbms name matching
								|| 			(dbms != null && dbms.equals(productName)) 
										|| (dbmsRegEx != null && StringUtils.matches(productName, dbmsRegEx)) 										
										
								// version matching
								|| (dbmsVersion != null && dbmsVersion.equals(productVersion))
										|| (dbmsVersionRegEx != null 
										&& StringUtils.matches(productVersion, dbmsVersionRegEx)) 
										
								// check SQL statement binding 
								|| (cmdConditionClassNames != null && checkConditionTarget(sqlCmd))) {
									// matchCount counts the commands that ran, so the required
									// check below can tell whether anything in the group ran.
									matchCount++;
									
									boolean failOnError = sqlCmd.getFailOnError();
									try {
										// Execute SQL command
										String[] cmdArr2 = sqlCmd.getCommands();
										for (String sql : cmdArr2) {
											if (sql.startsWith("//") || sql.startsWith("/*"))
												continue;
											// Connector placeholders are expanded first and the
											// regex tokens are replaced afterwards, so tokens can
											// also match text produced by the expansion.
											sql = connector.expand(sql);
											if (regex != null && replacements != null)
												sql = StringUtils.replaceTokens(sql, regex, replacements);
											DBUtils.execute3(con, sql);
										}
										// One log entry per command, written only after all its
										// statements ran; a failure part of the way through leaves
										// the earlier statements executed.
										updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
												groupCount, "sql", sqlCmd.getDescription(), 1));
									}
									catch (Exception e) {
										e.printStackTrace();
										// With failOnError the whole update fails at once;
										// otherwise the error is logged as a warning and the next
										// command runs.
										if (failOnError) {
											updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
													groupCount, "sql", sqlCmd.getDescription(), 3));
											return false;
										}
										else {
											String msg = "Error of SQL group #" + groupCount + " of action "
												+ updateAction.getVersionID() + " was ignored (failonerror=no)";
											Localizer.log(Level.WARNING, msg);
											updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
													groupCount, "sql", sqlCmd.getDescription(), 2));
										}
									}
								}
								else {
									// Commands whose filters do not match are still logged, with
									// code -1. The other codes are 1 after success, 2 for an
									// ignored error and 3 for an error that stops the pass.
									updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
											groupCount, "sql", sqlCmd.getDescription(), -1));
								}
							}
							// required group with no matching statements
							if (matchCount == 0 && groupRequired) {
								String msg = "Required SQL group #" + groupCount +
									" of action " + updateAction.getVersionID() + " did not match";
								Localizer.log(Level.CONFIG, msg);
								return false;
							}							
						}
					}
					else if (groupObj instanceof TaskGroup) {
						// Task groups follow the same group condition, per-entry filters, log
						// codes and required rule as SQL groups.
						TaskGroup taskGroup = (TaskGroup)groupObj;
						boolean groupRequired = taskGroup.isRequired();
						String[] conditionClassNames = taskGroup.getConditionClasses();
						int matchCount = 0;
						
						// Check global group binding
						boolean groupMatch = (conditionClassNames == null || checkConditionTarget(taskGroup));
						
						if (groupMatch) {
							TaskDef[] taskDefArr = taskGroup.getTaskDefs();
							for (TaskDef taskDef : taskDefArr) {
								String dbms = taskDef.getDBName();
								String dbmsRegEx = taskDef.getDBNameRegex();
								String dbmsVersion = taskDef.getDBVersion();
								String dbmsVersionRegEx = taskDef.getDBVersionRegex();
								String[] cmdConditionClassNames = taskDef.getConditionClasses();
								
								// no filter
								if (		dbms == null && dbmsRegEx == null 
										&& dbmsVersion == null && dbmsVersionRegEx == null 
										&& (cmdConditionClassNames == null || cmdConditionClassNames.length == 0)
										
								// dbms name matching
								||		    (dbms != null && dbms.equals(productName)) 
										|| (dbmsRegEx != null && StringUtils.matches(productName, dbmsRegEx))

								// version matching
								|| (dbmsVersion != null && dbmsVersion.equals(productVersion))
										|| (dbmsVersionRegEx != null 
												&& StringUtils.matches(productVersion, dbmsVersionRegEx))
												
								// check task binding 
								|| (cmdConditionClassNames != null && checkConditionTarget(taskDef))) {	
									matchCount++;
									boolean failOnError = taskDef.getFailOnError();
									boolean taskResult = false;
									try {										
										// The task class is loaded by name and created through its
										// no-argument constructor. Any exception here, including a
										// missing class or a wrong type, leaves taskResult false
										// and is handled like a task that returned false.
										UpdateTask task = (UpdateTask)Class.forName(taskDef.getTaskClass()).newInstance();
										task.setConditionClasses(taskDef.getConditionClasses());
										
										// Replace parameter placeholders
										Properties p = taskDef.getParams();
										// Parameters are copied with placeholders replaced,
										// leaving the definition's own Properties untouched.
										p = replaceParamsTask(p);
										taskResult = task.execute(connector, con, p);	
									}
									catch (Exception e) {
										e.printStackTrace();
									}
									if (!taskResult) {
										if (failOnError) {
											updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
													groupCount, "task", taskDef.getDescription(), 3));
											return false;
										}
										else {
											String msg = "Error of task group " + "# " + groupCount + " of action "
												+ updateAction.getVersionID() + " was ignored (failonerror=no)";
											Localizer.log(Level.WARNING, msg);
											updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
													groupCount, "task", taskDef.getDescription(), 2));
										}
									}
									else {
										updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
												groupCount, "task", taskDef.getDescription(), 1));
									}
								}
								else {
									updateLog.addEntry(new UpdateLogEntry(actionCount, phase, updateAction.getVersionID(),
											groupCount, "task", taskDef.getDescription(), -1));
								}
							}
							// required group with no matching statements
							if (matchCount == 0 && groupRequired) {
								String msg = "Required task group #" + groupCount +
									" of action " + updateAction.getVersionID() + " did not match";
								Localizer.log(Level.CONFIG, msg);
								return false;
							}							
						}
					}
					groupCount++;
				}
			}
			// Also reached when an action has no groups or when no group matched.
			return true;
		}
		catch (Exception e) {
			// Exceptions outside the per-command handlers, such as a metadata failure, end the
			// pass with false.
			e.printStackTrace();
			return false;
		}
	}
	
	private boolean applyPreOrPostActions(Connection con, PrePostAction[] prePostActions, boolean applyPre) {
		try {
			// Retrieve database information
			DatabaseMetaData dbMetaData = con.getMetaData();
			String productName = dbMetaData.getDatabaseProductName();
			String productVersion = dbMetaData.getDatabaseProductVersion();
			// for log
			String message = Localizer.translate(DatabaseUpdater.class, "PROGRESS_PRE_ACTIONS");
			String phase = "pre";
			String actionID = "pre";
			if (!applyPre) {
				message = Localizer.translate(DatabaseUpdater.class, "PROGRESS_POST_ACTIONS");
				phase = "post";
				actionID = "post";
			}
			setMessageLine(message);
			
			int actionCount = 0;
			for (PrePostAction prePostAction : prePostActions) {
				// Progress uses the same scale as the version pass, one step per action.
				actionCount++;
				
				// Update monitor
				bgTask.setProgress(1L, prePostActions.length, actionCount);
				
				// Apply update action
				int groupCount = 1;
				Object[] groups = prePostAction.getGroups();
				for (Object groupObj : groups) {
					if (groupObj instanceof SQLGroup) {
						SQLGroup sqlGroup = (SQLGroup)groupObj;
						boolean groupRequired = sqlGroup.isRequired();
						String[] conditionClassNames = sqlGroup.getConditionClasses();
						int matchCount = 0;
						
						// Check global group binding
						boolean groupMatch = (conditionClassNames == null || checkConditionTarget(sqlGroup));
					
						if (groupMatch) {
							SQLCommand[] cmdArr = sqlGroup.getSQLCommands();
							for (SQLCommand sqlCmd : cmdArr) {
								String dbms = sqlCmd.getDBName();
								String dbmsRegEx = sqlCmd.getDBNameRegex();
								String dbmsVersion = sqlCmd.getDBVersion();
								String dbmsVersionRegEx = sqlCmd.getDBVersionRegex();
								String[] cmdConditionClassNames = sqlCmd.getConditionClasses();

								// no filter
								if (		dbms == null && dbmsRegEx == null 
										&& dbmsVersion == null && dbmsVersionRegEx == null
										&& (cmdConditionClassNames == null || cmdConditionClassNames.length == 0)

								// dbms name matching
								|| 			(dbms != null && dbms.equals(productName)) 
										|| (dbmsRegEx != null && StringUtils.matches(productName, dbmsRegEx))

								// version matching
								|| (dbmsVersion != null && dbmsVersion.equals(productVersion))
										|| (dbmsVersionRegEx != null 
												&& StringUtils.matches(productVersion, dbmsVersionRegEx))
									
								// check SQL statement binding
								|| (cmdConditionClassNames != null && checkConditionTarget(sqlCmd))) {
									// As in the version pass, a command counts as matched before
									// it runs, so a failing command still satisfies the required
									// check.
									matchCount++;
									boolean failOnError = sqlCmd.getFailOnError();
									try {
										// Execute SQL command
										String[] cmdArr2 = sqlCmd.getCommands();
										for (String sql : cmdArr2) {
											// Same expansion-then-token order as the version pass,
											// applied to every statement without a comment check.
											sql = connector.expand(sql);
											if (regex != null && replacements != null)
												sql = StringUtils.replaceTokens(sql, regex, replacements);
											DBUtils.execute3(con, sql);
										}
										updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
												groupCount, "sql", sqlCmd.getDescription(), 1));
									}
									catch (Exception e) {
										e.printStackTrace();
										if (failOnError) {
											updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
													groupCount, "sql", sqlCmd.getDescription(), 3));
											return false;
										}
										else {
											String msg = "Error of SQL group #" + groupCount +
												" of " + phase + "-update action was ignored (failonerror=no)";
											Localizer.log(Level.WARNING, msg);
											updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
													groupCount, "sql", sqlCmd.getDescription(), 2));
										}
									}
								}
								else {
									updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
											groupCount, "sql", sqlCmd.getDescription(), -1));
								}
							}
							// required group with no matching statements
							if (matchCount == 0 && groupRequired) {
								String msg = "Required SQL group #" + groupCount + " of " + phase +
									"-update action did not match";
								Localizer.log(Level.CONFIG, msg);
								return false;
							}							
						}
					}
					else if (groupObj instanceof TaskGroup) {
						TaskGroup taskGroup = (TaskGroup)groupObj;
						boolean groupRequired = taskGroup.isRequired();
						String[] conditionClassNames = taskGroup.getConditionClasses();
						int matchCount = 0;
						
						// Check global group binding
						boolean groupMatch = (conditionClassNames == null || checkConditionTarget(taskGroup));
						
						if (groupMatch) {
							TaskDef[] taskDefArr = taskGroup.getTaskDefs();
							for (TaskDef taskDef : taskDefArr) {
								String dbms = taskDef.getDBName();
								String dbmsRegEx = taskDef.getDBNameRegex();
								String dbmsVersion = taskDef.getDBVersion();
								String dbmsVersionRegEx = taskDef.getDBVersionRegex();
								String[] cmdConditionClassNames = taskDef.getConditionClasses();
								// no filter
								if (		dbms == null && dbmsRegEx == null 
										&& dbmsVersion == null && dbmsVersionRegEx == null 
										&& (cmdConditionClassNames == null || cmdConditionClassNames.length == 0)
				
								// dbms name matching
								||  		(dbms != null && dbms.equals(productName)) 
										|| (dbmsRegEx != null && StringUtils.matches(productName, dbmsRegEx))

								// version matching
								|| (dbmsVersion != null && dbmsVersion.equals(productVersion))
										|| (dbmsVersionRegEx != null 
												&& StringUtils.matches(productVersion, dbmsVersionRegEx))

								// check task binding 
								|| (cmdConditionClassNames != null && checkConditionTarget(taskDef))) {	
									matchCount++;
									boolean failOnError = taskDef.getFailOnError();
									boolean taskResult = false;
									try {
										// Reflection failures are handled like a task that
										// returned false, as in the version pass.
										UpdateTask task = (UpdateTask)Class.forName(taskDef.getTaskClass()).newInstance();
										task.setConditionClasses(taskDef.getConditionClasses());

										// Replace parameter placeholders
										Properties p = taskDef.getParams();
										p = replaceParamsTask(p);
										taskResult = task.execute(connector, con, p);	
									}
									catch (Exception e) {
										e.printStackTrace();
									}
									if (!taskResult) {
										if (failOnError) {
											updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
													groupCount, "task", taskDef.getDescription(), 3));
											return false;
										}
										else {
											String msg = "Error of task group #" + groupCount +
												" of " + phase + "-update action was ignored (failonerror=no)";
											Localizer.log(Level.WARNING, msg);
											updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
													groupCount, "task", taskDef.getDescription(), 2));
										}
									}
									else {
										updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
												groupCount, "task", taskDef.getDescription(), 1));
									}
								}
								else {
									updateLog.addEntry(new UpdateLogEntry(actionCount, actionID, null,
											groupCount, "task", taskDef.getDescription(), -1));
								}
							}
							// required group with no matching statements
							if (matchCount == 0 && groupRequired) {
								String msg = "Required task group #" + groupCount + " of " + phase +
									"-update action did not match";
								Localizer.log(Level.CONFIG, msg);
								return false;
							}							
						}
					}
					groupCount++;
				}
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	// Replaces the whole property set rather than merging it: clear removes every stored key, then
	// the schema version is set to the final version of the update descriptor, along with time,
	// user and the application's name, version and build. Returns false if any step throws,
	// including the write through SchemaProps.updateProps.
	private boolean updateSchemaProps(Connection con, InsertProcessor insertProcessor, DeleteProcessor deleteProcessor,
			UpdateProcessor updateProcessor) {
		try {
			Properties p = schemaProps.getProps();
			p.clear();
			
			// Schema information
			p.setProperty("db.lf.schema.version", dbUpdate
					.getFinalVersion());
			p.setProperty("db.lf.schema.updated", SchemaProps.DATE_FORMAT
					.format(new Date()));
			p.setProperty("db.lf.schema.user", connector.getUserName());
			// Application information
			p.setProperty("db.lf.app.name", deployProps.getAppName());
			p.setProperty("db.lf.app.version", deployProps
					.getAppVersion());
			p.setProperty("db.lf.app.build", deployProps
					.getAppBuild());
			

			// Fetches the SCHEMAPROP query text for the connector, then replaces each %table% with
			// the table name wrapped in percent signs. Example: table PROPS gives select %PROPS%.*
			// from %PROPS%, which the connector turns into the final query. The name is used as a
			// replaceAll replacement string, so $ or \ in it would be interpreted.
			String query = Localizer.translate(DatabaseUpdater.class, "SCHEMAPROP", connector);
			query = query.replaceAll("(%table%)", "%" + propTable + "%");
			query = connector.buildPropsQuery(query, propTable);
			
			schemaProps.updateProps(connector, con, query, insertProcessor, propTable, deleteProcessor, updateProcessor);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// Builds a new Properties with the same keys, each value passed through connector expansion
	// and then token replacement. keys() lists only the object's own entries, so values held only
	// in its defaults are not copied.
	private Properties replaceParamsTask(Properties p) {
		Properties p2 = new Properties();
		Enumeration keyEnum = p.keys();
		while (keyEnum.hasMoreElements()) {
			String key = (String)keyEnum.nextElement();
			String value = p.getProperty(key);
			value = connector.expand(value);
			if (regex != null && replacements != null)
				value = StringUtils.replaceTokens(value, regex, replacements);
			p2.setProperty(key, value);
		}
		return p2;
	}
	
	// Instantiates each named condition class and returns false as soon as one allow call rejects
	// the target. A class that fails to load or construct is printed and ignored, so it counts as
	// allowing; a null or empty list returns true.
	private boolean checkConditionTarget(ConditionTarget target) {
		String[] cmdConditionClassNames = target.getConditionClasses();
		if (cmdConditionClassNames != null)
			for (String conditionClassName : cmdConditionClassNames) {
				try {
					UpdateCondition condition = (UpdateCondition)Class.forName(conditionClassName).newInstance();
					if (!condition.allow(target, this))
						return false;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		return true;
	}
	
	public TaskMonitor getBgTask() {
		return this.bgTask;
	}
	
	public AbstractDatabase getConnector() {
		return connector;
	}

	public SchemaProps getSchemaProps() {
		return schemaProps;
	}

	public DatabaseUpdate getDbUpdate() {
		return dbUpdate;
	}

	public DeployConfig getDeployProps() {
		return deployProps;
	}

	public DatabaseDialect getDbManager() {
		return dbManager;
	}

	public String getPropTable() {
		return propTable;
	}

	// Null until run has created the log of the current run.
	public UpdateLog getUpdateLog() {
		return updateLog;
	}
	
	public LogWindow getLogwindow() {
		return logwindow;
	}

	public String[] getRegex() {
		return regex;
	}

	public String[] getReplacements() {
		return replacements;
	}

	public String[] getDbSchemas() {
		return dbSchemas;
	}

	// Appends a line separator to the message and passes the status code through unchanged; does
	// nothing without a monitor.
	private void setStatusAndMessage(int status, String message) {
		if (bgTask != null)
			bgTask.setStatus(status, message + ArrayUtil.LINE_SEPARATOR);
	}
	
	// Appends a line separator to the message; does nothing without a monitor.
	private void setMessageLine(String message) {
		if (bgTask != null)
			bgTask.setMessage(message + ArrayUtil.LINE_SEPARATOR);
	}
	
	// Same as setMessageLine but without the line separator.
	private void setMessagePart(String message) {
		if (bgTask != null)
			bgTask.setMessage(message);
	}
	
	// Checks the fields in a fixed order and reports only the first problem, with status 4 and a
	// matching text. A null connector throws inside the try and is reported as an invalid
	// connector, like one whose isValid returns false. dbUpdate must also be armed, and
	// deployProps must yield a version.
	private boolean checkParams() {
		try {
			if (!connector.isValid())
				throw new IllegalArgumentException();
		}
		catch (Exception e) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "INVALID_CONNECTOR"));
			return false;
		}
		
		if (schemaProps == null) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "INVALID_SCHEMAPROPS"));
			return false;
		}
			
		if (dbUpdate == null || !dbUpdate.isArmed()) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "INVALID_ACTIONS"));
			return false;
		}
		
		if (deployProps == null || deployProps.getVersion() == null) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "INVALID_DEPLOYPROPS"));
			return false;
		}

		if (dbManager == null) {
			setStatusAndMessage(4, Localizer.translate(DatabaseUpdater.class, "INVALID_DBMANAGER"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Factory for a new DatabaseUpdater background task.
	 * 
	 * @param appIcon Icon shown in task monitor (may be <CODE>null</CODE>)
	 * @param appName Application name
	 * @param connector Connection to the database
	 * @param schemaProps Database schema information stored in a key/value table
	 * @param dbUpdate Database update XML descriptor
	 * @param regex Regular expression(s) used to replace SQL DDLs
	 * @param replacements Replacement string(s) used to replace SQL DDLs
	 * @param deployProps Deployment information of the application
	 * @param propTable Name of key/value table
	 * @param logwindow Window containing a tab with the update log afterwards
	 * @param dbSchemas Database schemas used for refreshing the database connection
	 * @param autoClose Passed on to the task monitor
	 * @param insertProcessor Insert processor (optional)
	 * @param logTable Update log entry header table (optional)
	 * @param entryTable Update log entry table (optional)
	 * @param logPrefix Optional table name prefix of update log header tables
	 * @param entryPrefix Optional table name prefix of update log entry tables
	 * @param updateLogSchema Optional table owner of update log tables
	 * @param deleteProcessor Delete processor
	 * @param updateProcessor Update processor
	 * @return TaskMonitor with associated DatabaseUpdater object as runnable target
	 */
	public static TaskMonitor createBackgroundTask(Icon appIcon, String appName, 
		AbstractDatabase connector, SchemaProps schemaProps, DatabaseUpdate dbUpdate, String[] regex, 
		String[] replacements, DeployConfig deployProps, String propTable, LogWindow logwindow, String[] dbSchemas,
		boolean autoClose, InsertProcessor insertProcessor, String logTable, String entryTable,
		String logPrefix, String entryPrefix, String updateLogSchema, DeleteProcessor deleteProcessor,
		UpdateProcessor updateProcessor) {
		// Both arrays are optional, but when both are given they must pair one to one.
		if (regex != null && replacements != null && regex.length != replacements.length)
			throw new IllegalArgumentException("Parameters regex and replacements are invalid");
		
		// Each monitor gets a fresh group id from the thread enumerator.
		int groupID = ThreadEnumerator.nextId();
		String title = Localizer.translate(DatabaseUpdater.class, "UPDATE_DATABASE");
		String dbName = connector.getDialect().getTitle(connector);
		// When the dialect gives no title, the generic database word fills %database%. The title
		// is used as a replaceAll replacement string, so $ or \ in it would be interpreted.
		String subtitle =  Localizer.translate(DatabaseUpdater.class,
				"UPDATE_DATABASE_SUBTITLE").replaceAll("(%database%)",
				dbName != null ? dbName : Localizer.translate(DatabaseUpdater.class, "DATABASE"));
		String description = "[commons] Database Updater";
		// The monitor cannot be cancelled, resized, moved or closed, and uses a determinate
		// progress bar with maxProgressValue -1; run sets the progress per action.
		boolean allowCancel = false;
		boolean determinate = true;
		int maxProgressValue = -1;
		boolean useProgressbar = true;
		boolean showTaskMonitor = true;
		boolean allowResize = false;
		boolean allowMove = false;
		boolean allowClose = false;
		
		// Falls back to the bundled update icon when no application icon is given.
		if (appIcon == null)
			appIcon = IconLoader.load(ICON_UPDATE_DB.toString());
		
		// Create runnable target
		DatabaseUpdater dbUpdate2 = new DatabaseUpdater();
		
		// Create task monitor
		TaskMonitor bgTask = new TaskMonitor(dbUpdate2, title, subtitle, description, groupID,
				allowCancel, determinate, maxProgressValue, useProgressbar, appIcon, 
				showTaskMonitor, allowResize, allowMove, allowClose, appName, autoClose);
		// The updater is handed to the monitor before any of its fields are set; all of them are
		// filled below before the monitor is returned.
		dbUpdate2.bgTask = bgTask;
			
		dbUpdate2.connector = connector;
		dbUpdate2.schemaProps = schemaProps;
		dbUpdate2.dbUpdate = dbUpdate;
		dbUpdate2.regex = regex;
		dbUpdate2.replacements = replacements;
		dbUpdate2.deployProps = deployProps;
		// The dialect always comes from the connector, so the dialect check in checkParams depends
		// on the connector supplying one.
		dbUpdate2.dbManager = connector.getDialect();
		dbUpdate2.propTable = propTable;
		dbUpdate2.logwindow = logwindow;
		dbUpdate2.dbSchemas = dbSchemas;
		dbUpdate2.insertProcessor = insertProcessor;
		dbUpdate2.logTable = logTable;
		dbUpdate2.entryTable = entryTable;
		dbUpdate2.logPrefix = logPrefix;
		dbUpdate2.entryPrefix = entryPrefix;
		dbUpdate2.updateLogSchema = updateLogSchema;
		dbUpdate2.deleteProcessor = deleteProcessor;
		dbUpdate2.updateProcessor = updateProcessor;
		
		// The monitor is registered under a fixed task name before it is returned.
		Localizer.registerTask("Commons_UpdateDatabaseTask", bgTask);
		
		return bgTask;
	}
}

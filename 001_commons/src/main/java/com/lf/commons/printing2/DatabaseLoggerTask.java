package com.lf.commons.printing2;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.impl.TableConfigCodec;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.changelog.DatabaseLogListener;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * <p>This background task takes the queued datasets of a {@link DatabaseDialect} and inserts
 * them into the data source's database, using one result set per table.</p>
 *
 * <p>If a dataset cannot be inserted, it is queued again and the task retries after a pause.
 * Once the queue grows beyond the "FileLogThreshold" setting, the task switches to writing the
 * datasets into files (one per table) in the log directory until it finishes.</p>
 *
 * <p>After logging ends, all opened result sets, connections and files are closed.</p>
 *
 * @see DatabaseDialect
 * @see com.lf.commons.db.changelog.DatabaseLogListener
 */
public class DatabaseLoggerTask implements Runnable {

	/** The database was used for logging, no incidents occured so far. */
	public static final int FLAG_DATABASE = 0x1;

	/** Logging the last dataset into the database failed, the dataset was queued again. */
	public static final int FLAG_FILE = 0x2;

	/** The queue exceeded its threshold, datasets are now logged into local files. */
	public static final int FLAG_MEMORY = 0x4;

	/** The default icon shown in the task monitor. */
	public static final URL LOGGER_ICON =
		DatabaseLoggerTask.class.getResource("/com/lf/commons/resource/data_into_16.png");

	/** The data source that this logger is supposed to feed. */
	private AbstractDatabase dataSource;

	/** The directory in which log files are created. */
	private File logDirectory;

	/** The number of milliseconds to pause in between logging two records. */
	private int pauseInterval;

	/** The task monitor feeding progress updates to. */
	private TaskMonitor taskMonitor;

	/** The currently active connection to the database. */
	private Connection connection;

	/** All result sets that are currently open (one per table) */
	private Hashtable resultSets;

	/** Output streams for logging locally (one per table). */
	private Hashtable fileStreams;

	/** The operation mode of this task. */
	private int state;

	/** An optional filter passed on when inserting datasets into the database. */
	private DatabaseLogListener recordFilter;

	/**
	 * Constructs an object of the type
	 * <code>DatabaseLoggerTask</code>.
	 */
	@I18nBundle(entries = {
			@I18nEntry(key = "LOGGING", text = "Logging datasets"),
			@I18nEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
			@I18nEntry(key = "CANCELLED", text = "Logging was cancelled"),
			@I18nEntry(key = "PARAMS_INVALID", text = "Task parameters invalid"),
			@I18nEntry(key = "MSG_OK", text = "Logged %count% datasets"),
			@I18nEntry(key = "MSG_ERROR", text = "Logged %count% datasets, but %losers% pending (reconnect?)"),
			@I18nEntry(key = "MSG_FILEMODE", text = "Datasets are logged into files due to database errors")})
	public DatabaseLoggerTask() {
		// All fields stay unset until create() assigns them, and the task starts in the database
		// mode flag.
		dataSource = null;
		logDirectory = null;
		pauseInterval = 0;
		taskMonitor = null;
		connection = null;
		resultSets = null;
		fileStreams = null;
		state = FLAG_DATABASE;
		recordFilter = null;
	}

	/**
	 * Iterates over the messages on the queue and logs messages
	 * until a {@link DatabaseDialect#terminator} is encountered.
	 *
	 * @see DatabaseDialect#takeDataset(AbstractDatabase)
	 */
	@Override
	public void run() {
		// Returns without touching the queue, so queued datasets stay where they are when
		// parameters are rejected.
		if (!validateParameters()) {
			return;
		}

		// Starts below any reachable progress value, so the first computed progress is always
		// posted to the monitor.
		float lastProgress = -1.f;
		int size = 0;

		DatabaseDialect dialect = dataSource.getDialect();
		ColumnAccessor dataset = null;
		boolean success = true;
		// Seconds to wait before retrying after a failed insert: 10 × 1000 gives a 10,000 ms
		// sleep.
		int reconnectTimeout = 10;
		Configuration config = null;
		String dbTitle = " [" + dataSource.getDialect().getConnectionInfo(dataSource).getName("?") + "]";

		try {
			// Initialize
			resultSets = new Hashtable(0);

			Localizer.log(Level.CONFIG, "DatabaseLogger for " + dbTitle + " started");

			// Cache message strings
			String statusOK = Localizer.getString(DatabaseLoggerTask.class, "MSG_OK");
			String statusError = Localizer.getString(DatabaseLoggerTask.class, "MSG_ERROR");

			// Session loop
			for (;;) {
				// Re-read on every pass, so a changed setting takes effect on the next dataset;
				// 2500 is used when no setting exists.
				int fileQueueThreshold = ((Integer)Localizer.getSetting(
						"FileLogThreshold", Integer.valueOf(2500))).intValue();
				// No branch sets the state back once it is FLAG_MEMORY, so every remaining dataset
				// up to the terminator goes to files.
				if (state != FLAG_MEMORY) {
					if (success) {
						// Posted on every pass while the last insert succeeded, with the running
						// count, e.g. "Logged 12 datasets".
						reportMessage(statusOK.replaceAll("(%count%)", String.valueOf(size)));
					} else {
						reportStatus(4, StringUtils.replaceAll(
								statusError, new String[] {"(%count%)", "(%losers%)"},
								new String[] {
									String.valueOf(size),
										String.valueOf(dialect.getQueueSize(dataSource))}));
						// Only reconnectable sources drop their result sets and connection; the
						// null connection makes logToDatabase open a new one on the next attempt.
						if (dataSource.isReconnectable()) {
							// Dispose all open connections
							Enumeration keys = resultSets.keys();
							while (keys.hasMoreElements()) {
								ResultSet resultSet = (ResultSet)resultSets.get(keys.nextElement());
								DBUtils.closeResultSetAndStatement(resultSet);
							}
							resultSets.clear();
							DBUtils.closeConnection(connection);
							connection = null;
						}
						// The pause is skipped when the queue is already over the threshold, so
						// the switch to file mode below happens without waiting.
						if (dialect.getQueueSize(dataSource) <= fileQueueThreshold) {
							Thread.sleep(reconnectTimeout * 1000);
						}
					}

					if (dialect.getQueueSize(dataSource) > fileQueueThreshold) {
						// Enter file mode
						state = FLAG_MEMORY;
						System.out.println("STATUS_FILEMODE");
						reportStatus(4, Localizer.getString(DatabaseLoggerTask.class, "MSG_FILEMODE"));
						taskMonitor.setProgress(100.f);

						// Created once on entering file mode and shared by all later writes; a
						// non-null fileStreams also tells the finally block that files were
						// opened.
						fileStreams = new Hashtable(0);
						config = new Configuration();
						config.clear();
						config.addHandler(new TableConfigCodec(dialect));
					} else {
						// Fetch data set
						dataset = dialect.takeDataset(dataSource);
						// Compared by identity with the dialect's terminator object; reaching it
						// is the only normal way out of the loop.
						if (dataset == DatabaseDialect.terminator) {
							break;
						}

						// Log to database
						success = logToDatabase(dataset, recordFilter);
						if (!success) {
							state = FLAG_FILE;
							// Put back at the head so queue order is kept and the same dataset is
							// retried next; success stays false, so the next pass takes the error
							// and pause branch.
							dialect.queueDatasetFirst(dataSource, dataset);
						} else {
							state = FLAG_DATABASE;
							size++;
						}

						// Align progress
						float progress = TaskMonitor.computeProgress(
								0, size + dialect.getQueueSize(dataSource), size);
						// The total is logged plus still queued, e.g. 30 logged and 70 queued give
						// computeProgress(0, 100, 30); the monitor is only updated when the value
						// changes.
						if (progress != lastProgress) {
							taskMonitor.setProgress(progress);
							lastProgress = progress;
						}
						// Result sets are closed after every dataset while the connection stays
						// open, so the next insert opens a fresh result set on the same
						// connection.
						closeResources(false);
					}
				} else {
					// Fetch data set
					dataset = dialect.takeDataset(dataSource);
					if (dataset == DatabaseDialect.terminator) {
						break;
					}

					// Log to file
					boolean ok = logToFile(config, dataset);
					if (!ok) {
						// A failed file write also goes back to the head of the queue and is
						// retried on the next pass.
						dialect.queueDatasetFirst(dataSource, dataset);
					} else {
						size++;
					}

					// Align progress
					float progress = TaskMonitor.computeProgress(
							0, size + dialect.getQueueSize(dataSource), size);
					if (progress != lastProgress) {
						taskMonitor.setProgress(progress);
						lastProgress = progress;
					}
				}

				// If desired, pause for the specified number of milliseconds
				if (pauseInterval >= 1) {
					// Applies in both modes; values below 1 mean no pause.
					Thread.sleep(pauseInterval);
				}
			}
		} catch (Exception exception) {
			// An InterruptedException from one of the sleeps counts as cancellation; only that
			// exact class name is matched.
			if (exception.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(6,
						Localizer.getString(DatabaseLoggerTask.class, "CANCELLED"));
			} else {
				reportStatus(5,
						Localizer.getString(DatabaseLoggerTask.class, "UNEXPECTED_ERROR"));
				exception.printStackTrace();
			}
		} finally {
			// resultSets is assigned by the first statement of the try block, so it is non-null
			// here.
			closeResources(true);
			// Write errors while flushing or closing are ignored so every remaining stream still
			// gets closed.
			if (fileStreams != null) {
				Enumeration keys = fileStreams.keys();
				while (keys.hasMoreElements()) {
					FileOutputStream stream =
						(FileOutputStream)fileStreams.get(keys.nextElement());
					try {
						stream.flush();
						stream.close();
					} catch (Exception exception) {}
				}
			}

			// If a docking manager is available, remove this task from its task registry
			// in the background once the registry no longer reports it
			if (taskMonitor != null) {
				DockingPanel dockingArea = (DockingPanel)Localizer.getApplication()
					.getServiceRegistry().getService("DockingManager", (Object) null);
				if (dockingArea != null) {
					final TaskMonitor2 registry = dockingArea.getTaskRegistry();
					// Polls every 10 ms on its own thread so run() can finish without waiting for
					// the registry.
					new Thread(() -> {
						try {
							while (registry.hasTask(taskMonitor)) {
								Thread.sleep(10);
							}
							registry.removeTask(taskMonitor);
						} catch (Exception exception) { /**/ }
					}).start();
				}
			}
		}
		Localizer.log(Level.CONFIG, "DatabaseLogger for " + dbTitle +
				" terminated, connections and files closed");
	}

	/**
	 * Closes all resources opened by this thread (Result sets, statements, connections)
	 *
	 * @param closeConnection Whether the connection to the database should also be closed
	 */
	private void closeResources(boolean closeConnection) {
		// The connection field keeps its reference even when closeConnection is true.
		Enumeration keys = resultSets.keys();
		while (keys.hasMoreElements()) {
			ResultSet resultSet = (ResultSet)resultSets.get(keys.nextElement());
			DBUtils.closeResultSetAndStatement(resultSet);
		}
		resultSets.clear();
		if (closeConnection) {
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Logs the specified dataset into the data source's database.
	 *
	 * @param dataset The dataset to be logged.
	 * @param filter The (optional) filter to be used for record assembly.
	 *
	 * @return Whether logging was successful or not.
	 */
	private boolean logToDatabase(ColumnAccessor dataset, DatabaseLogListener filter) {
		boolean status = false;
		try {
			// Compute this dataset's log location (table)
			String catalog = dataset.getCatalog();
			String namespace = dataSource.getDialect().getConnectionInfo(dataSource)
				.getNamespace(dataSource.toString());
			// One result set or file per table key, e.g. namespace "main" and catalog "orders"
			// give "main_orders".
			String key = namespace + "_" + catalog;

			// Open a connection if needed, then look up the result set for that key
			if (connection == null) {
				// Opened lazily and reused across datasets until the reconnect branch in run()
				// clears it.
				connection = dataSource.createConnection();
			}
			ResultSet resultSet = (ResultSet)resultSets.get(key);
			if (resultSet == null) {
				// Open an updatable result set for the table
				String schema = dataset.getSchema();
				// Cached under the table key; closeResources empties the cache again.
				resultSet = DBUtils.executeQuery4(
						connection, schema, ResultSet.CONCUR_UPDATABLE);
				resultSets.put(key, resultSet);
			}

			status = DBUtils.insertRow(resultSet, dataset, filter);
		} catch (Throwable throwable) {
			// Any throwable, including errors from the insert, yields false, which makes run()
			// requeue the dataset.
			throwable.printStackTrace();
		}
		return status;
	}

	/**
	 * <p>Logs the specified dataset into a local file of the log directory.</p>
	 *
	 * @param config The configuration used for writing the dataset.
	 * @param dataset The dataset to be logged.
	 *
	 * @return Whether logging was successful or not.
	 */
	private boolean logToFile(Configuration config, ColumnAccessor dataset) {
		boolean status = false;
		try {
			// Compute this dataset's log location (table)
			String catalog = dataset.getCatalog();
			String namespace = dataSource.getDialect().getConnectionInfo(dataSource)
				.getNamespace(dataSource.toString());
			String key = namespace + "_" + catalog;

			// Now determine if there is already a file for that key
			FileOutputStream fileStream = (FileOutputStream)fileStreams.get(key);
			if (fileStream == null) {
				// Create new file and insert dataset
				File file = FileUtils.createTempFile(logDirectory, null, "data");
				fileStream = new FileOutputStream(file);
				fileStreams.put(key, fileStream);
			}
			status = DBUtils.writeRow(fileStream, config, dataset);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return status;
	}

	/**
	 * Returns the state (operation mode) this thread is in.
	 *
	 * @return The state flag.
	 *
	 * @see #FLAG_DATABASE
	 * @see #FLAG_FILE
	 * @see #FLAG_MEMORY
	 */
	public int getState() {
		return state;
	}

	/**
	 * Posts a status to the task monitor (updates the status component of the UI).
	 *
	 * @param status The status to be posted - see {@link com.lf.commons.printing2.TaskMonitor} for details.
	 * @param message An optional message to be posted to the task monitor.
	 */
	private void reportStatus(int status, String message) {
		if (taskMonitor != null) {
			taskMonitor.setStatus(status, message + ArrayUtil.NEWLINE);
		}
	}

	/**
	 * Posts a message to the task monitor's message component.
	 *
	 * @param message The message to be posted.
	 */
	private void reportMessage(String message) {
		if (taskMonitor != null) {
			taskMonitor.addMessage(message + ArrayUtil.NEWLINE);
		}
	}

	/**
	 * Posts a message to the task monitor's message component (message is not line-separated).
	 *
	 * @param message The message to be posted.
	 */
	private void reportRaw(String message) {
		if (taskMonitor != null) {
			taskMonitor.addMessage(message);
		}
	}

	/**
	 * Checks the relevant task parameters.
	 *
	 * @return Whether the parameters (e.g. the data source) are valid.
	 */
	private boolean validateParameters() {
		try {
			// Exceptions only route to the catch below; the log directory must be set and already
			// exist.
			if (dataSource == null) {
				throw new NullPointerException();
			}
			if (logDirectory == null || !logDirectory.exists()) {
				throw new IllegalArgumentException();
			}

			return true;
		} catch (Exception exception) {
			reportStatus(4,
					Localizer.getString(DatabaseLoggerTask.class, "PARAMS_INVALID"));
			return false;
		}
	}

	/**
	 * Creates and initialises the task monitor to control the database logger task, including
	 * status updates and user interface.
	 *
	 * @param dataSource The database instance managing the messages on the queue.
	 * @param logDirectory The directory used to store log files to.
	 * @param pauseInterval The number of milliseconds to pause between logging two datasets.
	 * @param icon An optional icon to display in the task monitor's title bar.
	 * @param helpId The help topic identifier to show help for.
	 * @param closeOnFinish Whether to close the task monitor as soon as it finishes.
	 * @param taskTitle The UI title to show for this task.
	 * @param statusMessage The initial status message for this task.
	 * @param recordFilter The optional filter passed on when inserting datasets into the database.
	 *
	 * @return The controller for this task.
	 */
	public static TaskMonitor create(
			AbstractDatabase dataSource, File logDirectory, int pauseInterval,
			Icon icon, String helpId, boolean closeOnFinish,
			String taskTitle, String statusMessage, DatabaseLogListener recordFilter)
	{
		TaskMonitor taskMonitor = null;

		// Compute task title (shown in the task monitor)
		String title = Localizer.getString(DatabaseLoggerTask.class, "LOGGING");
		// Without a data source the title stays "Logging datasets"; taskTitle and statusMessage
		// fall back to it when null.
		if (dataSource != null) {
			title += " [" + dataSource.getDialect().getConnectionInfo(dataSource).getName("?") + "]";
		}

		if (taskTitle == null) {
			taskTitle = title;
		}
		if (statusMessage == null) {
			statusMessage = title;
		}

		// Create task monitor
		if (icon == null) {
			icon = IconLoader.load(LOGGER_ICON.toString());
		}
		DatabaseLoggerTask databaseLoggerTask = new DatabaseLoggerTask();
		taskMonitor = new TaskMonitor(
				databaseLoggerTask, taskTitle, statusMessage,
				"[commons] Database Logger", 1, false, false, 10,
				false, icon, true, false, false, true, helpId, closeOnFinish);

		// The task reports to its monitor
		databaseLoggerTask.taskMonitor = taskMonitor;
		// run() reads these fields; a null data source or directory is accepted here and rejected
		// by validateParameters when the task runs.
		databaseLoggerTask.dataSource = dataSource;
		databaseLoggerTask.logDirectory = logDirectory;
		databaseLoggerTask.pauseInterval = pauseInterval;
		databaseLoggerTask.recordFilter = recordFilter;
		Localizer.register("Commons_DatabaseLoggerTask", taskMonitor);

		return taskMonitor;
	}
}

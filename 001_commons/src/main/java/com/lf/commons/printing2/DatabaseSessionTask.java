package com.lf.commons.printing2;

import com.lf.commons.auth.SessionAuthenticator;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.tabs.TabContainer;
import com.lf.commons.docking.tabs.TabFactory;
import com.lf.commons.h.tabs.TabHostBase;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ThreadEnumerator;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * <p>This thread will attempt to connect to all added connections and create the appropriate
 * {@link com.lf.commons.h.tabs.TabHostBase} objects using its {@link TabFactory}.</p>
 *
 * <p>If the flag <b>reopenOnFailure</b> is set and tabs were created, the tab container is
 * selected in its docking panel afterwards.</p>
 *
 * @see TabHostBase
 * @see TabFactory
 */
public class DatabaseSessionTask implements Runnable {

	/** The icon used to represent the thread in the task list/monitor. */
	public static final URL SESSION_ICON =
		DatabaseSessionTask.class.getResource("/com/lf/commons/resource/data_16.png");

	/** A vector of connection descriptors used to connect to. */
	private Vector connections;

	/** The database instances of all data sources in use. */
	private Vector dataSources;

	/** The tab container to store all results in. */
	private TabContainer tabContainer;

	/** The task monitor feeding progress updates to. */
	private TaskMonitor taskMonitor;

	/** The authenticator passed on when checking each connection. */
	private SessionAuthenticator authenticator;

	/** The factory used to create tabs. */
	private TabFactory tabFactory;

	/** Whether to select the tab container in its docking panel once tabs were created. */
	private boolean reopenOnFailure;

	/** Vector of all tab hosts that were created successfully by the factory. */
	private final Vector createdTabs;

	/**
	 * Constructs an object of the type
	 * <code>DatabaseSessionTask</code>.
	 */
	@I18nBundle(entries = {
			@I18nEntry(key = "CREATING", text = "Creating new database session"),
			@I18nEntry(key = "SUCCESSFUL", text = "Successful"),
			@I18nEntry(key = "SUCCESSFUL_WITH_ERRORS", text = "Successful (%winners%), some connections failed (%losers%)"),
			@I18nEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
			@I18nEntry(key = "CANCELLED", text = "Session creation was cancelled"),
			@I18nEntry(key = "PARAMS_INVALID", text = "Task parameters invalid"),
			@I18nEntry(key = "NEW_CONNECTION", text = "Creating session for %conn%..."),
			@I18nEntry(key = "OK", text = "OK"), @I18nEntry(key = "FAILED", text = "failed"),
			@I18nEntry(key = "UNKNOWN_CONNECTION", text = "<Unknown>")})
	public DatabaseSessionTask() {
		// createdTabs is final and the only field set from the start; the rest are assigned by
		// create().
		connections = null;
		dataSources = null;
		tabContainer = null;
		taskMonitor = null;
		authenticator = null;
		tabFactory = null;
		reopenOnFailure = false;
		createdTabs = new Vector(0);
	}

	/**
	 * Attempts to connect to all connections and create the output tabs as the work progresses.
	 */
	@Override
	public void run() {
		if (!validateParameters()) {
			return;
		}

		DockingPanel dockingArea =
			tabContainer.getDockingPanel();

		try {
			// Index i pairs each descriptor with the data source at the same position;
			// validateParameters ensures both vectors have the same size.
			int size = connections.size();

			for (int i = 0; i < size; i++) {
				ConnectionDescriptor descriptor = (ConnectionDescriptor)connections.elementAt(i);
				AbstractDatabase dataSource = (AbstractDatabase)dataSources.elementAt(i);
				reportRaw(Localizer.getFormattedString(
						DatabaseSessionTask.class, "NEW_CONNECTION", new String[] {"(%conn%)"},
						new String[] {descriptor.getName("?")}));

				String sourceName = descriptor.getName(
						Localizer.getString(DatabaseSessionTask.class, "UNKNOWN_CONNECTION"));
				String locator = DBUtils.describeConnection(dataSource);
				Vector connectionSettings = descriptor.getSettings().getEntries();

				// Check the connection and create a tab for it
				try {
					// A tab is only created when the descriptor is enabled and the check returns
					// null; otherwise no OK or failed text is posted and the connection counts as
					// a loser.
					boolean enabled = descriptor.isEnabled();
					boolean success =
						descriptor.checkConnection(connectionSettings, authenticator) == null;

					if (enabled && success) {
						reportStatus(2, " " +
								Localizer.getString(DatabaseSessionTask.class, "OK"));
						TabHostBase tab = tabFactory.createTab(
								tabContainer, descriptor, dataSource, sourceName, locator, true);
						createdTabs.addElement(tab);
					}
				} catch (Exception exception) {
					// Errors are caught per connection, so the remaining connections are still
					// processed.
					exception.printStackTrace();
					reportStatus(4, " " +
							Localizer.getString(DatabaseSessionTask.class, "FAILED"));
				}
			}

			// Report the result
			if (createdTabs.size() == connections.size()) {
				reportStatus(2,
						Localizer.getString(DatabaseSessionTask.class, "SUCCESSFUL"));
			} else {
				reportStatus(4, Localizer.getFormattedString(
						DatabaseSessionTask.class, "SUCCESSFUL_WITH_ERRORS",
						new String[] {"(%winners%)", "(%losers%)"},
						new String[] {
							String.valueOf(createdTabs.size()),
								String.valueOf(connections.size() - createdTabs.size())}));
			}
		} catch (Exception exception) {
			if (exception.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(6,
						Localizer.getString(DatabaseSessionTask.class, "CANCELLED"));
			} else {
				reportStatus(5,
						Localizer.getString(DatabaseSessionTask.class, "UNEXPECTED_ERROR"));
				exception.printStackTrace();
			}
		} finally {
			// Cancel all tabs that were created if requested
			if (taskMonitor.getCreatedTabs()) {
				// With the monitor flag set, the list is emptied, so no tab is removed below and
				// the container is not selected.
				createdTabs.removeAllElements();
			}

			// Each listed tab is removed on the event dispatch thread; the wait is given 5000 ms
			// and tests whether the container still finds the tab.
			Enumeration hosts = createdTabs.elements();
			while (hosts.hasMoreElements()) {
				TabHostBase tabHost = (TabHostBase)hosts.nextElement();
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					tabContainer.removeTab(tabHost);
					}});
				ThreadEnumerator.waitUntil(
						5000, tabHost, new Predicate<TabHostBase>() {
							public boolean test(TabHostBase tabHost) {
								return tabContainer.findTab(tabHost.getTabId()) != null;
							}});
			}
			// Selection only happens when tabs remain and the container is enabled in its docking
			// panel, and it runs on the event dispatch thread.
			if (reopenOnFailure && !createdTabs.isEmpty() &&
					DockingPanel.isItemEnabled(tabContainer))
			{
				try {
					DockingPanel area2 = dockingArea;
					SwingUtilities.invokeLater(new Runnable() { public void run() {
						area2.showItemSelection(tabContainer, true);
						}});
				} catch (Exception exception) { /**/ }
			}
		}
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
	 * Posts a raw message to the task monitor's message component.
	 *
	 * @param message The message to be posted.
	 */
	private void reportRaw(String message) {
		if (taskMonitor != null) {
			taskMonitor.addMessage(message);
		}
	}

	/**
	 * Returns the vector of tabs that were created successfully.
	 *
	 * @return The vector of created tabs (may be empty).
	 *
	 * @see TabHostBase
	 */
	public Vector getCreatedTabs() {
		// Returns the field itself, so callers see removals made in run()'s finally block.
		return createdTabs;
	}

	/**
	 * Checks the parameters to see if the task can continue.
	 *
	 * @return Whether the parameters in the queue are valid.
	 */
	private boolean validateParameters() {
		try {
			if (connections == null) {
				throw new NullPointerException();
			}
			if (dataSources == null) {
				throw new NullPointerException();
			}
			// Sizes must match because run() reads both vectors with the same index.
			if (dataSources.size() != connections.size()) {
				throw new IllegalArgumentException();
			}
			if (tabFactory == null) {
				throw new NullPointerException();
			}
			if (tabContainer == null) {
				throw new NullPointerException();
			}

			return true;
		} catch (Exception exception) {
			reportStatus(4,
					Localizer.getString(DatabaseSessionTask.class, "PARAMS_INVALID"));
			return false;
		}
	}

	/**
	 * Creates an initialises a session task.
	 *
	 * @param connections A vector of {@link ConnectionDescriptor} objects that should be used for
	 * accessing the data sources.
	 * @param dataSources The database instances of all data sources in use.
	 * @param authenticator The authenticator passed on when checking each connection.
	 * @param tabFactory The factory to be used to create tabs for each connection.
	 * @param reopenOnFailure Whether to select the tab container in its docking panel once tabs
	 * were created.
	 * @param icon The icon to be used in the task monitor (or {@code null} for default).
	 * @param tabContainer The tab container all tabs should be added to when finished.
	 * @param helpId The help topic identifier to show help for.
	 * @param closeOnFinish Whether to close the task monitor once the tasks are finished.
	 * @param timeout The timeout passed to the task monitor.
	 *
	 * @return The task monitor used to control the task.
	 */
	public static TaskMonitor create(
			final Vector connections, final Vector dataSources,
			final SessionAuthenticator authenticator, final TabFactory tabFactory,
			boolean reopenOnFailure, Icon icon, TabContainer tabContainer,
			String helpId, boolean closeOnFinish, int timeout)
	{
		TaskMonitor taskMonitor = null;

		String title = Localizer.getString(DatabaseSessionTask.class, "CREATING");

		// Create task monitor
		if (icon == null) {
			icon = IconLoader.load(SESSION_ICON.toString());
		}
		DatabaseSessionTask task = new DatabaseSessionTask();
		// The caller's timeout is passed to the monitor unchanged.
		taskMonitor = new TaskMonitor(
				task, title, title,
				"[commons] Database Session Creator", 1, true, true, timeout,
				true, icon, true, false, true, false, helpId, closeOnFinish);

		task.taskMonitor = taskMonitor;
		task.connections = connections;
		task.dataSources = dataSources;
		task.authenticator = authenticator;
		task.tabFactory = tabFactory;
		task.reopenOnFailure = reopenOnFailure;
		task.tabContainer = tabContainer;
		Localizer.register("Commons_DatabaseSessionTask", taskMonitor);

		return taskMonitor;
	}
}

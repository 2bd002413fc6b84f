/*
 * Shows the periodic tasks registered with a task manager as a five-column table page (interval,
 * description, executions, last run, priority), and can export or import those rows as a
 * configuration data source. The manager must be set through setTaskManager before refresh or
 * toDataSource, because both query it directly. refresh and fromDataSource replace tableData and
 * then fire a data-change event; the installed model reads that field through a lambda.
 * Construction installs a placeholder model, then outside design time swaps in the localized one
 * on the event dispatch thread and sets the column widths. Table layout settings persist under the
 * table's component name.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.printing2.PeriodicTask;
import com.lf.commons.printing2.TaskManager;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * An info page displaying a table of registered periodic tasks.
 **/

public class PeriodicTasksPanel extends JPanel implements Page, ConfigurableUnit {

	/**
	 * Backs isRefreshable. The constructor sets it to true, so the page stays refreshable unless
	 * setActive(false) is called.
	 */
	private boolean active;

	/**
	 * Null until setTaskManager is called. collectTasks dereferences it, so calling refresh before
	 * then throws NullPointerException.
	 */
	private TaskManager taskManager;

	/**
	 * Current rows, one per task, in column order. refresh and fromDataSource replace the whole
	 * array.
	 */
	Object[][] tableData = new Object[0][5];
	/**
	 * Column types handed to readRows when importing; all five columns are read back as strings.
	 */
	Class<?>[] headers = new Class<?>[] { String.class, String.class, String.class, String.class, String.class };

	private JTable table;

	/**
	 * Create an empty instance of the periodic tasks panel.
	 **/

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Periodic"),
			@I18nEntry(key = "INTERVAL", text = "Interval/s"),
			@I18nEntry(key = "DESCRIPTION", text = "Description"),
			@I18nEntry(key = "EXECUTIONS", text = "Executions"),
			@I18nEntry(key = "LAST_RUN", text = "Last Run"), @I18nEntry(key = "PRIO", text = "Priority") })
	public PeriodicTasksPanel() {

		buildLayout();

		// In a GUI builder only the placeholder layout is built, and localization and the real
		// model are skipped.
		if (Beans.isDesignTime())
			return;

		active = true;

		final String[] tableHeaders = new String[] { Localizer.translate(PeriodicTasksPanel.class, "INTERVAL"),
				Localizer.translate(PeriodicTasksPanel.class, "DESCRIPTION"),
				Localizer.translate(PeriodicTasksPanel.class, "EXECUTIONS"),
				Localizer.translate(PeriodicTasksPanel.class, "LAST_RUN"),
				Localizer.translate(PeriodicTasksPanel.class, "PRIO") };

		final PeriodicHeaderHandler handler = new PeriodicHeaderHandler(this, tableHeaders);

		try {

			// setModel runs on the event dispatch thread. invokeAndWait throws when called from
			// that thread itself, so the runnable is run directly there.
			Runnable r = () -> {

				table.setModel(handler);
				table.getTableHeader().setReorderingAllowed(false);
			};

			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);

		} catch (final Exception ex) {
		}

		// Set after setModel because the model swap rebuilds the columns. The five widths follow
		// the header order, from interval to priority.
		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(1).setPreferredWidth(230);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(190);
		table.getColumnModel().getColumn(4).setPreferredWidth(50);

		table.setDefaultRenderer(String.class, new CellRenderer());
	}

	/**
	 * Set the task manager to be queried for task information.
	 * 
	 * @param taskManager the task manager reference
	 **/

	public void setTaskManager(TaskManager taskManager) {

		// Rejects null at once, so the failure shows here rather than on the next refresh.
		if (taskManager == null)
			throw new NullPointerException("Periodic task manager must not be null");

		this.taskManager = taskManager;
	}

	@Override
	public String getTitle() {

		return Localizer.translate(PeriodicTasksPanel.class, "TITLE");
	}

	@Override
	public Component getComponent() {

		return this;
	}

	@Override
	public boolean isRefreshable() {

		return active;
	}

	public void setActive(boolean active) {

		this.active = active;
	}

	@Override
	public void refresh() {

		// Queries the manager again on every call. fireTableDataChanged then makes the table read
		// the new array through the model.
		tableData = collectTasks(taskManager);

		((AbstractTableModel) table.getModel()).fireTableDataChanged();

		table.invalidate();
		table.repaint();
	}

	/**
	 * Collect a list of registered task (interval, description, executions, last
	 * run, priority) tuples from the task manager.
	 * 
	 * @param taskManager the task manager to be queried
	 **/

	protected static Object[][] collectTasks(TaskManager taskManager) {

		// Rows follow the order of getTaskNames and are not sorted.
		final String[] names = taskManager.getTaskNames();
		final Object[][] tableData = new Object[names.length][5];

		for (int i = 0; i < names.length; i++) {

			final PeriodicTask task = taskManager.getTask(names[i]);

			tableData[i][0] = task.getInterval();
			tableData[i][1] = task.getDescription();
			// Executions and priority become strings, so 3 becomes "3". A task that has never run
			// gets an empty last-run cell instead of null.
			tableData[i][2] = String.valueOf(task.getExecutions());
			tableData[i][3] = (task.getLastRun() != null ? task.getLastRun() : "");
			tableData[i][4] = String.valueOf(task.getPriority());
		}

		return tableData;
	}

	@Override
	public void release() {
	}

	@Override
	public DataSourceUnit toDataSource() {

		return createDataSource(taskManager);
	}

	/**
	 * Get a data source containing the information collected by the periodic
	 * tasks panel.
	 * 
	 * @param taskManager the task manager to be queried
	 * 
	 * @return the data source
	 **/

	public static DataSourceUnit createDataSource(TaskManager taskManager) {

		// Any exception, including the one raised by a null taskManager, is printed and null is
		// returned instead of a data source.
		try {

			final String source = Localizer.lookup(PeriodicTasksPanel.class, "TITLE");
			final Configuration config = new Configuration();

			config.setComment(Localizer.translate(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorted(true);

			// Rows are built fresh from the manager, not copied from the table.
			ConfigurationHelper.writeRows(config, collectTasks(taskManager));

			return new ConfigurationDataSource(source, null, new Date(), null, config, -1);

		} catch (final Exception ex) {

			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void fromDataSource(DataSourceUnit data) {

		// A null argument throws at once. A source of another type, or rows that readRows rejects,
		// ends in IllegalArgumentException, and tableData keeps its old rows if readRows throws.
		if (data == null)
			throw new NullPointerException();

		try {

			tableData = ConfigurationHelper.readRows(((ConfigurationDataSource) data).getConfiguration(), headers);

			((AbstractTableModel) table.getModel()).fireTableDataChanged();
			table.invalidate();
			table.repaint();

		} catch (final Exception ex) {

			ex.printStackTrace();

			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void configureUnit(String prefix, Configuration config) {

		// The key matches the table name set in buildLayout.
		UnitConfigs.load(prefix, config, table, "tableTasks");
	}

	@Override
	public void storeUnit(String prefix, Configuration config) {

		UnitConfigs.store(prefix, config, table, "tableTasks");
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unit) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unit) {
	}

	@Override
	public void setDialog(StatusDialog event) {
	}

	private void buildLayout() {

		final JScrollPane scrollPane = new JScrollPane();
		table = new JTable();

		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setName("scrollPane");

		table.setRowSelectionAllowed(false);
		// Placeholder model with one all-null row and English headers. The constructor replaces it
		// except at design time.
		table.setModel(new PeriodicTableModel(this, new Object[][] { { null, null, null, null, null } },
				new String[] { "Interval", "Description", "Executions", "Last Run", "Priority" }));
		table.setName("tableTasks");

		scrollPane.setViewportView(table);

		add(scrollPane, "Center");
	}

	/** The page's rows under the localized column names. */
	static class PeriodicHeaderHandler extends SettingsTableModel {
		PeriodicHeaderHandler(PeriodicTasksPanel page, String[] columnNames) {
			// The lambda reads page.tableData each time it is called, so replacing that field is
			// visible through this model without building a new one.
			super(() -> page.tableData, page.headers, columnNames);
		}
	}

	/** The table shown until the page has built its own. */
	static class PeriodicTableModel extends SettingsTableModel {
		PeriodicTableModel(PeriodicTasksPanel page, Object[][] data, String[] columnNames) {
			super(page, data, columnNames);
		}
	}
}

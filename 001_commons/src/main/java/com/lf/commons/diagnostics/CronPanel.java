/*
 * Shows the tasks of a CronManager as a five-column table of plan, description, execution count,
 * last run and priority. The same rows can be saved to a Configuration and loaded back. buildRows
 * turns the manager's tasks into an Object[][] that both refresh and createDataSource use. The
 * table model reads the rows field through a supplier, so refresh and fromDataSource only reassign
 * that field and fire a data change. setCronManager must be called before refresh or toDataSource,
 * since both hand the manager straight to buildRows.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.cron.CronManager;
import com.lf.commons.cron.CronTask;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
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
 *	Cron manager and scheduled tasks.
 */
public class CronPanel extends JPanel implements Page, ConfigurableUnit
{
	/**
	 *	Constructor.
	 */
	@I18nBundle ({
		@I18nEntry (key = "TITLE", text = "Cron"),
		@I18nEntry (key = "PLAN", text = "Plan"),
		@I18nEntry (key = "DESCRIPTION", text = "Description"),
		@I18nEntry (key = "EXECUTIONS", text = "Executions"),
		@I18nEntry (key = "LAST_RUN", text = "Last Run"),
		@I18nEntry (key = "PRIO", text = "Priority")})
	public CronPanel ()
	{
		// Initialize components.
		initComponents();

		// Skip runtime setup in design mode.
		if (Beans.isDesignTime () == true)
		{
			// Design-time instances keep the placeholder model from initComponents and stay
			// non-refreshable.
			return;
		}
		m_initialized = true;

		// Create table model.
		final String[] columnNames =
		{
			Localizer.getString (CronPanel.class, "PLAN"),
			Localizer.getString (CronPanel.class, "DESCRIPTION"),
			Localizer.getString (CronPanel.class, "EXECUTIONS"),
			Localizer.getString (CronPanel.class, "LAST_RUN"),
			Localizer.getString (CronPanel.class, "PRIO")
		};
		// The model reads the page's rows field on each access, so later reassignments of rows
		// appear after fireTableDataChanged.
		final CronTableModel tableModel = new CronTableModel (this, columnNames);

		// Set model after internals have been created.
		try
		{
			Runnable action = () -> 
			{
				taskTable.setModel (tableModel);
				taskTable.getTableHeader ().setReorderingAllowed (false);
			};
			// invokeAndWait cannot be called from the event dispatch thread itself, so in that
			// case the model is set directly.
			if (SwingUtilities.isEventDispatchThread () == true)
			{
				action.run ();
			}
			else
			{
				SwingUtilities.invokeAndWait (action);
			}
		}
		catch (Exception e)
		{
		}

		// Set column widths.
		taskTable.getColumnModel ().getColumn (0).setPreferredWidth (100);
		// The widths assume the five-column model set above, in the order of columnNames.
		taskTable.getColumnModel ().getColumn (1).setPreferredWidth (210);
		taskTable.getColumnModel ().getColumn (2).setPreferredWidth (80);
		taskTable.getColumnModel ().getColumn (3).setPreferredWidth (190);
		taskTable.getColumnModel ().getColumn (4).setPreferredWidth (50);

		// Set default cell renderer.
		taskTable.setDefaultRenderer (String.class, new com.lf.commons.ui.table.CellRenderer ());
	}

	/**
	 *	Set cron manager.
	 */
	public void setCronManager (CronManager a_cronManager)
	{
		if (a_cronManager == null)
		{
			throw new NullPointerException ("Cron manager must not be null");
		}
		// Every later refresh and snapshot uses this manager; null is rejected here rather than
		// failing later inside buildRows.
		m_cronManager = a_cronManager;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public String getTitle ()
	{
		return Localizer.getString (CronPanel.class, "TITLE");
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public Component getComponent ()
	{
		return this;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public boolean isRefreshable ()
	{
		return m_initialized;
	}

	/**
	 *	Set initialization flag.
	 */
	public void setInitialized (boolean a_initialized)
	{
		m_initialized = a_initialized;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void refresh ()
	{
		// Get result rows.
		rows = buildRows (m_cronManager);
		((AbstractTableModel) (taskTable.getModel ())).fireTableDataChanged ();
		taskTable.invalidate ();
		taskTable.repaint ();
	}

	/**
	 *	Build result rows.
	 */
	protected static Object[][] buildRows (CronManager a_cronManager)
	{
		// Get all tasks.
		String[] all = a_cronManager.getTaskNames ();
		// One row per task name, with five columns in the same order as columnNames.
		Object[][] rows = new Object [all.length][5];

		// Create columns.
		for (int index = 0; index < all.length; ++index)
		{
			// Populate columns.
			CronTask task = a_cronManager.getTask (all [index]);
			rows [index][0] = task.getPlan ();
			rows [index][1] = task.getDescription ();
			// Counts and priorities are turned into text to match the String column classes.
			rows [index][2] = String.valueOf (task.getExecutionCount ());
			// A task that has never run shows an empty cell instead of null.
			rows [index][3] = (task.getLastRun () != null) ? task.getLastRun () : "";
			rows [index][4] = String.valueOf (task.getPriority ());
		}
		return rows;
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void release ()
	{
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public DataSourceUnit toDataSource ()
	{
		// Snapshots the manager's current tasks, not rows that may have been loaded from a data
		// source.
		return createDataSource (m_cronManager);
	}

	/**
	 *	Create data source from supplied data.
	 */
	public static DataSourceUnit createDataSource (CronManager a_cronManager)
	{
		try
		{
			String title = Localizer.getDefaultString (CronPanel.class, "TITLE");
			Configuration config = new Configuration ();
			config.setComment (Localizer.getString (UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression ("UNCOMPRESSED");
			config.setEncoding ("UTF-8");
			config.setSorted (true);

			// Store entries.
			ConfigurationHelper.writeRows (config, buildRows (a_cronManager));

			// If anything in the block fails, the stack trace is printed and null is returned.
			return new ConfigurationDataSource (title, null, new Date(), null, config, -1);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return null;
		}
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void fromDataSource (final DataSourceUnit a_storage)
	{
		if (a_storage == null)
		{
			throw new NullPointerException ();
		}
		// Storage of another type fails the cast and, like any read error, surfaces as
		// IllegalArgumentException.
		try
		{
			// Read rows from the configuration.
			Configuration config = ((ConfigurationDataSource) a_storage).getConfiguration ();
			// The rows are rebuilt with one String column class per column, as declared in
			// columnClasses.
			rows = ConfigurationHelper.readRows (config, columnClasses);

			// Set result rows.
			((AbstractTableModel) (taskTable.getModel ())).fireTableDataChanged ();
			taskTable.invalidate ();
			taskTable.repaint ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			throw new IllegalArgumentException ("Data source is invalid");
		}
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void configureUnit (String a_unitName, Configuration a_configuration)
	{
		// Set up valid configuration.
		UnitConfigs.restoreTable (a_unitName, a_configuration, taskTable, "tableTasks");
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void storeUnit (String a_unitName, Configuration a_configuration)
	{
		// Store configuration.
		UnitConfigs.storeTable (a_unitName, a_configuration, taskTable, "tableTasks");
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void unitRegistered (UnitRegistry a_registry, String a_unitName)
	{
	}

	/**
	 *	<CODE>ConfigurableUnit</CODE> implementation.
	 */
	@Override
	public void unitUnregistered (UnitRegistry a_registry, String a_unitName)
	{
	}

	/**
	 *	<CODE>Page</CODE> implementation.
	 */
	@Override
	public void setDialog (StatusDialog a_host)
	{
	}

	/**
	 * 	Method for auto-generated components.
	 */
	private void initComponents ()
	{
		JScrollPane scrollPane = new JScrollPane ();
		taskTable = new JTable ();

		//======== this ========
		setName ("this");
		setLayout (new BorderLayout ());

		//======== scrollPane ========
		{
			scrollPane.setName ("scrollPane");

			//---- tableTasks ----
			taskTable.setRowSelectionAllowed (false);
			// This placeholder has one empty row and English headers until the constructor
			// installs the localized model.
			taskTable.setModel (new CronDesignTableModel (this,
				new Object[][] {
					{null, null, null, null, null},
				},
				new String[] {
					"Plan", "Description", "Executions", "Last Run", "Priority"
				}
			));
			taskTable.setName ("tableTasks");
			scrollPane.setViewportView (taskTable);
		}
		add (scrollPane, BorderLayout.CENTER);
	}

	private boolean m_initialized;
	/**
	 * Zero rows of five columns, so the table is empty until refresh or fromDataSource assigns
	 * real rows.
	 */
	Object[][] rows = new Object [0][2 + 2 + 1];
	/**
	 * Shared with CronTableModel and passed to readRows; all five columns are strings.
	 */
	Class[] columnClasses =
	{
		String.class,
		String.class,
		String.class,
		String.class,
		String.class
	};
	private CronManager m_cronManager;
	private JTable taskTable;

	/**
	 *	The page's rows under the localized column names.
	 */
	static class CronTableModel extends SettingsTableModel
	{
		CronTableModel (CronPanel a_page, String[] a_columnNames)
		{
			// The lambda reads a_page.rows at each call rather than keeping the array passed at
			// construction.
			super (() -> a_page.rows, a_page.columnClasses, a_columnNames);
		}
	}

	/**
	 *	The table shown until the page has built its own.
	 */
	static class CronDesignTableModel extends SettingsTableModel
	{
		CronDesignTableModel (CronPanel a_page, Object[][] a_data, String[] a_columnNames)
		{
			super (a_page, a_data, a_columnNames);
		}
	}
}

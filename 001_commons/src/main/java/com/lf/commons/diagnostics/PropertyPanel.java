/*
 * Lists the JVM's system properties sorted by name, one table row per property with its value. The
 * constructor swaps a placeholder model for one whose supplier reads the rows field, which stays
 * empty until refresh or fromDataSource replaces it. createDataSource snapshots freshly built rows
 * into a configuration that fromDataSource can read back, and table settings are kept under the
 * table's component name.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class PropertyPanel
	extends JPanel
	implements Page, ConfigurableUnit {

	/**
	 * The constructor leaves this false, so isRefreshable reports true only after
	 * setInitialized(true).
	 */
	private boolean initialized;
	/**
	 * Starts with no rows; the table stays empty until refresh or fromDataSource replaces this
	 * array.
	 */
	Object rows[][] = new Object[0][2];
	/**
	 * Both columns are strings; fromDataSource passes these to readRows to type the loaded cells.
	 */
	Class columnClasses[] = new Class[] { String.class, String.class };

	@I18nBundle({
		@I18nEntry(key = "TITLE", text = "Java"),
		@I18nEntry(key = "PROPERTY", text = "Property"),
		@I18nEntry(key = "VALUE", text = "Value")
	})
	public PropertyPanel() {
		initComponents();

		// In a GUI builder the empty placeholder model with English headers stays and no column
		// widths are set.
		if (Beans.isDesignTime())
			return;

		initialized = false;

		// *** create the table model ***

		String columnNames[] =  { 
			Localizer.getString(PropertyPanel.class, "PROPERTY"), 
			Localizer.getString(PropertyPanel.class, "VALUE") 
		};

		PropertyTableModel3 propertyTableModel = new PropertyTableModel3(this, columnNames);

		// *** set the table model on the event dispatcher thread ***

		try {
			// The model is swapped on the event dispatch thread; from another thread invokeAndWait
			// blocks until it is done, and any exception is swallowed, leaving the placeholder.
			Runnable runnable =
				() -> {
					table.setModel(propertyTableModel);

					table.getTableHeader().setReorderingAllowed(false);
				};

			if (SwingUtilities.isEventDispatchThread())
				runnable.run();

			else
				SwingUtilities.invokeAndWait(runnable);
		} catch (Exception exc) {
		}

		// *** customize cell renderers ***

		table.getColumnModel().getColumn(0).setPreferredWidth(250);
		// By default setModel recreates the table's columns from the new model, so the widths of
		// 250 and 380 are set only after the swap; both calls need the model to have at least two
		// columns.
		table.getColumnModel().getColumn(1).setPreferredWidth(380);

		table.setDefaultRenderer(String.class, new CellRenderer());
	}

	@Override
	public String getTitle() {
		return Localizer.getString(PropertyPanel.class, "TITLE");
	}

	@Override
	public java.awt.Component getComponent() {
		return this;
	}

	@Override
	public boolean isRefreshable() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public void refresh() {
		// Rebuilt on every call, so the table shows the properties as they are at refresh time.
		rows = buildPropertyRows();

		AbstractTableModel tableModel = (AbstractTableModel) table.getModel();
		tableModel.fireTableDataChanged();
		table.invalidate();
		table.repaint();
	}

	protected static Object[][] buildPropertyRows() {
		Properties property = System.getProperties();

		Vector properties = new Vector(50);
		// Each key is cast to String before sorting; Collections.sort then orders names lexically,
		// so java.version comes before user.name.
		for (Enumeration propertyNames = property.keys(); propertyNames.hasMoreElements(); ) {
			String propertyName = (String) propertyNames.nextElement();
			properties.addElement(propertyName);
		}
		Collections.sort(properties);

		// Sized by the property count, which equals the number of keys collected above.
		Object rows[][] = new Object[property.size()][2];
		for (int i = 0, count = properties.size(); i < count; i++) {
			String propertyName = (String) properties.elementAt(i);

			rows[i][0] = propertyName;
			// getProperty yields null for a key whose value is not a String, leaving that cell
			// null.
			rows[i][1] = property.getProperty(propertyName);
		}

		properties.removeAllElements();

		return rows;
	}

	@Override
	public void release() {
	}

	@Override
	public DataSourceUnit toDataSource() {
		return createDataSource();
	}

	public static DataSourceUnit createDataSource() {
		try {
			// The id uses the raw TITLE string, while getTitle uses the localized one.
			String id = Localizer.getRawString(PropertyPanel.class, "TITLE");

			Configuration configuration = new Configuration();
			configuration.setComment(Localizer
					.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			configuration.setCompression("UNCOMPRESSED");
			configuration.setEncoding("UTF-8");
			configuration.setSorted(true);
			// Rows are built afresh here, not taken from what the table currently shows.
			ConfigurationHelper.writeRows(configuration, buildPropertyRows());

			DataSourceUnit dataSource =
				new ConfigurationDataSource(id, null, new Date(), null, configuration, -1);
			return dataSource;
		} catch (Exception exc) {
			// Any failure is printed and null is returned, so callers of toDataSource must handle
			// null.
			exc.printStackTrace();
			return null;
		}
	}

	@Override
	public void fromDataSource(DataSourceUnit dataSourceUnit) {
		if (dataSourceUnit == null)
			throw new NullPointerException();

		try {
			// A source that is not a ConfigurationDataSource fails the cast and, like any read
			// error, comes out as IllegalArgumentException.
			rows = ConfigurationHelper.readRows(((ConfigurationDataSource) dataSourceUnit).getConfiguration(), columnClasses);

			AbstractTableModel tableModel = (AbstractTableModel) table.getModel();
			tableModel.fireTableDataChanged();
			table.invalidate();
			table.repaint();
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void configureUnit(String unitInstance, Configuration configuration) {
		// The name must match the one set on the table in initComponents.
		UnitConfigs.configure(unitInstance, configuration, table, "tableProps");
	}

	@Override
	public void storeUnit(String unitInstance, Configuration configuration) {
		UnitConfigs.store(unitInstance, configuration, table, "tableProps");
	}

	@Override
	public void unitRegistered(UnitRegistry unitRegistry, String unitInstance) {
	}

	@Override
	public void unitUnregistered(UnitRegistry unitRegistry, String unitInstance) {
	}

	/**
	 * This page keeps no reference to the hosting dialog.
	 */
	@Override
	public void setDialog(StatusDialog statusDialog) {
	}

	private void initComponents() {
		javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();

		setName("this"); // NOI18N
		setLayout(new java.awt.BorderLayout());

		scrollPane.setName("scrollPane"); // NOI18N

		table.setRowSelectionAllowed(false);

		// Empty placeholder with English headers, replaced by the localized model in the
		// constructor.
		table.setModel(new PlaceholderPropertyTableModel(this, new Object[][] {}, new String[] { "Property", "Value" }));
		table.setName("tableProps"); // NOI18N
		scrollPane.setViewportView(table);

		add(scrollPane, java.awt.BorderLayout.CENTER);
	}

	private javax.swing.JTable table;

	/** The page's rows under the localized column names. */
	static class PropertyTableModel3 extends SettingsTableModel {
		PropertyTableModel3(PropertyPanel page, String[] columnNames) {
			// The lambda reads page.rows on each call, so later reassignments of rows are seen.
			super(() -> page.rows, page.columnClasses, columnNames);
		}
	}

	/** The table shown until the page has built its own. */
	static class PlaceholderPropertyTableModel extends SettingsTableModel {
		PlaceholderPropertyTableModel(PropertyPanel page, Object[][] data, String[] columnNames) {
			super(page, data, columnNames);
		}
	}
}

/*
 * Lists every font of the local graphics environment, one table row per font with its family and
 * name. The constructor swaps a placeholder model for one whose supplier reads the rows field,
 * which stays empty until refresh or fromDataSource replaces it. createDataSource snapshots
 * freshly built rows into a configuration that fromDataSource can read back, and table settings
 * are kept under the table's component name.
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

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.beans.Beans;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FontPanel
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
		@I18nEntry(key = "TITLE", text = "Fonts"),
		@I18nEntry(key = "FAMILY", text = "Family"),
		@I18nEntry(key = "FONT", text = "Font")
	})
	public FontPanel() {
		initComponents();

		// In a GUI builder the empty placeholder model with English headers stays.
		if (Beans.isDesignTime())
			return;

		initialized = false;

		// *** create the table model ***

		String columnNames[] = { 
			Localizer.getString(FontPanel.class, "FAMILY"), 
			Localizer.getString(FontPanel.class, "FONT") 
		};

		FontTableModel fontTableModel = new FontTableModel(this, columnNames);

		// *** set the table model on the event dispatcher thread ***

		try {
			// The model is swapped on the event dispatch thread; from another thread invokeAndWait
			// blocks until it is done, and any exception is swallowed, leaving the placeholder.
			Runnable runnable =
				() -> {
					table.setModel(fontTableModel);

					table.getTableHeader().setReorderingAllowed(false);
				};

			if (SwingUtilities.isEventDispatchThread())
				runnable.run();

			else
				SwingUtilities.invokeAndWait(runnable);
		} catch (Exception exc) {
		}

		// *** customize cell renderers ***

		table.setDefaultRenderer(String.class, new CellRenderer());
	}

	@Override
	public String getTitle() {
		return Localizer.getString(FontPanel.class, "TITLE");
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
		// Rebuilt on every call; the new array is seen through the model's supplier once
		// fireTableDataChanged runs.
		rows = buildFontRows();

		AbstractTableModel tableModel = (AbstractTableModel) table.getModel();
		tableModel.fireTableDataChanged();
		table.invalidate();
		table.repaint();
	}

	protected static Object[][] buildFontRows() {
		// getAllFonts gives one Font per face, so a family with a regular and a bold face yields
		// two rows with the same family in column 0.
		Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();

		Object rows[][] = new Object[fonts.length][2];
		for (int i = 0; i < fonts.length; i++) {
			rows[i][0] = fonts[i].getFamily();
			rows[i][1] = fonts[i].getName();
		}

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
			String id = Localizer.getRawString(FontPanel.class, "TITLE");

			Configuration configuration = new Configuration();
			configuration.setComment(Localizer
					.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			configuration.setCompression("UNCOMPRESSED");
			configuration.setEncoding("UTF-8");
			configuration.setSorted(true);
			// Rows are built afresh here, not taken from what the table currently shows.
			ConfigurationHelper.writeRows(configuration, buildFontRows());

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
			// A null source fails earlier with NullPointerException; a source of another type
			// fails the cast and, like any read error, comes out as IllegalArgumentException.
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
		UnitConfigs.configure(unitInstance, configuration, table, "tableFonts");
	}

	@Override
	public void storeUnit(String unitInstance, Configuration configuration) {
		UnitConfigs.store(unitInstance, configuration, table, "tableFonts");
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
		table.setModel(new PlaceholderFontTableModel(this, new Object[][] {}, new String[] { "Family", "Font" }));
		table.setName("tableFonts"); // NOI18N
		scrollPane.setViewportView(table);

		add(scrollPane, java.awt.BorderLayout.CENTER);
	}

	private javax.swing.JTable table;

	/** The page's rows under the localized column names. */
	static class FontTableModel extends SettingsTableModel {
		FontTableModel(FontPanel page, String[] columnNames) {
			// The lambda reads page.rows on each call, so later reassignments of rows are seen.
			super(() -> page.rows, page.columnClasses, columnNames);
		}
	}

	/** The table shown until the page has built its own. */
	static class PlaceholderFontTableModel extends SettingsTableModel {
		PlaceholderFontTableModel(FontPanel page, Object[][] data, String[] columnNames) {
			super(page, data, columnNames);
		}
	}
}

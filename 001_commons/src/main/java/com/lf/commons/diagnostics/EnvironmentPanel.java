/*
 * Shows the process environment variables as a two-column table page sorted by name, and can
 * export or import that table as a configuration data source. The rows live in tableData. refresh
 * and fromDataSource replace that array and then fire a data-change event on the table model,
 * which reads the array through a lambda over the field. The constructor first installs a
 * placeholder model. Outside design time it then swaps in the localized model on the event
 * dispatch thread and sets the column widths. Table layout settings are loaded and stored under
 * the table's component name.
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
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * An info page displaying a table of environment variables.
 **/

public class EnvironmentPanel extends JPanel implements Page, ConfigurableUnit {

	/**
	 * Backs isRefreshable. The constructor sets it to false, so the page reports itself not
	 * refreshable until setActive(true) is called.
	 */
	private boolean active;

	/**
	 * Current rows, each one {name, value}. refresh and fromDataSource always replace the whole
	 * array; they never edit it in place.
	 */
	Object[][] tableData = new Object[0][2];
	/**
	 * Column types handed to ConfigurationHelper.readRows when a stored data source is read back.
	 * Both columns are strings.
	 */
	Class<?>[] headers = new Class<?>[] { String.class, String.class };

	private JTable table;

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "OS"),
			@I18nEntry(key = "VARIABLE", text = "Variable"), @I18nEntry(key = "VALUE", text = "Value") })
	public EnvironmentPanel() {

		buildLayout();

		// In a GUI builder only the placeholder layout is built, and localization and the real
		// model are skipped.
		if (Beans.isDesignTime())
			return;

		active = false;

		final String[] tableHeaders = new String[] { Localizer.translate(EnvironmentPanel.class, "VARIABLE"),
				Localizer.translate(EnvironmentPanel.class, "VALUE") };

		final EnvironmentHeaderHandler handler = new EnvironmentHeaderHandler(this, tableHeaders);

		try {

			// setModel changes a live component, so it runs on the event dispatch thread.
			// invokeAndWait throws when called from that thread itself, which is why the runnable
			// is run directly there.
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

		// Widths are set after setModel because the new model makes the table rebuild its columns,
		// which drops any earlier widths. Indexes 0 and 1 exist because the handler was given two
		// column names.
		table.getColumnModel().getColumn(0).setPreferredWidth(250);
		table.getColumnModel().getColumn(1).setPreferredWidth(380);

		table.setDefaultRenderer(String.class, new CellRenderer());
	}

	@Override
	public String getTitle() {

		return Localizer.translate(EnvironmentPanel.class, "TITLE");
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

		// Rereads the environment on every call. fireTableDataChanged then makes the table query
		// the model again, and the model now sees the new array.
		tableData = collectEnvironment();

		((AbstractTableModel) table.getModel()).fireTableDataChanged();

		table.invalidate();
		table.repaint();
	}

	/**
	 * Collect a string list of all environment variables.
	 * 
	 * @return environment (key, value) pairs
	 **/

	protected static Object[][] collectEnvironment() {

		// System.getenv returns an unmodifiable map. Its keys are copied out and sorted in
		// case-sensitive String order, so keys lang, PATH and HOME give the rows HOME, PATH, lang.
		final Map<String, String> map = System.getenv();

		// organize the map in a sorted list for the table

		final Vector<String> vector = new Vector<String>(50);

		for (final String key : map.keySet())
			vector.addElement(key);

		Collections.sort(vector);

		final Object[][] data = new Object[vector.size()][2];

		for (int i = 0, size = vector.size(); i < size; i++) {

			final String key = vector.elementAt(i);

			data[i][0] = key;
			data[i][1] = map.get(key);
		}

		vector.removeAllElements();

		return data;
	}

	@Override
	public void release() {
	}

	@Override
	public DataSourceUnit toDataSource() {

		return createDataSource();
	}

	public static DataSourceUnit createDataSource() {

		// Collects fresh data rather than reusing the table's rows, so the result can differ from
		// what is on screen. Any exception is printed and null is returned, so callers must handle
		// null.
		try {

			final String source = Localizer.lookup(EnvironmentPanel.class, "TITLE");

			final Configuration config = new Configuration();

			config.setComment(Localizer.translate(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorted(true);

			ConfigurationHelper.writeRows(config, collectEnvironment());

			return new ConfigurationDataSource(source, null, new Date(), null, config, -1);

		} catch (final Exception ex) {

			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void fromDataSource(DataSourceUnit data) {

		// A null argument throws at once. A source that is not a ConfigurationDataSource, or rows
		// that readRows rejects, ends in IllegalArgumentException; tableData keeps its old rows if
		// readRows throws.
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
		UnitConfigs.load(prefix, config, table, "tableProps");
	}

	@Override
	public void storeUnit(String prefix, Configuration config) {

		UnitConfigs.store(prefix, config, table, "tableProps");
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
		// Placeholder model with no rows and fixed English headers. The constructor replaces it
		// except at design time.
		table.setModel(new EnvironmentTableModel(this, new Object[0][], new String[] { "Variable", "Value" }));
		table.setName("tableProps");

		scrollPane.setViewportView(table);

		add(scrollPane, "Center");
	}

	/** The page's rows under the localized column names. */
	static class EnvironmentHeaderHandler extends SettingsTableModel {
		/**
		 * The lambda reads page.tableData each time it is called, so replacing that field is
		 * visible through this model without building a new one.
		 */
		EnvironmentHeaderHandler(EnvironmentPanel page, String[] columnNames) {
			super(() -> page.tableData, page.headers, columnNames);
		}
	}

	/** The table shown until the page has built its own. */
	static class EnvironmentTableModel extends SettingsTableModel {
		EnvironmentTableModel(EnvironmentPanel page, Object[][] data, String[] columnNames) {
			super(page, data, columnNames);
		}
	}
}

/*
 * Shows one table row per entry of every cache known to CacheManager, with the cache's class, the
 * entry's object type, last request, request and release counts and strategy, plus a button that
 * releases all caches. The constructor swaps a placeholder model for one whose supplier reads the
 * rows field, so refresh and fromDataSource only replace rows and fire a change. createDataSource
 * snapshots freshly built rows into a configuration, and fromDataSource reads such a snapshot
 * back, typed by columnClasses. Table settings are configured and stored under the table's
 * component name.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.cache.Cache;
import com.lf.commons.cache.CacheEntry;
import com.lf.commons.cache.CacheManager;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class CachePanel
	extends JPanel
	implements Page, ConfigurableUnit, ActionListener {

	/**
	 * Set to true only after a full non-design-time construction; isRefreshable reports it, and
	 * setInitialized can override it either way.
	 */
	private boolean initialized;
	/**
	 * Read by CacheTableModel's supplier; it is replaced as a whole rather than edited, and each
	 * row has six cells matching columnClasses.
	 */
	Object rows[][] = new Object[0][6];
	/**
	 * Column 1 holds Class objects so the Class renderer can show simple names; buildCacheRows
	 * puts an empty String there when a class cannot be loaded.
	 */
	Class columnClasses[] =
		new Class[] { String.class, Class.class, String.class, String.class, String.class, String.class };
	/**
	 * Stays null until setDialog is called, and while null actionPerformed skips refreshing the
	 * connections tab.
	 */
	private StatusDialog host = null;

	@I18nBundle({
		@I18nEntry(key = "TITLE", text = "Caches"),
		@I18nEntry(key = "CACHE", text = "Cache"),
		@I18nEntry(key = "OBJECT_TYPE", text = "Object Type"),
		@I18nEntry(key = "LAST_REQUEST", text = "Last Request"),
		@I18nEntry(key = "REQUESTS", text = "Requests"),
		@I18nEntry(key = "RELEASES", text = "Releases"),
		@I18nEntry(key = "STRATEGY", text = "Strategy")
	})
	public CachePanel() {
		initComponents();

		// In a GUI builder the placeholder model and English headers from initComponents stay, no
		// listener is attached and initialized stays false.
		if (Beans.isDesignTime())
			return;

		Localizer.localize(this, CachePanel.class);
		initialized = true;

		// Clicks reach actionPerformed, which acts only when the event source is this button.
		buttonRelease_I18N.addActionListener(this);

		// *** create the table model ***

		String columnNames[] = {
			Localizer.getString(CachePanel.class, "CACHE"),
			Localizer.getString(CachePanel.class, "OBJECT_TYPE"),
			Localizer.getString(CachePanel.class, "LAST_REQUEST"),
			Localizer.getString(CachePanel.class, "REQUESTS"),
			Localizer.getString(CachePanel.class, "RELEASES"),
			Localizer.getString(CachePanel.class, "STRATEGY"),
		};

		// These localized headers replace the English ones of the placeholder model.
		CacheTableModel cacheTableModel = new CacheTableModel(this, columnNames);

		// *** set the table model on the event dispatcher thread ***

		try {
			// Swing models are changed on the event dispatch thread; from any other thread
			// invokeAndWait blocks until the swap is done, so the constructor returns with the new
			// model in place. Any exception from the handoff is swallowed and the placeholder
			// stays.
			Runnable runnable =
				() -> {
					table.setModel(cacheTableModel);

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

		// Values in column 1 go to CacheClassRenderer, which reads each cell back through this
		// panel's table.
		CacheClassRenderer classRenderer = new CacheClassRenderer(this);
		table.setDefaultRenderer(Class.class, classRenderer);
	}

	@Override
	public String getTitle() {
		return Localizer.getString(CachePanel.class, "TITLE");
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
		// rows is replaced, not mutated; the model's supplier picks up the new array and
		// fireTableDataChanged makes the table re-read every cell.
		rows = buildCacheRows();

		AbstractTableModel tableModel = (AbstractTableModel) table.getModel();
		tableModel.fireTableDataChanged();
		table.invalidate();
		table.repaint();
	}

	protected static Object[][] buildCacheRows() {
		// Rows are gathered here first because the total entry count across all caches is only
		// known after every cache has been walked.
		Vector vectorRows = new Vector(0);

		for (Cache cache : CacheManager.getCaches())
			for (CacheEntry info : cache.getEntries()) {
				Object row[] = new Object[6];
				// The Cache column shows the cache's simple class name, so two caches of the same
				// class show the same text.
				row[0] = cache.getClass().getSimpleName();
				try {
					// A className that fails to load gives an empty String, which the renderer
					// shows as plain text.
					row[1] = Class.forName(info.className);
				} catch (Exception exc) {
					row[1] = "";
				}
				// For example, an entry with 12 requests, 3 releases and no strategy gives "12",
				// "3" and "" in columns 3 to 5.
				row[2] = (info.lastRequest != null) ? info.lastRequest.toString() : "";
				row[3] = String.valueOf(info.requests);
				row[4] = String.valueOf(info.releases);
				row[5] = (info.strategy != null) ? info.strategy.toString() : "";
				vectorRows.addElement(row);
			}

		// Two caches holding three and one entries give a 4-by-6 array; with no caches the result
		// is 0-by-6.
		Object rows[][] = new Object[vectorRows.size()][6];
		for (int i = 0, count = vectorRows.size(); i < count; i++) {
			Object row[] = (Object[]) vectorRows.elementAt(i);

			rows[i][0] = row[0];
			rows[i][1] = row[1];
			rows[i][2] = row[2];
			rows[i][3] = row[3];
			rows[i][4] = row[4];
			rows[i][5] = row[5];
		}

		vectorRows.removeAllElements();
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
			String id = Localizer.getRawString(CachePanel.class, "TITLE");

			Configuration configuration = new Configuration();
			configuration.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));
			configuration.setCompression("UNCOMPRESSED");
			configuration.setEncoding("UTF-8");
			configuration.setSorted(true);
			// Rows are built afresh rather than taken from the panel, so the snapshot shows the
			// caches at call time even when the table shows loaded data.
			ConfigurationHelper.writeRows(configuration, buildCacheRows());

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
		// The name must match the one set on the table in initComponents for the settings to apply
		// to it.
		UnitConfigs.configure(unitInstance, configuration, table, "tableFactories");
	}

	@Override
	public void storeUnit(String unitInstance, Configuration configuration) {
		UnitConfigs.store(unitInstance, configuration, table, "tableFactories");
	}

	@Override
	public void unitRegistered(UnitRegistry unitRegistry, String unitInstance) {
	}

	@Override
	public void unitUnregistered(UnitRegistry unitRegistry, String unitInstance) {
	}

	public void setButtonPanelVisible(boolean visible) {
		if (visible) {
			// Adds only when absent, so repeated calls never add the panel twice; hiding a panel
			// that is already gone does nothing.
			if (!ComponentUtils.containsComponent(buttonPanel, mainPanel))
				mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		} else {
			if (!ComponentUtils.containsComponent(buttonPanel, mainPanel))
				return;

			mainPanel.remove(buttonPanel);
		}
	}

	@Override
	public void setDialog(StatusDialog statusDialog) {
		host = statusDialog;
	}

	private void initComponents() {
		mainPanel = new javax.swing.JPanel();
		javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();
		buttonPanel = new javax.swing.JPanel();
		javax.swing.JPanel panel = new javax.swing.JPanel();
		buttonRelease_I18N = new javax.swing.JButton();

		setName("this"); // NOI18N
		setLayout(new java.awt.BorderLayout());

		mainPanel.setName("panel1"); // NOI18N
		mainPanel.setLayout(new java.awt.BorderLayout(0, 5));

		scrollPane.setName("scrollPane"); // NOI18N

		table.setRowSelectionAllowed(false);

		// One all-null row under English headers, shown until the constructor installs the
		// localized model.
		table.setModel(new PlaceholderCacheTableModel(this, new Object[][] { { null, null, null, null, null, null } },
				new String[] { "Cache", "Object Type", "Last Request", "Requests", "Releases", "Strategy" }));
		table.setName("tableFactories"); // NOI18N
		scrollPane.setViewportView(table);

		mainPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

		buttonPanel.setName("panel2"); // NOI18N
		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

		panel.setName("panel3"); // NOI18N
		panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 0, 0));

		buttonRelease_I18N.setText("Release Caches");
		buttonRelease_I18N.setName("buttonRelease_I18N"); // NOI18N
		panel.add(buttonRelease_I18N);

		buttonPanel.add(panel);

		mainPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

		add(mainPanel, java.awt.BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The work is deferred to the event dispatch thread; the source check makes only the
		// release button act.
		SwingUtilities.invokeLater(
			() -> {
				if (evt.getSource() == buttonRelease_I18N) {
					CacheManager.releaseAll();

					this.refresh();

					// If the hosting dialog has a ConnectionsPanel tab, that tab is refreshed
					// after the release as well.
					if (host != null)
						if (host.findTab(ConnectionsPanel.class) != null)
							((ConnectionsPanel) host.findTab(ConnectionsPanel.class)).refresh();
				}
			});
	}

	/**
	 * Package-private so CacheClassRenderer can read cell values through owner.table.
	 */
	javax.swing.JTable table;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton buttonRelease_I18N;

	/** The page's rows under the localized column names. */
	static class CacheTableModel extends SettingsTableModel {
		CacheTableModel(CachePanel page, String[] columnNames) {
			// The lambda reads page.rows each time it is called instead of capturing the array, so
			// a later reassignment of rows is seen.
			super(() -> page.rows, page.columnClasses, columnNames);
		}
	}

	/** The table shown until the page has built its own. */
	static class PlaceholderCacheTableModel extends SettingsTableModel {
		PlaceholderCacheTableModel(CachePanel page, Object[][] data, String[] columnNames) {
			super(page, data, columnNames);
		}
	}
}

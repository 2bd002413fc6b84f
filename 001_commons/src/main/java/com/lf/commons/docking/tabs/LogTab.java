/*
 * Builds a read-only table from an update log, with one row of values for each entry, and offers
 * it as a closeable tab through the TabItem methods.
 */
package com.lf.commons.docking.tabs;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.update.UpdateLog;
import com.lf.commons.db.update.UpdateLogEntry;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.tabs.UpdateStepRenderer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A tab of the log window with the steps of a schema update (its update log), one row a step.
 */
public class LogTab implements TabItem {
	private final String title;
	private final Icon icon;
	private final String tooltip;
	private final JScrollPane component;

	@I18nBundle(entries = { @I18nEntry(key = "COLUMN_ACTION", text = "#"), @I18nEntry(key = "COLUMN_PHASE", text = "Action"),
			@I18nEntry(key = "COLUMN_VERSION", text = "Version"), @I18nEntry(key = "COLUMN_GROUP", text = "Group"),
			@I18nEntry(key = "COLUMN_TYPE", text = "Step"), @I18nEntry(key = "COLUMN_STATUS", text = "Status"),
			@I18nEntry(key = "COLUMN_DESCRIPTION", text = "Description") })
	public LogTab(String title, ImageIcon icon, String tooltip, UpdateLog log, AbstractDatabase connector) {
		this.title = title;
		this.icon = icon;
		// Without a tooltip, the title is used instead.
		this.tooltip = tooltip != null ? tooltip : title;
		// The columns are named by localization keys; the loop below replaces each header with its
		// localized text. The anonymous model keeps every cell read-only.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "COLUMN_ACTION", "COLUMN_PHASE", "COLUMN_VERSION", "COLUMN_GROUP",
				"COLUMN_TYPE", "COLUMN_STATUS", "COLUMN_DESCRIPTION" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// The rows are filled in log order before the table is built.
		for (UpdateLogEntry entry : log.getEntries())
			model.addRow(entry.getValues());
		JTable table = new JTable(model);
		// One renderer instance serves every column.
		UpdateStepRenderer renderer = new UpdateStepRenderer();
		for (int i = 0; i < model.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setHeaderValue(Localizer.getString(LogTab.class, model.getColumnName(i)));
			table.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
		component = new JScrollPane(table);
	}

	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}

	@Override
	public boolean isCloseable() {
		return true;
	}
}

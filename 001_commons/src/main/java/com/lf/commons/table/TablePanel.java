/*
 * Puts a title and an ActionToolBar above a scrolled, read-only JTable. setData rebuilds the model
 * from the rows and the column definitions. It names each view column after its definition,
 * attaches any registered renderer, and removes hidden columns from the view only, so
 * getSelectedRowData still returns whole rows. Selection changes, setData and setEnabled pass the
 * number of selected rows to the tool bar to enable its entries. The ConfigurableUnit methods do
 * nothing.
 */
package com.lf.commons.table;

import com.lf.commons.codec.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A titled table of rows with a tool bar of actions on them ({@link ActionToolBar}), the same
 * actions in its context menu. Hidden columns keep their values in the rows.
 */
public class TablePanel extends JPanel implements ConfigurableUnit {
	private final JLabel titleLabel = new JLabel();
	private final ActionToolBar actionBar = new ActionToolBar();
	private final JTable table = new JTable();
	private ColumnDefinition[] columns = new ColumnDefinition[0];
	/**
	 * getSelectedRowData indexes this array by model row, so it must be the array behind the model
	 * set last.
	 */
	private Object[][] data = new Object[0][];
	private JButton doubleClickButton;
	private final Map<String, TableCellRenderer> renderers = new HashMap<>();

	public TablePanel() {
		super(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.add(titleLabel, BorderLayout.WEST);
		top.add(actionBar, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		table.setName("table");
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Entries with enablement "+" become enabled while this count is above zero.
		table.getSelectionModel().addListSelectionListener(e -> actionBar.updateEnabled(table.getSelectedRowCount()));
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && doubleClickButton != null && doubleClickButton.isEnabled()) doubleClickButton.doClick();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			private void popup(MouseEvent e) {
				// Press and release are both checked because platforms differ on which event is
				// the popup trigger.
				if (!e.isPopupTrigger() || !table.isEnabled()) return;
				int row = table.rowAtPoint(e.getPoint());
				// A right click on an unselected row selects only that row, so the actions apply
				// to it. A click on a row that is already selected keeps a multi-row selection,
				// and a click below the rows (row -1) leaves the selection as it is.
				if (row >= 0 && !table.isRowSelected(row)) table.setRowSelectionInterval(row, row);
				actionBar.getPopup().show(table, e.getX(), e.getY());
			}
		});
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setTitleVisible(boolean visible) {
		titleLabel.setVisible(visible);
	}

	/** The table, whose settings (row height, ...) are set on it. */
	public JTable getTableSettings() {
		return table;
	}

	public JTable getTable() {
		return table;
	}

	public ActionToolBar getActionBar() {
		return actionBar;
	}

	/** The button that a double click on a row presses. */
	public void setDoubleClickButton(JButton button) {
		doubleClickButton = button;
	}

	public void setColumns(ColumnDefinition[] columns) {
		this.columns = columns;
		// Rebuilds the model with the new titles while keeping the current rows.
		setData(data);
	}

	/** Sets the rows, one value a column (hidden columns included); the selection is cleared. */
	public void setData(Object[][] rows) {
		data = rows;
		String[] titles = new String[columns.length];
		for (int i = 0; i < titles.length; i++) titles[i] = columns[i].getTitle();
		table.setModel(new DefaultTableModel(rows, titles) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// Goes from last to first because removeColumn shifts later view indexes. With three
		// columns and the middle one hidden, index 2 is handled, then 1 is removed, and index 0 is
		// still column 0.
		for (int i = columns.length - 1; i >= 0; i--) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setIdentifier(columns[i].getName());
			// Where no renderer is registered this is null, so the table's default renderer for
			// the column's class applies.
			column.setCellRenderer(renderers.get(columns[i].getName()));
			if (!columns[i].isVisible()) table.removeColumn(column);
		}
		// A new model has no selection, so the tool bar is reset to none selected.
		actionBar.updateEnabled(0);
	}

	public void setColumnRenderer(String name, TableCellRenderer renderer) {
		renderers.put(name, renderer);
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			// Matches the identifier that setData set; hidden columns are not in the column model
			// and get the renderer at the next setData.
			if (name.equals(column.getIdentifier())) column.setCellRenderer(renderer);
		}
	}

	/** The rows of the selected lines, with all their values. */
	public Object[][] getSelectedRowData() {
		int[] selected = table.getSelectedRows();
		Object[][] rows = new Object[selected.length][];
		// Maps the view row to the model row, which differs only while a row sorter reorders the
		// rows.
		for (int i = 0; i < selected.length; i++) rows[i] = data[table.convertRowIndexToModel(selected[i])];
		return rows;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
		// Passing -1 disables the "+" entries, while "always" entries stay enabled.
		actionBar.updateEnabled(enabled ? table.getSelectedRowCount() : -1);
	}

	@Override
	public void configureUnit(String prefix, Configuration configuration) {
	}

	@Override
	public void storeUnit(String prefix, Configuration configuration) {
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String id) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String id) {
	}
}

/*
 * Shows a set of OpenPGP keys as table rows and lets the user pick some of them. The keys list and
 * the table model are kept in step, so model row i always describes keys.get(i). A row sorter sits
 * between the table and the model, so every selection is converted from view rows to model indexes
 * before keys are looked up. setKeys replaces the whole content, and setFilterText narrows the
 * rows the user sees.
 */
package com.lf.commons.filebrowser;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.codec.Configuration;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * A labelled table of OpenPGP keys (key id, name, e-mail, created) to choose one or several from.
 */
public class KeyPanel extends JPanel implements ConfigurableUnit {
	/**
	 * The order matters: setFilterText searches columns 0, 1 and 2, which are the id, name and
	 * e-mail.
	 */
	private static final String[] COLUMNS = {"Key Id", "Name", "eMail", "Created"};

	private final JLabel label = new JLabel();
	private final JTable table = new JTable();
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
	/**
	 * This list runs parallel to the model rows. setKeys, removeKey and reset change both together
	 * so that the index of a key matches its model row.
	 */
	private final List<KeyPairInformation> keys = new ArrayList<>();
	private boolean multiSelect = true;

	public KeyPanel() {
		super(new BorderLayout(0, 5));
		table.setModel(model);
		table.setRowSorter(sorter);
		table.setName("tableKeys");
		add(label, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		setMultiSelect(true);
	}

	public JTable getTable() {
		return table;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public boolean isMultipleSelection() {
		return isMultiSelect();
	}

	public void setMultiSelect(boolean multiple) {
		multiSelect = multiple;
		table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** Lets the user choose keys, or not. */
	public void setKeysEnabled(boolean enabled) {
		table.setEnabled(enabled);
	}

	/** Shows these keys under the title. */
	public void setKeys(String title, String tooltip, ImageIcon icon, KeyPairInformation[] list) {
		// Clearing first means earlier keys don't stay behind. It also drops any filter, so every
		// new key is visible.
		reset();
		label.setText(title);
		label.setToolTipText(tooltip);
		label.setIcon(icon);
		for (KeyPairInformation key : list) {
			keys.add(key);
			// Only the first user id is shown. A key with no user ids passes an empty string for
			// both its name and its e-mail.
			String userId = key.getUserIDs().length > 0 ? key.getUserIDs()[0] : "";
			model.addRow(new Object[] {KeyIds.formatKeyId(key.getKeyID()), KeyIds.getName(userId), KeyIds.getEmail(userId), key.getCreationTime()});
		}
	}

	public void configureKeyList(String title, String tooltip, ImageIcon icon, KeyPairInformation[] list) {
		setKeys(title, tooltip, icon, list);
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void setTooltip(String text) {
		label.setToolTipText(text);
	}

	public int getKeyCount() {
		return keys.size();
	}

	/** Shows only the keys whose id, name or e-mail contain the text (case ignored). */
	public void setFilterText(String text) {
		// Pattern.quote makes the text match literally, so "a.b" does not match "axb", and (?i)
		// ignores case. A null or empty text removes the filter.
		sorter.setRowFilter(text == null || text.isEmpty() ? null : RowFilter.regexFilter("(?i)" + Pattern.quote(text), 0, 1, 2));
	}

	/** The selected keys, an empty array for none. */
	public KeyPairInformation[] getSelectedKeys() {
		// Sorting and filtering can reorder or hide rows, so each selected view row is turned into
		// a model index before it indexes keys.
		return Arrays.stream(table.getSelectedRows()).mapToObj(row -> keys.get(table.convertRowIndexToModel(row)))
				.toArray(KeyPairInformation[]::new);
	}

	public KeyPairInformation getSelectedKey() {
		int row = table.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, which gives null here.
		return row < 0 ? null : keys.get(table.convertRowIndexToModel(row));
	}

	/** Selects the shown keys with the ids of these keys. */
	public void setSelectedKeys(KeyPairInformation[] selected) {
		table.clearSelection();
		// A null argument is treated as an empty array, so the selection is only cleared.
		for (KeyPairInformation key : selected == null ? new KeyPairInformation[0] : selected) {
			for (int i = 0; i < keys.size(); i++) {
				// Keys are matched by key id, not by object identity. convertRowIndexToView
				// returns -1 for a row the filter hides, and the row >= 0 check leaves such rows
				// unselected.
				int row = table.convertRowIndexToView(i);
				if (keys.get(i).getKeyID() == key.getKeyID() && row >= 0) table.addRowSelectionInterval(row, row);
			}
		}
	}

	public void setSelectedKey(KeyPairInformation key) {
		setSelectedKeys(key == null ? null : new KeyPairInformation[] {key});
	}

	/** Removes the key with this formatted id. */
	public void removeKey(String keyId) {
		// Going backwards keeps the indexes that are still to be visited valid after a removal.
		// Every key whose formatted id equals keyId is removed, so keyId must use the form of
		// KeyIds.formatKeyId.
		for (int i = keys.size() - 1; i >= 0; i--) {
			if (KeyIds.formatKeyId(keys.get(i).getKeyID()).equals(keyId)) {
				keys.remove(i);
				model.removeRow(i);
			}
		}
	}

	/** Removes all keys and the filter. */
	public void reset() {
		keys.clear();
		model.setRowCount(0);
		sorter.setRowFilter(null);
	}

	public void clear() {
		reset();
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

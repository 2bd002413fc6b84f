package com.lf.commons.ui.combo;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;

import javax.swing.JComboBox;

/**
 * <p>A combo box listing the entries of a database dialect.</p>
 *
 */
public class DatabaseComboBox extends JComboBox {

	/**
	 * Must be set with setDataSource before setShowCodes or setHintEnabled changes a value,
	 * because rebuilding reads it.
	 */
	protected DatabaseDialect dataSource = null;

	protected boolean showCodes = true;
	protected boolean hintEnabled = true;
	/**
	 * Created once and reused, and recognised by identity everywhere. Its value is an empty
	 * string, not a DatabaseInfo.
	 */
	protected ComboItem hintItem = null;

	@I18nBundle({@I18nEntry(name="HINT_ITEM",value="Please choose")})
	public DatabaseComboBox() {
	}

	/**
	 * Rebuilds all items and keeps the selected entry only if getEntries returns the same
	 * instance.
	 */
	private synchronized void rebuildItems() {
		ComboItem ci = (ComboItem)super.getSelectedItem();
		// The hint is excluded before the cast, since its value is not a DatabaseInfo.
		DatabaseInfo di = ci != null && ci != hintItem ? (DatabaseInfo)ci.getValue() : null;

		super.removeAllItems();

		int selected = -1;
		if (hintEnabled) {
			if (hintItem == null) {
				String s = Localizer.getString(DatabaseComboBox.class,
					"HINT_ITEM");
				hintItem = new ComboItem("", s);
			}
			super.addItem(hintItem);
		}

		DatabaseInfo[] dd = dataSource.getEntries();
		for (int i = 0; i < dd.length; i++) {
			DatabaseInfo d = dd[i];
			String s = d.getName();
			if (showCodes) {
				s = ComponentUtils.formatLabel(s, d.getCode());
			}
			super.addItem(new ComboItem(d, s));
			if (d == di) selected = i;
		}

		// The hint occupies index 0 and shifts entries by one. Entry 2 becomes combo index 3.
		if (selected != -1) super.setSelectedIndex(hintEnabled ? selected + 1 : selected);
	}

	public void setDataSource(DatabaseDialect s) {
		if (s == null) throw new NullPointerException();
		dataSource = s;
		rebuildItems();
	}

	/**
	 * Retrieves the database dialect.
	 * @return the dialect
	 */
	public DatabaseDialect getDataSource() {
		return dataSource;
	}

	/**
	 * Indicates to show or hide codes in item labels
	 */
	public void setShowCodes(boolean b) {
		// An unchanged value skips the rebuild.
		if (b == showCodes) return;
		showCodes = b;
		rebuildItems();
	}

	/**
	 * Retrieves whether to show or hide codes in item labels
	 */
	public boolean isShowCodes() {
		return showCodes;
	}

	/**
	 * Enables or disables the hint item
	 */
	public void setHintEnabled(boolean b) {
		// An unchanged value skips the rebuild.
		if (b == hintEnabled) return;
		hintEnabled = b;
		rebuildItems();
	}

	/**
	 * Indicates whether the hint item is shown
	 * @return <code>true</code> if the hint item is shown,
	 * <code>false</code> otherwise
	 */
	public boolean isHintEnabled() {
		return hintEnabled;
	}

	/**
	 * Removes a single entry from this combo
	 */
	public void removeEntry(DatabaseInfo d) {
		// Removes only the first matching item, and only from the combo. A later rebuild brings it
		// back.
		if (d == null) throw new NullPointerException();
		int n = super.getItemCount();
		for (int i = 0; i < n; i++) {
			ComboItem ci = (ComboItem)super.getItemAt(i);
			Object dd = ci.getValue();
			if (dd.equals(d)) {
				super.removeItemAt(i);
				break;
			}
		}
	}

	/**
	 * Returns the selected entry
	 */
	public DatabaseInfo getSelectedEntry() {
		ComboItem ci = (ComboItem)super.getSelectedItem();
		// Ignore the hint entry
		if (hintEnabled && ci == hintItem) ci = null;
		DatabaseInfo d = ci != null ? (DatabaseInfo)ci.getValue() : null;
		return d;
	}

	public void selectByCode(String code) {
		if (code == null) throw new NullPointerException();
		int n = super.getItemCount();
		for (int i = 0; i < n; i++) {
			ComboItem ci = (ComboItem)super.getItemAt(i);
			// The hint is skipped before the cast.
			if (hintEnabled && ci == hintItem) continue;
			DatabaseInfo d = (DatabaseInfo)ci.getValue();
			// Matches on getKey, not on the getCode shown in labels.
			if (d.getKey().equals(code)) {
				super.setSelectedItem(ci);
				break;
			}
		}
	}

	public void populate(DatabaseDialect s) {
		setDataSource(s);
	}

	public DatabaseInfo getSelectedDatabase() {
		return getSelectedEntry();
	}

	/** Selects the hint (the listeners hear of it). */
	public void resetSelection(boolean notify) {
		selectHint();
	}

	/** @return the item of the entry with the key (its connector class), or null */
	public ComboItem findItem(String key) {
		for (int i = 0; i < super.getItemCount(); i++) {
			ComboItem ci = (ComboItem)super.getItemAt(i);
			if (ci != hintItem && ((DatabaseInfo)ci.getValue()).getKey().equals(key)) return ci;
		}
		return null;
	}

	public void selectHint() {
		// Does nothing when the hint is disabled, since it is not in the list.
		if (!hintEnabled) return;
		super.setSelectedItem(hintItem);
	}

	public boolean containsCode(String code) {
		if (code == null) throw new NullPointerException();
		boolean b = false;
		int n = super.getItemCount();
		for (int i = 0; i < n; i++) {
			ComboItem ci = (ComboItem)super.getItemAt(i);
			if (hintEnabled && ci == hintItem) continue;
			DatabaseInfo d = (DatabaseInfo)ci.getValue();
			if (d.getKey().equals(code)) {
				b = true;
				break;
			}
		}
		return b;
	}

}

package com.lf.commons.ui.combo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * <p>Renders the folders of a VfsComboBox with a folder icon and their label, indented by their
 * level in the popup list.</p>
 */
class VfsCellRenderer extends DefaultListCellRenderer {

	final VfsComboBox owner;

	/**
	 * Items are ComboItems whose value is Object[]{FileObject, Integer level}, as built by VfsComboBox.
	 */
	VfsCellRenderer(VfsComboBox owner) {
		this.owner = owner;
	}

	@Override
	public Component getListCellRendererComponent(JList list,
		Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Sets text and colours first; the icon and border below override them.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Every row gets the folder icon, whatever the item.
		super.setIcon(UIManager.getIcon("FileView.directoryIcon"));
		// index -1 is the combo's closed display, which is not indented
		int level = (value instanceof ComboItem && index >= 0) ? ((Integer)((Object[])((ComboItem)value).getValue())[1]).intValue() : 0;
		// 10 pixels per level: level 2 gets a left inset of 21.
		super.setBorder(new EmptyBorder(1, 1 + 10 * level, 1, 1));
		return this;
	}
}

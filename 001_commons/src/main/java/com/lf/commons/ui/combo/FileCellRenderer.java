/*
 * Draws each combo entry, an Object[] pair of a File and an Integer indent level, as the file's
 * system display name and system icon. The icon is widened by the level through
 * FileSystemComboBox.indentIcon only when BasicListUI.paintCell is the caller; any other painting
 * uses the plain icon.
 */
package com.lf.commons.ui.combo;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicListUI;

import com.lf.commons.util.ArrayUtil;

/**
 * <p>Renders file system entries with their system icon and name.</p>
 *
 */
class FileCellRenderer extends DefaultListCellRenderer {

	final FileSystemView fileSystemView;
	final FileSystemComboBox owner;

	FileCellRenderer(FileSystemComboBox owner, FileSystemView fileSystemView) {
		this.owner = owner;
		this.fileSystemView = fileSystemView;
	}

	@Override
	public Component getListCellRendererComponent(JList list,
		Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// Focus alone also gives a cell the selection colours.
		if (isSelected || cellHasFocus) {
			super.setBackground(list.getSelectionBackground());
			super.setForeground(list.getSelectionForeground());
		}
		else {
			super.setBackground(list.getBackground());
			super.setForeground(list.getForeground());
		}

		Object[] oo = (Object[])value;
		if (oo != null) {
			File f = (File)oo[0];
			super.setText(fileSystemView.getSystemDisplayName(f));
			super.setHorizontalAlignment(SwingConstants.LEFT);
			boolean paintDirectly = !ArrayUtil.isCalledFrom(
				BasicListUI.class, "paintCell");
			ImageIcon icon = null;
			try {
				// A missing file, or a failing or non-ImageIcon lookup caught below, leaves the
				// icon null.
				if (f.exists()) {
					try {
						icon = (ImageIcon)fileSystemView.getSystemIcon(f);
					}
					catch (Exception e) {
					}
				}
			}
			catch (Exception e) {
			}

			if (paintDirectly) super.setIcon(icon);
			else {
				// indent the icon by its level when painted by the list UI
				int level = ((Integer)oo[1]).intValue();
				if (icon != null)
					super.setIcon(FileSystemComboBox.indentIcon(icon, level, this));
			}
		}
		// The same renderer instance is returned for every cell.
		return this;
	}

}

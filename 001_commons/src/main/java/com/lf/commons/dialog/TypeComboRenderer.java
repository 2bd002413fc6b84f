package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows an entry type of the release notes dialog's filter, given as {text, icon}.
 */
class TypeComboRenderer extends DefaultListCellRenderer {
	TypeComboRenderer(ReleaseNotesDialog dialog) {
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
		// A null value, as in an empty combo, renders as empty text without an icon.
		Object[] type = (Object[]) value;
		// The text goes through the default renderer, so the selection colors and focus border are
		// kept.
		super.getListCellRendererComponent(list, type != null ? type[0] : null, index, selected, focused);
		setIcon(type != null ? (Icon) type[1] : null);
		return this;
	}
}

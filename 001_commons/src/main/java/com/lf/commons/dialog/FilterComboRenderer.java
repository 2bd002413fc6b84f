package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a category or edition of the release notes dialog's filters, given as {id, name}, by its
 * name.
 */
class FilterComboRenderer extends DefaultListCellRenderer {
	FilterComboRenderer(ReleaseNotesDialog dialog) {
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
		// Items must be String arrays, {id, name}. A null item shows as an empty row.
		return super.getListCellRendererComponent(list, value != null ? ((String[]) value)[1] : null, index, selected, focused);
	}
}

/*
 * Renders the cells of a file table with a single reused label. FileRow values show their own
 * text, tooltip and icon, left-aligned. Long values are shown as a formatted size, right-aligned,
 * with the exact byte count in the tooltip. Any other value is shown as left-aligned plain text
 * that doubles as its tooltip.
 */
package com.lf.commons.filecopy;

import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.ArrayUtil;

public class FileTableCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Resolved from the classpath once, when the class loads; getResource yields null if the image
	 * is not on the classpath.
	 */
	public static final URL flashIconUrl = FileTableCellRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");

	/**
	 * Declares the BYTES key with the default text "Bytes", which is looked up for the size
	 * tooltip.
	 */
	@I18nBundle(@I18nEntry(key = "BYTES", text = "Bytes"))
	public FileTableCellRenderer() {		
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call sets the value text, colours and focus border; icon, tooltip and
		// alignment are not reset by it, so each branch below sets its own.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Three pixels of inset on the text side: left for text cells, right for right-aligned
		// sizes.
		int hPadding = 3;
		if (column == 0) {
			// Column 0 is always cast to FileRow, whatever its value, so any other type there
			// throws ClassCastException.
			FileRow r = (FileRow) value;
			this.setText(r.toString());
			this.setToolTipText(r.tooltip);
			this.setIcon(r.icon);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setBorder(BorderFactory.createEmptyBorder(0, hPadding, 0, 0));
			this.setHorizontalAlignment(SwingConstants.LEFT);
		} else if (value instanceof FileRow) {
			FileRow r = (FileRow) value;
			this.setText(r.toString());
			this.setToolTipText(r.tooltip);
			this.setIcon(r.icon);
			this.setHorizontalAlignment(SwingConstants.LEFT);
		} else if (!(value instanceof Long)) {
			this.setText(value.toString());
			this.setToolTipText(getText());
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setBorder(BorderFactory.createEmptyBorder(0, hPadding, 0, 0));
		} else if (value instanceof Long) {
			// Three trailing spaces follow the size text. The tooltip joins the exact count, a
			// space and the localized "Bytes" plus a trailing space.
			this.setText(ArrayUtil.formatSize(((Long) value).longValue()) + "   ");
			final String longDesc = ArrayUtil.formatExact(((Long) value).longValue());
			final String synonym = Localizer.localize(getClass(), "BYTES") + " ";
			this.setToolTipText(longDesc + " " + synonym);
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, hPadding));
		} else if (column == 4) {
			this.setText(value.toString());
			this.setToolTipText(getText());
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setBorder(BorderFactory.createEmptyBorder(0, hPadding, 0, 0));
		} else if (column == 5) {
			// column 5 keeps the default rendering
		} else {
			System.out.println("Unknown column with value " + value.toString());
		}
		// The same component is returned for every cell, so any property a branch leaves unset
		// keeps its value from the cell painted before.
		return this;
	}

}

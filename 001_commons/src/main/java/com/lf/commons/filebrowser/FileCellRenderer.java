package com.lf.commons.filebrowser;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders the cells of a file table with icons and tool-tip texts.
 */
public class FileCellRenderer extends DefaultTableCellRenderer {

	public static final URL FLASH_ICON_URL = FileCellRenderer.class.getResource("/com/lf/digester/resource/flash_16.png");
	public static final URL DOCUMENT_ICON_URL = FileCellRenderer.class.getResource("/com/lf/commons/resource/document_16.png");
	public static final URL FOLDER_ICON_URL = FileCellRenderer.class.getResource("/com/lf/commons/resource/folder_closed_16.png");
	public static final URL NETWORK_FOLDER_ICON_URL = FileCellRenderer.class.getResource("/com/lf/commons/resource/folder_network_16.png");

	/**
	 * Constructor.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "LEVEL_UP", text = "Parent directory"), @I18nEntry(key = "BYTES", text = "Bytes") })
	public FileCellRenderer() {
		super();
	}

	/** The connection of the rows' entries. */
	protected VFSConnection connection = null;

	public void setConnection(VFSConnection connection) {
		this.connection = connection;
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
	 *      boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Column 0 takes a FileRow carrying its own text, tool-tip and icon; any other value gives
		// a blank cell.
		if (column == 0) {
			if (value instanceof FileRow) {
				FileRow rowObj = (FileRow) value;

				setText(rowObj.text);
				setToolTipText(rowObj.tooltip);
				setIcon(rowObj.icon);
			} else {
				setText(null);
				setToolTipText(null);
				setIcon(null);
			}
			setHorizontalAlignment(SwingConstants.LEFT);

			/* align with type and textual columns */
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

			return this;
		}

		if (column == 1) {
			if (value != null)
				setText(value.toString());
			else
				setText(null);

			setToolTipText(null);
			setIcon(null);
			setHorizontalAlignment(SwingConstants.LEFT);

			/* align with type and textual columns */
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

			return this;
		}

		if (column == 2) {
			if (value instanceof Long) {
				// The trailing spaces and 3-pixel right inset keep right-aligned sizes off the
				// cell edge.
				setText(ArrayUtil.formatSize((long) value) + "   ");
				// The tool-tip shows the exact byte count, while the cell shows the formatted
				// short size.
				String string1 = ArrayUtil.formatExact((long) value);

				String bytesString = Localizer.getString(getClass(), "BYTES") + " ";
				setToolTipText(string1 + " " + bytesString);
			} else {
				// Non-Long values blank the text and the tool-tip, since renderer instances are
				// reused.
				setText(null);
				setToolTipText(null);
			}

			setIcon(null);
			setHorizontalAlignment(SwingConstants.RIGHT);
			super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
			return this;
		}

		if (column == 3) {
			if (value != null)
				setText(value.toString());
			else
				setText(null);
			// The full text is repeated as a tool-tip so values cut short by column width can
			// still be read.
			setToolTipText(getText());
			setIcon(null);
			setHorizontalAlignment(SwingConstants.LEFT);

			/* align with type and textual columns */
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

			return this;
		}

		/* column 4 shows its value without a tool-tip, any other column is unknown */
		if (column == 4) {
			setToolTipText(null);
			return this;
		}

		System.out.println("Unknown column with value " + value);
		return this;
	}
}

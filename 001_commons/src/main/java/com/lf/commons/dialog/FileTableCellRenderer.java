package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.util.ArrayUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs2.FileObject;

/**
 * FileTableCellRenderer is the cell renderer for a table of files.
 */
public class FileTableCellRenderer extends DefaultTableCellRenderer {
  /**
   * Cell renderer constructor
   */
	@I18nBundle(entries = {@I18nEntry(key="LEVEL_UP",text="Parent directory"), @I18nEntry(key="BYTES",text="Bytes")})
  public FileTableCellRenderer() {
    super();
  }

  //-------------------------------------------------------------------------------
  // Methods
  //-------------------------------------------------------------------------------
  /**
   * Render a cell for the table
   * @param table the table the cell belongs to
   * @param value the value to be displayed in the cell
   * @param isSelected true if the cell is selected
   * @param hasFocus true if the cell has focus
   * @param row the row of this cell
   * @param column the column of this cell
   * @return the rendered cell
   */
  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    // The superclass call sets selection colours and the default text; the cases below only
    // override text, icon, alignment and border.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    switch (column) {
      case 0 : // left to the default rendering
        break;
      case 1 : // icon + name
        // Column 1 must hold a FileObject; its icon is read from model column 4, which is hidden
        // from this renderer's cases.
        FileObject fileReference = (FileObject) value;
        setText(fileReference.getName().toString());
        setToolTipText(getText());
        setIcon((Icon) table.getModel().getValueAt(row, 4)); // icon column
        setHorizontalAlignment(LEFT);
        // add proper spacing
        super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        break;
      case 2 : // size in bytes
        // The trailing spaces keep right-aligned sizes off the cell edge; the tooltip holds the
        // exact byte count.
        setText(ArrayUtil.formatSize(((Long) value).longValue()) + "   "); // additional space at end!
        String s1 = ArrayUtil.formatExact(((Long) value).longValue());
        String s2 = Localizer.getText(getClass(), "BYTES") + " ";
        setToolTipText(s1 + " " + s2);
        setIcon(null);
        setHorizontalAlignment(SwingConstants.RIGHT);
        // add proper spacing
        super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        break;
      case 3 : // plain text
        setText(value.toString());
        setToolTipText(getText());
        setIcon(null);
        setHorizontalAlignment(LEFT);
        // add proper spacing
        super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        break;
      default :
        // Unexpected columns keep whatever the superclass rendered; a null value here throws
        // NullPointerException.
        System.out.println("Unknown column with value " + value.toString());
        break;
    }
    return this;
  }
}

package com.lf.commons.ui.combo;

import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * The DBMS of a database connection: a combo box of the connectors that the dialect knows, shown
 * by name and logo. The program's own selections can be made without telling the listeners.
 */
public class ConnectorComboBox extends JComboBox<DatabaseInfo> {
  /**
   * While true, action listeners hear nothing.
   */
  private boolean silent = false;

  public ConnectorComboBox() {
    setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        DatabaseInfo info = (DatabaseInfo) value;
        // No item, such as the closed box with no selection, shows a space so the row keeps its
        // height.
        super.getListCellRendererComponent(list, info != null ? info.getDescription() : " ", index, isSelected, cellHasFocus);
        setIcon(info != null ? info.getIcon() : null);
        return this;
      }
    });
  }

  /** Lists the dialect's connectors, none selected. */
  public void setDatabase(DatabaseDialect database) {
    // Adding the first item to an empty box selects it and fires events; silence hides these.
    silent = true;
    try {
      removeAllItems();
      for (DatabaseInfo info : database.getConfigs()) addItem(info);
      // Clears the first item that addItem selected by itself.
      setSelectedIndex(-1);
    } finally {
      // Restored even if getConfigs throws.
      silent = false;
    }
  }

  @Override
  protected void fireActionEvent() {
    // Only action events are held back; item listeners still hear each selection change.
    if (!silent) super.fireActionEvent();
  }

  /** Selects the connector of the class; the listeners hear of it only if notify is true. */
  public void selectConnector(String className, boolean notify) {
    silent = !notify;
    try {
      // With no match the selection stays as it was; where several match, the last one stays
      // selected.
      for (int i = 0; i < getItemCount(); i++)
        if (getItemAt(i).getName().equals(className)) setSelectedIndex(i);
    } finally {
      silent = false;
    }
  }

  public void clearSelection(boolean notify) {
    silent = !notify;
    try {
      setSelectedIndex(-1);
    } finally {
      silent = false;
    }
  }

  public boolean isSelectionEmpty() {
    // -1 means nothing is selected.
    return getSelectedIndex() < 0;
  }

  public DatabaseInfo getSelectedInfo() {
    return (DatabaseInfo) getSelectedItem();
  }

  public DatabaseInfo getSelectedDatabaseInfo() {
    return getSelectedInfo();
  }
}

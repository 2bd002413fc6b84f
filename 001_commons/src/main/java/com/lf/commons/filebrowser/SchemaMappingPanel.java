package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The schema mapping of a database connection: a table of table or sequence names, each with the
 * schema that holds it (the connector reads it back as PARAM_DB_SCHEMAS). A name is typed into the
 * last, empty row.
 */
public class SchemaMappingPanel extends JPanel {
  private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Table or sequence", "Schema" }, 0);

  public SchemaMappingPanel() {
    super(new BorderLayout());
    add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    // Keeps one blank row at the end for typing. A row added here is empty, so its own event adds
    // no further row.
    model.addTableModelListener(e -> {
      if (model.getRowCount() == 0 || !isEmptyRow(model.getRowCount() - 1)) model.addRow(new Object[] { "", "" });
    });
    model.addRow(new Object[] { "", "" });
  }

  private boolean isEmptyRow(int row) {
    return String.valueOf(model.getValueAt(row, 0)).isBlank() && String.valueOf(model.getValueAt(row, 1)).isBlank();
  }

  /** Shows the mapping: each key a name, its value the schema. */
  public void loadSettings(Configuration mapping) {
    // Clearing and each added row fire the listener, which can leave blank rows between the names.
    model.setRowCount(0);
    // Names are shown in sorted order. Every key must be a String, or the cast fails.
    for (Object name : new java.util.TreeSet<Object>(mapping.getEntries().keySet()))
      model.addRow(new Object[] { name, mapping.getObject((String) name, String.class, "") });
  }

  /** @return the rows with a name and a schema, as a new configuration */
  public Configuration getSettings() {
    Configuration mapping = new Configuration();
    for (Object row : model.getDataVector()) {
      String name = String.valueOf(((Vector) row).get(0)).trim(), schema = String.valueOf(((Vector) row).get(1)).trim();
      // Rows lacking a name or a schema are skipped, so the blank rows never reach the
      // configuration. A repeated name keeps the later row's schema.
      if (!name.isEmpty() && !schema.isEmpty()) mapping.putEntry(name, schema);
    }
    return mapping;
  }

  public void setMapping(Configuration mapping) {
    loadSettings(mapping);
  }

  public Configuration getMapping() {
    return getSettings();
  }
}

package com.lf.commons.database.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

/**
 * The editor of a MariaDB or MySQL connection: the server, database, user and password fields of
 * the PostgreSQL editor, with the port of MariaDB and MySQL (3306) as default.
 */
public class DatabaseConnectionPanel extends DatabaseConnectionPanel2 {
  public static final String DEFAULT_PORT = "3306";

  public DatabaseConnectionPanel() {
    // The walk runs once, so only labels that exist at construction get 3306 instead of 5432.
    showDefaultPort(this);
  }

  private static void showDefaultPort(Container container) {
    for (Component c : container.getComponents()) {
      // Labels are tested before containers because a JLabel is itself a Container. Without the
      // else, the walk would go down into the label too.
      if (c instanceof JLabel label && label.getText() != null && label.getText().contains("5432"))
        label.setText(label.getText().replace("5432", DEFAULT_PORT));
      else if (c instanceof Container child)
        showDefaultPort(child);
    }
  }

  @Override
  public void loadSettings(Configuration settings) {
    Configuration withPort = new Configuration();
    withPort.putEntry("PARAM_DB_PORT", DEFAULT_PORT);
    ConfigurationHelper.merge(settings, withPort);
    // The editor is given withPort, which starts with PARAM_DB_PORT at 3306, rather than settings
    // itself. The entries of settings reach it only through the merge.
    super.loadSettings(withPort);
  }
}

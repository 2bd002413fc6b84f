package com.lf.commons.printing2;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import com.lf.commons.ui.IconLoader;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.Icon;

/**
 * The check of a database connection as a task: it opens a JDBC connection with the connection's
 * settings and closes it again. The task ends done (2) when the database answered, else with the
 * error (5) that the driver gave, or cancelled (6). Without an icon of its own it has the
 * connection icon.
 */
public class ConnectionCheckTask {
  private ConnectionCheckTask() {
  }

  /**
   * @param timeoutSeconds how long the driver may wait for the database
   */
  @I18nBundle({
    @I18nEntry(key = "TITLE", text = "Checking connection %name%"),
    @I18nEntry(key = "MESSAGE_CONNECTING", text = "Connecting to %url%"),
    @I18nEntry(key = "MESSAGE_OK", text = "The database answers")
  })
  public static TaskMonitor create(Icon icon, String helpTopic, ConnectionDescriptor connection, int timeoutSeconds, boolean foreground, int priority, boolean cancellable) {
    String title = Localizer.formatString(ConnectionCheckTask.class, "TITLE", new String[] { "%name%" }, new String[] { connection.getName("") });
    // An array, so that the task's code can reach the monitor built around it; it is set before
    // anything can start the task.
    TaskMonitor[] task = new TaskMonitor[1];
    // Looked up once here, so getIcon returns the same icon every time.
    Icon taskIcon = icon != null ? icon : IconLoader.getInstance().getIcon(DatabaseConnectionDialog.DATA_CONNECTION_ICON_URL.toString());
    // Indeterminate, as a connection attempt reports no progress of its own.
    task[0] = new TaskMonitor(() -> check(task[0], connection, timeoutSeconds), title, cancellable, foreground, true) {
      @Override
      public Icon getIcon() {
        return taskIcon;
      }
    };
    return task[0];
  }

  static void check(TaskMonitor task, ConnectionDescriptor connection, int timeoutSeconds) {
    AbstractDatabase connector = DBUtils.createConnector(connection, connection.getDialect());
    // The URL is shown with its password masked, since each message also goes into the task's log.
    task.setMessage(Localizer.formatString(ConnectionCheckTask.class, "MESSAGE_CONNECTING", new String[] { "%url%" }, new String[] { connector.maskPassword(connector.getUrl()) }));
    // DriverManager's login timeout holds for the whole JVM, so it also applies to connections
    // opened later elsewhere.
    DriverManager.setLoginTimeout(timeoutSeconds);
    Connection con = null;
    try {
      // through the connector's driver, as connecting does: Oracle's openConnection needs a main connection first
      con = DBUtils.connect3(connector.getUrl(), connector.getDriverClassName(), null, connector);
      // A connection that the driver opened but that does not answer ends the task as an error,
      // with the masked URL as its message.
      if (!connector.isValid(con)) throw new IllegalStateException(connector.maskPassword(connector.getUrl()));
      task.setMessage(Localizer.getString(ConnectionCheckTask.class, "MESSAGE_OK"));
    } catch (java.sql.SQLException e) {
      // Wrapped as unchecked because the Runnable can't throw SQLException; the monitor turns it
      // into the error outcome with the driver's message.
      throw new IllegalStateException(e.getMessage(), e);
    } finally {
      // Whether the check passed or failed, an opened connection is unregistered and closed.
      if (con != null) {
        DatabaseDialect.unregisterSqlConnection(con);
        DBUtils.closeConnection(con);
      }
    }
  }
}

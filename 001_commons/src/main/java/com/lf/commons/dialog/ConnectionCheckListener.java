/*
 * Handles the end of a connection check started by ActionHandler2, reporting success, cancellation
 * or failure in the dialog's status bar. Only taskFinished does any work. It then clears the
 * dialog's checkTask, refreshes the button states and removes itself from the checker's listeners,
 * so each instance serves a single check.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.printing2.TaskListener;
import com.lf.commons.printing2.TaskMonitor;

class ConnectionCheckListener implements TaskListener {

  final ConnectionDescriptor connection;


  ConnectionCheckListener(ActionHandler2 dialog3, ConnectionDescriptor desc) {
    this.handler = dialog3;
    this.connection = desc;
  }


  final ActionHandler2 handler;


  @Override
public void taskStarted(TaskMonitor task) {
  }

  @Override
public void taskProgress(TaskMonitor task) {
  }

  @Override
public void taskFinished(TaskMonitor task) {
    // If checkTask is already null, no message is shown, but the cleanup below still runs.
    if (handler.dialog.checkTask != null) {
      int code = handler.dialog.checkTask.getResultCode();

      // Result code 2 counts as success and 6 as cancelled; any other code is a failure, whose
      // message stays up for 10000 ms instead of 5000.
      if (code == 2) {
        String msg = Localizer.formatString(
            DatabaseConnectionDialog.class, "MESSAGE_CHECK_OK", new String[]{"(%name%)"}, new String[]{connection.getName("")});
        handler.dialog.statusBar.showMessage(msg, MessageType.INFO, 5000);
        String type = SequenceSql.class.getName();
        // For SequenceSql connections, the password of the stored connection with the same id is
        // copied into the checked descriptor and the form is reloaded. If there is no stored
        // connection or no password, nothing changes.
        if (connection.getConnectorType("").equals(type)) {
          // copy the stored password into the checked connection
          ConnectionDescriptor temp = handler.dialog.database.findConnectionById(connection.getId(""));
          if (temp != null) {
            Configuration config = temp.getConfiguration();
            String pwd = (String) config.getObject("PARAM_DB_USER_PWD", String.class, null);
            if (pwd != null) {
              connection.getConfiguration().putEntry("PARAM_DB_USER_PWD", pwd);
              handler.dialog.loadSelectedConnection();
            }
          }
        }
      } else if (code == 6) {
        String msg = Localizer.getString(DatabaseConnectionDialog.class,
            "MESSAGE_CHECK_CANCELLED");
        handler.dialog.statusBar.showMessage(msg, MessageType.INFO, 5000);
      } else {
        String msg = Localizer.getString(DatabaseConnectionDialog.class,
            "MESSAGE_CHECK_FAILED");
        handler.dialog.statusBar.showMessage(msg, MessageType.ERROR, 10000);
      }
    }
    // This cleanup runs for every outcome, which frees the Check button for the next run.
    handler.dialog.checkTask = null;
    handler.dialog.updateButtonStates();
    handler.dialog.connectionChecker.getListenerSupport().removeListener(this);
  }
}

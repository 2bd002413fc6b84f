/*
 * Runs one action event from the database connection dialog by matching the event source against
 * the dialog's buttons, check boxes, connector combo box and sort toggle, then calling the
 * matching dialog operation. Most branches that change the list, leave the dialog or start a check
 * first call saveConfiguration2, so form edits are written back before anything else happens. The
 * Check branch stores a new ConnectionCheckTask in the dialog's checkTask field and registers a
 * ConnectionCheckListener. That listener resets the field when the task finishes, so only one
 * check can run at a time.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.printing2.ConnectionCheckTask;
import com.lf.commons.util.ArrayUtil;

import java.awt.event.ActionEvent;

class ActionHandler2 implements Runnable {

  final ActionEvent event;

  final DatabaseConnectionDialog dialog;

  /**
   * Action handler class for a {@link DatabaseConnectionDialog} instance.
   * @param dialog The dialog to handle actions for.
   */
  ActionHandler2(DatabaseConnectionDialog dialog, ActionEvent e) {
    this.dialog = dialog;
    this.event = e;
  }


  @Override
public void run() {
    Object source = event.getSource();
    String cmd = event.getActionCommand();

    if (source == dialog.getRootPane()) { // ESC key => cancel
      dialog.setVisible(false);
    }

    // button actions
    else if (source == dialog.buttonAdd_I18N) {
      dialog.saveConfiguration2();
      dialog.addConnection();
    }
    else if (source == dialog.buttonRemove_I18N || cmd.equals(dialog.buttonRemove_I18N.getActionCommand())) {
      // Remove is also matched by action command, so it can come from a source other than the
      // button. Checking the button's enabled state keeps that path from removing connections
      // while the button is disabled.
      if (dialog.buttonRemove_I18N.isEnabled()) {
        dialog.removeSelectedConnections();
      }
    }
    else if (source == dialog.buttonClone_I18N) {
      dialog.saveConfiguration2();
      dialog.cloneSelectedConnection();
    }
    else if (source == dialog.buttonLoad_I18N) {
      dialog.saveConfiguration2();
      dialog.importConnection();
    }
    else if (source == dialog.buttonStore_I18N) {
      dialog.saveConfiguration2();
      dialog.exportConnection();
    }
    else if (source == dialog.buttonUp_I18N) {
      // save selection, move connection, re-load list, restore selection
      Object[] selection = dialog.listConnections_I18N.getSelectedValues();
      // Only the first selected descriptor is moved. The full selection is captured beforehand
      // because the list is rebuilt by refreshConnectionList and is then restored from the
      // captured values.
      ArrayUtil.moveUp(dialog.connections, (ConnectionDescriptor)dialog.listConnections_I18N.getSelectedValue());
      dialog.refreshConnectionList();
      if (selection != null && selection.length >= 1) {
        ComponentUtils.restoreSelection(dialog.listConnections_I18N, dialog.connections, selection);
      }
    }
    else if (source == dialog.buttonDown_I18N) {
      // save selection, move connection, re-load list, restore selection
      Object[] selection = dialog.listConnections_I18N.getSelectedValues();
      ArrayUtil.moveDown(dialog.connections, (ConnectionDescriptor)dialog.listConnections_I18N.getSelectedValue());
      dialog.refreshConnectionList();
      if (selection != null && selection.length >= 1) {
        ComponentUtils.restoreSelection(dialog.listConnections_I18N, dialog.connections, selection);
      }
    }
    else if (source == dialog.buttonCheck_I18N) {
      dialog.saveConfiguration2();
      // These early returns happen after saveConfiguration2, so the form is still saved even when
      // no check is started.
      if (dialog.connectionChecker == null) { // sanity check
        return;
      }
      if (dialog.checkTask != null) { // already running
        return;
      }

      Object[] selection = dialog.listConnections_I18N.getSelectedValues();
      // A check needs exactly one selected connection; zero or several selected entries start
      // nothing.
      if (selection.length != 1) { // once again, sanity check
        return;
      }
      ConnectionDescriptor desc = (ConnectionDescriptor)selection[0];
      int delay = desc.getCheckTimeout(60);
      String ref = Localizer.getCommonString("COMMONS_HELP_ID_TASK_DIALOG_CONNECTION_CHECK");
      // Assigning checkTask makes the guard above reject further Check clicks until
      // ConnectionCheckListener sets it back to null.
      dialog.checkTask = ConnectionCheckTask.create(null, ref, desc, delay, false, -1, true);

      dialog.updateButtonStates();

      // start the task to check the connection state and handle the result as
      // soon as it's done
      dialog.connectionChecker.getListenerSupport().addListener(new ConnectionCheckListener(this, desc));
      // The listener is registered before show so that the task's finish notification reaches it.
      dialog.connectionChecker.show(dialog.checkTask, dialog.checkTask.getTaskPanel(),
          "Commons_DatabaseConnectionCheckTaskDialog",
          null);
    }
    else if (source == dialog.buttonOK_I18N) {
      dialog.saveConfiguration2();
      // The result value records how the dialog was closed, 1 for OK and 2 for Connect. The Cancel
      // and ESC paths leave it unchanged.
      dialog.result = 1;
      dialog.setVisible(false);
    }
    else if (source == dialog.buttonConnect_I18N) {
      dialog.saveConfiguration2();
      dialog.result = 2;
      dialog.setVisible(false);
    }
    else if (source == dialog.buttonCancel_I18N) {
      dialog.setVisible(false);
    }
    else if (source == dialog.helpButton) {
      Localizer.openHelp(dialog.helpTopic);
    }

    // other dialog content actions
    else if (source == dialog.checkBoxKeepAlive_I18N) {
      // Both check boxes only refresh which controls are enabled; no configuration is written
      // here.
      dialog.updateControlStates();
    }
    else if (source == dialog.checkBoxMaxWait_I18N) {
      dialog.updateControlStates();
    }
    else if (source == dialog.comboBoxConnectorDefs_I18N) {
      // set the new connector type and reload the connection
      DatabaseInfo info = dialog.comboBoxConnectorDefs_I18N.getSelectedDatabaseInfo();
      // With no current connection, a change of connector type is ignored.
      if (dialog.currentConnection != null) {
        String type = SequenceSql.class.getName();
        // Read-only is true only when a connector is selected and its type equals the SequenceSql
        // class name; a null selection gives false.
        boolean readonly = info != null && info.getConnectorType().equals(type);

        // clear the configuration, keeping name and id
        Configuration config = dialog.currentConnection.getConfiguration();
        String name = (String)config.getObject("VAR_CONNECTION_NAME", String.class, null);
        String id = (String)config.getObject("VAR_CONNECTION_ID", String.class, null);
        // All entries are dropped except name and id. For example, a configuration holding name,
        // id and host ends up with name, id, the new connector type (if any) and VAR_READONLY.
        config.clear();
        if (name != null) {
          config.putEntry("VAR_CONNECTION_NAME", name);
        }
        if (id != null) {
          config.putEntry("VAR_CONNECTION_ID", id);
        }
        if (info != null) {
          config.putEntry("VAR_CONNECTOR_TYPE", info.getConnectorType());
        }
        else {
          config.removeEntry("VAR_CONNECTOR_TYPE");
        }
        config.setBoolean("VAR_READONLY", readonly);
        // save changes and display the updated connection
        dialog.database.saveConnection(dialog.currentConnection);
        dialog.listConnections_I18N.repaint();
        dialog.loadSelectedConnection();
      }
    }
    else if (source == dialog.toggleButtonSort_I18N) {
      dialog.updateButtonStates();
      // Only switching sorting on rebuilds the list; switching it off keeps the current order.
      if (dialog.toggleButtonSort_I18N.isSelected()) {
        Object[] selection = dialog.listConnections_I18N.getSelectedValues();
        dialog.refreshConnectionList(); // sort as appropriate
        if (selection != null && selection.length >= 1) {
          ComponentUtils.restoreSelection(dialog.listConnections_I18N, dialog.connections, selection);
        }
      }
    }
  }
}

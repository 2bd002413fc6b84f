/*
 * Drives the application's GUI end to end against a Derby network server that runs on a free local
 * port. A connection is defined in the connections dialog, checked and connected. The program is
 * then started again from the same home folder, where the connection and its choice must come
 * back. After that the connection is exported to XML, removed and imported again. Every Swing
 * access goes through onEdt, and components are looked up by name through the download test's find
 * and waitFor helpers.
 */
package com.lf.battman.gui;

import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ConnectorComboBox;
import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.StatusDialogJobTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class BattManGUIConnectionsTest {
    /**
     * Polls the condition on the event thread up to 200 times with 100 ms pauses, so for about 20
     * seconds, then fails with the given message.
     */
    static void until(Callable<Boolean> condition, String what) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) return;
            Thread.sleep(100);
        }
        throw new AssertionError(what);
    }

    static DatabaseConnectionDialog open(BattManGUI gui) throws Exception {
        // Uses invokeLater rather than onEdt, so that the test thread isn't held if showing the
        // dialog blocks, as a modal dialog does; the test thread instead waits for the dialog to
        // appear.
        SwingUtilities.invokeLater(gui::showConnections);
        return BattManGUIDownloadTest.waitFor(DatabaseConnectionDialog.class);
    }

    static void click(DatabaseConnectionDialog dialog, String button) throws Exception {
        onEdt(() -> {
            find(dialog, button, AbstractButton.class).doClick();
            return null;
        });
    }

    /**
     * Searches the component tree depth first and returns the first JFileChooser found, or null if
     * there is none.
     */
    static JFileChooser chooserIn(java.awt.Container container) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof JFileChooser chooser) return chooser;
            if (child instanceof java.awt.Container c && chooserIn(c) != null) return chooserIn(c);
        }
        return null;
    }

    /** Answers the file chooser that the dialog opens with the file. */
    static void choose(File file) throws Exception {
        // Scans every showing window up to 100 times with 100 ms pauses, about 10 seconds in all,
        // until one holds a chooser.
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            for (Window window : Window.getWindows())
                if (window.isShowing() && chooserIn(window) != null) chooser = chooserIn(window);
            Thread.sleep(100);
        }
        // An effectively final copy, which the lambda below needs.
        JFileChooser found = chooser;
        assertNotNull(found, "the file chooser did not open");
        onEdt(() -> {
            found.setSelectedFile(file);
            found.approveSelection();
            return null;
        });
    }

    @Test
    void aDerbyConnectionIsDefinedCheckedKeptOverARestartExportedAndImported(@TempDir File home) throws Exception {
        // Points user.home at the temporary folder so both program instances read and write their
        // settings there, and the restart sees what the first run kept.
        System.setProperty("user.home", home.getPath());
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed before Derby
        // binds the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
        server.start(null);
        try {
            BattManGUI gui = onEdt(() -> new BattManGUI(new String[0]));
            onEdt(() -> {
                gui.getFrame().setVisible(true);
                return null;
            });
            DatabaseConnectionDialog dialog = open(gui);
            click(dialog, "buttonAdd_I18N");
            // Add enables the name field only once the new entry exists, so filling it in earlier
            // could be lost.
            until(() -> find(dialog, "textFieldName_I18N", JTextField.class).isEnabled(), "no new connection");
            onEdt(() -> {
                find(dialog, "textFieldName_I18N", JTextField.class).setText("Cells");
                ConnectorComboBox dbms = find(dialog, "comboBoxConnectorDefs_I18N", ConnectorComboBox.class);
                // Picks the connector whose name equals the Derby class name; if several matched,
                // the last one would win.
                for (int i = 0; i < dbms.getItemCount(); i++)
                    if (dbms.getItemAt(i).getName().equals(DerbyDatabase.class.getName())) dbms.setSelectedIndex(i);
                return null;
            });
            // Choosing the connector swaps in its own editor, so the host field exists only after
            // that change.
            until(() -> find(dialog, "textFieldHost_I18N", JTextField.class) != null, "no Derby client editor");
            onEdt(() -> {
                find(dialog, "textFieldHost_I18N", JTextField.class).setText("localhost");
                find(dialog, "textFieldPort_I18N", JTextField.class).setText(String.valueOf(port));
                // The database path lies under the temporary home, and create=true lets Derby
                // create the database on the first connect.
                find(dialog, "textFieldDatabase_I18N", JTextField.class).setText(new File(home, "cells").getPath());
                find(dialog, "textFieldJDBCParams_I18N", JTextField.class).setText("create=true");
                find(dialog, "textFieldUser_I18N", JTextField.class).setText("app");
                find(dialog, "textFieldPassword_I18N", JTextField.class).setText("secret");
                // Saving is selected so the password is kept with the connection; the restart
                // assertions read it back.
                find(dialog, "checkBoxSave_I18N", AbstractButton.class).setSelected(true);
                return null;
            });
            until(() -> find(dialog, "buttonCheck_I18N", AbstractButton.class).isEnabled(), "Check not enabled");
            click(dialog, "buttonCheck_I18N");
            // The check reports success through the dialog's status bar with this exact text, and
            // leaves a task dialog open that must be closed before Connect.
            until(() -> "Connection Cells is OK".equals(find(dialog, "statusBar", StatusBar.class).getMessage()), "the check did not report the connection OK");
            TaskDialog check = BattManGUIDownloadTest.waitFor(TaskDialog.class);
            until(() -> find(check, "buttonClose_I18N", AbstractButton.class).isEnabled(), "the check's dialog can't be closed");
            onEdt(() -> {
                find(check, "buttonClose_I18N", AbstractButton.class).doClick();
                return null;
            });
            click(dialog, "buttonConnect_I18N");
            until(() -> gui.getChosenConnection() != null, "Connect did not keep the choice");
            // Connect opens a session, then updates the schema on its connection, each in a task dialog that closes itself once done
            until(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof TaskDialog && w.isShowing()), "the schema update did not end");
            // The chosen connection is looked up in the database's list to confirm it is the one
            // just defined.
            ConnectionDescriptor kept = gui.getDatabase().getConnection(gui.getChosenConnection());
            assertEquals("Cells", kept.getName(""));
            // Connect also opens a session on it; it ends before the program does
            until(() -> ((BattManGUI.DatabaseWindow) gui.getDockingPanel().findItemsByClass(BattManGUI.DatabaseWindow.class)[0]).getItems().length == 1, "no session opened");

            // restart: the connection and the choice come back from the settings file
            onEdt(() -> {
                // The first instance exits before a second one is built in the same JVM, so that
                // the second one reads what the first left under the temporary home.
                gui.exit();
                return null;
            });
            BattManGUI again = onEdt(() -> new BattManGUI(new String[0]));
            ConnectionDescriptor restored = again.getDatabase().getConnection(again.getChosenConnection());
            assertEquals("Cells", restored.getName(""));
            // The port is kept as a string under this key, so it is compared with the port's text.
            assertEquals(String.valueOf(port), restored.getConfiguration().getObject("PARAM_DB_PORT", String.class));
            assertEquals("secret", restored.getConfiguration().getObject("PARAM_DB_USER_PWD", String.class));

            // exported, removed, and imported again
            File xml = new File(home, "cells.xml");
            DatabaseConnectionDialog second = open(again);
            // The restored choice must be selected at index 0, because Store and Remove act on the
            // selected entry.
            until(() -> find(second, "listConnections_I18N", JList.class).getSelectedIndex() == 0, "the chosen connection is not selected");
            click(second, "buttonStore_I18N");
            choose(xml);
            until(xml::isFile, "no export");
            click(second, "buttonRemove_I18N");
            until(() -> find(second, "listConnections_I18N", JList.class).getModel().getSize() == 0, "not removed");
            click(second, "buttonOK_I18N");
            // Remove only empties the dialog's list; the program's connections change once OK is
            // pressed.
            until(() -> again.getDatabase().getConnections().isEmpty(), "OK did not remove the connection");
            DatabaseConnectionDialog third = open(again);
            click(third, "buttonLoad_I18N");
            choose(xml);
            until(() -> find(third, "listConnections_I18N", JList.class).getModel().getSize() == 1, "not imported");
            click(third, "buttonOK_I18N");
            until(() -> again.getDatabase().getConnections().size() == 1, "OK did not keep the imported connection");
            // getConnections returns elements that need a cast to ConnectionDescriptor.
            assertEquals("Cells", ((ConnectionDescriptor) again.getDatabase().getConnections().get(0)).getName(""));
            onEdt(() -> {
                // The frame is disposed rather than exited, which ends the test's GUI without the
                // shutdown path used in the restart.
                again.getFrame().dispose();
                return null;
            });
        } finally {
            // Stops the Derby server even when an assertion or timeout fails above.
            server.shutdown();
        }
    }
}

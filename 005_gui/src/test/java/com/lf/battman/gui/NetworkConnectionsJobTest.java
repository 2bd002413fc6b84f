/*
 * Runs the Network menu's connection dialogs of BattManGUI against real settings and, in one test,
 * a local SFTP server serving a temporary folder. start builds and shows the GUI on the event
 * thread, openConnections queues a click on the Network menu's Connections item and waits for the
 * dialog, click presses a named button, and waitUntil polls a condition and then asserts it. The
 * first test adds an SFTP connection, checks it, exits, clears the shared connection list and
 * starts the program again to show the connection is read back from the saved settings and can be
 * browsed. The second turns sorting off, reorders two connections by hand and checks both dialogs
 * that list connections keep that order. Both tests set user.home to the temporary folder before
 * the GUI starts.
 */
package com.lf.battman.gui;

import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import org.apache.sshd.server.SshServer;
import com.lf.commons.vfs.session.NetworkSessionJobsTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.BattManGUIDownloadTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NetworkConnectionsJobTest {
    /**
     * Unlike LicenseJobsTest.startAndOpen, this does not set user.home or write settings; callers
     * do that beforehand.
     */
    static BattManGUI start() throws Exception {
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            gui.get().getFrame().setVisible(true);
        });
        return gui.get();
    }

    /** Network > Connections... */
    static NetworkConnectionDialog openConnections(BattManGUI gui) throws Exception {
        // Takes the third menu of the bar and its second item as Network > Connections...; the
        // click is queued with invokeLater because the dialog is modal.
        SwingUtilities.invokeLater(gui.getFrame().getJMenuBar().getMenu(2).getItem(1)::doClick);
        return waitFor(NetworkConnectionDialog.class);
    }

    static void click(java.awt.Container container, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(container, name, AbstractButton.class).doClick());
    }

    /**
     * Checks the condition up to 150 times, 100 ms apart, about 15 seconds, on the test thread,
     * then asserts one last call so a timeout fails the test.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

    @Test
    void anSftpConnectionIsAddedCheckedKeptOverARestartAndBrowsed(@TempDir File home) throws Exception {
        // Set before the GUI starts so the connections are saved to and read from the temporary
        // home.
        System.setProperty("user.home", home.getPath());
        File share = new File(home, "share");
        share.mkdirs();
        // The share holds a single file, so the browse step later can expect exactly one row.
        Files.writeString(new File(share, "cells.csv").toPath(), "cell,volt\n1,3.7\n");
        // Serves the share folder over SFTP, keeping its host key in a file under the temporary
        // home.
        SshServer server = NetworkSessionJobsTest.startSftpServer(share, new File(home, "hostkey.ser"));
        try {
            BattManGUI gui = start();
            NetworkConnectionDialog dialog = openConnections(gui);
            click(dialog, "buttonAdd_I18N");
            // Add creates a new connection and selects it; the fields below edit the selected
            // connection.
            waitUntil(() -> dialog.getSelectedConnections().length == 1);
            SwingUtilities.invokeAndWait(() -> {
                find(dialog, "textFieldName_I18N", JTextField.class).setText("Lab");
                JComboBox protocols = find(dialog, "comboBoxProtocols_I18N", JComboBox.class);
                for (int i = 0; i < protocols.getItemCount(); i++) {
                    // Protocols are matched by their toString text.
                    if (protocols.getItemAt(i).toString().equals("sftp")) protocols.setSelectedIndex(i);
                }
            });
            // An empty runnable waits for any events queued by the protocol change to run before
            // the host fields are filled in.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                find(dialog, "textFieldHost_I18N", JTextField.class).setText("localhost");
                find(dialog, "textFieldPort_I18N", JTextField.class).setText(String.valueOf(server.getPort()));
                find(dialog, "textFieldUser_I18N", JTextField.class).setText("battman");
                find(dialog, "textFieldPassword_I18N", JTextField.class).setText("secret");
            });
            click(dialog, "buttonCheck_I18N");
            // Check runs the connection test and reports the outcome in the dialog's status bar.
            waitUntil(() -> "Connection Lab is OK".equals(dialog.getStatusBar().getMessage()));
            click(dialog, "buttonOK_I18N");
            waitUntil(() -> !dialog.isShowing());
            // Exiting the program is the step after which the new connection is expected to be in
            // the saved settings.
            SwingUtilities.invokeAndWait(gui::exit);

            // The program starts again and reads its connections from the settings.
            Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
            // Emptying the in-memory list means the single connection counted after the restart
            // can only come from the saved settings.
            connections.clear();
            BattManGUI again = start();
            assertEquals(1, connections.size());
            VFSConnection lab = (VFSConnection) connections.get(0);
            assertEquals("Lab", lab.getName(""));
            // The saved connection keeps the user, host and port given above, in its URI.
            assertEquals("sftp://battman@localhost:" + server.getPort() + "/", lab.getDisplayURI());

            NetworkConnectionDialog browse = openConnections(again);
            // Selecting the connection is what enables Browse, so the test waits for that before
            // clicking.
            SwingUtilities.invokeAndWait(() -> find(browse, "listConnections_I18N", JList.class).setSelectedIndex(0));
            waitUntil(() -> find(browse, "buttonBrowse_I18N", AbstractButton.class).isEnabled());
            click(browse, "buttonBrowse_I18N");
            NetworkFileDialog files = waitFor(NetworkFileDialog.class);
            JTable table = find(files, "vfsPanel", FileBrowserPanel.class).getTable();
            // The browser table must list the one file of the share as its only row.
            waitUntil(() -> table.getRowCount() == 1 && "cells.csv".equals(table.getValueAt(0, 0).toString()));
            click(files, "buttonCancel_I18N");
            waitUntil(() -> !files.isShowing());
            click(browse, "buttonCancel_I18N");
            waitUntil(() -> !browse.isShowing());
            SwingUtilities.invokeAndWait(again::exit);
        } finally {
            // stop(true) ends the SFTP server in finally, even when an assertion above fails.
            server.stop(true);
        }
    }

    @Test
    void theOrderOfTheConnectionsSetByHandIsKeptWhenTheDialogOpensAgain(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        BattManGUI gui = start();
        // The shared list is emptied so only the two connections added below are shown.
        Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
        connections.clear();
        // Zeta is added before Alpha, so the hand-set order Zeta, Alpha differs from the
        // alphabetical one and shows that sorting is off.
        for (String name : new String[] {"Zeta", "Alpha"}) {
            java.util.Properties settings = new java.util.Properties();
            settings.setProperty("PARAM_HOST", "localhost");
            // Each connection is created with only a host setting; they are never opened in this
            // test.
            VFSConnection connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", name, settings, null);
            connection.setName(name);
            connections.add(connection);
        }
        NetworkConnectionDialog dialog = openConnections(gui);
        JList list = find(dialog, "listConnections_I18N", JList.class);
        // sorting off, Zeta moved up before Alpha
        click(dialog, "toggleButtonSort_I18N");
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        // Up is waited for because it is enabled only once a row other than the first is selected.
        waitUntil(() -> find(dialog, "buttonUp_I18N", AbstractButton.class).isEnabled());
        click(dialog, "buttonUp_I18N");
        click(dialog, "buttonOK_I18N");
        waitUntil(() -> !dialog.isShowing());
        // Connections... and Open Session... list them so
        for (int item = 1; item <= 2; item++) {
            SwingUtilities.invokeLater(gui.getFrame().getJMenuBar().getMenu(2).getItem(item)::doClick);
            NetworkConnectionDialog again = waitFor(NetworkConnectionDialog.class);
            JList shown = find(again, "listConnections_I18N", JList.class);
            assertEquals("Zeta Alpha", shown.getModel().getElementAt(0) + " " + shown.getModel().getElementAt(1));
            click(again, "buttonCancel_I18N");
            waitUntil(() -> !again.isShowing());
        }
        SwingUtilities.invokeAndWait(gui::exit);
    }
}

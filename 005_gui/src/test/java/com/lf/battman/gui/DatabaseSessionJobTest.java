/*
 * Tests Connect in the connections dialog and the schema update that follows it. withConnection
 * starts the program with one connection registered in the database and in the settings, connect
 * selects that connection and clicks Connect, and login answers the login dialog. One case is an
 * embedded database with a saved password, which opens a session tab in the docked database
 * window. Another is a network connection to a port freed just before, which asks for the login
 * and reports the failure. The last is an embedded database that needs a password, where the
 * start-up update and Connect both run with the login given. statusBar finds the bar whose
 * messages the tests wait on.
 */
package com.lf.battman.gui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.tabs.TabbedContainer;
import com.lf.commons.ui.StatusBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import static com.lf.battman.gui.BattManGUIConnectionsTest.click;
import static com.lf.battman.gui.BattManGUIConnectionsTest.open;
import static com.lf.battman.gui.BattManGUIConnectionsTest.until;
import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.BattManGUIDownloadTest.waitFor;
import static com.lf.battman.gui.StatusDialogJobTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Database > Connections..., Connect: a session on the selected connection (DatabaseSessionTask). */
class DatabaseSessionJobTest {
    /** The program with the connection kept in its settings, shown. */
    static BattManGUI withConnection(File home, String type, String name, Configuration settings) throws Exception {
        // user.home is set before the program is built, so its settings are read and written in
        // the temporary folder.
        System.setProperty("user.home", home.getPath());
        BattManGUI gui = onEdt(() -> new BattManGUI(new String[0]));
        onEdt(() -> {
            // The name and type are written into the settings before the descriptor is built from
            // them.
            settings.putEntry(ConnectionDescriptor.KEY_NAME, name);
            settings.putEntry(ConnectionDescriptor.KEY_TYPE, type);
            gui.getDatabase().addConnection(name, new ConnectionDescriptor(name, settings, gui.getDatabase()));
            // Stored under CONNECTION_KEY with suffix 0, the first connection slot in the
            // program's configuration.
            gui.getRegistry().getConfiguration().setObject(BattManGUI.CONNECTION_KEY + 0, settings);
            gui.getFrame().setVisible(true);
            return null;
        });
        return gui;
    }

    static StatusBar statusBar(BattManGUI gui) throws Exception {
        // Takes the first StatusBar among the content pane's direct children; get throws if there
        // is none.
        return onEdt(() -> (StatusBar) Arrays.stream(gui.getFrame().getContentPane().getComponents()).filter(c -> c instanceof StatusBar).findFirst().get());
    }

    /** Selects the only connection and clicks Connect. */
    static void connect(BattManGUI gui) throws Exception {
        DatabaseConnectionDialog dialog = open(gui);
        onEdt(() -> {
            // Index 0 is the only connection withConnection registered.
            find(dialog, "listConnections_I18N", JList.class).setSelectedIndex(0);
            return null;
        });
        click(dialog, "buttonConnect_I18N");
    }

    @Test
    void connectOpensATabHostForTheEmbeddedDatabaseInTheDockedDatabaseWindow(@TempDir File home) throws Exception {
        File folder = new File(home, "cells");
        // create=true makes the database in the folder, and the connection is closed at once so
        // the program can open it.
        DriverManager.getConnection("jdbc:derby:" + folder + ";create=true").close();
        Configuration settings = new Configuration();
        settings.putEntry("PARAM_DB_NAME", folder.getPath());
        settings.putEntry("PARAM_DB_USER", "app");
        // An empty password that is saved, so Connect has a login and asks for none.
        settings.putEntry("PARAM_DB_USER_PWD", "");
        settings.setBoolean("PARAM_DB_SAVE_USER_PWD", true);
        BattManGUI gui = withConnection(home, SequenceSql.class.getName(), "Cells", settings);
        connect(gui);
        DockingPanel docking = gui.getDockingPanel();
        // Waits until some database window holds exactly one item, the session's tab host.
        until(() -> Arrays.stream(docking.findItemsByClass(BattManGUI.DatabaseWindow.class))
                .anyMatch(w -> ((BattManGUI.DatabaseWindow) w).getItems().length == 1), "no session tab in the database window");
        BattManGUI.DatabaseWindow window = (BattManGUI.DatabaseWindow) docking.findItemsByClass(BattManGUI.DatabaseWindow.class)[0];
        // The tab host carries the connection's name as title and holds an open connection.
        TabbedContainer host = (TabbedContainer) window.getItems()[0];
        assertEquals("Cells", host.getTitle());
        assertTrue(host.getDatabase().isConnected());
        assertEquals("Cells", gui.getDatabase().getConnection(gui.getChosenConnection()).getName(""));
        // the schema update follows on the session's connection
        StatusBar bar = statusBar(gui);
        // The update message shows the schema update ran after Connect.
        until(() -> "Database successfully updated".equals(bar.getMessage()), "Connect did not update the schema");
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }

    @Test
    void aConnectionWithoutSavedPasswordAsksTheLoginAndAFailedOneIsReported(@TempDir File home) throws Exception {
        int port;
        // Port 0 lets the system choose a free port. The socket is closed again, so the saved
        // connection points at a port that was free a moment ago.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Configuration settings = new Configuration();
        settings.putEntry("PARAM_DB_HOST", "localhost");
        settings.putEntry("PARAM_DB_PORT", String.valueOf(port));
        settings.putEntry("PARAM_DB_NAME", "cells");
        settings.putEntry("PARAM_DB_USER", "app");
        // No password entry is set, so Connect has to ask for a login.
        BattManGUI gui = withConnection(home, DerbyDatabase.class.getName(), "Lab", settings);
        connect(gui);
        login("secret");
        TaskDialog task = waitFor(TaskDialog.class);
        // Waits for the session task to end, shown by its close button becoming enabled.
        until(() -> find(task, "buttonClose_I18N", AbstractButton.class).isEnabled(), "the session task did not end");
        onEdt(() -> {
            find(task, "buttonClose_I18N", AbstractButton.class).doClick();
            return null;
        });
        StatusBar bar = statusBar(gui);
        // The bar must count zero successful connections and one failed one.
        until(() -> String.valueOf(bar.getMessage()).startsWith("Successful (0), some connections failed (1)"), "the failure was not reported");
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }

    /** Answers the login dialog with the password. */
    static void login(String password) throws Exception {
        // Waits for the login dialog, then sets the password and clicks OK on the event thread.
        LoginDialog login = waitFor(LoginDialog.class);
        onEdt(() -> {
            login.setPassword(password);
            login.getOkButton().doClick();
            return null;
        });
    }

    @Test
    void theSchemaUpdateOfAConnectionWithoutSavedPasswordRunsWithTheLoginGiven(@TempDir File home) throws Exception {
        // a database that asks for the password: Derby's own users, in force from its next boot
        File folder = new File(home, "cells");
        // Creating user APP with password secret turns on Derby's own users, which take effect
        // from the next boot.
        try (Connection con = DriverManager.getConnection("jdbc:derby:" + folder + ";create=true;user=app")) {
            con.createStatement().execute("CALL SYSCS_UTIL.SYSCS_CREATE_USER('APP', 'secret')");
        }
        // Derby reports a shutdown through SQLException, so the throw confirms the database was
        // shut down and the next open boots it with the users in force.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:derby:" + folder + ";shutdown=true;user=app;password=secret"));
        Configuration settings = new Configuration();
        settings.putEntry("PARAM_DB_NAME", folder.getPath());
        settings.putEntry("PARAM_DB_USER", "app");
        BattManGUI gui = withConnection(home, SequenceSql.class.getName(), "Cells", settings);
        StatusBar bar = statusBar(gui);
        // at the start with the chosen connection, the update asks the login (a wrong one fails)
        onEdt(() -> gui.getRegistry().getConfiguration().putEntry("BattManGUI.connection", "Cells"));
        // invokeLater because the update's login dialog is modal and would block the test thread
        // inside invokeAndWait.
        SwingUtilities.invokeLater(gui::updateChosenSchema);
        login("wrong");
        until(() -> "The connection Cells could not be opened".equals(bar.getMessage()), "the wrong login was not refused");
        // A second attempt with the right password must run the update to its end.
        SwingUtilities.invokeLater(gui::updateChosenSchema);
        login("secret");
        until(() -> "Database successfully updated".equals(bar.getMessage()), "the update at the start did not run with the login");
        // Connect asks the login once, for the session, whose connection the update uses
        connect(gui);
        login("secret");
        until(() -> "Database schema is up-to-date".equals(bar.getMessage()), "the update at Connect did not run with the login");
        // the session's connection is the only one left open
        assertEquals(1, gui.getDatabase().getConnectorsByName("Cells").length);
        assertTrue(gui.getDatabase().getConnectorsByName("Cells")[0].isConnected());
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }
}

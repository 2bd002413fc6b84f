/*
 * Checks the database connection dialog against running servers and through its Swing controls.
 * Each test builds a non-modal, shown dialog through dialog, changes its controls inside onEdt and
 * reads the results afterwards. The check test loads settings into the editor that each DBMS type
 * selects, copies them into a fresh descriptor and runs the connection check task until it ends.
 * The other tests cover the OK button's name rules, the descriptor's own validation,
 * case-insensitive sorting against manual ordering, and switching a connection's DBMS.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DefaultDialect;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.database.ui.DatabaseConnectionPanel2;
import com.lf.commons.db.mariadb.MariaDbDialect;
import com.lf.commons.db.mysql.MySqlDriver;
import com.lf.commons.db.oracle.OracleDatabase;
import com.lf.commons.db.sqlserver.SqlServerDatabase;
import com.lf.commons.printing2.ConnectionCheckTask;
import com.lf.commons.printing2.TaskMonitor;
import org.junit.jupiter.api.Test;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The check of a connection with the editor that its DBMS selects, for each server DBMS, then the
 * rules of the connection dialog's list: names, sort order, the DBMS switch.
 */
class ConnectionRulesTest {
    /**
     * Runs the call on the event thread and waits for it, hands its value back, and rethrows its
     * exception on the test thread, since an exception thrown inside invokeAndWait would otherwise
     * come back wrapped.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        // the dialog handles its actions later on the event queue: let them run
        SwingUtilities.invokeAndWait(() -> { });
        // Each empty invokeAndWait returns only after everything queued before it has run; the
        // second one also lets through events posted by those the first one let through.
        SwingUtilities.invokeAndWait(() -> { });
        return result.get();
    }

    /**
     * Builds a writable descriptor with a fresh id from the dialect, the given name and type, and
     * PARAM_DB_HOST only when host isn't null.
     */
    static ConnectionDescriptor connection(DatabaseDialect dialect, String name, String type, String host) {
        Configuration config = new Configuration();
        if (host != null) config.putEntry("PARAM_DB_HOST", host);
        ConnectionDescriptor connection = new ConnectionDescriptor(dialect.createConnectionId(), config, dialect);
        connection.setName(name);
        connection.setType(type);
        connection.setReadOnly(false);
        return connection;
    }

    /** A dialog (not modal, shown) with the connections of the names, Derby client connections. */
    static DatabaseConnectionDialog dialog(String... names) throws Exception {
        DatabaseDialect dialect = new DefaultDialect();
        // Registering the configuration of every connector lets the dialog offer and switch to any
        // DBMS type.
        Arrays.stream(DBUtils.getAllConnectors()).forEach(dialect::addConfig);
        return onEdt(() -> {
            DatabaseConnectionDialog dialog = new DatabaseConnectionDialog(new JFrame());
            dialog.setModal(false);
            dialog.setDatabase(dialect);
            // A raw Vector is what setConnections takes; every entry is a Derby type on localhost,
            // so the host check passes.
            Vector connections = new Vector();
            for (String name : names) connections.add(connection(dialect, name, DerbyDatabase.class.getName(), "localhost"));
            dialog.setConnections(connections);
            dialog.setVisible(true);
            return dialog;
        });
    }

    /**
     * Returns the names in the order the list shows them, which is the order the sorting test
     * compares.
     */
    static String[] listed(DatabaseConnectionDialog dialog) {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < dialog.listConnections_I18N.getModel().getSize(); i++) names.add(dialog.listConnections_I18N.getModel().getElementAt(i).toString());
        return names.toArray(new String[0]);
    }

    /** The check task's outcome for a connection of the type whose editor shows the settings. */
    static TaskMonitor check(DatabaseConnectionDialog dialog, String type, String host, String port, String database, String user, String sid) throws Exception {
        Configuration settings = new Configuration();
        settings.putEntry("PARAM_DB_HOST", host);
        settings.putEntry("PARAM_DB_PORT", port);
        settings.putEntry("PARAM_DB_NAME", database);
        settings.putEntry("PARAM_DB_USER", user);
        // The password is set to the user name, so the account battman logs in with battman and
        // the user nobody with nobody.
        settings.putEntry("PARAM_DB_USER_PWD", user);
        if (sid != null) settings.putEntry("PARAM_DB_SID", sid);
        // The editor comes from the dialog for this type, so the check covers how each editor
        // carries its settings through.
        ConfigurablePanel editor = onEdt(() -> dialog.getEditor(type));
        onEdt(() -> {
            editor.loadSettings(settings);
            return null;
        });
        // The descriptor starts with no host; every value it is checked with comes from the
        // editor's settings after loading.
        ConnectionDescriptor connection = connection(dialog.database, type, type, null);
        ConfigurationHelper.copy(editor.getSettings(), connection.getConfiguration());
        TaskMonitor task = ConnectionCheckTask.create(null, null, connection, 5, false, -1, true);
        task.start();
        // Polls every 100 ms while the task is active, at most 300 times, so a check that hangs
        // gives up after about 30 seconds.
        for (int i = 0; i < 300 && task.isActive(); i++) Thread.sleep(100);
        return task;
    }

    @Test
    void theEditorsOfEachServerDbmsBuildConnectionsThatAreChecked() throws Exception {
        DatabaseConnectionDialog dialog = dialog();
        // MariaDB, MySQL and PostgreSQL need a server on localhost with a battman database and
        // account; the MySQL check runs with an empty port field.
        assertEquals(TaskMonitor.STATE_DONE, check(dialog, MariaDbDialect.class.getName(), "localhost", "3306", "battman", "battman", null).getResultCode());
        assertEquals(TaskMonitor.STATE_DONE, check(dialog, MySqlDriver.class.getName(), "localhost", "", "battman", "battman", null).getResultCode());
        assertEquals(TaskMonitor.STATE_DONE, check(dialog, PostgreSqlDatabase.class.getName(), "localhost", "5432", "battman", "battman", null).getResultCode());
        // The user nobody with the password nobody must end in STATE_ERROR, not STATE_DONE.
        TaskMonitor wrong = check(dialog, PostgreSqlDatabase.class.getName(), "localhost", "5432", "battman", "nobody", null);
        assertEquals(TaskMonitor.STATE_ERROR, wrong.getResultCode());
        // no Oracle or SQL Server runs here: their checks end with the driver's error
        for (String type : new String[] { OracleDatabase.class.getName(), SqlServerDatabase.class.getName() }) {
            TaskMonitor refused = check(dialog, type, "localhost", "1", "battman", "battman", "xe");
            assertEquals(TaskMonitor.STATE_ERROR, refused.getResultCode(), type);
            // (?s) lets .* run across the line breaks of a driver message; either an ORA- code or
            // a TCP/IP note counts as the driver's refusal.
            assertTrue(refused.getMessage().matches("(?s).*(ORA-|TCP/IP).*"), refused.getMessage());
        }
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    @Test
    void aConnectionWithoutANameOrTakenNameOrWithoutAHostIsRefused() throws Exception {
        // The list is sorted, so index 1 selects Packs, and Cells belongs to the other entry.
        DatabaseConnectionDialog dialog = dialog("Cells", "Packs");
        onEdt(() -> {
            dialog.listConnections_I18N.setSelectedIndex(1);
            return null;
        });
        onEdt(() -> {
            dialog.textFieldName_I18N.setText("");
            return null;
        });
        // An empty name disables OK, as does Cells, which the other entry already has; Modules is
        // free and enables it.
        assertFalse(dialog.buttonOK_I18N.isEnabled());
        onEdt(() -> {
            dialog.textFieldName_I18N.setText("Cells");
            return null;
        });
        assertFalse(dialog.buttonOK_I18N.isEnabled());
        onEdt(() -> {
            dialog.textFieldName_I18N.setText("Modules");
            return null;
        });
        assertTrue(dialog.buttonOK_I18N.isEnabled());
        // the set-up wizard's check: a server's connection needs its host, the embedded one none
        DatabaseDialect dialect = new DefaultDialect();
        // A host of one blank fails for a server type, as a missing host would; the embedded type
        // passes without any host but still fails with an empty name.
        assertFalse(connection(dialect, "Server", PostgreSqlDatabase.class.getName(), " ").validate(true));
        assertTrue(connection(dialect, "Server", PostgreSqlDatabase.class.getName(), "localhost").validate(true));
        assertTrue(connection(dialect, "Embedded", SequenceSql.class.getName(), null).validate(true));
        assertFalse(connection(dialect, "", SequenceSql.class.getName(), null).validate(true));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    @Test
    void sortingOrdersByNameIgnoringCaseAndLocksTheManualOrder() throws Exception {
        DatabaseConnectionDialog dialog = dialog("gamma", "Beta", "alpha");
        // The list comes up sorted by name ignoring case: alpha, Beta, gamma, not the order the
        // connections were given in.
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), Arrays.asList(listed(dialog)));
        onEdt(() -> {
            // Switching sorting off allows manual moves: alpha at index 0 moved down gives Beta,
            // alpha, gamma.
            dialog.toggleButtonSort_I18N.doClick();
            dialog.listConnections_I18N.setSelectedIndex(0);
            return null;
        });
        onEdt(() -> {
            dialog.buttonDown_I18N.doClick();
            return null;
        });
        assertEquals(Arrays.asList("Beta", "alpha", "gamma"), Arrays.asList(listed(dialog)));
        onEdt(() -> {
            // Switching sorting back on sorts again, keeps alpha selected and disables both move
            // buttons, since moving has no effect on a sorted list.
            dialog.toggleButtonSort_I18N.doClick();
            return null;
        });
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), Arrays.asList(listed(dialog)));
        assertEquals("alpha", dialog.listConnections_I18N.getSelectedValue().toString());
        assertFalse(dialog.buttonUp_I18N.isEnabled());
        assertFalse(dialog.buttonDown_I18N.isEnabled());
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }

    @Test
    void switchingTheDbmsKeepsNameAndIdAndDropsTheServerSettings() throws Exception {
        DatabaseConnectionDialog dialog = dialog("Cells");
        ConnectionDescriptor cells = (ConnectionDescriptor) dialog.getConnections().get(0);
        String id = cells.getId(null);
        onEdt(() -> {
            dialog.listConnections_I18N.setSelectedIndex(0);
            return null;
        });
        onEdt(() -> {
            // Picks the combo entry whose definition has the PostgreSQL type name; selecting it
            // switches the selected connection's DBMS.
            for (int i = 0; i < dialog.comboBoxConnectorDefs_I18N.getItemCount(); i++)
                if (dialog.comboBoxConnectorDefs_I18N.getItemAt(i).getName().equals(PostgreSqlDatabase.class.getName())) dialog.comboBoxConnectorDefs_I18N.setSelectedIndex(i);
            return null;
        });
        assertEquals("Cells", cells.getName(null));
        assertEquals(id, cells.getId(null));
        assertEquals(PostgreSqlDatabase.class.getName(), cells.getType(null));
        // The old host is gone, while name and id stay, and the new editor brings 5432 as its
        // port.
        assertNull(cells.getConfiguration().getObject("PARAM_DB_HOST", String.class, null));
        assertTrue(dialog.currentEditor instanceof DatabaseConnectionPanel2);
        assertEquals("5432", dialog.currentEditor.getSettings().getObject("PARAM_DB_PORT", String.class));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
    }
}

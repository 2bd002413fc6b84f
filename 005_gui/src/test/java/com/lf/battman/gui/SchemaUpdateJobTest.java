/*
 * Runs BattManGUI's schema update and its database backup against an embedded Derby database in
 * the temporary home. start registers that database as a new connection and makes it the chosen
 * one; update clears the status bar, queues updateChosenSchema and closes finished task dialogs
 * until a message appears; backup walks the backup wizard and answers an overwrite question when
 * asked. Results are checked through the status bar, the SYSSCHEMAPROPS and SYSUPDATESTEP tables,
 * the output window and the written ZIP file. A second update finding the schema current, a backup
 * kept or replaced on request, and a stored schema version newer than the program are each
 * checked.
 */
package com.lf.battman.gui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.logtab.LogTabHost;
import com.lf.commons.docking.tabs.LogTab;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.wizard.WizardDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.StatusDialogJobTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 75: the schema update that BattMan runs after connecting, on an embedded Derby database, and the backup that keeps its version. */
class SchemaUpdateJobTest {

    /** BattMan with an embedded Derby database in the folder as its chosen connection. */
    static BattManGUI start(File home) throws Exception {
        // Set before the GUI is built so its settings and files live in the temporary home.
        System.setProperty("user.home", home.getPath());
        BattManGUI gui = onEdt(() -> new BattManGUI(new String[0]));
        onEdt(() -> {
            // A new connection descriptor with a fresh id from the program's database list.
            ConnectionDescriptor embedded = new ConnectionDescriptor(gui.getDatabase().createConnectionId(), new Configuration(), gui.getDatabase());
            embedded.setName("Cells");
            embedded.setDriver(SequenceSql.class.getName());
            // The database lives in the folder cells under the home; Derby's create=true attribute
            // creates it on first connect.
            embedded.getConfiguration().putEntry("PARAM_DB_NAME", new File(home, "cells").getPath() + ";create=true");
            embedded.getConfiguration().putEntry("PARAM_DB_USER", "app");
            embedded.getConfiguration().putEntry("PARAM_DB_USER_PWD", "");
            // The empty password is marked as saved so that connecting is not expected to ask for
            // one.
            embedded.getConfiguration().setBoolean("PARAM_DB_SAVE_USER_PWD", true);
            gui.getDatabase().addConnection(embedded.getId(""), embedded);
            // Making this connection the chosen one is what updateChosenSchema and
            // openChosenDatabase work on.
            gui.getRegistry().getConfiguration().putEntry("BattManGUI.connection", embedded.getId(""));
            gui.getFrame().setVisible(true);
            return null;
        });
        return gui;
    }

    /** Runs the update as the program does after connecting and returns the status bar's message once it has ended. */
    static String update(BattManGUI gui) throws Exception {
        StatusBar bar = DatabaseSessionJobTest.statusBar(gui);
        onEdt(() -> {
            // The message is cleared first, so any non-empty message afterwards marks the end of
            // this run.
            bar.showMessage("");
            return null;
        });
        // Queued with invokeLater because the update shows task dialogs that must be closed from
        // the test thread.
        SwingUtilities.invokeLater(gui::updateChosenSchema);
        // toString with an empty default treats a null message as not yet ended.
        closeTaskDialogsUntil(() -> !java.util.Objects.toString(onEdt(bar::getMessage), "").isEmpty());
        return onEdt(bar::getMessage);
    }

    /** Closes the task dialog once its task has ended (it stays open on a warning), until the job is done. */
    static void closeTaskDialogsUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 600 rounds of 100 ms, about a minute; each round presses Close on every showing
        // TaskDialog whose Close button is enabled, which happens once its task has ended.
        for (int i = 0; i < 600 && !done.call(); i++) {
            onEdt(() -> {
                for (java.awt.Window window : java.awt.Window.getWindows())
                    if (window instanceof TaskDialog dialog && dialog.isShowing() && find(dialog, "buttonClose_I18N", AbstractButton.class).isEnabled())
                        find(dialog, "buttonClose_I18N", AbstractButton.class).doClick();
                return null;
            });
            Thread.sleep(100);
        }
    }

    /**
     * Database > Backup... through its wizard (ZIP, into the file it offers); an overwrite question,
     * where one comes, answered with the button of the name. The status bar's message once it has ended.
     */
    static String backup(BattManGUI gui, String answer) throws Exception {
        StatusBar bar = DatabaseSessionJobTest.statusBar(gui);
        // Set once showBackup returns on the event thread, which marks the whole backup as
        // finished.
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        onEdt(() -> {
            bar.showMessage("");
            return null;
        });
        SwingUtilities.invokeLater(() -> {
            gui.showBackup();
            done.set(true);
        });
        WizardDialog wizard = BattManGUIDownloadTest.waitFor(WizardDialog.class);
        onEdt(() -> {
            // Next leaves the first wizard page (ZIP is taken as offered) for the file page, whose
            // offered file is accepted as it stands.
            wizard.getNextButton().doClick();
            return null;
        });
        BattManGUIConnectionsTest.until(wizard.getFinishButton()::isEnabled, "the file page can't be finished");
        onEdt(() -> {
            wizard.getFinishButton().doClick();
            return null;
        });
        // With answer null no overwrite question is expected; otherwise the named button of the
        // question is pressed.
        if (answer != null) {
            ChoiceDialog question = BattManGUIDownloadTest.waitFor(ChoiceDialog.class);
            onEdt(() -> {
                find(question, answer, AbstractButton.class).doClick();
                return null;
            });
        }
        // The status bar message is read only after showBackup has returned.
        closeTaskDialogsUntil(done::get);
        return onEdt(bar::getMessage);
    }

    static String schemaVersion(AbstractDatabase db) throws Exception {
        // Reads the stored schema version from the schema properties table; null when that row is
        // absent.
        try (ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "select SP_VALUE from SYSSCHEMAPROPS where SP_KEY = 'db.lf.schema.version'")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void theDescriptionCreatesTheSchemaOfAnEmptyDatabaseAndASecondRunFindsItUpToDate(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        assertEquals("Database successfully updated", update(gui));
        AbstractDatabase db = onEdt(gui::openChosenDatabase);
        // A fresh database is brought to the program's own version.
        assertEquals(BattManGUI.VERSION, schemaVersion(db));
        // the update log keeps the run and its steps: the three tables, then the change log's sequence for Derby only
        try (ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "select US_STATUS, US_DESCRIPTION from SYSUPDATESTEP order by US_STEP")) {
            StringBuilder steps = new StringBuilder();
            while (rs.next()) steps.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append('\n');
            // Steps marked 1 were run and the steps for the other database kinds are recorded with
            // -1.
            assertEquals("1 Schema properties\n1 Update log\n1 Change log\n1 Change log sequence (Derby)\n-1 Change log sequence (MariaDB, MySQL)\n-1 Change log sequence (PostgreSQL)\n",
                    steps.toString());
        }
        // The change log's sequence starts at 1.
        assertEquals(1, db.nextSequenceValue(null, "SYSCHANGELOG"));
        // a backup, the restore check and the table manager leave the schema's own tables out (a new database counts as empty)
        gui.setBackupSchema(db);
        assertEquals(0, new DatabaseExporter(db, gui.getDatabase().getTables(), null, gui.getDatabase().getExtraNames(), null, null, true, true, true, null).tableRowCounts(null).size());
        // the output window shows the steps
        LogTabHost output = (LogTabHost) gui.getDockingPanel().findItemsByClassName(LogTabHost.class.getName())[0];
        LogTab tab = (LogTab) Arrays.stream(onEdt(output::getItems)).filter(t -> t instanceof LogTab).findFirst().get();
        // The output window's log table shows one row per step, 6 here.
        assertEquals(6, ((JTable) ((JScrollPane) tab.getComponent()).getViewport().getView()).getRowCount());

        // A second update on the same database must find nothing to do.
        assertEquals("Database schema is up-to-date", update(gui));
        try (ResultSet rs = DBUtils.executeQuery2(db.getConnection(), "select count(*) from SYSUPDATESTEP")) {
            assertTrue(rs.next());
            // The step count stays at 6, so the second run recorded no further steps.
            assertEquals(6, rs.getInt(1), "the second run took steps");
        }
        onEdt(() -> {
            // The frame is disposed directly here rather than through exit.
            gui.getFrame().dispose();
            return null;
        });
    }

    @Test
    void aBackupHoldsTheDatabasesSchemaVersionAndReplacesAFileOnlyWhenAsked(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        assertEquals("Database successfully updated", update(gui));
        // The backup file offered is named after today's date, in the temporary home.
        File zip = new File(home, "battman-backup-" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".zip");
        // The count of open SQL connection entries before the backup, to check afterwards that the
        // backup's own connection is gone.
        int connections = DatabaseDialect.getSqlConnectionEntries().size();
        assertEquals("Backup written to " + zip.getPath(), backup(gui, null));
        // the backup's connection is closed and dropped once its task has ended
        BattManGUIConnectionsTest.until(() -> DatabaseDialect.getSqlConnectionEntries().size() == connections
                && gui.getDatabase().getConnectorsByName("Cells").length == 0, "the backup's connection is still open");
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
            in.getNextEntry();
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("<schema_version>" + BattManGUI.VERSION + "</schema_version>"));
        }
        // a second backup of the day asks before it replaces the first: Keep leaves it, Overwrite replaces it
        assertTrue(zip.setLastModified(0));
        // Keep leaves the file as it is and the backup reports no message.
        assertEquals(null, backup(gui, "BUTTON_KEEP"));
        assertEquals(0, zip.lastModified());
        // After Keep the connection count is unchanged from before the backups.
        assertEquals(connections, DatabaseDialect.getSqlConnectionEntries().size(), "the connection of a backup not written is still open");
        // Overwrite writes the file again, so its modification time moves past 0.
        assertEquals("Backup written to " + zip.getPath(), backup(gui, "BUTTON_OVERWRITE"));
        assertTrue(zip.lastModified() > 0);
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }

    @Test
    void aSchemaNewerThanTheProgramStopsTheUpdateWhereAnInstallerCanUpdateTheProgram(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        assertEquals("Database successfully updated", update(gui));
        AbstractDatabase db = onEdt(gui::openChosenDatabase);
        // The stored version is set to 9.0.0, newer than the program.
        DBUtils.executeUpdate2(db.getConnection(), "update SYSSCHEMAPROPS set SP_VALUE = '9.0.0' where SP_KEY = 'db.lf.schema.version'");
        File installer = new File(home, "installer");
        // An empty executable file is named as the installer module, so the program finds an
        // installer it could run.
        assertTrue(installer.createNewFile() && installer.setExecutable(true));
        // The property is cleared in finally so later tests do not see this installer.
        System.setProperty(InstallerLauncher.MODULE_NAME_PROPERTY, installer.getPath());
        try {
            assertEquals("Database schema is too new, please update application first", update(gui));
        } finally {
            System.clearProperty(InstallerLauncher.MODULE_NAME_PROPERTY);
        }
        // The update stopped without touching the newer stored version.
        assertEquals("9.0.0", schemaVersion(db));
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }
}

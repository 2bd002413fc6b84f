/*
 * Drives the New Database wizard and checks the edition rules behind its choices. Without a
 * licence, only the embedded type can be picked. Finish creates a Derby database under
 * .battman/database and keeps it as the chosen connection. A second run over the existing database
 * shows the creator's error only after the wizard has closed. open shows the wizard and returns
 * it, and finish goes Next then Finish; onEdt and until come from other test classes. A second
 * test checks that loading a licence text still refuses external databases.
 */
package com.lf.battman.gui;

import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.license.License;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.database.DatabaseTypePanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import static com.lf.battman.gui.StatusDialogJobTest.onEdt;
import static com.lf.battman.gui.BattManGUIConnectionsTest.until;
import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUIWizardTest {
    /** Database > New Database...: the wizard, once shown. */
    static WizardDialog open(BattManGUI gui) throws Exception {
        // invokeLater because the wizard is modal; calling it inside invokeAndWait would block the
        // test thread.
        javax.swing.SwingUtilities.invokeLater(gui::showDatabaseWizard);
        // Waits for a showing wizard among the frame's owned windows; the same filter then picks
        // it out.
        until(() -> java.util.Arrays.stream(gui.getFrame().getOwnedWindows()).anyMatch(w -> w instanceof WizardDialog && w.isShowing()), "no wizard");
        return (WizardDialog) java.util.Arrays.stream(gui.getFrame().getOwnedWindows()).filter(w -> w instanceof WizardDialog && w.isShowing()).findFirst().get();
    }

    /** Next to the connection page, then Finish. */
    static void finish(WizardDialog wizard) throws Exception {
        // Next leaves the type page. Finish is clicked only once it is enabled, since the
        // connection page may take a moment to allow it.
        onEdt(() -> {
            wizard.getNextButton().doClick();
            return null;
        });
        until(wizard.getFinishButton()::isEnabled, "the connection page can't be finished");
        onEdt(() -> {
            wizard.getFinishButton().doClick();
            return null;
        });
    }

    @Test
    void theWizardsEmbeddedChoiceCreatesTheDatabaseWhileExternalAndImportStayRefused(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        BattManGUI gui = onEdt(() -> new BattManGUI(new String[0]));
        onEdt(() -> {
            gui.getFrame().setVisible(true);
            return null;
        });
        WizardDialog wizard = open(gui);
        until(() -> find(wizard, "radioButtonEmbedded_I18N", AbstractButton.class) != null, "no type page");
        // without a valid licence the external server and the import stay refused, even when clicked
        onEdt(() -> {
            // Clicking these buttons must change nothing: the checks below need both still
            // disabled and the embedded choice still selected.
            find(wizard, "radioButtonExternal_I18N", AbstractButton.class).doClick();
            find(wizard, "radioButtonImport_I18N", AbstractButton.class).doClick();
            return null;
        });
        assertFalse(find(wizard, "radioButtonExternal_I18N", AbstractButton.class).isEnabled());
        assertFalse(find(wizard, "radioButtonImport_I18N", AbstractButton.class).isEnabled());
        assertTrue(find(wizard, "radioButtonEmbedded_I18N", AbstractButton.class).isSelected());
        finish(wizard);
        // the creation's task dialog is closed once the database is made, where it doesn't close
        // itself; creating a Derby database may take a while on a busy machine
        SchemaUpdateJobTest.closeTaskDialogsUntil(() -> gui.getChosenConnection() != null);
        // On failure, the message lists the simple class names of every showing window, to show
        // what was left open.
        assertNotNull(gui.getChosenConnection(), "Finish kept no connection; open: " + java.util.Arrays.toString(java.util.Arrays.stream(java.awt.Window.getWindows())
                .filter(java.awt.Window::isShowing).map(w -> w.getClass().getSimpleName()).toArray()));
        ConnectionDescriptor embedded = gui.getDatabase().getConnection(gui.getChosenConnection());
        // The kept connection is of the embedded type, named by the SequenceSql class name.
        assertEquals(SequenceSql.class.getName(), embedded.getType(null));
        // service.properties in the database folder shows that Derby created the database there.
        assertTrue(new File(home, ".battman/database/service.properties").isFile(), "no Derby database created");
        // New Database again: the creator's error on the existing database shows once the wizard has closed
        com.lf.commons.ui.StatusBar bar = DatabaseSessionJobTest.statusBar(gui);
        onEdt(() -> {
            // The status bar is cleared so that the update message awaited later comes from the
            // second run, not the first.
            bar.showMessage("");
            return null;
        });
        WizardDialog again = open(gui);
        // A second wizard run over the folder that now holds a database, so creating it fails.
        finish(again);
        // Waits for a showing task dialog whose message contains the creator's error text.
        until(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof TaskDialog t && t.isShowing()
                && t.getMessageLabel().getText().contains("Handler is invalid")), "the creator's error isn't shown");
        // The error must not be shown while the wizard is still open.
        assertFalse(again.isShowing(), "the creator's error is shown behind the wizard");
        onEdt(() -> {
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (window instanceof TaskDialog creation && creation.isShowing()) find(creation, "buttonClose_I18N", AbstractButton.class).doClick();
            return null;
        });
        // the schema update that follows has ended before the database is shut down and its folder removed
        SchemaUpdateJobTest.closeTaskDialogsUntil(() -> String.valueOf(onEdt(bar::getMessage)).matches("Database (successfully updated|schema is up-to-date)"));
        // Derby reports a shutdown of a single database by throwing SQLException, so the throw
        // confirms the shutdown; the temporary folder can then be removed.
        assertThrows(java.sql.SQLException.class, () -> java.sql.DriverManager.getConnection("jdbc:derby:" + new File(home, ".battman/database") + ";shutdown=true"));
        onEdt(() -> {
            gui.getFrame().dispose();
            return null;
        });
    }

    @Test
    void noKeyThatCanBeHadAllowsExternalDatabases() throws Exception {
        // A new License with nothing loaded does not allow external databases.
        License license = new License();
        assertFalse(new EditionRestrictions(license).isAllowed(DatabaseTypePanel.PERMISSION_EXTERNAL_DB));
        // Even after loading a text laid out as a signed message that sets permission.1, the
        // restrictions still refuse external databases.
        String key = "-----BEGIN PGP SIGNED MESSAGE-----\n\npermission.1=true\n-----BEGIN PGP SIGNATURE-----\nxyz\n-----END PGP SIGNATURE-----\n";
        license.load(new ByteArrayInputStream(key.getBytes(StandardCharsets.UTF_8)));
        assertFalse(new EditionRestrictions(license).isAllowed(DatabaseTypePanel.PERMISSION_EXTERNAL_DB));
    }
}

/*
 * Checks four behaviours of the main program, each run with user.home set to a temporary folder.
 * These are window bounds saved on exit and restored at the next start, Tools options writing the
 * settings file, the Help items leaving the program open when no installation is found, and
 * decrypting onto an existing file. waitFor and find come from the download test, choose from the
 * support data test, and start from the network connections test. Construction and clicks run on
 * the event dispatch thread, while the test thread waits and reads files.
 */
package com.lf.battman.gui;

import com.didisoft.pgp.KeyStore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.PgpDecryptDialog;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.swing.field.PassphraseField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.BattManGUIDownloadTest.waitFor;
import static com.lf.battman.gui.SupportDataJobTest.choose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUITest {
    @Test
    void windowSettingsAreReadBackAfterARestart(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        // Bounds of x 20, y 30, width 640 and height 480 are set on the first start and must be
        // read back on the second.
        Rectangle bounds = new Rectangle(20, 30, 640, 480);
        SwingUtilities.invokeAndWait(() -> {
            try {
                BattManGUI gui = new BattManGUI(new String[0]);
                gui.getFrame().setBounds(bounds);
                // Exit right after setting the bounds, so the settings file written on exit is all
                // that carries them to the next start.
                gui.exit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The settings file must exist between the two starts, since the bounds can come back only
        // through it.
        assertTrue(new File(home, ".battman/settings.conf").isFile());
        AtomicReference<Rectangle> again = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                BattManGUI gui = new BattManGUI(new String[0]);
                again.set(gui.getFrame().getBounds());
                gui.exit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Rectangle equality compares all four values, so position and size must both survive the
        // restart.
        assertEquals(bounds, again.get());
    }

    @Test
    void toolsOptionsOpensTheOptionsDialogAndOkWritesTheSettingsFile(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The menu at index 1 is taken as Tools, and its first item as Options.
        JMenu tools = gui.get().getFrame().getJMenuBar().getMenu(1);
        // invokeLater because the options dialog is modal; a click inside invokeAndWait would hold
        // the test thread until the dialog closed.
        SwingUtilities.invokeLater(() -> tools.getItem(0).doClick());
        OptionsDialog dialog = null;
        // Polls every 20 ms, with no time limit, until an OptionsDialog is showing. The last
        // OptionsDialog among all windows is the one kept.
        while (dialog == null || !dialog.isShowing()) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                if (w instanceof OptionsDialog d) dialog = d;
            }
        }
        OptionsDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> click(shown, "buttonOK_I18N"));
        while (shown.isShowing()) Thread.sleep(20);
        // RESULT_OK shows that the dialog was closed by its OK button, not by some other way out.
        assertEquals(OptionsDialog.RESULT_OK, shown.getResult());
        // the program writes the file once the dialog has closed
        File settings = new File(home, ".battman/settings.conf");
        // Waits up to five seconds (100 times 50 ms) for the file to appear, then looks for an
        // OptionsDialog entry in it.
        for (int i = 0; i < 100 && !settings.isFile(); i++) Thread.sleep(50);
        assertTrue(Files.readString(settings.toPath()).contains("OptionsDialog.this="));
        SwingUtilities.invokeAndWait(() -> gui.get().exit());
    }

    /**
     * Clicks the first descendant with the given name, depth first, and reports whether one was
     * found. The match is cast to JButton, so a component of another kind with that name throws
     * ClassCastException.
     */
    private static boolean click(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                ((JButton) child).doClick();
                return true;
            }
            if (child instanceof Container cc && click(cc, name)) return true;
        }
        return false;
    }

    @Test
    void helpMenuLaunchesNothingWithoutAnInstallation(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        // The property is removed so the run starts without it, the case the test treats as no
        // installation.
        System.clearProperty("exe4j.moduleName");
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
                gui.get().getFrame().setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Help is the last menu of the bar; its first three items are checked by text before each
        // is clicked.
        JMenu help = gui.get().getFrame().getJMenuBar().getMenu(gui.get().getFrame().getJMenuBar().getMenuCount() - 1);
        assertEquals("Help", help.getText());
        assertEquals("Check for Updates", help.getItem(0).getText());
        assertEquals("Restart", help.getItem(1).getText());
        assertEquals("Uninstall", help.getItem(2).getText());
        for (int i = 0; i < 3; i++) {
            JMenuItem item = help.getItem(i);
            // Each click runs to its end on the event thread before the next one.
            SwingUtilities.invokeAndWait(item::doClick);
        }
        // Half a second lets anything the clicks started take effect. The frame must still be
        // displayable afterwards, so none of the three items closed the program.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(gui.get().getFrame().isDisplayable());
            gui.get().exit();
        });
    }

    @Test
    void decryptingOverAnExistingFileAsksFirstAndAFailedAttemptLeavesTheFile(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        new File(home, ".battman").mkdirs();
        // A 1024-bit RSA key pair with passphrase "secret" is made in keys.pkr under .battman, so
        // the decrypt dialog has a key to list. The .gpg file is plain text, not encrypted to that
        // key.
        new KeyStore(new File(home, ".battman/keys.pkr").getPath(), BattManGUI.PRODUCT_NAME).generateKeyPair(1024, "Ann <ann@example.org>", "RSA", "secret",
                KeyIds.getCompressionAlgorithms(), KeyIds.getHashAlgorithms(), KeyIds.getCipherAlgorithms(), 0);
        File encrypted = new File(home, "data1.csv.gpg");
        File existing = new File(home, "data1.csv");
        Files.writeString(encrypted.toPath(), "not encrypted to the key\n");
        Files.writeString(existing.toPath(), "cell,volt\n1,3.7\n");
        // Starts the program with the helper from the network connections test.
        BattManGUI gui = NetworkConnectionsJobTest.start();
        // Keep: nothing is decrypted
        choose(gui::decryptFile, encrypted);
        ChoiceDialog keep = waitFor(ChoiceDialog.class);
        SwingUtilities.invokeAndWait(() -> find(keep, "BUTTON_KEEP", JButton.class).doClick());
        // After Keep, no decrypt dialog may be showing.
        SwingUtilities.invokeAndWait(() -> assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof PgpDecryptDialog && w.isShowing())));
        // Overwrite agreed, then the decryption fails: the file stays as it was
        choose(gui::decryptFile, encrypted);
        ChoiceDialog overwrite = waitFor(ChoiceDialog.class);
        SwingUtilities.invokeAndWait(() -> find(overwrite, "BUTTON_OVERWRITE", JButton.class).doClick());
        PgpDecryptDialog dialog = waitFor(PgpDecryptDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 is the only key. OK is clicked later because the failed attempt opens a modal
            // message, which would otherwise hold up this invokeAndWait.
            dialog.getKeyPanel().getTable().setRowSelectionInterval(0, 0);
            find(dialog, "passwordField", PassphraseField.class).getTextField().setText("secret");
            SwingUtilities.invokeLater(() -> find(dialog, "buttonOK_I18N", JButton.class).doClick());
        });
        JOptionPane refused = null;
        // Polls up to ten seconds for a showing dialog whose content pane starts with a
        // JOptionPane; that message belongs to the failed attempt.
        for (int i = 0; i < 100 && refused == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponentCount() > 0
                    && d.getContentPane().getComponent(0) instanceof JOptionPane p) refused = p;
        }
        JOptionPane shown = refused;
        // Setting the option pane's value closes its dialog as if OK had been pressed.
        SwingUtilities.invokeAndWait(() -> shown.setValue(JOptionPane.OK_OPTION));
        // The decrypt dialog stays open after the message; Cancel then ends the attempt without a
        // result.
        waitFor(PgpDecryptDialog.class);
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonCancel_I18N", JButton.class).doClick());
        // The existing file must keep its content exactly, because the decryption failed.
        assertEquals("cell,volt\n1,3.7\n", Files.readString(existing.toPath()));
        SwingUtilities.invokeAndWait(gui::exit);
    }
}

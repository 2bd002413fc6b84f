package com.lf.battman.gui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.ui.StatusBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.license.LicenseServer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.lf.battman.gui.BattManGUIDownloadTest.find;
import static com.lf.battman.gui.BattManGUIDownloadTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Help > Register (with the Evaluate link) and Help > Release Notes, as the program joins them. */
class LicenseJobsTest {
    private static final String SIGNED_KEY = "-----BEGIN PGP SIGNED MESSAGE-----\nHash: SHA256\n\nproduct_name=BattMan\n"
            + "-----BEGIN PGP SIGNATURE-----\niQEzBAEBCAAdFiEE\n-----END PGP SIGNATURE-----\n";

    /** Starts BattMan with the settings and opens the Help menu's item of the text. */
    static BattManGUI startAndOpen(File home, Configuration settings, String item) throws Exception {
        System.setProperty("user.home", home.getPath());
        new File(home, ".battman").mkdirs();
        settings.saveProperties(BattManGUI.getSettingsFile());
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
                gui.get().getFrame().setVisible(true);
                JMenu help = gui.get().getFrame().getJMenuBar().getMenu(4);
                for (Component c : help.getMenuComponents()) {
                    if (c instanceof javax.swing.JMenuItem menuItem && item.equals(menuItem.getText())) SwingUtilities.invokeLater(menuItem::doClick);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return gui.get();
    }

    private static <T> T until(Callable<T> value, T expected) throws Exception {
        T last = null;
        for (int i = 0; i < 100 && !expected.equals(last = onEdt(value)); i++) Thread.sleep(100);
        return last;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private static String message(Component dialog) {
        return find(find((java.awt.Container) dialog, "statusBar", StatusBar.class), "labelMessage", JLabel.class).getText();
    }

    @Test
    void aPastedKeyIsRefusedWithTheLicenseStatus(@TempDir File home) throws Exception {
        startAndOpen(home, new Configuration(), "Register...");
        RegisterDialog dialog = waitFor(RegisterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, "textAreaKey_I18N", JTextArea.class).setText(SIGNED_KEY);
            find(dialog, "buttonRegister_I18N", JButton.class).doClick();
        });
        String status = "The license key cannot be verified: no licensor key";
        assertEquals(status, until(() -> message(dialog), status));
        assertFalse("OK".equals(dialog.getLicense().getStatus()));
        SwingUtilities.invokeAndWait(() -> find(dialog, "textAreaKey_I18N", JTextArea.class).setText("not a key"));
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonRegister_I18N", JButton.class).doClick());
        assertEquals("The license key is not a signed license", until(() -> message(dialog), "The license key is not a signed license"));
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonOK_I18N", JButton.class).doClick());
    }

    @Test
    void aKeyFileOver64KiBIsRefused(@TempDir File home) throws Exception {
        File key = new File(home, "big.txt");
        Files.writeString(key.toPath(), SIGNED_KEY + "x".repeat(64 * 1024));
        startAndOpen(home, new Configuration(), "Register...");
        RegisterDialog dialog = waitFor(RegisterDialog.class);
        SwingUtilities.invokeLater(() -> find(dialog, "buttonFile_I18N", JButton.class).doClick());
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (java.awt.Window window : java.awt.Window.getWindows())
                if (chooser == null && window.isShowing() && window != dialog) chooser = findChooser(window);
        }
        JFileChooser open = chooser;
        SwingUtilities.invokeAndWait(() -> {
            open.setSelectedFile(key);
            open.approveSelection();
        });
        assertEquals("Chosen file is too big", until(() -> message(dialog), "Chosen file is too big"));
        assertFalse(onEdt(() -> find(dialog, "textAreaKey_I18N", JTextArea.class).getText()).contains("product_name"));
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonCancel_I18N", JButton.class).doClick());
    }

    private static JFileChooser findChooser(java.awt.Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JFileChooser c) return c;
            if (child instanceof java.awt.Container c && findChooser(c) != null) return findChooser(c);
        }
        return null;
    }

    @Test
    void anEvaluationRequestIsRefusedByTheLicenseServer(@TempDir File home) throws Exception {
        LicenseServer server = new LicenseServer(0);
        server.start();
        try {
            Configuration settings = new Configuration();
            settings.putEntry("BattManGUI.licenseUrl", "http://localhost:" + server.getPort() + "/trial");
            startAndOpen(home, settings, "Register...");
            RegisterDialog register = waitFor(RegisterDialog.class);
            JLabel evaluate = find(register, "hyperlinkButtonEval_I18N", JLabel.class);
            SwingUtilities.invokeLater(() -> evaluate.dispatchEvent(new MouseEvent(evaluate, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            EvaluationDialog evaluation = waitFor(EvaluationDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                evaluation.getNameField().setText("Test User");
                evaluation.getEmailField().setText("tester@example.org");
                evaluation.getSubmitButton().doClick();
            });
            assertEquals("License is not available", until(() -> message(evaluation), "License is not available"));
            assertTrue(evaluation.isShowing());
            assertEquals(null, evaluation.getLicenseData());
            SwingUtilities.invokeAndWait(() -> evaluation.getCancelButton().doClick());
            assertEquals(false, until(evaluation::isShowing, false));
            assertEquals(EvaluationDialog.RESULT_CANCEL, evaluation.getResult());
            SwingUtilities.invokeAndWait(() -> find(register, "buttonCancel_I18N", JButton.class).doClick());
        } finally {
            server.stop();
        }
    }

    @Test
    void anInvalidEmailKeepsTheEvaluationRequestFromBeingSent(@TempDir File home) throws Exception {
        startAndOpen(home, new Configuration(), "Register...");
        RegisterDialog register = waitFor(RegisterDialog.class);
        EvaluationDialog evaluation = (EvaluationDialog) com.lf.commons.core.Localizer.getDialog("EvaluateDialog");
        assertFalse(onEdt(() -> {
            evaluation.getNameField().setText("Test User");
            evaluation.getEmailField().setText("tester@");
            return evaluation.getSubmitButton().isEnabled();
        }));
        assertTrue(onEdt(() -> {
            evaluation.getEmailField().setText("tester@example.org");
            return evaluation.getSubmitButton().isEnabled();
        }));
        SwingUtilities.invokeAndWait(() -> find(register, "buttonCancel_I18N", JButton.class).doClick());
    }

    @Test
    void theReleaseNotesAreFilteredToOneCategory(@TempDir File home) throws Exception {
        startAndOpen(home, new Configuration(), "Release Notes...");
        ReleaseNotesDialog dialog = waitFor(ReleaseNotesDialog.class);
        JTable entries = find(dialog, "tableEntries", JTable.class);
        assertEquals(5, (int) until(entries::getRowCount, 5));
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> categories = find(dialog, "comboBoxCategories", JComboBox.class);
            for (int i = 0; i < categories.getItemCount(); i++)
                if ("network".equals(((String[]) categories.getItemAt(i))[0])) categories.setSelectedIndex(i);
        });
        assertEquals(1, (int) until(entries::getRowCount, 1));
        assertEquals("Download files from network folders", onEdt(() -> entries.getValueAt(0, 1)));
        SwingUtilities.invokeAndWait(() -> find(dialog, "buttonClose_I18N", JButton.class).doClick());
    }
}

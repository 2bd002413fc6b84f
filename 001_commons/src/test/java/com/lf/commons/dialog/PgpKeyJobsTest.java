/*
 * Tests the PGP key jobs from the key menu through to decryption. Setup builds a KeyDatabase over
 * a key ring file in the temporary directory, a visible frame with a docking host and status bar,
 * and a PgpKeyMenu whose items open the wizards and dialogs. Tests press menu items, find the
 * window that opens by its type with showing, fill named fields, and press wizard buttons once
 * they are enabled. Key jobs finish later than the clicks, so every check of their outcome polls
 * on the event thread through waitFor. encrypt builds test messages with Bouncy Castle directly,
 * and close disposes every window and clears the Localizer registry.
 */
package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.swing.field.PassphraseField;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.wizard.KeyExportWizard;
import com.lf.commons.wizard.KeyGenWizard;
import com.lf.commons.wizard.KeyImportWizard;
import com.lf.commons.wizard.WizardDialog;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** The PGP key jobs: the key menu, its dialogs and wizards, and decryption through the key chooser dialog. */
class PgpKeyJobsTest {
    /**
     * A new directory for each test holds the settings file, the key ring and any exported files,
     * so keys never carry over between tests.
     */
    @TempDir
    File dir;
    private JFrame frame;
    private KeyDatabase keys;
    private PgpKeyMenu menu;

    @BeforeEach
    void open() throws Exception {
        // The Localizer singleton gets a registry over a fresh settings file before any window is
        // built; close sets it back to null.
        Localizer.getInstance().setRegistry(new UnitRegistry(new File(dir, "settings.conf"), new DeployConfig("Test", "1.0.0")));
        keys = new KeyDatabase();
        // The same path and second argument are used later to open the ring file again and check
        // that a new key was written to it.
        keys.setKeyStore(new KeyStore(new File(dir, "keys.pkr").getPath(), "test"));
        onEdt(() -> {
            frame = new JFrame();
            DockingPanel host = new DockingPanel();
            // The host gets a StatusBar layout before the menu is attached to it with setHost.
            host.setDockingLayout(new StatusBar());
            frame.add(host);
            frame.setVisible(true);
            menu = new PgpKeyMenu(keys);
            menu.setHost(host);
            // The items go into a menu that is never shown; tests reach them through the menu's
            // getters and doClick.
            menu.addMenuItems(new JMenu());
            return null;
        });
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // Closes every window still open, including wizards and dialogs a test left showing.
            for (Window window : Window.getWindows()) window.dispose();
            return null;
        });
        Localizer.getInstance().setRegistry(null);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // A 30-second deadline bounds every wait.
        long end = System.currentTimeMillis() + 30000;
        // The condition runs on the event thread each time, so it can read Swing components;
        // between checks the test sleeps 30 ms.
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(30);
        }
    }

    /** The showing window of the type, once it is shown. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        // Waits until a window of the type is showing, then returns the first such window in the
        // order of Window.getWindows.
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing()));
        return type.cast(Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).findFirst().get());
    }

    static void click(WizardDialog wizard, int button) throws Exception {
        // Wizard buttons can start out disabled, so the click waits until the button is enabled.
        waitFor(() -> wizard.isButtonEnabled(button));
        onEdt(() -> {
            wizard.clickButton(button);
            return null;
        });
    }

    static void type(Window window, String name, String text) throws Exception {
        onEdt(() -> {
            // Looks up a JTextField by name anywhere in the window; the typed find fails on a
            // component of another type.
            find(window, name, JTextField.class).setText(text);
            return null;
        });
    }

    /** A message encrypted to the key's encryption subkey. */
    static byte[] encrypt(KeyPairInformation key, String text) throws Exception {
        PGPPublicKey subkey = null;
        // Picks an encryption-capable key that is not the master key; when several qualify, the
        // last one in ring order wins.
        for (PGPPublicKey k : key.getRawPublicKeyRing()) if (k.isEncryptionKey() && !k.isMasterKey()) subkey = k;
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(
                new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(subkey));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] clear = text.getBytes(StandardCharsets.UTF_8);
        // Passing a 4096-byte buffer makes the generator write partial-length packets.
        // Try-with-resources closes the literal stream before the encrypted one, which completes
        // both packets before the bytes are read.
        try (OutputStream encrypted = generator.open(bytes, new byte[4096]);
             OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "data.txt", clear.length, new Date())) {
            literal.write(clear);
        }
        return bytes.toByteArray();
    }

    @Test
    void aKeyIsCreatedListedExportedDeletedImportedAgainAndDecryptsAFile() throws Exception {
        // Tools > Create New Key...
        onEdt(() -> { menu.getNewItem().doClick(); return null; });
        KeyGenWizard gen = showing(KeyGenWizard.class);
        type(gen, "textFieldRealName", "Ann Cell");
        type(gen, "textFieldEmail", "ann@example.org");
        click(gen, WizardDialog.NEXT_BUTTON);
        type(gen, "passwordField", "first secret");
        type(gen, "passwordFieldConfirm", "first secret");
        onEdt(() -> { find(gen, "checkBoxSave", JCheckBox.class).setSelected(true); return null; });
        click(gen, WizardDialog.FINISH_BUTTON);
        // Key generation finishes after the wizard's Finish, so the test polls until the store
        // holds the one new key.
        waitFor(() -> keys.getKeyStore().getKeys().length == 1);
        KeyPairInformation key = keys.getKeyStore().getKeys()[0];
        // the passphrase is remembered for the new key
        waitFor(() -> "first secret".equals(keys.getStoredPassphrase(KeyIds.formatKeyId(key.getKeyID()))));
        assertEquals("Ann Cell <ann@example.org>", key.getUserIDs()[0]);
        // Opening the ring file again with a separate KeyStore shows that the key was written to
        // disk, not only held in memory.
        assertEquals(1, new KeyStore(new File(dir, "keys.pkr").getPath(), "test").getKeys().length, "kept in the key ring file");
        // A TaskDialog is showing after generation, and the test closes it before going on.
        TaskDialog task = showing(TaskDialog.class);
        onEdt(() -> { task.dispose(); return null; });

        // Tools > PGP Keys...: the key is listed
        onEdt(() -> { menu.getManageItem().doClick(); return null; });
        PgpKeyDialog dialog = showing(PgpKeyDialog.class);
        JTable table = dialog.keyTable.getTable();
        // The table fills after the dialog opens, so the test waits for the row; columns 1 and 2
        // hold the name and the e-mail separately.
        waitFor(() -> table.getRowCount() == 1);
        assertEquals("Ann Cell", table.getValueAt(0, 1));
        assertEquals("ann@example.org", table.getValueAt(0, 2));
        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });

        // its passphrase changed (Edit)
        onEdt(() -> { dialog.keyTable.getActionBar().getItem("Edit").doClick(); return null; });
        PasswordDialog passphrase = showing(PasswordDialog.class);
        onEdt(() -> {
            passphrase.getNewPasswordField().setText("second secret");
            find(passphrase, "buttonOK_I18N", JButton.class).doClick();
            return null;
        });
        // The test waits until column 7 of the key's row reads "Y" after the new passphrase is
        // confirmed.
        waitFor(() -> "Y".equals(table.getValueAt(0, 7)));

        // exported from the dialog into a key ring file
        File exported = new File(dir, "ann.asc");
        onEdt(() -> {
            // The row is selected again right before Save File is clicked.
            table.setRowSelectionInterval(0, 0);
            dialog.keyTable.getActionBar().getItem("Save File").doClick();
            return null;
        });
        KeyExportWizard export = showing(KeyExportWizard.class);
        click(export, WizardDialog.NEXT_BUTTON);
        onEdt(() -> { export.getFileOutputPage().setSelectedFile(exported); return null; });
        click(export, WizardDialog.FINISH_BUTTON);
        waitFor(exported::isFile);
        // The export is ASCII-armoured, so the file starts with a PGP armour header.
        assertTrue(Files.readString(exported.toPath()).startsWith("-----BEGIN PGP"));

        // deleted, kept on OK
        onEdt(() -> { dialog.keyTable.getActionBar().getItem("Delete").doClick(); return null; });
        // Delete removes the row from the table at once, but the key store only loses the key
        // after OK.
        waitFor(() -> table.getRowCount() == 0);
        onEdt(() -> { dialog.buttonOK_I18N.doClick(); return null; });
        waitFor(() -> keys.getKeyStore().getKeys().length == 0);
        // Deleting the key leaves its remembered passphrase in place, so the import below can
        // still offer it.
        assertEquals("second secret", keys.getStoredPassphrase(KeyIds.formatKeyId(key.getKeyID())));

        // imported again through the import wizard
        onEdt(() -> { menu.getImportItem().doClick(); return null; });
        KeyImportWizard wizard = showing(KeyImportWizard.class);
        onEdt(() -> { wizard.getFilePage().setSelectedFiles(new File[] {exported}); return null; });
        click(wizard, WizardDialog.NEXT_BUTTON);
        waitFor(() -> wizard.getKeyPage().getKeyPanel().getKeyCount() == 1);
        // the passphrase kept for the key is offered
        assertEquals("second secret", onEdt(() -> find(wizard, "passwordField", PassphraseField.class).getTextField().getText()));
        onEdt(() -> { find(wizard, "passwordField", PassphraseField.class).getTextField().setText("first secret"); return null; });
        click(wizard, WizardDialog.FINISH_BUTTON);
        waitFor(() -> keys.getKeyStore().getKeys().length == 1);
        KeyPairInformation imported = keys.getKeyStore().getKeys()[0];
        assertEquals(key.getKeyID(), imported.getKeyID());
        // The import brought the private key ring as well, which decryption below needs.
        assertNotNull(imported.getRawPrivateKeyRing(), "the secret key came along");

        // a file encrypted to the key, decrypted with the key and passphrase chosen in the dialog
        byte[] message = encrypt(imported, "cell 7: 3.71 V");
        // The dialog is built on the event thread and is given only the key database.
        PgpDecryptDialog decrypt = onEdt(() -> new PgpDecryptDialog(frame, keys));
        int[] result = {0};
        onEdt(() -> {
            decrypt.configureKeyList("Private keys", null, null, keys.getKeyStore().getKeys());
            decrypt.setKeysEnabled(true);
            // showDialog blocks, so invokeLater starts it after this task ends; the one-element
            // array lets the lambda hand its result out.
            SwingUtilities.invokeLater(() -> result[0] = decrypt.showDialog());
            return null;
        });
        waitFor(decrypt::isShowing);
        // OK stays disabled until a key row is selected.
        assertFalse(decrypt.buttonOK_I18N.isEnabled());
        onEdt(() -> { decrypt.getKeyPanel().getTable().setRowSelectionInterval(0, 0); return null; });
        // Selecting the row fills in the passphrase remembered for that key.
        assertEquals("second secret", onEdt(() -> find(decrypt, "passwordField", PassphraseField.class).getTextField().getText()));
        onEdt(() -> {
            find(decrypt, "passwordField", PassphraseField.class).getTextField().setText("first secret");
            decrypt.buttonOK_I18N.doClick();
            return null;
        });
        waitFor(() -> !decrypt.isShowing());
        assertEquals(PgpDecryptDialog.RESULT_OK, result[0]);
        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        // Decryption uses only the key and passphrase chosen in the dialog, so its success shows
        // the dialog returned them.
        KeyDatabase.decrypt(new ByteArrayInputStream(message), clear, decrypt.getSelectedKey(), decrypt.getPassphrase());
        assertEquals("cell 7: 3.71 V", clear.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aWrongPassphraseIsRefused() throws Exception {
        KeyPairInformation key = keys.generateKeyPair(2048, KeyIds.buildUserId("Bob", "", "bob@example.org"), "RSA", "right",
                KeyIds.getCompressionAlgorithms(), KeyIds.getHashAlgorithms(), KeyIds.getCipherAlgorithms(), 0);
        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        // A passphrase that does not match the one given at generation throws PGPException.
        assertThrows(PGPException.class, () -> KeyDatabase.decrypt(new ByteArrayInputStream(encrypt(key, "secret")), clear, key, "wrong"));
        // Nothing is written to the output before the failure.
        assertEquals(0, clear.size());
    }

    @Test
    void eachKeyOfAKeyRingFileIsImportedInOneRun() throws Exception {
        // A separate store, so the two keys exist only in the exported file and not in the
        // database under test.
        KeyStore other = new KeyStore(new File(dir, "other.pkr").getPath(), "other");
        String[] ids = new String[2];
        // Two 1024-bit RSA keys share the passphrase "pass", so one passphrase typed in the wizard
        // fits both.
        for (int i = 0; i < ids.length; i++) ids[i] = KeyIds.formatKeyId(other.generateKeyPair(1024, KeyIds.buildUserId("Cell " + i, "", "cell" + i + "@example.org"),
                "RSA", "pass", KeyIds.getCompressionAlgorithms(), KeyIds.getHashAlgorithms(), KeyIds.getCipherAlgorithms(), 0).getKeyID());
        File ring = new File(dir, "two.asc");
        Files.write(ring.toPath(), KeyDatabase.exportKeyRing(other, ids, false, false, true));
        onEdt(() -> { menu.getImportItem().doClick(); return null; });
        KeyImportWizard wizard = showing(KeyImportWizard.class);
        onEdt(() -> { wizard.getFilePage().setSelectedFiles(new File[] {ring}); return null; });
        click(wizard, WizardDialog.NEXT_BUTTON);
        // Both keys of the one ring file are listed before Finish.
        waitFor(() -> wizard.getKeyPage().getKeyPanel().getKeyCount() == 2);
        onEdt(() -> { find(wizard, "passwordField", PassphraseField.class).getTextField().setText("pass"); return null; });
        click(wizard, WizardDialog.FINISH_BUTTON);
        waitFor(() -> !wizard.isShowing());
        // A single Finish imports both keys; the store is read on the event thread.
        assertEquals(2, onEdt(() -> keys.getKeyStore().getKeys().length));
    }

    @Test
    void aKeyRingFileWithoutKeysIsReported() throws Exception {
        File empty = new File(dir, "empty.asc");
        // The file holds plain text with no PGP data in it.
        Files.writeString(empty.toPath(), "no keys in here\n");
        onEdt(() -> { menu.getImportItem().doClick(); return null; });
        KeyImportWizard wizard = showing(KeyImportWizard.class);
        onEdt(() -> { wizard.getFilePage().setSelectedFiles(new File[] {empty}); return null; });
        click(wizard, WizardDialog.NEXT_BUTTON);
        // The wizard reports the empty result in its status bar label instead of listing keys.
        waitFor(() -> "The chosen files hold no keys".equals(find(wizard.getStatusBar(), "labelMessage", JLabel.class).getText()));
        assertEquals(0, wizard.getKeyPage().getKeyPanel().getKeyCount());
        onEdt(() -> { find(wizard, "passwordField", PassphraseField.class).getTextField().setText("x"); return null; });
        // Even with a passphrase typed, Finish stays disabled because no key was found.
        assertFalse(onEdt(() -> wizard.isButtonEnabled(WizardDialog.FINISH_BUTTON)));
        // No key store comes out of a run that found no keys.
        assertNull(wizard.getKeyStore());
    }
}

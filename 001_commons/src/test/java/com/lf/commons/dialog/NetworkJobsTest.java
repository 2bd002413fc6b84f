/*
 * Runs the network file jobs against an SFTP server from Apache MINA SSHD on a free localhost
 * port, started fresh for each test over a folder with two CSV files and one text file. Dialogs
 * that block until closed run on their own threads, while the test waits for their windows with
 * waitFor and works their controls on the event thread through onEdt. Results come back through
 * one-element arrays or the wizard's state, and waitUntil polls conditions that finish later on
 * the event thread. The Dropbox and S3 tests replace the outside service with a recording browser
 * script and a local HTTP endpoint.
 */
package com.lf.commons.dialog;

import com.lf.commons.chooser.ComboChooser;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.wizard.WizardDialog;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;

import org.apache.commons.vfs2.FileObject;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import static com.lf.commons.SwingTestSupport.find;
import static com.lf.commons.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The network jobs against an SFTP server on localhost (Apache MINA SSHD): the network file dialog,
 * the local-or-network chooser step, the Dropbox panel's authorisation request, and the rules of
 * the connection dialog.
 */
class NetworkJobsTest {
    /**
     * JUnit gives each test a new temporary folder; the share, the host key and the browser's URL
     * file are kept outside it or under it as each test sets them up.
     */
    @TempDir
    File dir;
    File share;
    SshServer server;
    VFSFileSystemManager manager;
    /**
     * One frame owns every dialog that the tests open.
     */
    final JFrame frame = new JFrame();

    /** An SFTP server on a free port of localhost that lets in battman with the password secret and serves the folder. */
    public static SshServer startSftpServer(File root, File hostKey) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the system pick a free port; tests read the one it picked through getPort.
        server.setPort(0);
        // The generated host key is written to the given file and used from there.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey.toPath()));
        // Only the user battman with the password secret gets in; any other pair is refused, which
        // the wrong-password test relies on.
        server.setPasswordAuthenticator((user, password, session) -> "battman".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // The virtual file system roots the session at the folder, so the path / lists the share.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        // commons-vfs asks the server for the user id (id -u) before it lists a folder
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.start();
        return server;
    }

    @BeforeEach
    void start() throws Exception {
        share = new File(dir, "share");
        share.mkdirs();
        // The filter test relies on two .csv files and one .txt file being in the share.
        Files.writeString(new File(share, "a.csv").toPath(), "cell,volt\n1,3.7\n");
        Files.writeString(new File(share, "b.csv").toPath(), "cell,volt\n2,3.6\n");
        Files.writeString(new File(share, "notes.txt").toPath(), "notes");
        server = startSftpServer(share, new File(dir, "hostkey.ser"));
        manager = new VFSFileSystemManager();
        // The manager is initialised here and closed in stop after each test.
        manager.init();
    }

    @AfterEach
    void stop() throws Exception {
        // Every open window is disposed on the event thread, so a dialog left by one test can't be
        // found by waitFor in the next.
        for (Window window : Window.getWindows()) SwingUtilities.invokeAndWait(window::dispose);
        manager.close();
        // stop(true) stops the server at once instead of waiting for open sessions to close.
        server.stop(true);
    }

    /**
     * Settings for the SFTP connection to the test server, with the given password and / as the
     * start path.
     */
    VFSConnection connection(String password) {
        Properties settings = new Properties();
        settings.setProperty("PARAM_HOST", "localhost");
        settings.setProperty("PARAM_PORT", String.valueOf(server.getPort()));
        settings.setProperty("PARAM_USER", "battman");
        settings.setProperty("PARAM_USER_PWD", password);
        settings.setProperty("PARAM_PATH", "/");
        VFSConnection connection = VFSConnection.createConnection(manager, "sftp", "lab", settings, null);
        connection.setName("Lab");
        return connection;
    }

    /**
     * Polls every 100 ms, at most 100 times, for a showing window of the type, so it gives up
     * after about 10 seconds with an AssertionError.
     */
    static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) return type.cast(window);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Checks the condition on the event thread every 100 ms, at most 150 times, then asserts
        // it, so a timeout fails the test instead of going on.
        for (int i = 0; i < 150 && !onEdt(condition); i++) Thread.sleep(100);
        assertTrue(onEdt(condition));
    }

    /**
     * Adds each row whose first column equals one of the names to a cleared selection, so rows
     * that aren't next to each other can be selected together.
     */
    static void selectRows(JTable table, String... names) {
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (String name : names) {
                if (table.getValueAt(row, 0).toString().equals(name)) table.addRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * Joins the first column with spaces, e.g. a.csv b.csv for the filtered share.
     */
    static String names(JTable table) {
        StringBuilder names = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) names.append(table.getValueAt(row, 0)).append(' ');
        return names.toString().trim();
    }

    @Test
    void filesAreOpenedAndSavedThroughTheNetworkFileDialogOverSftp() throws Exception {
        VFSConnection connection = connection("secret");
        FileEntry csv = new FileEntry(new String[] { "csv" }, "Measurements", true, "csv");
        FileObject[][] opened = new FileObject[1][];
        // The dialog blocks until it closes, so it runs on its own thread and hands its result
        // back through the one-element array.
        Thread open = new Thread(() -> opened[0] = NetworkFileDialog.showNetworkFileDialog(frame, "Open", null, new FileEntry[] { csv }, true, csv,
                JFileChooser.FILES_ONLY, true, null, null, null, 0, null, null, null, null, connection, null, true));
        open.start();
        NetworkFileDialog dialog = waitFor(NetworkFileDialog.class);
        JTable table = dialog.vfsPanel.getTable();
        // The filter leaves the text file out; the connection's folder is listed once connected.
        waitUntil(() -> names(table).equals("a.csv b.csv"));
        onEdt(() -> {
            selectRows(table, "a.csv", "b.csv");
            return null;
        });
        waitUntil(dialog.buttonApprove_I18N::isEnabled);
        onEdt(() -> {
            dialog.buttonApprove_I18N.doClick();
            return null;
        });
        open.join(10000);
        // Both selected files come back, in table order, so index 1 is b.csv with its own content.
        assertEquals(2, opened[0].length);
        assertEquals("cell,volt\n2,3.6\n", opened[0][1].getContent().getString(StandardCharsets.UTF_8));

        FileObject[][] saved = new FileObject[1][];
        Thread save = new Thread(() -> saved[0] = NetworkFileDialog.showNetworkFileDialog(frame, "Save", null, new FileEntry[] { csv }, false, csv,
                JFileChooser.FILES_ONLY, false, null, null, null, FileChooser.MODE_SAVE, null, null, null, null, connection, null, true));
        save.start();
        NetworkFileDialog saveDialog = waitFor(NetworkFileDialog.class);
        // In save mode the approve button reads Save.
        assertEquals("Save", saveDialog.buttonApprove_I18N.getText());
        onEdt(() -> {
            saveDialog.vfsPanel.getPathField().setText("report.csv");
            return null;
        });
        waitUntil(saveDialog.buttonApprove_I18N::isEnabled);
        onEdt(() -> {
            saveDialog.buttonApprove_I18N.doClick();
            return null;
        });
        save.join(10000);
        // Writing through the returned file object creates report.csv in the share, which proves
        // the path typed in the field was used.
        try (OutputStream out = saved[0][0].getContent().getOutputStream()) {
            out.write("cell,volt\n3,3.5\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("cell,volt\n3,3.5\n", Files.readString(new File(share, "report.csv").toPath()));
    }

    @Test
    void theChooserStepReturnsALocalAndANetworkFile() throws Exception {
        File local = new File(dir, "local.csv");
        Files.writeString(local.toPath(), "local");
        ComboChooser chooser = onEdt(ComboChooser::new);
        WizardDialog wizard = onEdt(() -> new WizardDialog(frame));
        onEdt(() -> {
            chooser.getFileSystemPanel().setCurrentDirectory(dir);
            chooser.setConnection(connection("secret"));
            wizard.setStartPage(chooser);
            return null;
        });
        // showWizard blocks until the wizard closes, so it runs on its own thread.
        Thread t = new Thread(wizard::showWizard);
        t.start();
        while (!onEdt(wizard::isShowing)) Thread.sleep(20);
        onEdt(() -> {
            selectRows(chooser.getFileSystemPanel().getTable(), "local.csv");
            return null;
        });
        waitUntil(() -> wizard.isButtonEnabled(WizardDialog.FINISH_BUTTON));
        // With a local file selected, the chooser's state holds its full local path as the
        // selection.
        assertArrayEquals(new String[] { local.toString() }, (String[]) chooser.getState().getObject(ComboChooser.SELECTION, String[].class));

        waitUntil(() -> names(chooser.getVfsPanel().getTable()).contains("b.csv"));
        onEdt(() -> {
            // Tab 1 holds the network panel; clearing the local selection leaves the network file
            // as the only selection.
            find(chooser, "tabbedPane", JTabbedPane.class).setSelectedIndex(1);
            chooser.getFileSystemPanel().clearSelection();
            selectRows(chooser.getVfsPanel().getTable(), "b.csv");
            return null;
        });
        waitUntil(() -> wizard.isButtonEnabled(WizardDialog.FINISH_BUTTON));
        String[] network = (String[]) chooser.getState().getObject(ComboChooser.SELECTION, String[].class);
        assertEquals(1, network.length);
        // The optional group lets the URI carry the password or not after the user name.
        assertTrue(network[0].matches("sftp://battman(:[^@]*)?@localhost:" + server.getPort() + "/b.csv"), network[0]);
        onEdt(() -> {
            wizard.clickButton(WizardDialog.FINISH_BUTTON);
            return null;
        });
        t.join(5000);
        assertEquals(WizardDialog.FINISH_BUTTON_CODE, wizard.getResult());
    }

    /** The connection dialog with a new connection of the protocol selected, shown on the event thread. */
    NetworkConnectionDialog dialogWithNewConnection(String protocol) throws Exception {
        NetworkConnectionDialog dialog = onEdt(() -> {
            NetworkConnectionDialog d = new NetworkConnectionDialog(frame, manager);
            d.setFileBrowser(new DockingPanel());
            d.setModal(false);
            d.setVisible(true);
            d.buttonAdd_I18N.doClick();
            return d;
        });
        waitUntil(() -> dialog.getSelectedConnections().length == 1);
        onEdt(() -> {
            JComboBox protocols = dialog.comboBoxProtocols_I18N;
            for (int i = 0; i < protocols.getItemCount(); i++) {
                if (protocols.getItemAt(i).toString().equals(protocol)) protocols.setSelectedIndex(i);
            }
            return null;
        });
        // An empty call lets the events queued by the protocol switch run before the dialog is
        // handed back.
        onEdt(() -> null);
        return dialog;
    }

    static String message(StatusBar bar) {
        return String.valueOf(bar.getMessage());
    }

    @Test
    void theDropboxPanelBuildsItsAuthorisationRequest() throws Exception {
        // The surefire configuration names this file as the browser (BROWSER); it keeps the URL it is given.
        File browser = new File(System.getenv("BROWSER"));
        File url = new File(browser.getParentFile(), "browser.url");
        // The old URL file is deleted, so an empty or missing file means the browser has not been
        // called yet.
        url.delete();
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > '" + url + "'\n");
        browser.setExecutable(true);
        NetworkConnectionDialog dialog = dialogWithNewConnection("dropbox");
        onEdt(() -> {
            find(dialog, "buttonAuth_I18N", AbstractButton.class).doClick();
            return null;
        });
        // Waits up to about 10 seconds for the script to write the URL.
        for (int i = 0; i < 100 && url.length() == 0; i++) Thread.sleep(100);
        String request = Files.readString(url.toPath()).trim();
        assertTrue(request.startsWith("https://www.dropbox.com/oauth2/authorize?"), request);
        assertTrue(request.contains("client_id=battman") && request.contains("response_type=code"), request);
        waitUntil(() -> find(dialog, "textFieldCode_I18N", JTextField.class).isEditable());
        waitUntil(() -> message(dialog.getStatusBar()).equals("Please insert Dropbox code here"));
    }

    @Test
    void theS3PanelAsksTheServiceForTheBucketsBeforeTheKeysAreEntered() throws Exception {
        // a local endpoint (the AWS SDK's setting aws.endpointUrlS3) that refuses, as S3 does without keys
        com.sun.net.httpserver.HttpServer s3 = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        s3.createContext("/", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        s3.start();
        // The property points the SDK's S3 calls at the local endpoint; it is cleared in finally
        // so later tests reach the normal service.
        System.setProperty("aws.endpointUrlS3", "http://localhost:" + s3.getAddress().getPort());
        try {
            NetworkConnectionDialog dialog = dialogWithNewConnection("s3");
            waitUntil(() -> message(dialog.getStatusBar()).startsWith("Buckets could not be retrieved"));
            // The first request the panel sends is a GET of the root, the listing of buckets.
            assertEquals("GET /", asked.get(0));
        } finally {
            System.clearProperty("aws.endpointUrlS3");
            s3.stop(0);
        }
    }

    @Test
    void aConnectionWithoutHostIsRefusedAndAWrongPasswordIsReported() throws Exception {
        NetworkConnectionDialog dialog = dialogWithNewConnection("sftp");
        // No host: the connection can't be used.
        waitUntil(() -> message(dialog.getStatusBar()).equals("The host is missing"));
        // Connect stays disabled while the host is missing.
        assertFalse(onEdt(dialog.buttonConnect_I18N::isEnabled));
        onEdt(() -> {
            find(dialog, "textFieldHost_I18N", JTextField.class).setText("localhost");
            find(dialog, "textFieldPort_I18N", JTextField.class).setText(String.valueOf(server.getPort()));
            find(dialog, "textFieldUser_I18N", JTextField.class).setText("battman");
            find(dialog, "textFieldPassword_I18N", JTextField.class).setText("wrong");
            return null;
        });
        // Host, port and user make the connection usable, so Connect is enabled even though the
        // password is wrong.
        waitUntil(dialog.buttonConnect_I18N::isEnabled);
        onEdt(() -> {
            dialog.buttonCheck_I18N.doClick();
            return null;
        });
        waitUntil(() -> message(dialog.getStatusBar()).equals("Sorry, the connection could not be established"));
    }
}

/*
 * Tests the network session tab end to end against an SFTP server from Apache MINA SSHD that runs
 * on localhost and serves a folder inside the JUnit temporary directory. Before each test, connect
 * writes three files into share, starts the server on a free port, starts the GUI with
 * FileSystemJobsTest.start and opens a session on the server's root. After each test, stop
 * disposes every window and stops the server. The tests drive the session tab, its search into the
 * search window, the documents window's recently opened menu, the Network and File menus and the
 * network file dialog's browser, and they check the outcome on disk under share. The helpers share
 * the fields gui, server and tab, and poll them until the background work has settled.
 */
package com.lf.commons.vfs.session;

import com.lf.battman.gui.BattManGUI;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.docking.session.FindResultsPanel;
import com.lf.commons.docking.vfs.VFSSession;
import com.lf.commons.editor.window.EditorWindow;
import com.lf.commons.filecopy.EditorJobsTest;
import com.lf.commons.filecopy.FileSystemJobsTest;
import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.commons.gui.finder.SearcherTab;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.ComponentUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.sshd.common.file.nativefs.NativeFileSystemFactory;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import static com.lf.commons.filecopy.FileSystemJobsTest.click;
import static com.lf.commons.filecopy.FileSystemJobsTest.find;
import static com.lf.commons.filecopy.FileSystemJobsTest.input;
import static com.lf.commons.filecopy.FileSystemJobsTest.mkdirs;
import static com.lf.commons.filecopy.FileSystemJobsTest.start;
import static com.lf.commons.filecopy.FileSystemJobsTest.waitFor;
import static com.lf.commons.filecopy.FileSystemJobsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The network session tab (Network > Open Session) and its search, from the program's start,
 * against an SFTP server on localhost (Apache MINA SSHD).
 */
public class NetworkSessionJobsTest {
    /**
     * A fresh folder is injected for each test. share, server, gui and tab are filled by connect
     * and replaced when openSession runs again.
     */
    @TempDir
    File home;
    File share;
    SshServer server;
    BattManGUI gui;
    VFSSessionTab tab;

    /** An SFTP server on a free port of localhost that lets in battman with the password secret and serves the folder. */
    public static SshServer startSftpServer(File root, File hostKey) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the system choose a free port. getPort gives the port actually bound once
        // the server has started.
        server.setPort(0);
        // The host key is kept in the given file, so it stays the same while the file exists.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey.toPath()));
        server.setPasswordAuthenticator((user, password, session) -> "battman".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Roots the served file system at root, so the client's "/" is the share folder.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        // commons-vfs asks the server for the user id (id -u) before it lists a folder
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.start();
        return server;
    }

    @BeforeEach
    void connect() throws Exception {
        share = mkdirs(home, "share");
        write(new File(share, "a.csv"), "cell,volt\n1,3.7\n");
        write(new File(share, "data/b.csv"), "cell,volt\n2,3.6\n");
        write(new File(share, "notes.txt"), "notes");
        // The host key file sits in home, outside share, so it never shows up in the listings.
        server = startSftpServer(share, new File(home, "hostkey.ser"));
        gui = start(home);
        openSession("/", null);
    }

    /** A session on a connection to the server's folder, kept in the program's connections as Open Session does, once it lists the folder. */
    void openSession(String path, FileSystemOptions options) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("PARAM_HOST", "localhost");
        // The port is read from the running server, because it was chosen at start.
        settings.setProperty("PARAM_PORT", String.valueOf(server.getPort()));
        settings.setProperty("PARAM_USER", "battman");
        settings.setProperty("PARAM_USER_PWD", "secret");
        settings.setProperty("PARAM_PATH", path);
        VFSConnection lab = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "lab" + path, settings, options);
        lab.setName("Lab" + path);
        // Registering the connection with the network manager makes it one of the program's
        // connections, as the Open Session action does.
        VFSLibSettings.getManagerNetwork().getConnections().add(lab);
        AtomicReference<VFSSessionTab> opened = new AtomicReference<>();
        // openSession creates the tab on the event thread and returns it. The tab is then kept in
        // the field for the helpers.
        SwingUtilities.invokeAndWait(() -> opened.set(gui.openSession(lab)));
        tab = opened.get();
        // The session is ready once it is connected, not loading, and a.csv is listed. a.csv is in
        // share whichever path the connection uses.
        waitFor(() -> tab.isConnected() && !tab.loading && rows().contains("a.csv"));
    }

    @AfterEach
    void stop() throws Exception {
        // Disposal is queued so it cannot block on a modal dialog. The server stops immediately,
        // without waiting for its sessions.
        for (Window window : Window.getWindows()) SwingUtilities.invokeLater(window::dispose);
        server.stop(true);
    }

    /** The names listed in the file table. */
    String rows() {
        StringBuilder names = new StringBuilder();
        for (Object[] row : tab.tableRows) names.append(row[0]).append(' ');
        return names.toString();
    }

    /** Selects the folder in the tree, as a click on it does, and waits until the table lists it. */
    void showFolder(String path, String listed) throws Exception {
        // The folder node only exists once the tree has loaded it, so the node is polled for
        // before it is selected.
        waitFor(() -> !tab.loading && tab.findNode(resolve(path)) != null);
        SwingUtilities.invokeAndWait(() -> {
            tab.folderTree.setSelectionPath(new TreePath(tab.findNode(resolve(path)).getPath()));
            tab.focusedComponent = tab.folderTree;
        });
        // If the table does not yet list the folder, Refresh makes the tab read it again.
        if (!rows().contains(listed)) SwingUtilities.invokeAndWait(() -> tab.handleAction(new ActionHolder("Refresh")));
        waitFor(() -> !tab.loading && rows().contains(listed));
    }

    /**
     * The path is appended to the connection's URI, so "" is the root and "data" is the data
     * folder.
     */
    FileObject resolve(String path) {
        try {
            return tab.getConnection().getFileSystemManager().resolveFile(tab.getConnection().getURI() + path, tab.getConnection());
        } catch (Exception e) {
            // Wrapped so that resolve can be used inside lambdas that throw no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aConnectedSessionListsTheServersFolderAndMakesAFolderInIt() throws Exception {
        showFolder("", "a.csv");
        assertTrue(rows().contains("data") && rows().contains("notes.txt"));
        // invokeLater is used because createDirectory asks for the name in a dialog that input
        // then fills.
        SwingUtilities.invokeLater(tab.eventHandler::createDirectory);
        input("lab");
        // The folder is polled for on the server's disk first and then in the refreshed table.
        waitFor(() -> new File(share, "lab").isDirectory());
        waitFor(() -> !tab.loading && rows().contains("lab"));
    }

    /** Selects the table row of the entry, as a click on it does. */
    void select(String name) throws Exception {
        // updating is waited on as well, so the selection is not wiped by a table refill that is
        // still running.
        waitFor(() -> !tab.loading && !tab.updating && rows().contains(name));
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tab.tableRows.length; row++) {
                if (name.equals(String.valueOf(tab.tableRows[row][0]))) tab.fileTable.setRowSelectionInterval(row, row);
            }
            tab.focusedComponent = tab.fileTable;
        });
    }

    @Test
    void aLocalFilePastedIntoTheSessionIsUploadedRenamedAndDeleted() throws Exception {
        File local = write(new File(home, "local/up.csv"), "cell,volt\n3,3.5\n");
        showFolder("", "a.csv");
        // Puts the local file on the clipboard as a file list, as a copy in a file manager does.
        ComponentUtils.copyFilesToClipboard(new Object[] {local});
        // The paste uploads into the folder that is shown, which is the server's root.
        SwingUtilities.invokeAndWait(() -> tab.handleAction(new ActionHolder("Paste")));
        waitFor(() -> new File(share, "up.csv").isFile());
        // Dismisses the transfer dialog so the next dialog can be found.
        click("buttonClose_I18N");
        select("up.csv");
        SwingUtilities.invokeLater(tab.eventHandler::renameEntry);
        input("kept.csv");
        // The rename is complete once the new name exists on the server's disk and the old one is
        // gone.
        waitFor(() -> new File(share, "kept.csv").isFile() && !new File(share, "up.csv").exists());
        select("kept.csv");
        SwingUtilities.invokeLater(() -> tab.handleAction(new ActionHolder("Delete")));
        click("BUTTON_DELETE");
        waitFor(() -> !new File(share, "kept.csv").exists());
    }

    /** Right-clicks the entry's row and chooses the item of the context menu once it shows laid out and enabled. */
    void choose(String name, String item) throws Exception {
        select(name);
        // The cell of the selected row gives the spot for the right click.
        java.awt.Rectangle cell = tab.fileTable.getCellRect(tab.fileTable.getSelectedRow(), 0, true);
        AtomicReference<javax.swing.JMenuItem> chosen = new AtomicReference<>();
        long[] clicked = { 0 };
        waitFor(() -> {
            // a right click, and another where the menu isn't there a few seconds later, as a user would
            if (System.currentTimeMillis() - clicked[0] > 4000) {
                clicked[0] = System.currentTimeMillis();
                SwingUtilities.invokeLater(() -> {
                    tab.popupMenu.setVisible(false);
                    tab.fileTable.dispatchEvent(new MouseEvent(tab.fileTable, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
                });
            }
            javax.swing.JMenuItem shown = FileSystemJobsTest.item(tab.popupMenu, item);
            // A height above zero means the item has been laid out and can be clicked.
            if (shown != null && shown.isShowing() && shown.isEnabled() && shown.getHeight() > 0) chosen.set(shown);
            return chosen.get() != null;
        });
        // invokeLater is used because the chosen item may open a dialog.
        SwingUtilities.invokeLater(chosen.get()::doClick);
    }

    @Test
    void theContextMenuCopiesAnEntryPastesItIntoAFolderAndRenamesIt() throws Exception {
        choose("notes.txt", "Copy");
        // The status bar of the docking layout reports the copy.
        waitFor(() -> "Selection copied to clipboard".equals(gui.getDockingPanel().getDockingLayout().getMessage()));
        // Paste chosen on the data folder's row pastes into that folder.
        choose("data", "Paste");
        waitFor(() -> new File(share, "data/notes.txt").isFile());
        click("buttonClose_I18N");
        // the table then lists the folder pasted into
        waitFor(() -> !tab.loading && !tab.updating && rows().contains("b.csv"));
        // The table now lists data, so this notes.txt is the copy made just before.
        choose("notes.txt", "Rename...");
        input("memo.txt");
        waitFor(() -> new File(share, "data/memo.txt").isFile() && !new File(share, "data/notes.txt").exists());
    }

    @Test
    void aFirstRightClickOnAFolderOfTheTreeShowsTheFoldersMenuWhoseSearchOpensTheSearchField() throws Exception {
        // Selecting a file enables Hexedit. The folder menu checked below must show it disabled,
        // so the menu follows the right-clicked folder.
        select("notes.txt");
        waitFor(tab.buttonSystemHexEdit_I18N::isEnabled);
        waitFor(() -> tab.findNode(resolve("data")) != null);
        // The data node is found by resolving its path, just as showFolder does.
        javax.swing.JMenuItem search = FileSystemJobsTest.rightClick(tab.folderTree, new TreePath(tab.findNode(resolve("data")).getPath()), tab.popupMenu, "Search");
        assertTrue(search.isEnabled() && FileSystemJobsTest.item(tab.popupMenu, "Create Directory...").isEnabled() && FileSystemJobsTest.item(tab.popupMenu, "Cut...").isEnabled());
        assertTrue(FileSystemJobsTest.item(tab.popupMenu, "Copy").isEnabled() && !FileSystemJobsTest.item(tab.popupMenu, "Hexedit").isEnabled());
        SwingUtilities.invokeAndWait(search::doClick);
        waitFor(tab.searchPanel::isShowing);
    }

    @Test
    void localFilesDroppedOnAFolderOfTheTableAreUploadedIntoIt() throws Exception {
        File local = write(new File(home, "local/drop.csv"), "cell,volt\n4,3.4\n");
        select("data");
        java.awt.Rectangle cell = tab.fileTable.getCellRect(tab.fileTable.getSelectedRow(), 0, true);
        // The drop goes to the table's own drop target, as a drop from outside would.
        java.awt.dnd.DropTarget target = tab.fileTable.getDropTarget();
        java.util.concurrent.atomic.AtomicBoolean ended = new java.util.concurrent.atomic.AtomicBoolean();
        // as a file manager's drop: its files can be read until the drop has ended
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                // Like a real drop, the files can no longer be read once dropComplete has been
                // called.
                if (ended.get()) throw new java.awt.dnd.InvalidDnDOperationException("No drop pending");
                return List.of(local);
            }
        };
        // A drop event built by hand has no real transfer behind it, so its flavor and data calls
        // are routed to the Transferable above.
        java.awt.dnd.DropTargetDropEvent drop = new java.awt.dnd.DropTargetDropEvent(target.getDropTargetContext(), new java.awt.Point(cell.x + 5, cell.y + 5),
                java.awt.dnd.DnDConstants.ACTION_COPY, java.awt.dnd.DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return files;
            }

            public DataFlavor[] getCurrentDataFlavors() {
                return files.getTransferDataFlavors();
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            public void dropComplete(boolean success) {
                ended.set(true);
            }
        };
        // The drag-enter event reports the same file-list flavor, so the target sees files as soon
        // as the drag arrives.
        java.awt.dnd.DropTargetDragEvent enter = new java.awt.dnd.DropTargetDragEvent(target.getDropTargetContext(), drop.getLocation(),
                java.awt.dnd.DnDConstants.ACTION_COPY, java.awt.dnd.DnDConstants.ACTION_COPY) {
            public DataFlavor[] getCurrentDataFlavors() {
                return files.getTransferDataFlavors();
            }
        };
        // Enter and drop run in that order in one event-thread task, as a drag that ends on the
        // row.
        SwingUtilities.invokeAndWait(() -> {
            target.dragEnter(enter);
            target.drop(drop);
        });
        waitFor(() -> new File(share, "data/drop.csv").isFile());
        click("buttonClose_I18N");
    }

    @Test
    void theCloseButtonOfASessionThatIsNotSelectedClosesThatSession() throws Exception {
        VFSSession sessions = (VFSSession) gui.getDockingPanel().findItemByClass(VFSSession.class);
        // A second session is opened on the same root, and the first one is the one closed.
        openSession("/", null);
        AtomicReference<TabItem[]> items = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> items.set(sessions.getItems()));
        assertEquals(2, items.get().length);
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 of the first session's tab component is its close button.
            AbstractButton close = (AbstractButton) sessions.findTabComponent(items.get()[0]).getComponent(1);
            assertTrue(close.isVisible());
            close.doClick();
        });
        waitFor(() -> {
            AtomicReference<TabItem[]> left = new AtomicReference<>();
            try {
                // The items are read on the event thread each time the condition is polled.
                SwingUtilities.invokeAndWait(() -> left.set(sessions.getItems()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The session that is left must be the second one itself, compared by identity.
            return left.get().length == 1 && left.get()[0] == items.get()[1];
        });
    }

    @Test
    void aPathOnTheServerTypedInThePathFieldIsShown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tab.pathField.setText("/data");
            // The Go button is enabled from validatePath, as the path field's own checks would do.
            tab.buttonGo_I18N.setEnabled(tab.eventHandler.validatePath());
        });
        assertTrue(tab.buttonGo_I18N.isEnabled());
        SwingUtilities.invokeLater(tab.buttonGo_I18N::doClick);
        waitFor(() -> !tab.loading && rows().contains("b.csv"));
    }

    @Test
    void networkDisconnectAndConnectEndAndResumeTheSelectedSession() throws Exception {
        // The third menu is taken by position. The assertion below checks its text and its last
        // two items.
        javax.swing.JMenu network = gui.getFrame().getJMenuBar().getMenu(2);
        javax.swing.JMenuItem connect = network.getItem(network.getItemCount() - 2), disconnect = network.getItem(network.getItemCount() - 1);
        assertEquals("Network Connect Disconnect", network.getText() + " " + connect.getText() + " " + disconnect.getText());
        // the menu, as it opens, enables the actions of the session
        SwingUtilities.invokeAndWait(() -> network.setSelected(true));
        assertTrue(disconnect.isEnabled() && !connect.isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            network.setSelected(false);
            disconnect.doClick();
        });
        // Disconnect ends the connection and also makes the tab inactive.
        waitFor(() -> !tab.isConnected() && !tab.isActive());
        SwingUtilities.invokeAndWait(() -> network.setSelected(true));
        assertTrue(connect.isEnabled() && !disconnect.isEnabled());
        SwingUtilities.invokeAndWait(connect::doClick);
        // Connect resumes the same tab, which lists the root again.
        waitFor(() -> tab.isConnected() && tab.isActive() && !tab.loading && rows().contains("a.csv"));
    }

    /** Searches the server's root for the pattern; returns the table of the search window's results once it lists the hits. */
    JTable search(String pattern, int hits) throws Exception {
        showFolder("", "a.csv");
        SwingUtilities.invokeAndWait(() -> tab.searchField.setText(pattern));
        // invokeLater is used because the search shows a task dialog that click closes below.
        SwingUtilities.invokeLater(tab.eventHandler::search);
        SearcherTab results = (SearcherTab) gui.getDockingPanel().findItemByClass(SearcherTab.class);
        waitFor(() -> {
            // the tabs are read on the event thread, where the search adds them
            java.util.concurrent.atomic.AtomicBoolean one = new java.util.concurrent.atomic.AtomicBoolean();
            try {
                // The tabs are read on the event thread each time the condition is polled.
                SwingUtilities.invokeAndWait(() -> one.set(results.getItems().length == 1));
            } catch (Exception e) {
                return false;
            }
            return one.get();
        });
        click("buttonClose_I18N");
        FindResultsPanel panel = (FindResultsPanel) results.getItems()[0];
        // The table sits in a scroll pane that is the first child of the panel's first component.
        JTable table = (JTable) ((JScrollPane) ((Container) panel.getComponent(0)).getComponent(0)).getViewport().getView();
        // The first and last rows must hold values, not only be counted, before the table is used.
        waitFor(() -> table.getRowCount() == hits && table.getValueAt(0, 0) != null && table.getValueAt(hits - 1, 0) != null);
        return table;
    }

    @Test
    void aSearchListsItsHitsInTheSearchWindowWhereOneIsDeleted() throws Exception {
        JTable table = search("*.CSV", 2);
        // The row order of the hits is not fixed, so b.csv's row is looked up.
        int b = "b.csv".equals(table.getValueAt(0, 0).toString()) ? 0 : 1;
        // the table is told of its rows once they are read again, and nothing fails on the way
        java.util.concurrent.atomic.AtomicInteger told = new java.util.concurrent.atomic.AtomicInteger();
        table.getModel().addTableModelListener(e -> told.incrementAndGet());
        List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected while the delete runs, so a failure
        // outside the test thread still makes the test fail. The previous handler comes back in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // chosen from the context menu of its row, which shows its items laid out and enabled at the first right click
            java.awt.Rectangle cell = table.getCellRect(b, 0, true);
            // A single right click is sent on b.csv's row.
            SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
            AtomicReference<javax.swing.JMenuItem> delete = new AtomicReference<>();
            waitFor(() -> {
                // The first element of the selected path is the popup that is open.
                javax.swing.MenuElement[] shown = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
                if (shown.length > 0 && shown[0] instanceof javax.swing.JPopupMenu menu && menu.isShowing())
                    for (java.awt.Component c : menu.getComponents())
                        if (c instanceof javax.swing.JMenuItem i && "Delete...".equals(i.getText()) && i.isEnabled() && i.getHeight() > 0 && i.getY() + i.getHeight() <= menu.getHeight()) delete.set(i);
                return delete.get() != null;
            });
            SwingUtilities.invokeLater(delete.get()::doClick);
            click("BUTTON_DELETE");
            // The row count drops to 1 only after the table model has fired an event, which told
            // counts.
            waitFor(() -> !new File(share, "data/b.csv").exists() && table.getRowCount() == 1 && told.get() > 0);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("a.csv", table.getValueAt(0, 0).toString());
        assertEquals(List.of(), thrown);
    }

    @Test
    void aFileOfATypeSetToOpenInTheProgramOpensInTheDocumentsWindowAndHexeditThereFromTheSearchResults() throws Exception {
        EditorWindow documents = EditorJobsTest.documents(gui);
        choose("notes.txt", "Open");
        // Opening notes.txt through the Open menu item puts one document in the documents window.
        waitFor(() -> EditorJobsTest.items(documents).length == 1);
        // a file of no type set: Edit would hand it to the system
        write(new File(share, "data/cells.dat"), "cells");
        // The search for *.DAT finds only cells.dat, which was written to the server's disk before
        // the search.
        JTable table = search("*.DAT", 1);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        AbstractButton hexEdit = (AbstractButton) find((Container) SwingUtilities.getAncestorOfClass(FindResultsPanel.class, table), "buttonHexEdit_I18N");
        waitFor(hexEdit::isEnabled);
        SwingUtilities.invokeAndWait(hexEdit::doClick);
        // The Hexedit button of the search results adds a second document.
        waitFor(() -> EditorJobsTest.items(documents).length == 2);
        // File > Recently Opened: notes.txt opened again is listed once, at the top
        com.lf.commons.h.logtab.TabItem opened = EditorJobsTest.items(documents)[0];
        SwingUtilities.invokeAndWait(() -> documents.removeItem(opened));
        javax.swing.JMenu recent = documents.getHistoryMenu();
        // With notes.txt closed, cells.dat leads the history, which holds four items at this
        // point.
        waitFor(() -> EditorJobsTest.items(documents).length == 1 && recent.getItemCount() == 4 && recent.getItem(0).getText().endsWith("/cells.dat"));
        // back to the session, which the Documents window may cover
        SwingUtilities.invokeAndWait(() -> gui.getDockingPanel().showItem(gui.getDockingPanel().findItemByClass(com.lf.commons.docking.vfs.VFSSession.class)));
        choose("notes.txt", "Open");
        // After notes.txt is opened again, it moves to the top and cells.dat comes second. The
        // count stays at 4, so notes.txt is not listed twice.
        waitFor(() -> recent.getItemCount() == 4 && recent.getItem(0).getText().endsWith("/notes.txt") && recent.getItem(1).getText().endsWith("/cells.dat"));
    }

    @Test
    void aNetworkFileOfAConnectionWhoseUserDirectoryIsNotRootIsReopenedFromRecentlyOpened() throws Exception {
        // the server's whole file system, whose user directory is the working folder: the connection's path is absolute
        server.setFileSystemFactory(NativeFileSystemFactory.INSTANCE);
        // The options start from the default SFTP options, and then paths are made absolute rather
        // than rooted at the user directory.
        FileSystemOptions options = VFSConnection.getDefaultFileSystemOptions("sftp", null);
        SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
        // The connection's path is share's absolute path, so the session shows the same files.
        openSession(share.getAbsolutePath(), options);
        EditorWindow documents = EditorJobsTest.documents(gui);
        choose("notes.txt", "Open");
        waitFor(() -> EditorJobsTest.items(documents).length == 1);
        com.lf.commons.h.logtab.TabItem opened = EditorJobsTest.items(documents)[0];
        SwingUtilities.invokeAndWait(() -> documents.removeItem(opened));
        javax.swing.JMenu recent = documents.getHistoryMenu();
        // With its only document closed, the history holds three items.
        waitFor(() -> EditorJobsTest.items(documents).length == 0 && recent.getItemCount() == 3);
        // The entry keeps the absolute path on the server.
        assertTrue(recent.getItem(0).getText().endsWith(share.getAbsolutePath() + "/notes.txt"));
        SwingUtilities.invokeAndWait(recent.getItem(0)::doClick);
        waitFor(() -> EditorJobsTest.items(documents).length == 1);
        // Clicking the history entry reconnects and opens notes.txt with its content.
        assertEquals("notes", ((com.lf.commons.editor.window.EditorTab) EditorJobsTest.items(documents)[0]).getEditor().getTextArea().getText());
    }

    @Test
    void aSessionWhoseServerStopsIsDisabledAtItsNextKeepAliveCheck() throws Exception {
        assertTrue(tab.isActive());
        // Keep-alive is switched on with a 1 second interval on the connection's settings, before
        // the tab is activated.
        tab.getConnection().getSettings().setProperty("VAR_EXPERT_KEEP_ALIVE", "true");
        tab.getConnection().getSettings().setProperty("VAR_EXPERT_KEEP_ALIVE_SECONDS", "1");
        // the active tab starts its keep-alive task, a ping of the host, which still answers
        SwingUtilities.invokeAndWait(tab::activate);
        // The server stops immediately, so the next keep-alive ping fails.
        server.stop(true);
        waitFor(() -> !tab.isConnected() && !tab.isActive());
        // The connection itself must also report that it is disconnected.
        assertFalse(tab.getConnection().isConnected());
    }

    @Test
    void editNetworkFilesOpensTheNetworkFileDialogOnTheSelectedSession() throws Exception {
        javax.swing.JMenu file = gui.getFrame().getJMenuBar().getMenu(0);
        javax.swing.JMenuItem edit = null;
        // The item is found by its text in the File menu, the first menu. Null entries are
        // skipped.
        for (int i = 0; i < file.getItemCount(); i++) {
            if (file.getItem(i) != null && "Edit Network Files...".equals(file.getItem(i).getText())) edit = file.getItem(i);
        }
        javax.swing.JMenuItem item = edit;
        SwingUtilities.invokeAndWait(item::doClick);
        waitFor(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof com.lf.commons.dialog.NetworkFileDialog && w.isShowing()));
        // The dialog is disposed here because this test opens it outside networkFiles.
        for (Window w : Window.getWindows()) if (w instanceof com.lf.commons.dialog.NetworkFileDialog) SwingUtilities.invokeAndWait(w::dispose);
    }

    /** File > Edit Network Files... on the session's connection: the browser of the network file dialog. */
    FileBrowserPanel networkFiles() throws Exception {
        javax.swing.JMenu file = gui.getFrame().getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            // invokeLater is used because the dialog may block the event call while it shows.
            if (file.getItem(i) != null && "Edit Network Files...".equals(file.getItem(i).getText())) SwingUtilities.invokeLater(file.getItem(i)::doClick);
        }
        AtomicReference<FileBrowserPanel> browser = new AtomicReference<>();
        waitFor(() -> {
            // The browser is the dialog's component named vfsPanel.
            for (Window w : Window.getWindows()) if (w instanceof NetworkFileDialog d && d.isShowing()) browser.set((FileBrowserPanel) find(d, "vfsPanel"));
            return browser.get() != null;
        });
        return browser.get();
    }

    /** The names that the table lists, each followed by a space. */
    static String listed(JTable table) {
        StringBuilder names = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) names.append(table.getValueAt(row, 0)).append(' ');
        return names.toString();
    }

    /** Selects the table's row of the entry, as a click on it does. */
    static void selectRow(JTable table, String name) throws Exception {
        // The row is waited for, because the browser fills the table after it reads the folder.
        waitFor(() -> listed(table).contains(name + " "));
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) if (name.equals(String.valueOf(table.getValueAt(row, 0)))) table.setRowSelectionInterval(row, row);
        });
    }

    /** Clicks the browser's button once its controller enabled it. */
    static void press(FileBrowserPanel browser, String name) throws Exception {
        AbstractButton button = (AbstractButton) find(browser, name);
        // The controller enables the button once it applies, so the click waits for that.
        waitFor(button::isEnabled);
        SwingUtilities.invokeLater(button::doClick);
    }

    @Test
    void theNetworkFileDialogsBrowserOpensAFolderByDoubleClickAndRenamesAndDeletesAFileInIt() throws Exception {
        write(new File(share, "data/b.txt"), "3.6");
        JTable table = networkFiles().getTable();
        FileBrowserPanel browser = (FileBrowserPanel) SwingUtilities.getAncestorOfClass(FileBrowserPanel.class, table);
        // the folder combo, beside the Up button, names the server's folders without the password
        JComboBox<?> folders = (JComboBox<?>) find(browser, "buttonUp_I18N").getParent().getParent().getComponent(0);
        waitFor(() -> folders.getItemCount() > 0);
        // Every entry must be the server's root URI with the user and no password.
        for (int i = 0; i < folders.getItemCount(); i++) assertEquals("sftp://battman@localhost:" + server.getPort() + "/", folders.getItemAt(i).toString());
        selectRow(table, "data");
        java.awt.Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
        // The spot is mapped into the browser first, so it can be mapped back into the table after
        // a relayout that moves the table.
        java.awt.Point pointer = SwingUtilities.convertPoint(table, cell.x + 5, cell.y + cell.height / 2, browser);
        // the selection's label is written later: a table that moves then has another row under the double click
        SwingUtilities.invokeAndWait(() -> {});
        // validate lays the browser out again, so the table is where it will be when the double
        // click lands.
        SwingUtilities.invokeAndWait(browser::validate);
        java.awt.Point clicked = SwingUtilities.convertPoint(browser, pointer, table);
        // The row under the mapped spot must still be data.
        assertEquals("data", String.valueOf(table.getValueAt(table.rowAtPoint(clicked), 0)));
        // A press with a click count of 2 and no popup trigger acts as a double click.
        SwingUtilities.invokeAndWait(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, clicked.x, clicked.y, 2, false)));
        // The listing is expected to be exactly the parent entry and b.txt.
        waitFor(() -> listed(table).equals(".. b.txt "));
        selectRow(table, "b.txt");
        press(browser, "buttonRename_I18N");
        input("c.txt");
        waitFor(() -> new File(share, "data/c.txt").isFile() && !new File(share, "data/b.txt").exists());
        selectRow(table, "c.txt");
        press(browser, "buttonDelete_I18N");
        // Confirms the delete in the dialog that the browser's Delete opens.
        click("BUTTON_DELETE");
        waitFor(() -> !new File(share, "data/c.txt").exists() && listed(table).equals(".. "));
        // the folder is kept in the settings as its path on the server, without the password
        com.lf.commons.codec.Configuration settings = new com.lf.commons.codec.Configuration();
        // Stored under the "browser" prefix, so the folder is kept at the key browser.directory.
        browser.storeUnit("browser", settings);
        assertEquals("/data", settings.get("browser.directory", String.class, null));
    }

    @Test
    void aFailedConnectOfTheBrowserIsReportedAndOffersToConnectAgain() throws Exception {
        FileBrowserPanel browser = networkFiles();
        waitFor(() -> listed(browser.getTable()).contains("notes.txt"));
        // Disconnecting empties the table.
        press(browser, "buttonDisconnect_I18N");
        waitFor(() -> browser.getTable().getRowCount() == 0);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(browser, "textFieldPassword_I18N")).setText("wrong"));
        List<Object> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Every text the status label takes is recorded, so the message shown while connecting is
        // caught before the error replaces it.
        find(browser.getStatusBar(), "labelMessage").addPropertyChangeListener("text", e -> shown.add(e.getNewValue()));
        press(browser, "buttonConnect_I18N");
        // The status bar reports the failed connect, naming the server and user.
        waitFor(() -> String.valueOf(browser.getStatusBar().getMessage()).startsWith("Could not connect to sftp://battman@localhost"));
        assertEquals("Reading network file system...", shown.get(0));
        // After the failure, Connect is offered again and Disconnect is disabled.
        assertTrue(find(browser, "buttonConnect_I18N").isEnabled() && !find(browser, "buttonDisconnect_I18N").isEnabled());
        assertEquals(0, browser.getTable().getRowCount());
    }

    @Test
    void theSearchFilterTakesWildcardsAndRefusesABrokenRegularExpression() throws Exception {
        SwingUtilities.invokeAndWait(() -> tab.searchField.setText("cell[0-9"));
        // The unclosed bracket passes as long as the filter is taken as a wildcard.
        assertTrue(tab.eventHandler.validateFilter(true));
        // Match mode 2 takes the text as a regular expression, in which the unclosed bracket is
        // refused.
        gui.getRegistry().getConfiguration().putEntry("FileSearch:matchMode", "2");
        assertFalse(tab.eventHandler.validateFilter(true));
        SwingUtilities.invokeAndWait(() -> tab.searchField.setText("cell[0-9]+\\.csv"));
        assertTrue(tab.eventHandler.validateFilter(true));
        SwingUtilities.invokeAndWait(() -> tab.searchField.setText(""));
        // An empty filter is refused.
        assertFalse(tab.eventHandler.validateFilter(true));
    }
}

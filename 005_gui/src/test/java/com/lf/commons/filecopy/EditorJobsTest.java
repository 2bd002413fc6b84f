/*
 * Tests the Documents editor window and the file-type opener through a running program. Files are
 * opened through File > Edit Files..., edited, saved locally or over SFTP, closed and reopened
 * from Recently Opened, and the file-type settings decide which files the editor takes. The
 * program is started with FileSystemJobsTest's helpers. items reads the tab list on the event
 * thread, editFile drives the file chooser and returns the new tab's editor, and clickTitle posts
 * real mouse events onto a tab title. clickMenu and clickButton click through invokeLater, so
 * dialogs they open do not block the test thread. Most checks poll with waitFor because saving,
 * connecting and opening finish after the click returns.
 */
package com.lf.commons.filecopy;

import com.lf.battman.gui.BattManGUI;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.editor.window.EditorTab;
import com.lf.commons.editor.window.EditorWindow;
import com.lf.commons.filebrowser.FileBrowserPanel;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.ui.editor.Editor;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import org.apache.sshd.server.SshServer;
import com.lf.commons.vfs.session.NetworkSessionJobsTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import static com.lf.commons.filecopy.FileSystemJobsTest.select;
import static com.lf.commons.filecopy.FileSystemJobsTest.show;
import static com.lf.commons.filecopy.FileSystemJobsTest.start;
import static com.lf.commons.filecopy.FileSystemJobsTest.waitFor;
import static com.lf.commons.filecopy.FileSystemJobsTest.window;
import static com.lf.commons.filecopy.FileSystemJobsTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The jobs of the editor window (Documents) and the file-type opener, from the program's start. */
public class EditorJobsTest {
    @Test
    void aLocalFileIsEditedSavedAndReopenedFromRecentlyOpened(@TempDir File home) throws Exception {
        File notes = write(new File(home, "notes.txt"), "hello\n");
        BattManGUI gui = start(home);
        EditorWindow documents = documents(gui);
        Editor editor = editFile(gui, documents, notes);
        assertEquals("hello\n", editor.getTextArea().getText());
        // Appending changes the text, which marks the editor as modified until Save writes it.
        SwingUtilities.invokeAndWait(() -> editor.getTextArea().append("cell 7: 3.61 V\n"));
        clickMenu(gui, "Save");
        // Saving finishes later, so both the file's text and the cleared modified flag are polled;
        // read gives an empty string while the file cannot be read.
        waitFor(() -> read(notes).equals("hello\ncell 7: 3.61 V\n") && !editor.isModified());

        TabItem opened = items(documents)[0];
        // Removing the only tab leaves the file in the history menu.
        SwingUtilities.invokeAndWait(() -> documents.removeItem(opened));
        assertEquals(0, items(documents).length);
        JMenu recent = documents.getHistoryMenu();
        // The menu is expected to hold three items, the first being this file, labelled with its
        // number and absolute path.
        waitFor(() -> recent.getItemCount() == 3 && recent.getItem(0).getText().equals("1: " + notes.getAbsolutePath()));
        // Clicking the history item opens the file again in a new tab, holding the text that was
        // saved.
        SwingUtilities.invokeAndWait(recent.getItem(0)::doClick);
        waitFor(() -> items(documents).length == 1);
        assertEquals("hello\ncell 7: 3.61 V\n", ((EditorTab) items(documents)[0]).getEditor().getTextArea().getText());
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aDocumentIsSavedAsANetworkFileOverSftp(@TempDir File home) throws Exception {
        File share = new File(home, "share");
        share.mkdirs();
        // An SFTP server in the test process serves the share folder; its host key is kept in the
        // home folder.
        SshServer server = NetworkSessionJobsTest.startSftpServer(share, new File(home, "hostkey.ser"));
        try {
            File notes = write(new File(home, "notes.txt"), "volts\n");
            BattManGUI gui = start(home);
            Properties settings = new Properties();
            settings.setProperty("PARAM_HOST", "localhost");
            settings.setProperty("PARAM_PORT", String.valueOf(server.getPort()));
            settings.setProperty("PARAM_USER", "battman");
            settings.setProperty("PARAM_USER_PWD", "secret");
            settings.setProperty("PARAM_PATH", "/");
            // Clearing the stored connections first leaves the one named lab, pointing at this
            // server, as the only one the dialog can use.
            VFSLibSettings.getManagerNetwork().getConnections().clear();
            VFSLibSettings.getManagerNetwork().getConnections().add(VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "lab", settings, null));
            EditorWindow documents = documents(gui);
            Editor editor = editFile(gui, documents, notes);
            SwingUtilities.invokeAndWait(() -> editor.getTextArea().setText("3.61\n"));
            // Save As Network File... opens a NetworkFileDialog, found below by polling the
            // showing windows.
            clickMenu(gui, "Save As Network File...");
            AtomicReference<NetworkFileDialog> shown = new AtomicReference<>();
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof NetworkFileDialog d) shown.set(d);
                }
                return shown.get() != null;
            });
            NetworkFileDialog dialog = shown.get();
            FileBrowserPanel browser = (FileBrowserPanel) FileSystemJobsTest.find(dialog, "vfsPanel");
            // connected: the connect task has emptied the folder combo and chosen the connection's folder
            waitFor(() -> FileSystemJobsTest.find(dialog, "buttonHome_I18N").isEnabled() && browser.getCurrentDirectory() != null);
            // The name typed in the path field is the file to save in the folder shown.
            SwingUtilities.invokeAndWait(() -> browser.getPathField().setText("report.txt"));
            AbstractButton approve = (AbstractButton) FileSystemJobsTest.find(dialog, "buttonApprove_I18N");
            // Approve may only be enabled once the name has been taken in, so the test waits for
            // it.
            waitFor(approve::isEnabled);
            SwingUtilities.invokeAndWait(approve::doClick);
            File report = new File(share, "report.txt");
            // The new text must reach report.txt in the share, and the editor must no longer be
            // marked as modified.
            waitFor(() -> report.exists() && read(report).equals("3.61\n") && !editor.isModified());
            // The local file the document came from keeps its old text, while the tab now carries
            // the new file's name.
            assertEquals("volts\n", read(notes));
            assertEquals("report.txt", ((EditorTab) items(documents)[0]).getTitle());
            SwingUtilities.invokeAndWait(gui::exit);
        } finally {
            // stop(true) stops the server at once; it is done in finally so a failure does not
            // leave it running.
            server.stop(true);
        }
    }

    @Test
    void aFileOfATypeOpensInTheInternalEditorFromTheFileSystemWindow(@TempDir File home) throws Exception {
        File dir = new File(home, "work");
        write(new File(dir, "cells.csv"), "cell,volt\n1,3.7\n");
        BattManGUI gui = start(home);
        EditorWindow documents = documents(gui);
        FileSystemWindow window = window(gui);
        // Shows the folder in the file system window and selects the CSV file there.
        show(window, dir);
        select(window, "cells.csv");
        // openWithSystem is expected to hand the CSV file to the internal editor, so it appears as
        // a Documents tab.
        SwingUtilities.invokeAndWait(window.handler::openWithSystem);
        waitFor(() -> items(documents).length == 1);
        EditorTab tab = (EditorTab) items(documents)[0];
        assertEquals("cells.csv", tab.getTitle());
        assertEquals("cell,volt\n1,3.7\n", tab.getEditor().getTextArea().getText());
        // The Documents window must be showing after the file opens.
        waitFor(documents::isShowing);
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aClickOnATitleSelectsItsDocumentAndClosingAChangedOneFromTheTabMenuAsksAndSavesTheSelection(@TempDir File home) throws Exception {
        File notes = write(new File(home, "notes.txt"), "old\n");
        BattManGUI gui = start(home);
        EditorWindow documents = documents(gui);
        Editor editor = editFile(gui, documents, notes);
        // A second, empty document makes two tabs, so the tab menus have other tabs to close.
        editFile(gui, documents, write(new File(home, "other.txt"), ""));
        EditorTab tab = (EditorTab) items(documents)[0];
        // A left click on the first tab's title selects it again, since editFile left the second
        // tab selected.
        clickTitle(documents, tab, MouseEvent.BUTTON1);
        waitFor(() -> documents.getSelectedItem() == tab);
        SwingUtilities.invokeAndWait(() -> editor.getTextArea().setText("new\n"));

        // closing all tabs, or the others than the second, asks once for the changed document and a Cancel keeps both
        for (TabItem clicked : items(documents)) {
            // A right click opens the tab's menu. Close All Tabs on the first tab and Close Other
            // Tabs on the second both include the changed first document.
            clickTitle(documents, clicked, MouseEvent.BUTTON3);
            clickButton(clicked == tab ? "Close All Tabs" : "Close Other Tabs");
            // Cancel in the question must stop the close, so both tabs stay.
            clickButton("Cancel");
            waitFor(() -> button("Cancel") == null);
            // Once the question is gone, a short wait checks that no second question follows.
            Thread.sleep(300);
            assertNull(button("Cancel"));
            assertEquals(2, items(documents).length);
        }
        assertEquals("old\n", read(notes));

        // Close Tab on the changed tab asks again, and Save selection writes the new text before
        // the tab closes.
        clickTitle(documents, tab, MouseEvent.BUTTON3);
        clickButton("Close Tab");
        clickButton("Save selection");
        waitFor(() -> items(documents).length == 1);
        assertEquals("new\n", read(notes));
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aFileTypesPatternChoosesWhetherTheEditorOpensAFile(@TempDir File home) throws Exception {
        File dir = new File(home, "work");
        File cell = write(new File(dir, "cell12.dat"), "");
        File other = write(new File(dir, "other.dat"), "");
        File text = write(new File(dir, "a.TXT"), "");
        BattManGUI gui = start(home);
        // The first action listener of the file system window is the file-type opener; filterOpen
        // returns the files the editor takes.
        FileTypesOpener opener = (FileTypesOpener) window(gui).actionListeners.get(0);
        // With the default settings only a.TXT is taken.
        assertArrayEquals(new File[] { text }, opener.filterOpen(new File[] { cell, other, text }, true));
        // the text type takes the names that the regular expression matches as a whole
        gui.getRegistry().getConfiguration().putEntry("FileTypesPanel:text.pattern", "cell\\d+\\.dat");
        gui.getRegistry().getConfiguration().setInt("FileTypesPanel:text.type", 4);
        // With the pattern and the type set, only cell12.dat is taken; other.dat and a.TXT are
        // not.
        assertArrayEquals(new File[] { cell }, opener.filterOpen(new File[] { cell, other, text }, true));
        // opened by the system's application: the editor leaves the file alone
        gui.getRegistry().getConfiguration().setBoolean("FileTypesPanel:text.appopen", false);
        // When no file is left, an empty array comes back.
        assertEquals(0, opener.filterOpen(new File[] { cell }, true).length);
        SwingUtilities.invokeAndWait(gui::exit);
    }

    /**
     * The documents' tabs, read on the event thread; Recently Opened adds a tab from a thread of
     * its own, and while its header is not yet set the tabs are read again.
     */
    public static TabItem[] items(EditorWindow documents) {
        // items stays null until a read succeeds; each failed read waits 20 ms, and the 51st
        // failure ends the loop with an exception.
        AtomicReference<TabItem[]> items = new AtomicReference<>();
        for (int i = 0; items.get() == null; i++) {
            try {
                SwingUtilities.invokeAndWait(() -> items.set(documents.getItems()));
            } catch (Exception e) {
                if (i == 50) throw new IllegalStateException(e);
                sleep();
            }
        }
        return items.get();
    }

    public static EditorWindow documents(BattManGUI gui) {
        // The Documents window is looked up in the docking panel by its class.
        return (EditorWindow) gui.getDockingPanel().findItemByClass(EditorWindow.class);
    }

    /** File > Edit Files...: chooses the file in the file chooser; returns the editor of its tab. */
    private static Editor editFile(BattManGUI gui, EditorWindow documents, File file) throws Exception {
        // The count before the click gives the index at which the new tab is expected.
        int before = items(documents).length;
        clickMenu(gui, "Edit Files...");
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        // The chooser lives in a window of its own; all showing windows are searched until one
        // holds it.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && findChooser(w) != null) chooser.set(findChooser(w));
            }
            return chooser.get() != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            chooser.get().setSelectedFiles(new File[] { file });
            chooser.get().approveSelection();
        });
        waitFor(() -> items(documents).length == before + 1);
        // The new tab comes after the existing ones and must be the selected one.
        EditorTab tab = (EditorTab) items(documents)[before];
        assertSame(tab, documents.getSelectedItem());
        return tab.getEditor();
    }

    /** Presses and releases the mouse button on the title of the item's tab, where the user clicks. */
    private static void clickTitle(EditorWindow documents, TabItem item, int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The tab's first component is its title. The events are aimed at its centre,
            // converted to the window's coordinates because they are posted to the window.
            Component title = documents.findTabComponent(item).getComponent(0);
            Window window = SwingUtilities.getWindowAncestor(title);
            Point at = SwingUtilities.convertPoint(title, title.getWidth() / 2, title.getHeight() / 2, window);
            // The press carries the down mask of its button; the release carries none.
            int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Posting to the system event queue sends the events through normal dispatch, as a
            // real click would; a right press is flagged as a popup trigger so the tab menu opens.
            queue.postEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, at.x, at.y, 1, button == MouseEvent.BUTTON3, button));
            queue.postEvent(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, at.x, at.y, 1, false, button));
        });
    }

    private static JFileChooser findChooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser chooser) return chooser;
            if (child instanceof Container cc && findChooser(cc) != null) return findChooser(cc);
        }
        return null;
    }

    /** Clicks the item of the File menu with the text. */
    private static void clickMenu(BattManGUI gui, String text) throws Exception {
        // File is taken to be the first menu of the bar.
        JMenu file = gui.getFrame().getJMenuBar().getMenu(0);
        for (Component c : file.getMenuComponents()) {
            if (c instanceof JMenuItem item && text.equals(item.getText())) {
                // invokeLater, so a chooser or dialog the item opens cannot hold up the test
                // thread.
                SwingUtilities.invokeLater(item::doClick);
                return;
            }
        }
        throw new AssertionError(text + " is not in the File menu");
    }

    /**
     * Returns the first showing button with this text in any showing window, or null.
     */
    private static AbstractButton button(String text) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && findButton(w, text) != null) return findButton(w, text);
        }
        return null;
    }

    private static AbstractButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Buttons that are not showing are skipped, so the buttons of a closed question are
            // not found again.
            if (child instanceof AbstractButton b && text.equals(b.getText()) && b.isShowing()) return b;
            if (child instanceof Container cc && findButton(cc, text) != null) return findButton(cc, text);
        }
        return null;
    }

    private static void clickButton(String text) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        // The array keeps the found button because a lambda cannot assign a local variable.
        waitFor(() -> (found[0] = button(text)) != null);
        SwingUtilities.invokeLater(found[0]::doClick);
    }

    /**
     * Short pause between retries in items; an interrupt is passed on by setting the flag again.
     */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Any read failure gives an empty string, so polled conditions fail until the file is there
     * and complete.
     */
    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Drives the whole Swing program end to end. Each test that starts it points user.home at a JUnit
 * temporary folder and builds a small file tree there. It then works the file system window
 * through its handler and action methods, and answers the dialogs that open by finding their
 * buttons and input fields by component name across all showing windows. The program does its work
 * on background threads and on the event thread, so each step polls with waitFor, which fails
 * after 15 seconds, and reads or changes Swing state inside invokeAndWait. The static helpers are
 * also imported by NetworkSessionJobsTest. Every test that starts the program ends by calling its
 * exit on the event thread.
 */
package com.lf.commons.filecopy;

import com.lf.battman.gui.BattManGUI;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.logtab.LogTabHost;
import com.lf.commons.gui.finder.SearcherTab;
import com.lf.commons.h.logtab.OutputLogFileTab;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.table.FileRow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the file system window, the file copier and the output window, from the program's start. */
public class FileSystemJobsTest {
    /**
     * The nested sub/y.txt makes the copy recurse. The two m.txt files, one in src and one in dst,
     * set up a name clash that the second paste must resolve.
     */
    @Test
    void aFolderIsCopiedAndAFileMovedOverAnExistingOneWhenTheQuestionIsAnswered(@TempDir File home) throws Exception {
        File src = mkdirs(home, "work/src/folder");
        write(new File(src, "x.txt"), "x");
        write(new File(src, "sub/y.txt"), "y");
        File moved = write(new File(home, "work/src/m.txt"), "new");
        File dst = mkdirs(home, "work/dst");
        write(new File(dst, "m.txt"), "old");
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);

        // The table must list the parent of folder before "folder" can be selected as a row in it.
        show(window, src.getParentFile());
        select(window, "folder");
        // Copy and Paste return before the copy has finished, so the copied files are polled for
        // afterwards.
        SwingUtilities.invokeAndWait(() -> window.handleAction(new ActionHolder("Copy")));
        show(window, dst);
        SwingUtilities.invokeAndWait(() -> window.handleAction(new ActionHolder("Paste")));
        // Both files are required, because the nested y.txt alone would not show that the top
        // level was copied.
        waitFor(() -> new File(dst, "folder/sub/y.txt").exists() && new File(dst, "folder/x.txt").exists());
        // The dialog of the finished job is dismissed before the next job starts.
        click("buttonClose_I18N");

        show(window, src.getParentFile());
        select(window, "m.txt");
        SwingUtilities.invokeAndWait(() -> window.handleAction(new ActionHolder("Copy")));
        show(window, dst);
        // Once the clash is answered, the test expects the source m.txt to disappear, so this
        // paste with true moves the file instead of copying it.
        SwingUtilities.invokeAndWait(() -> window.pasteFromClipboard(true));
        // Answers the question about the m.txt that already exists in dst.
        click("BUTTON_OVERWRITE");
        waitFor(() -> !moved.exists());
        click("buttonClose_I18N");
        // "new" proves that the old content was replaced. x.txt still in src shows that the first
        // paste copied rather than moved.
        assertEquals("new", Files.readString(new File(dst, "m.txt").toPath()));
        assertTrue(new File(src, "x.txt").exists());
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aFolderIsCreatedRenamedAndDeletedFromTheWindowsActions(@TempDir File home) throws Exception {
        File dir = mkdirs(home, "work");
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);
        show(window, dir);
        // Makes the tree the active pane, so createDirectory works on the tree's folder.
        window.focusedComponent = window.folderTree;
        // invokeLater is used instead of invokeAndWait because createDirectory opens a name
        // dialog, and the test thread must stay free to fill that dialog in.
        SwingUtilities.invokeLater(window.handler::createDirectory);
        input("made");
        waitFor(() -> new File(dir, "made").isDirectory());

        show(window, dir);
        select(window, "made");
        SwingUtilities.invokeLater(window.handler::renameEntry);
        input("renamed");
        // The rename is only complete once the new name exists and the old one is gone.
        waitFor(() -> new File(dir, "renamed").isDirectory() && !new File(dir, "made").exists());

        show(window, dir);
        select(window, "renamed");
        // Delete asks for confirmation, so it is also queued with invokeLater.
        SwingUtilities.invokeLater(() -> window.handleAction(new ActionHolder("Delete")));
        click("BUTTON_DELETE");
        waitFor(() -> !new File(dir, "renamed").exists());
        click("buttonClose_I18N");
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aSearchListsTheTwoMatchingFilesInTheSearchWindowWhereOneIsDeletedAndOneHexEdited(@TempDir File home) throws Exception {
        // Only a.dat (in work) and b.dat (in work/deep) match *.DAT, because the wildcard ignores
        // case. c.txt gives the search a file it has to reject.
        File dir = mkdirs(home, "work/deep");
        write(new File(home, "work/a.dat"), "");
        write(new File(dir, "b.dat"), "13 bytes long");
        write(new File(dir, "c.txt"), "");
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);
        show(window, dir.getParentFile());
        // The same event is sent twice. The first call opens the search panel, and the second,
        // after the field has been filled, runs the search.
        java.awt.event.ActionEvent search = new java.awt.event.ActionEvent(window.buttonSearch_I18N, 0, "search");
        window.focusedComponent = window.folderTree;
        window.handler.actionPerformed(search);
        waitFor(() -> window.searchPanel.isShowing());
        SwingUtilities.invokeAndWait(() -> window.searchField.setText("*.DAT"));
        window.handler.actionPerformed(search);
        AtomicReference<String> message = new AtomicReference<>();
        // The task dialog's message is polled until it reports a count. The last text read is kept
        // for the check that follows.
        waitFor(() -> {
            message.set(taskMessage());
            return message.get() != null && message.get().contains("found");
        });
        assertEquals("2 entries found", message.get().trim());
        click("buttonClose_I18N");
        // The search window collects each search as one panel. One search therefore means exactly
        // one item.
        SearcherTab results = (SearcherTab) gui.getDockingPanel().findItemByClass(SearcherTab.class);
        // the tabs are read on the event thread, where the search adds them
        AtomicReference<FindResultsPanel> found = new AtomicReference<>();
        waitFor(() -> {
            try {
                SwingUtilities.invokeAndWait(() -> found.set(results.getItems().length == 1 ? (FindResultsPanel) results.getItems()[0] : null));
            } catch (Exception e) {
                return false;
            }
            return found.get() != null;
        });
        FindResultsPanel hits = found.get();
        assertEquals(2, hits.fileTable.getRowCount());
        // sorted alphabetically, b.dat follows a.dat; its size shows once with its unit
        SwingUtilities.invokeAndWait(((AbstractButton) find(hits, "toggleButtonSort_I18N"))::doClick);
        // the rows are read off the event thread while the sort fills them: a place may still be empty
        waitFor(() -> hits.fileTable.getValueAt(1, 0) instanceof FileRow row && row.userObject.equals(new File(dir, "b.dat")));
        // Row 1 is b.dat after the sort. "13 bytes long" has 13 characters, which is why the label
        // shows "13 Bytes".
        SwingUtilities.invokeAndWait(() -> hits.fileTable.setRowSelectionInterval(1, 1));
        waitFor(() -> hits.sizeLabel.getText().equals("13 Bytes"));
        // b.dat is remembered here, so the check after the delete does not depend on the row
        // order.
        File first = hits.getSelectedFiles()[0];
        SwingUtilities.invokeLater(hits::deleteSelected);
        click("BUTTON_DELETE");
        // The file must be gone from disk and its row must have been taken out of the table.
        waitFor(() -> !first.exists() && hits.fileTable.getRowCount() == 1);
        // Hexedit opens a file of no type set (Edit would hand it to the system) in the documents window
        SwingUtilities.invokeAndWait(() -> hits.fileTable.setRowSelectionInterval(0, 0));
        SwingUtilities.invokeAndWait(((AbstractButton) find(hits, "buttonHexEdit_I18N"))::doClick);
        // The hex editor's document is counted in the documents window of the same GUI.
        waitFor(() -> EditorJobsTest.items(EditorJobsTest.documents(gui)).length == 1);
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void theLogTabShowsTheLinesWrittenToTheLogAndReloads(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        // The output host's first item is the tab that shows the program's log file.
        LogTabHost output = (LogTabHost) gui.getDockingPanel().findItemByClass(LogTabHost.class);
        OutputLogFileTab tab = (OutputLogFileTab) output.getItems()[0];
        JTextArea text = (JTextArea) find(tab, "textArea");
        // The start-up line shows that the tab has already read the log once before the new line
        // is written.
        waitFor(() -> text.getText().contains("BattMan 1.0.0 started"));
        com.lf.commons.core.Localizer.log(Level.WARNING, "Cell 7 is below 3.0 V");
        // The logged line reaches the text area only after the reload reads the file again.
        SwingUtilities.invokeAndWait(tab::reload);
        assertTrue(text.getText().contains("Cell 7 is below 3.0 V"));
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aRenameToATakenNameIsRefusedAndBothEntriesStay(@TempDir File home) throws Exception {
        // Both tests share one flow and differ only in the name taken by the second file.
        renameToATakenName(home, "b.txt");
    }

    @Test
    void aFailedRenameToANameWithADollarSignAsksAgain(@TempDir File home) throws Exception {
        renameToATakenName(home, "b$x.txt");
    }

    /** Renames a.txt to the name of the other file; the retry dialog's Cancel leaves both as they were. */
    private static void renameToATakenName(File home, String taken) throws Exception {
        File dir = mkdirs(home, "work");
        File a = write(new File(dir, "a.txt"), "a");
        File b = write(new File(dir, taken), "b");
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);
        show(window, dir);
        select(window, "a.txt");
        SwingUtilities.invokeLater(window.handler::renameEntry);
        // The rename to the taken name fails and a retry dialog is shown. Cancel below ends it.
        input(taken);
        click("BUTTON_CANCEL");
        // A state that must stay unchanged gives nothing to poll for. A fixed pause lets any
        // pending file work run before the contents are checked.
        Thread.sleep(300);
        assertEquals("a", Files.readString(a.toPath()));
        assertEquals("b", Files.readString(b.toPath()));
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void deletingALinkToAFolderKeepsTheFilesOfTheFolder(@TempDir File home) throws Exception {
        File dir = mkdirs(home, "work");
        File kept = write(new File(home, "target/keep.txt"), "keep");
        // The link is a folder entry in work that points at home/target, whose keep.txt must
        // survive.
        File link = Files.createSymbolicLink(new File(dir, "link").toPath(), kept.getParentFile().toPath()).toFile();
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);
        show(window, dir);
        select(window, "link");
        SwingUtilities.invokeLater(() -> window.handleAction(new ActionHolder("Delete")));
        click("BUTTON_DELETE");
        // NOFOLLOW_LINKS checks the link entry itself. Following it would test the target folder,
        // which is meant to stay.
        waitFor(() -> !Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS));
        click("buttonClose_I18N");
        // keep.txt still existing shows that the delete removed the link without going into the
        // folder it points to.
        assertTrue(kept.exists());
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aFirstRightClickOnAFolderOfTheTreeShowsTheFoldersMenuWhoseSearchOpensTheSearchField(@TempDir File home) throws Exception {
        File dir = mkdirs(home, "work/a");
        write(new File(home, "work/top.txt"), "");
        BattManGUI gui = start(home);
        FileSystemWindow window = window(gui);
        show(window, dir.getParentFile());
        // Selecting a file first enables Hexedit. The later check that the tree menu's Hexedit is
        // disabled then shows that the menu follows the right-clicked folder.
        select(window, "top.txt");
        waitFor(window.buttonSystemHexEdit_I18N::isEnabled);
        TreePath[] folder = { null };
        // Tree rows appear as folders load, so the rows are scanned again on each poll. The last
        // row whose FileRow holds dir is kept.
        waitFor(() -> {
            for (int row = 0; row < window.folderTree.getRowCount(); row++) {
                TreePath path = window.folderTree.getPathForRow(row);
                if (dir.equals(((FileRow) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).userObject)) folder[0] = path;
            }
            return folder[0] != null;
        });
        JMenuItem search = rightClick(window.folderTree, folder[0], window.popupMenu, "Search");
        assertTrue(search.isEnabled() && item(window.popupMenu, "Create Directory...").isEnabled() && !item(window.popupMenu, "Hexedit").isEnabled());
        SwingUtilities.invokeAndWait(search::doClick);
        waitFor(window.searchPanel::isShowing);
        SwingUtilities.invokeAndWait(gui::exit);
    }

    /** Right-clicks the tree's path, as a user does, and returns the item of the context menu once the menu shows. */
    public static JMenuItem rightClick(JTree tree, TreePath path, JPopupMenu menu, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        waitFor(() -> item(menu, text) != null && item(menu, text).isShowing());
        return item(menu, text);
    }

    /**
     * Only the menu's direct children are searched. The first JMenuItem whose text matches exactly
     * is returned, and separators and other components are skipped. The result is null when
     * nothing matches.
     */
    public static JMenuItem item(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) if (c instanceof JMenuItem i && text.equals(i.getText())) return i;
        return null;
    }

    @Test
    void aWildcardPatternIgnoresCaseAndARegularExpressionIsTakenAsItIs() {
        // Mode 1 is a wildcard that ignores case, with ? for exactly one character. "cell12.csv"
        // fails because "12" has two characters, and in "a.c" the dot is literal, so "abc" fails.
        assertTrue(FileSearchTask.compile("cell?.*", 1).matcher("CELL1.csv").matches());
        assertFalse(FileSearchTask.compile("cell?.*", 1).matcher("cell12.csv").matches());
        assertFalse(FileSearchTask.compile("a.c", 1).matcher("abc").matches());
        // Mode 2 uses the pattern as a regular expression and keeps case, so "CELL12.csv" fails.
        assertTrue(FileSearchTask.compile("cell\\d+\\.csv", 2).matcher("cell12.csv").matches());
        assertFalse(FileSearchTask.compile("cell\\d+\\.csv", 2).matcher("CELL12.csv").matches());
    }

    @Test
    void theOutputLimitCutsTheOldestLines(@TempDir File home) throws Exception {
        File log = write(new File(home, "some.log"), "");
        BattManGUI gui = start(home);
        // The limit is set before the tab is built and read. The text written below is 26
        // characters long: dropping "first" and its newline (6 characters) leaves 20, which fits.
        gui.getRegistry().getConfiguration().setInt("OutputSettingsPanel:textFieldMaxChars.text", 20);
        OutputLogFileTab tab = new OutputLogFileTab(log, "UTF-8");
        Files.writeString(log.toPath(), "first\nsecond\nthird\nfourth\n");
        JTextArea text = (JTextArea) find(tab, "textArea");
        LogTabHost output = (LogTabHost) gui.getDockingPanel().findItemByClass(LogTabHost.class);
        SwingUtilities.invokeAndWait(() -> output.addItem(tab));
        SwingUtilities.invokeAndWait(tab::reload);
        // The expected text uses the platform separator, because the tab rejoins the lines it
        // keeps with it.
        String nl = System.lineSeparator();
        assertEquals("second" + nl + "third" + nl + "fourth" + nl, text.getText());
        tab.dispose();
        SwingUtilities.invokeAndWait(gui::exit);
    }

    public static BattManGUI start(File home) throws Exception {
        // Set before the GUI is built, so what the program reads or writes under the home folder
        // lands in the test's temporary folder.
        System.setProperty("user.home", home.getPath());
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        // The GUI is built and shown on the event thread. A checked failure is wrapped so it
        // escapes the Runnable and makes invokeAndWait throw.
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
                gui.get().getFrame().setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return gui.get();
    }

    static FileSystemWindow window(BattManGUI gui) throws Exception {
        FileSystemWindow window = (FileSystemWindow) gui.getDockingPanel().findItemByClass(FileSystemWindow.class);
        SwingUtilities.invokeAndWait(() -> gui.getDockingPanel().showItem(window));
        // The window is ready once its tree has a root and no tree load is running.
        waitFor(() -> window.treeModel.getRoot() != null && !window.loadingTree);
        return window;
    }

    /** Selects the folder in the tree and waits until the table lists it. */
    static void show(FileSystemWindow window, File dir) throws Exception {
        // A load already in progress would otherwise overwrite the listing requested below.
        waitFor(() -> !window.loadingTree && !window.loadingTable);
        // Clearing currentDirectory means the check below can only pass after this showFolder has
        // set it again.
        window.currentDirectory = null;
        window.showFolder(dir, true, true);
        // The table holds one row more than the folder's entries. For example, a folder with two
        // entries must show three rows.
        waitFor(() -> !window.loadingTable && dir.equals(window.currentDirectory)
                && window.tableData.length == dir.listFiles().length + 1);
    }

    /** Selects the row of the name in the file table, the active pane as after a click on it. */
    static void select(FileSystemWindow window, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Making the table the active pane means Copy, Delete and rename act on the table's
            // selection and not on the tree's.
            window.focusedComponent = window.fileTable;
            for (int row = 0; row < window.fileTable.getRowCount(); row++) {
                if (name.equals(((File) ((FileRow) window.fileTable.getValueAt(row, 0)).userObject).getName()))
                    window.fileTable.setRowSelectionInterval(row, row);
            }
        });
        // Exactly one file must be selected. This also fails when no row carried the name.
        assertEquals(1, window.getSelectedFiles().length);
    }

    /** Clicks the button of the name as soon as a window shows it enabled. */
    public static void click(String name) throws Exception {
        AtomicReference<AbstractButton> button = new AtomicReference<>();
        // All showing windows are scanned, and the last matching button that is showing and
        // enabled is kept.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, name) instanceof AbstractButton b && b.isShowing() && b.isEnabled()) button.set(b);
            }
            return button.get() != null;
        });
        // invokeLater is used because the click may open a modal dialog or start a job that the
        // test waits on.
        SwingUtilities.invokeLater(button.get()::doClick);
    }

    /** Types the text into the input dialog that asks for a name, and confirms it. */
    public static void input(String text) throws Exception {
        AtomicReference<JTextComponent> field = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, "textFieldInput") instanceof JTextComponent f) field.set(f);
            }
            return field.get() != null;
        });
        // Sets the text on the event thread. The OK click that follows returns it to the code that
        // asked.
        SwingUtilities.invokeAndWait(() -> field.get().setText(text));
        click("buttonOK_I18N");
    }

    /** The message of the task dialog that shows. */
    private static String taskMessage() {
        for (Window w : Window.getWindows()) {
            // Only a showing TaskDialog counts. Its labelMessage holds the job's status text, and
            // null means no such dialog is up yet.
            if (w.isShowing() && w instanceof TaskDialog && find(w, "labelMessage") instanceof javax.swing.JLabel l) return l.getText();
        }
        return null;
    }

    /**
     * Searches depth first for the first component with the given name, and returns null when
     * there is none.
     */
    public static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            // read off the event thread, a container being filled may hand out an empty place
            if (child != null && name.equals(child.getName())) return child;
            if (child instanceof Container cc && find(cc, name) != null) return find(cc, name);
        }
        return null;
    }

    public static File mkdirs(File home, String path) {
        File dir = new File(home, path);
        // The result is ignored: an existing folder is fine, and the tests' later file steps fail
        // on their own if the folder is missing.
        dir.mkdirs();
        return dir;
    }

    public static File write(File file, String text) throws Exception {
        // Parent folders are created first, so a nested path such as sub/y.txt can be written in
        // one call.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds, and fails the test with "timed out". The
        // condition is checked before the clock, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}

/*
 * Drives the network download through the real GUI. A temporary home holds a folder of three CSV
 * files, and the program starts with its download target set there. The test then answers the
 * address dialog, the file chooser and the progress dialog in turn. waitFor polls the open windows
 * for a showing dialog of a class, and find searches a component tree by name and type; other
 * tests in the package import both statically. Swing changes run on the event dispatch thread,
 * while waiting happens on the test thread so the dialogs can open.
 */
package com.lf.battman.gui;

import com.lf.commons.dialog.DownloadDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.TaskDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class BattManGUIDownloadTest {
    /**
     * Polls up to 100 times, 100 ms apart, so it gives up after about ten seconds with an
     * AssertionError naming the type. Only a window that is showing counts, so a hidden or
     * disposed dialog of the same class is passed over.
     */
    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) return type.cast(window);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    /**
     * Searches depth first. A match needs both the name and the type, so a component with the
     * right name but another class is skipped and the search goes on. Returns null when nothing in
     * the tree matches.
     */
    static <T extends Component> T find(Container container, String name, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName()) && type.isInstance(child)) return type.cast(child);
            if (child instanceof Container c && find(c, name, type) != null) return find(c, name, type);
        }
        return null;
    }

    @Test
    void twoTickedFilesOfAFolderAreDownloadedFromTheNetworkMenu(@TempDir File home) throws Exception {
        // Pointing user.home at the temporary folder keeps the program's settings out of the real
        // home directory.
        System.setProperty("user.home", home.getPath());
        File folder = new File(home, "share");
        File target = new File(home, "target");
        folder.mkdirs();
        Files.writeString(new File(folder, "a.csv").toPath(), "cell,volt\n1,3.7\n");
        Files.writeString(new File(folder, "b.csv").toPath(), "cell,volt\n2,3.6\n");
        Files.writeString(new File(folder, "c.csv").toPath(), "cell,volt\n3,3.5\n");
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
                // The target is stored before the menu is clicked, so the download writes into the
                // temporary folder.
                gui.get().getRegistry().getConfiguration().putEntry("BattManGUI.downloadTarget", target.getPath());
                gui.get().getFrame().setVisible(true);
                // The menu at index 2 is taken as the network menu, and its first item as the
                // download command.
                JMenu network = gui.get().getFrame().getJMenuBar().getMenu(2);
                JMenuItem download = network.getItem(0);
                // invokeLater rather than a direct click, because the dialog this opens is modal
                // and would hold up this invokeAndWait, and so the test thread, until it closed.
                SwingUtilities.invokeLater(download::doClick);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        InputDialog input = waitFor(InputDialog.class);
        // The folder's file URI is typed in as the address to download from.
        SwingUtilities.invokeAndWait(() -> find(input, "textFieldInput", JTextField.class).setText(folder.toURI().toString()));
        SwingUtilities.invokeAndWait(() -> input.getOkButton().doClick());
        DownloadDialog chooser = waitFor(DownloadDialog.class);
        // Waits up to ten seconds for the chooser's table to list all three files before ticking
        // any.
        for (int i = 0; i < 100 && chooser.getUrlTable().getRowCount() < 3; i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> {
            // Only rows 0 and 1 get column 0 ticked; row 2 stays unticked, which the assertions
            // below check as two copied files and one absent.
            chooser.getUrlTable().setValueAt(true, 0, 0);
            chooser.getUrlTable().setValueAt(true, 1, 0);
            chooser.setSelectedFiles(chooser.getSelectedFiles());
            chooser.getOkButton().doClick();
        });
        TaskDialog progress = waitFor(TaskDialog.class);
        // Waits up to ten seconds for the close button to be enabled before clicking it and
        // reading the copied files.
        for (int i = 0; i < 100 && !progress.getButton(TaskDialog.RESULT_CLOSE).isEnabled(); i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> progress.getButton(TaskDialog.RESULT_CLOSE).doClick());
        assertEquals("cell,volt\n1,3.7\n", Files.readString(new File(target, "a.csv").toPath()));
        assertEquals("cell,volt\n2,3.6\n", Files.readString(new File(target, "b.csv").toPath()));
        // c.csv was not ticked, so it must not appear in the target.
        assertFalse(new File(target, "c.csv").exists());
        SwingUtilities.invokeAndWait(() -> gui.get().exit());
    }
}

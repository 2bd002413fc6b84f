/*
 * Tests jobs of the docking main panel, the task window and the capture tool, each starting the
 * program through start with user.home set to a temporary folder. A task shown through
 * showTaskDialog ends as a row of the task table with its last progress and message. The Tasks
 * window's place and shown state survive restarts. A screen capture is saved as an image of the
 * full screen. The waitFor here polls a condition with a ten-second limit, and find matches by
 * name only; both are separate from the helpers of the download test.
 */
package com.lf.battman.gui;

import com.lf.commons.dialog.CaptureToolFrame;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.tasks.TaskPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the docking main panel, the task window and the capture tool, from the program's start. */
class DockingJobsTest {
    @Test
    void aTaskRunThroughShowTaskDialogEndsInTheTaskWindowWithItsState(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        DockingPanel docking = gui.getDockingPanel();
        AtomicReference<TaskMonitor> ref = new AtomicReference<>();
        // Each of the four steps sets progress to 25, 50, 75 and then 100, and the message to Step
        // 1 through Step 4, pausing 50 ms. ref lets the task body reach the monitor that is built
        // around it.
        TaskMonitor task = new TaskMonitor(() -> {
            for (int i = 1; i <= 4; i++) {
                ref.get().setProgress(i * 25);
                ref.get().setMessage("Step " + i);
                sleep(50);
            }
        }, "Counting", true, false, false);
        ref.set(task);
        task.setAutoBackground(true);
        ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        // The starting value "none" lets a null result be told apart from the reference never
        // being set.
        AtomicReference<Object> dialog = new AtomicReference<>("none");
        SwingUtilities.invokeAndWait(() -> dialog.set(docking.showTaskDialog(task, icon, null, null)));
        assertNull(dialog.get());
        // The task window's table is found by its component name.
        JTable table = (JTable) find(docking, "tableTasks");
        // Waits until the task has ended and the table's single row holds the monitor itself in
        // column 0.
        waitFor(() -> task.isTerminated() && table.getRowCount() == 1 && table.getValueAt(0, 0) == task);
        assertEquals(TaskMonitor.STATE_DONE, task.getStatus());
        AtomicReference<String> progress = new AtomicReference<>();
        AtomicReference<String> message = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            // prepareRenderer yields the component the table would draw, so the test reads the
            // progress bar text of column 3 and the label text of column 5.
            progress.set(((JProgressBar) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getString());
            message.set(((javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(0, 5), 0, 5)).getText());
        });
        // The last step set progress to 4 times 25, which is 100, and the message to Step 4.
        assertEquals("100%", progress.get());
        assertEquals("Step 4", message.get());
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aDockedWindowMovedAndClosedKeepsItsPlaceAfterARestart(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        Dockable tasks = gui.getDockingPanel().findItemByClass(TaskPanel.class);
        // The task window starts in the bottom location.
        assertEquals(DockingPanel.LOCATION_BOTTOM, gui.getDockingPanel().getLocation(tasks));
        clickWindowMenu(gui, "Tasks", "Move To", "Left Bar");
        clickWindowMenu(gui, "Tasks", "Show");
        assertEquals(DockingPanel.LOCATION_LEFT, gui.getDockingPanel().getLocation(tasks));
        // Showing it after the move selects it in its new place.
        assertSame(tasks, gui.getDockingPanel().getSelectedItem());
        clickWindowMenu(gui, "Tasks", "Close");
        assertFalse(gui.getDockingPanel().isItemShown(tasks));
        SwingUtilities.invokeAndWait(gui::exit);

        // On the second start the window must be on the left and hidden, as it was left; Show is
        // then clicked.
        gui = start(home);
        tasks = gui.getDockingPanel().findItemByClass(TaskPanel.class);
        assertEquals(DockingPanel.LOCATION_LEFT, gui.getDockingPanel().getLocation(tasks));
        assertFalse(gui.getDockingPanel().isItemShown(tasks));
        clickWindowMenu(gui, "Tasks", "Show");
        SwingUtilities.invokeAndWait(gui::exit);

        // On the third start it must be on the left and shown, so both place and visibility are
        // saved on each exit.
        gui = start(home);
        tasks = gui.getDockingPanel().findItemByClass(TaskPanel.class);
        assertEquals(DockingPanel.LOCATION_LEFT, gui.getDockingPanel().getLocation(tasks));
        assertTrue(gui.getDockingPanel().isItemShown(tasks));
        SwingUtilities.invokeAndWait(gui::exit);
    }

    @Test
    void aScreenCaptureIsSavedToAFile(@TempDir File home) throws Exception {
        BattManGUI gui = start(home);
        JMenuItem item = null;
        // Every item of every menu is checked, and the last one with this text wins; null entries
        // are skipped.
        for (int i = 0; i < gui.getFrame().getJMenuBar().getMenuCount(); i++) {
            JMenu menu = gui.getFrame().getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && "Capture Tool...".equals(menu.getItem(j).getText())) item = menu.getItem(j);
            }
        }
        SwingUtilities.invokeAndWait(item::doClick);
        CaptureToolFrame tool = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof CaptureToolFrame f && f.isShowing()) tool = f;
        }
        CaptureToolFrame shown = tool;
        // The screen button takes a capture, and the loop waits until the tool holds an image.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(shown, "buttonScreen_I18N")).doClick());
        waitFor(() -> shown.getImage() != null);

        File file = new File(home, "capture.png");
        // invokeLater because the save dialog is modal and would block the test thread.
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(shown, "buttonSave_I18N")).doClick());
        AtomicReference<JFileChooser> chooser = new AtomicReference<>();
        // Searches the showing windows for a file chooser and keeps the one found.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && findChooser(w) != null) chooser.set(findChooser(w));
            }
            return chooser.get() != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            chooser.get().setSelectedFile(file);
            chooser.get().approveSelection();
        });
        AtomicReference<BufferedImage> read = new AtomicReference<>();
        // ImageIO.read may throw or return null while the file is incomplete, so the read is
        // retried until an image comes back.
        waitFor(() -> {
            try {
                read.set(ImageIO.read(file));
            } catch (Exception e) {
                // still being written
            }
            return read.get() != null;
        });
        BufferedImage saved = read.get();
        // The saved image must have the width and height of the full screen.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, saved.getWidth());
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().height, saved.getHeight());
        SwingUtilities.invokeAndWait(gui::exit);
        // After exit the capture tool window must no longer be displayable.
        assertFalse(shown.isDisplayable(), "Exit leaves no window that keeps the program alive");
    }

    /**
     * Builds the program and shows its frame on the event thread. A checked exception is rethrown
     * as IllegalStateException, since invokeAndWait's Runnable can't throw it.
     */
    static BattManGUI start(File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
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

    /** Opens the Window menu and clicks the item at the end of the path of submenu texts. */
    private static void clickWindowMenu(BattManGUI gui, String... path) throws Exception {
        // The Window menu is marked selected while its item tree is walked, and unselected before
        // the click. Each text picks the last child with that text, and each one but the last must
        // name a submenu, because the item is cast to JMenu for the next step. doClick(0) clicks
        // with no press delay.
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = null;
            for (int i = 0; i < gui.getFrame().getJMenuBar().getMenuCount(); i++) {
                if ("Window".equals(gui.getFrame().getJMenuBar().getMenu(i).getText())) menu = gui.getFrame().getJMenuBar().getMenu(i);
            }
            menu.setSelected(true);
            JMenuItem item = menu;
            for (String text : path) {
                JMenu parent = (JMenu) item;
                item = null;
                for (int j = 0; j < parent.getItemCount(); j++) {
                    if (parent.getItem(j) != null && text.equals(parent.getItem(j).getText())) item = parent.getItem(j);
                }
            }
            menu.setSelected(false);
            item.doClick(0);
        });
    }

    /**
     * Depth-first search by name alone; the caller casts the result. Returns null when no
     * component has the name.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container cc && find(cc, name) != null) return find(cc, name);
        }
        return null;
    }

    /**
     * Returns the first JFileChooser found depth first, or null if the window holds none.
     */
    private static JFileChooser findChooser(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JFileChooser chooser) return chooser;
            if (child instanceof Container cc && findChooser(cc) != null) return findChooser(cc);
        }
        return null;
    }

    /**
     * Checks the condition every 20 ms and fails with "timed out" once ten seconds have passed.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Sleeps without a checked exception so the task body can call it. An interrupt is kept by
     * setting the thread's flag again.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.lf.battman.gui;

import com.lf.commons.diagnostics.ArgumentsPanel;
import com.lf.commons.diagnostics.PeriodicTasksPanel;
import com.lf.commons.diagnostics.SystemInfoPanel;
import com.lf.commons.diagnostics.ThreadsPanel;
import com.lf.commons.diagnostics.UpdatePanel;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.updateserver.UpdateServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StatusDialogJobTest {
    @Test
    void helpStatusShowsEveryPageRefreshedWithTheProgramsData(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        File releases = new File(home, "releases.txt");
        Files.writeString(releases.toPath(), "APPLICATION=BattMan\nVERSION=2.0.0\nBUILD=200\nID=2.0.0.0\nDATE=2026-11-02\nDOWNLOAD_URL=http://localhost/b2\n");
        UpdateServer server = new UpdateServer(releases.toPath(), 0);
        server.start();
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    gui.set(new BattManGUI(new String[] { "-loglevel", "CONFIG" }));
                    gui.get().getRegistry().getConfiguration().putEntry("BattManGUI.updateUrl", "http://localhost:" + server.getPort() + "/releases");
                    gui.get().getFrame().setVisible(true);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            JMenu help = gui.get().getFrame().getJMenuBar().getMenu(gui.get().getFrame().getJMenuBar().getMenuCount() - 1);
            SwingUtilities.invokeLater(() -> {
                for (Component c : help.getMenuComponents()) if (c instanceof javax.swing.JMenuItem item && "Status...".equals(item.getText())) item.doClick();
            });
            StatusDialog dialog = waitForDialog();
            JTabbedPane tabs = find(dialog, JTabbedPane.class);
            List<String> titles = onEdt(() -> {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < tabs.getTabCount(); i++) list.add(tabs.getTitleAt(i));
                return list;
            });
            assertEquals(List.of("About", "Application", "Arguments", "Cron", "Encodings", "Caches", "Fonts", "Java",
                    "Look & Feels", "OS", "Periodic", "Threads", "UIDefaults", "Connections", "Updates"), titles);
            for (int i = 0; i < titles.size(); i++) {
                int index = i;
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(index));
                waitFor(() -> call(() -> dialog.getCloseButton().isEnabled() && !dialog.getProgressBar().getProgressBar().isIndeterminate()), titles.get(i));
            }
            assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), valueOf(page(dialog, SystemInfoPanel.class), "Processors"));
            assertEquals("OK", valueOf(page(dialog, SystemInfoPanel.class), "Internet Connection"), "the update server answers");
            assertEquals(" -loglevel CONFIG", onEdt(() -> find((Container) page(dialog, ArgumentsPanel.class), "labelArgs", JLabel.class).getText()));
            waitFor(() -> holds(() -> column(page(dialog, PeriodicTasksPanel.class), 1).contains("Watches the event thread for hangs")));
            JList<?> threads = find((Container) page(dialog, ThreadsPanel.class), JList.class);
            assertTrue(onEdt(() -> {
                for (int i = 0; i < threads.getModel().getSize(); i++) if (String.valueOf(threads.getModel().getElementAt(i)).startsWith("AWT-EventQueue")) return true;
                return false;
            }));
            for (String title : List.of("Encodings", "Fonts", "Java", "OS", "UIDefaults")) {
                SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(titles.indexOf(title)));
                assertTrue(onEdt(() -> find((Container) tabs.getSelectedComponent(), JTable.class).getRowCount()) > 0, title);
            }
            Container updates = (Container) page(dialog, UpdatePanel.class);
            SwingUtilities.invokeAndWait(() -> ((UpdatePanel) updates).getCheckButton().doClick());
            waitFor(() -> holds(() -> column(updates, 0).contains("BattMan 2.0.0 Build 200")));
            SwingUtilities.invokeAndWait(() -> dialog.getCloseButton().doClick());
            waitFor(() -> !dialog.isShowing());
        } finally {
            server.stop();
            SwingUtilities.invokeAndWait(() -> gui.get().exit());
        }
    }

    private static StatusDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof StatusDialog d && d.isShowing()) return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Help > Status... opened no status dialog");
    }

    private static Component page(StatusDialog dialog, Class<? extends Page> type) {
        return dialog.findTab(type).getComponent();
    }

    private static List<Object> column(Component page, int column) throws Exception {
        JTable table = find((Container) page, JTable.class);
        return onEdt(() -> {
            List<Object> values = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) values.add(table.getValueAt(row, column));
            return values;
        });
    }

    private static Object valueOf(Component page, String key) throws Exception {
        JTable table = find((Container) page, JTable.class);
        return onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) if (key.equals(table.getValueAt(row, 0))) return table.getValueAt(row, 1);
            return null;
        });
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container c && find(c, type) != null) return find(c, type);
        }
        return null;
    }

    private static <T extends Component> T find(Container container, String name, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName()) && type.isInstance(child)) return type.cast(child);
            if (child instanceof Container c && find(c, name, type) != null) return find(c, name, type);
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    private static boolean call(Callable<Boolean> condition) {
        return holds(() -> onEdt(condition));
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, null);
    }

    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), what);
    }
}

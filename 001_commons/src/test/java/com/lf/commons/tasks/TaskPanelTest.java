/*
 * Tests how the task panel's Stop, Delete and Restart buttons follow the state of a selected task,
 * and how a registry restarts a cancelled task. Each test holds its task open on a CountDownLatch
 * and releases it when ready. It then busy-waits until isActive turns false. Swing work runs
 * inside invokeAndWait so that assertions on the buttons see the panel's state on the event
 * thread.
 */
package com.lf.commons.tasks;

import com.lf.commons.docking.DockingPanel;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.ui.StatusBar;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Container;
import java.util.concurrent.CountDownLatch;

import static com.lf.commons.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The task window's buttons follow the state of the selected task. */
class TaskPanelTest {
    @Test
    void aRunningTaskCanBeStoppedButNotDeletedAndAnEndedOneTheOtherWayRound() throws Exception {
        // The latch keeps the task running until the first round of button checks is done.
        CountDownLatch release = new CountDownLatch(1);
        TaskMonitor task = waiting(release);
        DockingPanel docking = new DockingPanel();
        TaskPanel panel = new TaskPanel();
        // Layout, registration, refresh and selection all happen on the EDT, in this order, so the
        // table has a row to select.
        SwingUtilities.invokeAndWait(() -> {
            docking.setDockingLayout(new StatusBar());
            docking.addItem(panel, DockingPanel.LOCATION_BOTTOM);
            docking.getTaskRegistry().register(task);
            panel.refresh();
            table(panel).setRowSelectionInterval(0, 0);
            // a progress report of the task keeps the selection
            panel.taskProgress(task);
            assertTrue(button(panel, "buttonStop_I18N").isEnabled());
            assertFalse(button(panel, "buttonDelete_I18N").isEnabled());
            assertFalse(button(panel, "buttonRestart_I18N").isEnabled());
        });
        // Releasing the latch lets the task's run end; the loop below then waits for it to become
        // inactive.
        release.countDown();
        while (task.isActive()) Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> {
            // updateTasks refreshes the table, which clears the selection, so row 0 is selected
            // again before the buttons are checked.
            docking.getTaskRegistry().updateTasks();
            table(panel).setRowSelectionInterval(0, 0);
            assertFalse(button(panel, "buttonStop_I18N").isEnabled());
            assertTrue(button(panel, "buttonDelete_I18N").isEnabled());
            assertTrue(button(panel, "buttonRestart_I18N").isEnabled());
            // Deleting removes the task from both the registry and the table.
            panel.deleteSelectedTasks();
            assertEquals(0, docking.getTaskRegistry().getTaskIds().length);
            assertEquals(0, table(panel).getRowCount());
        });
    }

    @Test
    void aStoppedTaskThatIsRestartedRunsToItsEnd() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        TaskMonitor task = waiting(release);
        TaskMonitor2 registry = new TaskMonitor2();
        registry.register(task);
        // Cancelled while still blocked on the latch; once the latch is released, its outcome must
        // be CANCELLED.
        task.cancel();
        release.countDown();
        while (task.isActive()) Thread.sleep(10);
        assertEquals(TaskMonitor.STATE_CANCELLED, task.getOutcome());
        // After the restart, the task runs again to its end, and the latch is already open.
        registry.restartTask(task);
        while (task.isActive()) Thread.sleep(10);
        assertEquals(TaskMonitor.STATE_DONE, task.getOutcome());
    }

    /** A task that runs until the latch is released. */
    private static TaskMonitor waiting(CountDownLatch release) {
        // On interruption the run restores the thread's interrupt flag and returns.
        return new TaskMonitor(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Waiting", true, false, true);
    }

    private static JTable table(Container c) {
        return (JTable) find(c, "tableTasks");
    }

    private static AbstractButton button(Container c, String name) {
        return (AbstractButton) find(c, name);
    }
}

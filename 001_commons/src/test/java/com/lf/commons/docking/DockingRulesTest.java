/*
 * Checks the input rules of the docking panel and the round trip of the docking preferences page
 * through a Configuration. The first test builds a DockingPanel on the event thread and checks
 * that a bad location or close action is rejected. The second test stores a choice made on the
 * page, then reads it back through the page's static readers. It also writes keys by hand to show
 * which action wins when two are stored, and that the escape flag survives.
 */
package com.lf.commons.docking;

import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.tasks.TaskPanel;
import org.junit.jupiter.api.Test;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import static com.lf.commons.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The rules the docking panel and its preferences page rest on. */
class DockingRulesTest {
    @Test
    void anItemAtAnUnknownLocationIsRejectedAndNotRegistered() throws Exception {
        // Swing components are built and used on the event dispatch thread, and invokeAndWait
        // blocks until the checks inside have run.
        SwingUtilities.invokeAndWait(() -> {
            DockingPanel panel = new DockingPanel();
            TaskPanel tasks = new TaskPanel();
            // Location 5 is not accepted, so addItem throws instead of adding the task panel.
            assertThrows(IllegalArgumentException.class, () -> panel.addItem(tasks, 5));
            // The failed add must leave no trace: the panel holds no items and reports -1 as the
            // location of the rejected component.
            assertEquals(0, panel.getAllItems().length);
            assertEquals(-1, panel.getLocation(tasks));
            // A close action of 0 is rejected in the same way as the bad location.
            assertThrows(IllegalArgumentException.class, () -> panel.setCloseAction(0));
        });
    }

    @Test
    void theChoicesOfThePreferencesPageAreReadBackByTheDockingSettings() throws Exception {
        // The configuration is created outside the event thread so the assertions after
        // invokeAndWait can read what the page stored.
        Configuration config = new Configuration();
        SwingUtilities.invokeAndWait(() -> {
            DockingPreferencesPanel page = new DockingPreferencesPanel();
            page.initialize();
            ((JRadioButton) find(page, "radioButtonClose_I18N")).setSelected(true);
            // storeUnit writes the page's controls under the id DockingPreferences, and the
            // readers below must be given the same id.
            page.storeUnit("DockingPreferences", config);
        });
        // The stored close choice is returned rather than the DOCK_SHOW default passed as the last
        // argument.
        assertEquals(DockingPreferencesPanel.CLOSE_ACTION, DockingPreferencesPanel.readDockAction("DockingPreferences", config, DockingPreferencesPanel.DOCK_SHOW));
        // stored data with two actions: show wins over close
        DockingPreferencesPanel.writeEscape("DockingPreferences", config, false);
        // The key is written in the form id:control.selected, so this adds a second selected
        // action next to the stored close choice.
        config.setBoolean("DockingPreferences:radioButtonDockShow.selected", true);
        assertEquals(DockingPreferencesPanel.DOCK_SHOW, DockingPreferencesPanel.readDockAction("DockingPreferences", config, DockingPreferencesPanel.DOCK_HIDE));
        // The stored false is returned even though true is passed as the default.
        assertFalse(DockingPreferencesPanel.readEscape("DockingPreferences", config, true));
    }
}

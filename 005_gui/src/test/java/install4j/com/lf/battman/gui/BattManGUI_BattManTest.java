/*
 * Starts the BattMan launcher in-process with a fresh temporary directory as user.home, then polls
 * the AWT window list until a showing frame titled "BattMan" with a menu bar appears. It then
 * waits for exactly one showing WizardDialog, presses its Cancel button on the Swing event thread,
 * and waits until no wizard is showing.
 */
package install4j.com.lf.battman.gui;

import com.lf.commons.wizard.WizardDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUI_BattManTest {
    @Test
    void launcherShowsTheMainWindow(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        BattManGUI_BattMan.main(new String[0]);
        // One deadline serves all three waits: the main window may take up to 10 s, and the wizard
        // has until 20 s from the start to appear and until 30 s to close.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !mainWindowShown()) {
            Thread.sleep(100);
        }
        assertTrue(mainWindowShown());
        // without a connection the start opens the database set-up wizard over the window: cancelled here
        while (System.currentTimeMillis() < end + 10000 && wizards().length == 0) {
            Thread.sleep(100);
        }
        assertEquals(1, wizards().length);
        // The click runs on the Swing event thread, and invokeAndWait returns only after the
        // Cancel handling has run there.
        SwingUtilities.invokeAndWait(() -> wizards()[0].getCancelButton().doClick());
        while (System.currentTimeMillis() < end + 20000 && wizards().length > 0) {
            Thread.sleep(100);
        }
        assertEquals(0, wizards().length);
    }

    /**
     * Only showing wizards count, so a cancelled dialog drops out of the count even if its window
     * object is still listed by Window.getWindows().
     */
    private static WizardDialog[] wizards() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof WizardDialog && w.isShowing()).toArray(WizardDialog[]::new);
    }

    private static boolean mainWindowShown() {
        return Arrays.stream(Frame.getFrames())
                .anyMatch(f -> f.isShowing() && "BattMan".equals(f.getTitle()) && ((JFrame) f).getJMenuBar() != null);
    }
}

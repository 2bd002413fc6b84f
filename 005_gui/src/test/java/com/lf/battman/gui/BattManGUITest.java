package com.lf.battman.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import java.awt.Rectangle;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUITest {
    @Test
    void windowSettingsAreReadBackAfterARestart(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        Rectangle bounds = new Rectangle(20, 30, 640, 480);
        SwingUtilities.invokeAndWait(() -> {
            try {
                BattManGUI gui = new BattManGUI(new String[0]);
                gui.getFrame().setBounds(bounds);
                gui.exit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(new File(home, ".battman/settings.conf").isFile());
        AtomicReference<Rectangle> again = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                BattManGUI gui = new BattManGUI(new String[0]);
                again.set(gui.getFrame().getBounds());
                gui.exit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(bounds, again.get());
    }

    @Test
    void helpMenuLaunchesNothingWithoutAnInstallation(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        System.clearProperty("exe4j.moduleName");
        AtomicReference<BattManGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                gui.set(new BattManGUI(new String[0]));
                gui.get().getFrame().setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JMenu help = gui.get().getFrame().getJMenuBar().getMenu(1);
        assertEquals("Help", help.getText());
        assertEquals("Check for Updates", help.getItem(0).getText());
        assertEquals("Restart", help.getItem(1).getText());
        assertEquals("Uninstall", help.getItem(2).getText());
        for (int i = 0; i < 3; i++) {
            JMenuItem item = help.getItem(i);
            SwingUtilities.invokeAndWait(item::doClick);
        }
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(gui.get().getFrame().isDisplayable());
            gui.get().exit();
        });
    }
}

package com.lf.battman.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
}

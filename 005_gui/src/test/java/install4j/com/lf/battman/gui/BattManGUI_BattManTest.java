package install4j.com.lf.battman.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUI_BattManTest {
    @Test
    void launcherShowsTheMainWindow(@TempDir File home) throws Exception {
        System.setProperty("user.home", home.getPath());
        BattManGUI_BattMan.main(new String[0]);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !mainWindowShown()) {
            Thread.sleep(100);
        }
        assertTrue(mainWindowShown());
    }

    private static boolean mainWindowShown() {
        return Arrays.stream(Frame.getFrames())
                .anyMatch(f -> f.isShowing() && "BattMan".equals(f.getTitle()) && ((JFrame) f).getJMenuBar() != null);
    }
}

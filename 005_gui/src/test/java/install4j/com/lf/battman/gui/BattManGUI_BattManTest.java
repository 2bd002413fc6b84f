package install4j.com.lf.battman.gui;

import org.junit.jupiter.api.Test;

import javax.swing.*;
import java.awt.*;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

class BattManGUI_BattManTest {
    @Test
    void launcherShowsTheMainWindow() throws Exception {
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

/*
 * Starts the application with the argument 1217 on its own thread, then polls the showing windows
 * every 100 ms, for at most 30 seconds, for a label or text component holding "Could not open
 * config file". The test passes once one is found.
 */
package install4j;

import org.junit.jupiter.api.Test;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import static org.junit.jupiter.api.Assertions.assertTrue;

class App647237828Id1217Test {
    /** Given its id, the installer application answers with its own message (no installation here). */
    @Test
    void theInstallerApplicationShowsItsMessage() throws Exception {
        Thread launcher = new Thread(() -> App647237828Id1217.main(new String[] {"1217"}));
        // A daemon thread, so this launcher does not keep the JVM running after the test.
        launcher.setDaemon(true);
        launcher.start();
        long end = System.currentTimeMillis() + 30000;
        boolean shown = false;
        while (!shown && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) shown |= w.isShowing() && contains(w, "Could not open config file");
        }
        assertTrue(shown);
    }

    private static boolean contains(Container c, String text) {
        for (Component child : c.getComponents()) {
            String t = child instanceof JLabel l ? l.getText() : child instanceof JTextComponent tc ? tc.getText() : null;
            // Searches depth-first through nested containers, so text inside panels is found. An
            // empty container yields false.
            if (t != null && t.contains(text) || child instanceof Container cc && contains(cc, text)) return true;
        }
        return false;
    }
}

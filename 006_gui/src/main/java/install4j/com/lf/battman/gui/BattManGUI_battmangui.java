/*
 * Starts the GUI through the install4j Unix launcher runtime: main sets two install4j system
 * properties, builds a fixed property set and passes both, with the command-line arguments, to
 * UnixLauncher.start.
 */
package install4j.com.lf.battman.gui;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

@SuppressWarnings("all")
public final class BattManGUI_battmangui {

    /**
     * Private so this class, which has only static members, is never instantiated.
     */
    private BattManGUI_battmangui() {
    }

    public static void main(String[] sa) {
        // Set before the start call so they are already in place when control passes to the
        // install4j runtime.
        System.setProperty("install4j.launcherId", "1017");
        System.setProperty("install4j.swt", "false");

        // The arguments in sa are passed on unchanged, and getProperties builds a new Properties
        // object on each call.
        UnixLauncher.start("com.lf.battman.gui.BattManGUI", "launch", "adc2092d", getProperties(), sa);
    }

    // Launcher settings handed to the install4j runtime, keyed by its numeric option ids.
    private static Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("10005", "1");
        properties.setProperty("10011", "1");
        properties.setProperty("102", "0");
        properties.setProperty("104", "0");
        properties.setProperty("106", "1");
        properties.setProperty("125", "1");
        properties.setProperty("148", "0");
        properties.setProperty("158", "0");
        properties.setProperty("162", "0");
        properties.setProperty("164", "1");
        properties.setProperty("169", "0");
        // Only this key has a name rather than a number.
        properties.setProperty("executablePath", "battmangui");
        return properties;
    }
}

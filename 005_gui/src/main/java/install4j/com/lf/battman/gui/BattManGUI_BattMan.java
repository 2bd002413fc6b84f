/*
 * Sets two launcher system properties, then hands the command-line arguments, the GUI class name
 * and a fixed property set to the install4j Unix launcher.
 */
package install4j.com.lf.battman.gui;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class BattManGUI_BattMan {
    private BattManGUI_BattMan() {
    }

    public static void main(String[] strings) {
        // These are set before start is called, so they are already in place when the launcher
        // runs.
        System.setProperty("install4j.launcherId", "22");
        System.setProperty("install4j.swt", "false");

        // The arguments array is passed on as received.
        UnixLauncher.start("com.lf.battman.gui.BattManGUI", "launch", "cbf11e3f", BattManGUI_BattMan.getProperties(), strings);
    }

    /**
     * Builds a new Properties object on each call, holding string flags and the executable name.
     */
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
        properties.setProperty("162", "1");
        properties.setProperty("164", "1");
        properties.setProperty("169", "0");
        properties.setProperty("executablePath", "BattMan");
        return properties;
    }
}

/*
 * Starts the install4j runtime as a Unix launcher: it sets two system properties, then hands a
 * fixed property set and the command-line arguments to UnixLauncher.start, which runs the
 * installer Application class in "launch" mode.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class App647237828Id1217 {
    /**
     * Private constructor so the class is used only through its static main.
     */
    private App647237828Id1217() {
    }

    public static void main(final String[] args) {
        // Both system properties are set before UnixLauncher.start runs, so they are already in
        // place when it starts.
        System.setProperty("install4j.launcherId", "1217");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "24cd9326", App647237828Id1217.getProperties(), args);
    }

    // Launcher settings handed to the install4j runtime
    private static Properties getProperties() {
        // A new Properties object is built on each call, so no state is shared between calls.
        final Properties localProperties = new Properties();
        // The path is relative, not absolute.
        localProperties.setProperty("executablePath", ".install4j/checkforupdates");
        localProperties.setProperty("10005", "0");
        localProperties.setProperty("10011", "1");
        localProperties.setProperty("102", "0");
        localProperties.setProperty("104", "0");
        localProperties.setProperty("106", "1");
        localProperties.setProperty("125", "1");
        localProperties.setProperty("148", "0");
        localProperties.setProperty("158", "0");
        localProperties.setProperty("162", "1");
        localProperties.setProperty("164", "1");
        localProperties.setProperty("169", "0");
        return localProperties;
    }
}

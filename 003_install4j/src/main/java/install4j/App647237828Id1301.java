/*
 * Starts an installer through the install4j UnixLauncher: main sets two system properties, then
 * hands a fixed application class name, the "launch" string, an identifier, a property table from
 * getProperties and the command-line arguments to UnixLauncher.start.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/** This small Java application is the thin launcher to start your installer. */
final public class App647237828Id1301 {
    private App647237828Id1301() {
    }
    
    public static void main(String[] args) {
        // These system properties are set before UnixLauncher.start, so code the launcher runs in
        // this JVM can already read them.
        System.setProperty("install4j.launcherId","1301");
        System.setProperty("install4j.swt","false");

        UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "9a67c3d6", getProperties(), args);
    }

    /**
     * A new Properties object is built on each call, holding only fixed string keys and values.
     */
    private static Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("10005", "0");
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
        properties.setProperty("executablePath", ".install4j/restart");
        return properties;
    }

}

/*
 * Starts an application through install4j's UnixLauncher: main sets two system properties, then
 * passes a fixed class name, mode, id, property set and the command-line arguments to
 * UnixLauncher.start.
 */
package install4j;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class App647237828Id1316 {

  private App647237828Id1316() {
  }

  public static void main(String[] args) {
    // Both system properties are set before start runs, so they are already in place when the
    // launcher begins.
    System.setProperty("install4j.launcherId", "1316");
    System.setProperty("install4j.swt", "false");
    UnixLauncher.start("com.install4j.runtime.installer.Application", "launch", "64d41994", getProperties(), args);
  }

  /**
   * Each call builds a new Properties object holding fixed string values.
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
    properties.setProperty("executablePath", ".install4j/uninstall");
    return properties;
  }
}

package com.lf.commons.installer;

import com.install4j.api.launcher.ApplicationLauncher;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.ArrayUtil;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * This class provides methods for managing the application lifecycle.
 */
public final class InstallerLauncher {

  /** The name of the system property that contains the file path to the installer or launcher application. */
  public static final String MODULE_NAME_PROPERTY = "exe4j.moduleName";

  /**
   * Default constructor.
   */
  @I18nBundle({})
  public InstallerLauncher() throws InstantiationException {
    // Instances are only allowed at design time, so bean tools can build one; at runtime all
    // access goes through the static methods.
    if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  }

  //#region -- Public Class Methods --

  /**
   * Tests whether a separate installer module is present on the system.
   *
   * @return Returns true if installer is available.
   */
  public static boolean isLauncherAvailable() {
    // An unset property becomes an empty path, which never exists, so the method then reports
    // false.
    final String property = System.getProperty(MODULE_NAME_PROPERTY, "");
    File launcherFile = new File(property);
    // On macOS the module path may name an application bundle directory, so only existence is
    // checked there; elsewhere it must be an executable regular file.
    return ArrayUtil.isMacOS() ? launcherFile.exists() : (launcherFile.isFile() && launcherFile.exists() && launcherFile.canExecute());
  }

  /**
   * Returns the file object for the installer module.
   *
   * @return Returns installer file or null if no separate installer module is provided.
   */
  public static File getLauncherFile() {
    final String property = System.getProperty(MODULE_NAME_PROPERTY, "");
    File launcherFile = new File(property);
    // Unlike isLauncherAvailable, this requires a regular file on every platform, so a macOS
    // bundle directory yields null here.
    return (launcherFile.isFile() && launcherFile.exists()) ? launcherFile : null;
  }

  /**
   * Adjusts the maximum heap size for the installer module.
   *
   * @see {@link File}
   *
   * @param mem The desired maximum heap size in megabyte (MB).
   *
   * @return Returns null if the size has been successfully set, otherwise it returns a {@code File} object representing 
   *         the vmoptions file that could not be modified.
   */
  public static File adjustMaxMemory(int mem) {
    File errorFile = null;
    Localizer.log(Level.INFO, "Adjusting installer maximum memory to " + mem + " MB");
    try {
      // The options file sits next to the module with its extension swapped, e.g. "app.exe"
      // becomes "app.vmoptions".
      String fname = FileUtils.removeExtension(System.getProperty(MODULE_NAME_PROPERTY, ""));
      String tempname = fname + ".vmoptions";
      errorFile = new File(tempname);
      if (!errorFile.isFile() || !errorFile.exists() || !errorFile.canRead() || !errorFile.canWrite()) {
        Localizer.log(Level.WARNING, "Sorry, installer file " + tempname + " could not be modified for new memory size");
        Localizer.log(Level.WARNING, "isfile=" + errorFile.isFile() + ", exists=" + errorFile.exists() + ", canread=" + errorFile.canRead() + ", canwrite=" + errorFile.canWrite());
        return errorFile;
      }
      // The original is renamed aside first so it can be rewritten in place under its own name
      // from the renamed copy.
      final File inputFile = new File(errorFile + ".temp");
      boolean ok = errorFile.renameTo(inputFile);
      if (!ok) {
        Localizer.log(Level.WARNING, "Sorry, installer file " + tempname + " could not be modified for new memory size");
        Localizer.log(Level.WARNING, "isfile=" + errorFile.isFile() + ", exists=" + errorFile.exists() + ", canread=" + errorFile.canRead() + ", canwrite=" + errorFile.canWrite());
        return errorFile;
      }
      StringBuilder builder = new StringBuilder(0);
      FileInputStream fis = new FileInputStream(inputFile);
      InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.ISO_8859_1);
      LineNumberReader lnr = new LineNumberReader(isr);
      String line;
      while ((line = lnr.readLine()) != null) {
        // Only an -Xmx value with an uppercase M suffix is replaced; for example "-Xmx512M" with
        // mem 1024 becomes "-Xmx1024M", while "-Xmx2G" or "-Xmx512m" stay unchanged.
        String newline = line.replaceAll("(-Xmx[0-9]+M)", "-Xmx" + mem + "M");
        builder.append(newline);
        builder.append(System.getProperty("line.separator", "\n"));
      }
      lnr.close();
      fis.close();
      FileOutputStream fos = new FileOutputStream(errorFile);
      // The output uses the platform default charset, while the input was read as ISO-8859-1.
      OutputStreamWriter osw = new OutputStreamWriter(fos);
      osw.write(builder.toString());
      osw.flush();
      osw.close();
      fos.close();
      inputFile.delete();
      // If the delete failed, the file is instead removed when the JVM exits.
      inputFile.deleteOnExit();
      return null;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // A non-null return always signals failure; "?" stands for a failure before the options path
    // was known.
    return (errorFile != null) ? errorFile : new File("?");
  }

  /**
   * Restarts the application.
   *
   * @param applicationId The installer application ID.
   * @param enableClose The callback to run on shutdown.
   */
  public static void restartApplication(String applicationId, Runnable enableClose) {
    // Each public entry point does nothing when no launcher module is present, so callers need not
    // check first.
    if (!isLauncherAvailable()) return;
    Localizer.log(Level.INFO, "Initiating application restart (applicationId=" + applicationId + ")");
    launchApplication(applicationId, enableClose);
  }

  /**
   * Uninstalls the application.
   *
   * @param applicationId The installer application ID.
   * @param enableClose The callback to run on shutdown.
   */
  public static void uninstallApplication(String applicationId, Runnable enableClose) {
    if (!isLauncherAvailable()) return;
    Localizer.log(Level.INFO, "Initiating application uninstallation (applicationId=" + applicationId + ")");
    launchApplication(applicationId, enableClose);
  }

  /**
   * Launches the installer and check for updates for the application.
   *
   * @param applicationId The installer application ID.
   * @param enableClose The callback to run on shutdown.
   */
  public static void checkForUpdates(String applicationId, Runnable enableClose) {
    if (!isLauncherAvailable()) return;
    Localizer.log(Level.INFO, "Checking for installer updates (applicationId=" + applicationId + ")");
    launchApplication(applicationId, enableClose);
  }

  //#endregion

  //#region -- Utility --

  private static void launchApplication(String applicationId, Runnable enableClose) {
    // Validate parameters.
    if (applicationId == null) throw new IllegalArgumentException("applicationId must be specified");
    if (enableClose == null) throw new IllegalArgumentException("onShutdown must not be specified");
    // Fire.
    try {
      // The callback wraps enableClose so it runs when the launcher triggers shutdown of this
      // application.
      ApplicationLauncher.launchApplication(applicationId, null, true, new LauncherCallback(enableClose));
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A utility method for printing default VM options for InstallerLauncher installations.
   *
   * @param args The program arguments (ignored).
   */
  public static void printDefaultVmOptions(String[] args) {
    String def = "-Xmx512M\n" +
                 "--add-exports java.desktop/com.sun.java.swing.plaf.windows=ALL-UNNAMED\n" + // Windows
                 "--add-exports java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED\n" + // Linux
                 "--add-exports=java.desktop/com.apple.laf=ALL-UNNAMED\n" + // Mac OS X
                 "-Dapple.laf.useScreenMenuBar=true\n" + // Mac OS X
                 "-Dapple.laf.useNativeFileChooser=true"; // Mac OS X
    // Strips the Windows and macOS export lines and their line breaks, so only the remaining
    // options are printed.
    def = def.replaceAll("(--add-exports java.desktop/com.sun.java.swing.plaf.windows=ALL-UNNAMED(\\r\\n|\\n\\r|[\\r\\n])?|--add-exports=java.desktop/com.apple.laf=ALL-UNNAMED(\\r\\n|\\n\\r|[\\r\\n])?)", "");
    System.out.println(def);
  }

  //#endregion

  /**
   * Runs the shutdown callback when the installer application asks this application to shut down
   * (so that it can update, restart or uninstall it).
   */
  private static final class LauncherCallback implements ApplicationLauncher.Callback {
    private final Runnable onShutdown;

    LauncherCallback(Runnable onShutdown) {
      this.onShutdown = onShutdown;
    }

    @Override
    public void exited(int exitValue) {
      Localizer.log(Level.INFO, "Installer application exited with " + exitValue);
    }

    @Override
    public void prepareShutdown() {
      onShutdown.run();
    }
  }

}

package com.lf.battman.gui;

import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;

import javax.swing.*;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * The main class of BattMan, started by the launchers BattMan and battmangui: it reads the
 * settings file in the user's home folder, builds the main window on the event thread and keeps
 * the window's settings when the program ends.
 */
public class BattManGUI implements ConfigurableUnit {
    public static final String PRODUCT_NAME = "BattMan";
    public static final String VERSION = "1.0.0";
    private static final String UNIT_ID = "BattManGUI";
    /** The unit id of the Docking Windows option page, under which its settings are kept. */
    static final String DOCKING_PREFERENCES_ID = "DockingPreferences";

    private final JFrame frame = new JFrame(PRODUCT_NAME);
    private final UnitRegistry registry;
    private OptionsDialog optionsDialog;

    @I18nBundle({
            @I18nEntry(key = "MENU_FILE", text = "File"),
            @I18nEntry(key = "MENU_EXIT", text = "Exit") })
    public BattManGUI(String[] args) throws IOException {
        registry = new UnitRegistry(getSettingsFile(), new DeployConfig(PRODUCT_NAME, VERSION));
        Localizer.getInstance().setRegistry(registry);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_FILE"));
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem exitItem = new JMenuItem(Localizer.getString(BattManGUI.class, "MENU_EXIT"));
        exitItem.addActionListener(e -> exit());
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        createToolsMenu(menuBar);
        menuBar.add(createHelpMenu());
        frame.setJMenuBar(menuBar);
        frame.setSize(1000, 700);
        frame.setLocationRelativeTo(null);
        registry.registerUnit(UNIT_ID, this);
    }

    /** The settings file, in the folder .battman of the user's home folder. */
    public static File getSettingsFile() {
        return new File(new File(System.getProperty("user.home"), ".battman"), "settings.conf");
    }

    public JFrame getFrame() {
        return frame;
    }

    public UnitRegistry getRegistry() {
        return registry;
    }

    /** Stores the settings of every unit into the settings file and closes the main window. */
    public void exit() {
        registry.prepareExit(true, true);
        frame.dispose();
    }

    @Override
    public void configureUnit(String id, Configuration configuration) {
        UnitConfigs.load(id, configuration, frame, "frame");
    }

    @Override
    public void storeUnit(String id, Configuration configuration) {
        UnitConfigs.store(id, configuration, frame, "frame");
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String id) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {
    }

    /**
     * The Help menu: check for updates, restart and uninstall through install4j's installer
     * launchers (1217, 1301, 1316). Each closes the program when the installer asks it to shut
     * down; without an installation (no exe4j.moduleName) they do nothing.
     */
    @I18nBundle({
            @I18nEntry(key = "MENU_HELP", text = "Help"),
            @I18nEntry(key = "MENU_CHECK_FOR_UPDATES", text = "Check for Updates"),
            @I18nEntry(key = "MENU_RESTART", text = "Restart"),
            @I18nEntry(key = "MENU_UNINSTALL", text = "Uninstall") })
    private JMenu createHelpMenu() {
        JMenu helpMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_HELP"));
        helpMenu.setMnemonic(KeyEvent.VK_H);
        addLauncherItem(helpMenu, "MENU_CHECK_FOR_UPDATES", "1217", InstallerLauncher::checkForUpdates);
        addLauncherItem(helpMenu, "MENU_RESTART", "1301", InstallerLauncher::restartApplication);
        addLauncherItem(helpMenu, "MENU_UNINSTALL", "1316", InstallerLauncher::uninstallApplication);
        return helpMenu;
    }

    private void addLauncherItem(JMenu menu, String key, String applicationId, BiConsumer<String, Runnable> launcher) {
        JMenuItem item = new JMenuItem(Localizer.getString(BattManGUI.class, key));
        // off the event thread: the launcher waits for the installer, which may ask for the shutdown
        item.addActionListener(e -> new Thread(() -> launcher.accept(applicationId, () -> SwingUtilities.invokeLater(this::exit)), key).start());
        menu.add(item);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                new BattManGUI(args).getFrame().setVisible(true);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "The settings file could not be read: " + e.getMessage(), PRODUCT_NAME, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /** The Tools menu, with Options. */
    @I18nBundle({
            @I18nEntry(key = "MENU_TOOLS", text = "Tools"),
            @I18nEntry(key = "MENU_OPTIONS", text = "Options...") })
    private void createToolsMenu(JMenuBar menuBar) {
        JMenu toolsMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_TOOLS"));
        toolsMenu.setMnemonic(KeyEvent.VK_T);
        JMenuItem optionsItem = new JMenuItem(Localizer.getString(BattManGUI.class, "MENU_OPTIONS"));
        optionsItem.addActionListener(e -> showOptions());
        toolsMenu.add(optionsItem);
        menuBar.add(toolsMenu);
    }

    /**
     * Opens the options dialog with the option pages of the program; OK writes the settings file
     * at once.
     */
    public OptionsDialog showOptions() {
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(frame, registry);
            optionsDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
            // The option pages (OptionsDialog.addUnit) are added here as their packages come in.
            optionsDialog.addUnit(DOCKING_PREFERENCES_ID, new DockingPreferencesPanel(), null);
            registry.registerUnit("OptionsDialog", optionsDialog);
        }
        if (optionsDialog.showModal() == OptionsDialog.RESULT_OK) {
            registry.prepareExit(false, true);
        }
        return optionsDialog;
    }
}

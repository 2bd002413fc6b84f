package com.lf.battman.gui;

import com.lf.commons.autooff.ui.AutoOffPanel;
import com.lf.commons.autooff.ui.DialogSettingsPanel;
import com.lf.commons.autooff.ui.DisabledDialogsPanel;
import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.autooff.ui.FileSettingsPanel;
import com.lf.commons.autooff.ui.FileType;
import com.lf.commons.autooff.ui.FileTypesPanel;
import com.lf.commons.autooff.ui.MiscOptionsPanel;
import com.lf.commons.autooff.ui.PrintingPanel;
import com.lf.commons.autooff.ui.OutputSettingsPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.backup.format.BackupFormatPanel;
import com.lf.commons.g.webservice.SchemaTablesPanel;
import com.lf.commons.g.webservice.SequenceRepairPanel;
import com.lf.commons.view.chooser.PanelView;
import com.lf.commons.backup.format.DatabaseInfoDialog;
import com.lf.commons.printing2.ImportBackupTask;
import com.lf.commons.printing2.DatabaseSessionTask;
import com.lf.commons.docking.tabs.TabContainer;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.h.tabs.TabHostBase;
import com.lf.commons.h.tabs.TabbedContainer;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.wizard.BackupContext;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DefaultDialect;
import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.update.DatabaseUpdate;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.license.EditionRestrictions;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.database.ConnectionPage;
import com.lf.commons.wizard.database.DatabaseTypePanel;
import com.lf.commons.wizard.database.ExternalDatabasePanel;
import com.lf.commons.util.PoolRegistry;
import com.lf.commons.tasks.TaskPanel;
import com.lf.commons.docking.logtab.LogTabHost;
import com.lf.commons.docking.search.SearchOptions;
import com.lf.commons.filecopy.FileSystemWindow;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.filecopy.FileTypesOpener;
import com.lf.commons.editor.window.EditorWindow;
import com.lf.commons.ui.toolbar.ToolBarItem;
import com.lf.commons.gui.finder.SearcherTab;
import com.lf.commons.docking.vfs.VFSSession;
import com.lf.commons.vfs.session.VFSSessionTab;
import com.lf.vfslib.net.VFSConnection;
import com.lf.commons.h.logtab.OutputLogFileTab;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.dialog.CaptureToolFrame;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.PgpDecryptDialog;
import com.lf.commons.dialog.PgpKeyMenu;
import com.lf.commons.keys.KeyDatabase;
import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import org.bouncycastle.openpgp.PGPException;
import com.lf.commons.dialog.options.ConfigurablePanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ItemMap;

import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.license.License;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DownloadDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.net.VfsConnectionConfigurer;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.filebrowser.TemplateSelector;
import com.lf.commons.g.webservice.UpdatePanel;
import com.lf.commons.g.webservice.WebServiceRequestPanel;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.SystemFileInfoProvider;
import com.lf.commons.cron.CronManager;
import com.lf.commons.diagnostics.CronPanel;
import com.lf.commons.diagnostics.PeriodicTasksPanel;
import com.lf.commons.diagnostics.SystemInfoPanel;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.net.MailSender;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.printing.PrintingSupport;
import com.lf.commons.printing2.EdtHangMonitor;
import com.lf.commons.printing2.PeriodicTask;
import com.lf.commons.printing2.TaskManager;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import org.apache.commons.vfs2.FileObject;

import javax.swing.*;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * The main class of BattMan, started by the launchers BattMan and battmangui: it reads the
 * settings file in the user's home folder, builds the main window on the event thread and keeps
 * the window's settings when the program ends.
 */
public class BattManGUI implements ConfigurableUnit {
    public static final String PRODUCT_NAME = "BattMan";
    public static final String VERSION = "1.0.0";
    /**
     * The unit id of the main window and the prefix of the program's own settings. For example,
     * setting("updateUrl", ...) reads BattManGUI.updateUrl.
     */
    private static final String UNIT_ID = "BattManGUI";
    /** The unit id of the Docking Windows option page, under which its settings are kept. */
    static final String DOCKING_PREFERENCES_ID = "DockingPreferences";

    private final JFrame frame = new JFrame(PRODUCT_NAME);
    private final UnitRegistry registry;
    private OptionsDialog optionsDialog;
    private JMenu toolsMenu;
    private JMenu helpMenu;

    @I18nBundle({
            @I18nEntry(key = "MENU_FILE", text = "File"),
            @I18nEntry(key = "MENU_EXIT", text = "Exit") })
    public BattManGUI(String[] args) throws IOException {
        this.args = args;
        // The registry comes first, because every step below reads or registers settings through
        // it.
        registry = new UnitRegistry(getSettingsFile(), new DeployConfig(PRODUCT_NAME, VERSION));
        // This is set before the first text is localized below.
        Localizer.getInstance().setRegistry(registry);
        // Closing goes through exit(), which can refuse, so the window does nothing on its own
        // when closed.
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
        JMenuItem exitItem = menuItem("MENU_EXIT", this::exit);
        fileMenu.add(exitItem);
        menuBar.add(fileMenu);
        // The Tools menu must be in the bar first. The Network menu goes in right after it and the
        // Database menu two places after it, and the key menu adds to it.
        createToolsMenu(menuBar);
        // The defaults go in before the units below are registered and read their settings.
        writeOptionDefaults();
        // The docking panel and its windows come before the editor window, the Network menu and
        // the key menu, which all use them.
        createDockingPanel(menuBar);
        createEditorWindow(fileMenu, exitItem);
        // Created before addDialogJobs and addLicenseJobs, which append their items to it.
        helpMenu = createHelpMenu();
        menuBar.add(helpMenu);
        frame.setJMenuBar(menuBar);
        addDialogJobs(menuBar);
        // Placed after the Network menu, which addDialogJobs put right after Tools.
        createDatabaseMenu(menuBar);
        createKeyMenu();
        frame.setSize(1000, 700);
        frame.setLocationRelativeTo(null);
        // Registering loads the frame's stored bounds, which replace the size and centring set
        // just above.
        registry.registerUnit(UNIT_ID, this);
        addLicenseJobs();
        applyDialogSettings();
        // Each layout change of the status bar checks whether a pending auto-off command can run
        // now.
        statusBar.addLayoutListener(this::checkAutoOff);
        // After registration, so the hang monitor and the automatic save start from the stored
        // settings.
        applyMiscOptions();
        // Runs every 60 s at the lowest priority. Periods are in seconds, as the automatic save's
        // 60 * minutes shows.
        taskManager.addTask("ConnectionPools", new PeriodicTask(PoolRegistry::releaseUnused,
                "Closes the database connections idle in their pool for 10 minutes", "Connection pools", 60, Thread.MIN_PRIORITY, false));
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
        // The user is asked about running tasks first, then each window may refuse. The settings
        // are stored only when both agree.
        if (!confirmExit() || !dockingPanel.canCloseAll()) return;
        // Stores every unit's settings and unregisters it.
        registry.prepareExit(true, true);
        close();
    }

    /** Closes the main window, once the settings are stored. */
    private void close() {
        // the monitor's checks post to the event thread, which would keep the program alive
        taskManager.removeTask(HANG_MONITOR_ID);
        // The automatic save also posts to the event thread.
        taskManager.removeTask(AUTO_SAVE_ID);
        // the capture tool, hidden when closed, is a window of its own that would keep it alive too
        if (captureTool != null) captureTool.dispose();
        frame.dispose();
    }

    @Override
    public void configureUnit(String id, Configuration configuration) {
        // The frame's settings are kept under the name frame.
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

    /**
     * The shutdown request comes in on the launcher's thread, so exit is posted back to the event
     * thread.
     */
    private void addLauncherItem(JMenu menu, String key, String applicationId, BiConsumer<String, Runnable> launcher) {
        // off the event thread: the launcher waits for the installer, which may ask for the shutdown
        menu.add(menuItem(key, () -> new Thread(() -> launcher.accept(applicationId, () -> SwingUtilities.invokeLater(this::exit)), key).start()));
    }

    // --- base dialogs: status bar, hang monitor, exit check, update check, web-service test,
    // download, template manager ---

    private final StatusBar statusBar = new StatusBar();
    /**
     * Kept for the usage page of the status dialog.
     */
    private final String[] args;
    /** The program's scheduled jobs and its periodic tasks (the event thread's hang monitor), as the status dialog shows them. */
    private final CronManager cronManager = new CronManager();
    private final TaskManager taskManager = new TaskManager();
    /** The docking panel's task registry: the tasks run through its task dialog or task window. */
    private TaskMonitor2 taskRegistry;

    /** The setting of the key in the program's configuration, or the default. */
    private String setting(String key, String defaultValue) {
        // The key is read as BattManGUI.key. For example, setting("templates", "") reads
        // BattManGUI.templates, and an absent key gives the default.
        return registry.getConfiguration().getObject(UNIT_ID + "." + key, String.class, defaultValue);
    }

    @I18nBundle({
            @I18nEntry(key = "MENU_CHECK_UPDATES_WEB", text = "Check for Updates (web)..."),
            @I18nEntry(key = "MENU_WEB_SERVICE_TEST", text = "Web Service Test..."),
            @I18nEntry(key = "MENU_TEMPLATES", text = "Templates..."),
            @I18nEntry(key = "MENU_NETWORK", text = "Network"),
            @I18nEntry(key = "MENU_DOWNLOAD", text = "Download..."),
            @I18nEntry(key = "MENU_CONNECTIONS", text = "Connections..."),
            @I18nEntry(key = "MENU_NEW_DATABASE", text = "New Database..."),
            @I18nEntry(key = "MENU_OPEN_SESSION", text = "Open Session..."),
            @I18nEntry(key = "MENU_CONNECT", text = "Connect"),
            @I18nEntry(key = "MENU_DISCONNECT", text = "Disconnect"),
            @I18nEntry(key = "MENU_STATUS", text = "Status...") })
    private void addDialogJobs(JMenuBar menuBar) {
        // Every later status message of the program appears in this bar, at the bottom of the
        // frame.
        frame.getContentPane().add(statusBar, java.awt.BorderLayout.SOUTH);
        toolsMenu.add(menuItem("MENU_WEB_SERVICE_TEST", this::showWebServiceTest));
        toolsMenu.add(menuItem("MENU_TEMPLATES", this::showTemplates));
        JMenu networkMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_NETWORK"));
        networkMenu.add(menuItem("MENU_DOWNLOAD", this::download));
        networkMenu.add(menuItem("MENU_CONNECTIONS", this::showNetworkConnections));
        networkMenu.add(menuItem("MENU_OPEN_SESSION", this::openSession));
        // Connect and Disconnect are the actions of the selected window (a session), which enables them as the menu opens
        networkMenu.addSeparator();
        // Registering the menu item with the action lets enabling the action enable the item.
        sessionActions[0].addButton(networkMenu.add(menuItem("MENU_CONNECT", () -> dockingPanel.getSelectedInfo().handleAction(sessionActions[0]))));
        sessionActions[1].addButton(networkMenu.add(menuItem("MENU_DISCONNECT", () -> dockingPanel.getSelectedInfo().handleAction(sessionActions[1]))));
        // On each change of the selected window, both actions are disabled first. A window that
        // offers actions enables its own again.
        dockingPanel.setInfoListener(actionable -> {
            for (ActionHolder action : sessionActions) action.setEnabled(false);
            if (actionable != null) actionable.setActions(sessionActions);
        });
        networkMenu.addChangeListener(e -> {
            // Refreshed as the menu opens, so the items match the window selected at that moment.
            if (networkMenu.isSelected()) dockingPanel.refreshSelectedInfo(dockingPanel.getSelectedItem());
        });
        // The VFS unit keeps the network manager's connections in the settings.
        registry.registerUnit("VFS", new VfsConnectionConfigurer(VFSLibSettings.getManagerNetwork()));
        menuBar.add(networkMenu, menuBar.getComponentIndex(toolsMenu) + 1);
        helpMenu.addSeparator();
        helpMenu.add(menuItem("MENU_CHECK_UPDATES_WEB", this::checkForUpdatesWeb));
        helpMenu.add(menuItem("MENU_STATUS", this::showStatus));
    }

    /** The actions "VFS Connect" and "VFS Disconnect" of a session, in the Network menu. */
    private final ActionHolder[] sessionActions = { new ActionHolder("VFS Connect"), new ActionHolder("VFS Disconnect") };

    /**
     * Network > Connections...: the user's network connections, kept through the VFS unit; OK and
     * Connect keep the connections edited, Cancel drops them.
     */
    private void showNetworkConnections() {
        VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
        NetworkConnectionDialog dialog = new NetworkConnectionDialog(frame, manager);
        dialog.setFileBrowser(dockingPanel);
        dialog.registerEscapeKey(KeyEvent.VK_ESCAPE);
        // the stored sort setting first: the connections are listed as it says
        registry.registerUnit("NetworkConnectionDialog", dialog);
        dialog.setConnections(manager.getConnections());
        int result = dialog.showDialog();
        registry.unregisterUnit(dialog);
        dialog.dispose();
        // Abort leaves the manager's connections untouched. Otherwise they are replaced wholesale
        // by the dialog's list.
        if (result == NetworkConnectionDialog.RESULT_ABORT) return;
        // The manager's own list is emptied and refilled in place, not swapped for another.
        manager.getConnections().clear();
        manager.getConnections().addAll(dialog.getConnections());
    }

    /**
     * Network > Open Session...: the connection dialog; its Connect opens a session tab in the
     * network window for each connection selected. The connections edited are kept as by
     * Connections...
     */
    private void openSession() {
        NetworkConnectionDialog dialog = networkWindow.getConnectionDialog().open(null, null, true);
        // As in Connections..., an abort drops the edits and anything else keeps them.
        if (dialog.getResult() == NetworkConnectionDialog.RESULT_ABORT) return;
        VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
        manager.getConnections().clear();
        manager.getConnections().addAll(dialog.getConnections());
        if (dialog.getResult() != NetworkConnectionDialog.RESULT_CANCEL) return; // 2: Connect
        // One session tab per selected connection.
        for (VFSConnection connection : dialog.getSelectedConnections()) openSession(connection);
    }

    /** A session tab on the connection in the network window, connected; its searches show their results in the search window. */
    public VFSSessionTab openSession(VFSConnection connection) {
        VFSSessionTab tab = new VFSSessionTab(connection, connection.getName(""), connection.getDisplayURI(), true);
        tab.setSearchOptions(new SearchOptions(registry.getConfiguration()));
        tab.setSessionListener(searchWindow);
        tab.setDragEnabled(true);
        // The network window's filters, the file-type opener among them, apply to each new tab
        // too.
        for (Object filter : networkWindow.filters) tab.addEntryFilter((EntryFilter) filter);
        // All session tabs read their settings under the one id NetworkSession.
        tab.configureUnit("NetworkSession", registry.getConfiguration());
        networkWindow.addItem(tab);
        // The tab is added and shown before it connects.
        dockingPanel.showItem(networkWindow);
        tab.connect(true);
        return tab;
    }

    // --- OpenPGP keys: the key menu in the Tools menu, decryption of a file ---

    /** The program's OpenPGP keys, kept in the key ring file keys.pkr of the settings folder. */
    private final KeyDatabase keyDatabase = new KeyDatabase();

    /**
     * Adds the key menu's items (new key, import, export, key strength, key dialog) and Decrypt
     * File to the Tools menu.
     */
    @I18nBundle({
            @I18nEntry(key = "MENU_DECRYPT", text = "Decrypt File..."),
            @I18nEntry(key = "JCE_POLICY_HINT", text = "Set the security property crypto.policy=unlimited of this Java to use keys of any strength") })
    private void createKeyMenu() {
        try {
            // The key ring file keys.pkr lies beside the settings file.
            keyDatabase.setKeyStore(new KeyStore(new File(getSettingsFile().getParentFile(), "keys.pkr").getPath(), PRODUCT_NAME));
        } catch (IOException | PGPException e) {
            // With no readable key ring, the Tools menu gets neither the key items nor Decrypt
            // File. Only a warning is logged.
            Localizer.log(Level.WARNING, "The key ring file could not be read: " + e);
            return;
        }
        PgpKeyMenu keyMenu = new PgpKeyMenu(keyDatabase);
        keyMenu.setHost(dockingPanel);
        // Shown for 15 s where the JCE policy limits the key strength.
        keyMenu.setJcePolicyFallback(() -> statusBar.showMessage(Localizer.getString(BattManGUI.class, "JCE_POLICY_HINT"), MessageType.WARNING, 15000));
        toolsMenu.addSeparator();
        keyMenu.addMenuItems(toolsMenu);
        toolsMenu.add(menuItem("MENU_DECRYPT", this::decryptFile));
    }

    /**
     * Tools > Decrypt File...: decrypts a file encrypted to one of the program's private keys,
     * chosen with its passphrase, into the same folder without its extension (.pgp, .gpg, .asc);
     * a wrong passphrase is refused and asked again. A file of that name is replaced only once the
     * user agreed, and only by a decryption that succeeded.
     */
    @I18nBundle({
            @I18nEntry(key = "DECRYPT_KEYS", text = "Private keys"),
            @I18nEntry(key = "DECRYPTED", text = "Decrypted into %file%"),
            @I18nEntry(key = "DECRYPT_REFUSED", text = "The file could not be decrypted: %error%") })
    public void decryptFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return;
        File in = chooser.getSelectedFile();
        // For example, data.txt.pgp becomes data.txt. Where removeExtension returns the path
        // unchanged, .decrypted is appended instead.
        String name = FileUtils.removeExtension(in.getPath());
        File out = new File(name.equals(in.getPath()) ? name + ".decrypted" : name);
        // This is asked before the passphrase. Declining ends here, and nothing is written.
        if (out.exists() && !ChoiceDialog.confirmOverwrite(frame, out, null)) return;
        PgpDecryptDialog dialog = new PgpDecryptDialog(frame, keyDatabase);
        // Only keys that hold a private key ring are offered, because only those can decrypt.
        dialog.configureKeyList(Localizer.getString(BattManGUI.class, "DECRYPT_KEYS"), null, null, Arrays.stream(keyDatabase.getKeyStore().getKeys())
                .filter(key -> key.getRawPrivateKeyRing() != null).toArray(KeyPairInformation[]::new));
        dialog.setKeysEnabled(true);
        // There is one file only, so there is nothing to skip to.
        dialog.getSkipButton().setEnabled(false);
        dialog.registerEscapeKey(KeyEvent.VK_ESCAPE);
        dialog.setTargetFile(out.getPath());
        // Each OK tries again with the key and passphrase now chosen. Any other result ends the
        // loop.
        while (dialog.showDialog() == PgpDecryptDialog.RESULT_OK) {
            // Decrypted into memory first, so out is written only after decrypt has returned
            // without error.
            java.io.ByteArrayOutputStream clear = new java.io.ByteArrayOutputStream();
            try (InputStream source = new java.io.FileInputStream(in)) {
                KeyDatabase.decrypt(source, clear, dialog.getSelectedKey(), dialog.getPassphrase());
                java.nio.file.Files.write(out.toPath(), clear.toByteArray());
                statusBar.showMessage(Localizer.getString(BattManGUI.class, "DECRYPTED", new String[] {"%file%"}, new String[] {out.getPath()}), MessageType.SUCCESS, 10000);
                return;
            } catch (IOException | PGPException e) {
                // The error is shown over the dialog, which the loop then opens again.
                JOptionPane.showMessageDialog(dialog, Localizer.getString(BattManGUI.class, "DECRYPT_REFUSED", new String[] {"%error%"}, new String[] {e.getMessage()}),
                        PRODUCT_NAME, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The label is read from BattManGUI's bundle under the key.
     */
    private JMenuItem menuItem(String key, Runnable action) {
        JMenuItem item = new JMenuItem(Localizer.getString(BattManGUI.class, key));
        item.addActionListener(e -> action.run());
        return item;
    }

    /**
     * Watches the event thread, where the Miscellaneous page asks for it (hang detection, default
     * on), and offers the freeze dialog when it has hung for the page's threshold (in seconds,
     * default 30).
     */
    private final java.util.concurrent.atomic.AtomicBoolean freezeDialogPending = new java.util.concurrent.atomic.AtomicBoolean();

    private static final String HANG_MONITOR_ID = "EdtHangMonitor";

    /**
     * Nothing is started where hang detection is off. Callers remove an earlier monitor task
     * first.
     */
    private void startHangMonitor() {
        Configuration configuration = registry.getConfiguration();
        String misc = registry.getUnitId(MiscOptionsPanel.class);
        if (!MiscOptionsPanel.loadHangDetectionEnabled(misc, configuration, true)) return;
        // Seconds to milliseconds. For example, 30 gives 30000.
        int threshold = 1000 * MiscOptionsPanel.loadHangTimeout(misc, configuration, 30);
        // The callback runs on the monitor's thread. It logs the top frame of the event thread's
        // stack, or ? for an empty stack.
        Runnable monitor = EdtHangMonitor.create((since, stack) -> {
            Localizer.log(Level.WARNING, "The event thread has hung since " + since + " at " + (stack.length > 0 ? stack[0] : "?"));
            if (DisabledDialogsPanel.readDialogEnabled(registry.getUnitId(DisabledDialogsPanel.class), configuration, FREEZE_DIALOG_ID, true)
                    && freezeDialogPending.compareAndSet(false, true)) {
                SwingUtilities.invokeLater(() -> {
                    // Back to seconds, at least 1. For example, 500 ms gives 1.
                    EdtHangMonitor.showFreezeDialog(frame, Math.max(1, threshold / 1000));
                    // Cleared only once showFreezeDialog has returned on the event thread.
                    freezeDialogPending.set(false);
                });
            }
        }, threshold);
        // Checks the event thread every second.
        taskManager.addTask(HANG_MONITOR_ID, new PeriodicTask(monitor, "Watches the event thread for hangs", "EDT hang monitor", 1, Thread.MIN_PRIORITY, false));
    }

    /**
     * Help > Status...: the status dialog with the program's pages, from the snapshot that
     * {@link StatusDialog#createTabs} takes (the cron, periodic-task and application pages then
     * read their sources again on refresh), and the updates page against BattManGUI.updateUrl.
     */
    public StatusDialog showStatus() {
        DeployConfig config = registry.getDeployConfig();
        // The update address is read from the settings again on each call, so a changed setting
        // takes effect at once.
        config.setUpdateUrl(setting("updateUrl", "http://localhost:8089/releases"));
        StatusDialog dialog = new StatusDialog(frame);
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        // Hiding disposes the dialog, so each call builds a new one.
        dialog.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentHidden(java.awt.event.ComponentEvent e) {
                dialog.dispose();
            }
        });
        for (DataSourceUnit source : createStatusSources()) {
            Page page = StatusDialog.createTab(source.getName());
            page.fromDataSource(source);
            if (page instanceof SystemInfoPanel p) {
                // These properties are collected again on each read, not taken from the snapshot.
                p.setPropertySource(() -> SystemInfoPanel.collectProperties(config));
                p.setReady(true);
            }
            if (page instanceof CronPanel p) p.setCronManager(cronManager);
            if (page instanceof PeriodicTasksPanel p) p.setTaskManager(taskManager);
            dialog.addTab(page);
        }
        com.lf.commons.diagnostics.UpdatePanel updates = (com.lf.commons.diagnostics.UpdatePanel) StatusDialog.createTab(Localizer.getString(com.lf.commons.diagnostics.UpdatePanel.class, "TITLE"));
        try {
            updates.setUrl(new java.net.URL(config.getUpdateUrl() + "?id=" + config.getId()));
        } catch (java.net.MalformedURLException e) {
            // A malformed address is only logged. The updates page is still added.
            Localizer.log(Level.WARNING, "BattManGUI.updateUrl is no URL: " + e);
        }
        updates.setCurrentVersion(config.getId());
        dialog.addTab(updates);
        dialog.setLocationRelativeTo(frame);
        dialog.display();
        return dialog;
    }

    /** The status dialog's pages as data sources: a snapshot of the program's status. */
    private DataSourceUnit[] createStatusSources() {
        DeployConfig config = registry.getDeployConfig();
        // Taken at the time of the call, so the pages show the status of that moment.
        Properties properties = SystemInfoPanel.collectProperties(config);
        String usage = PRODUCT_NAME + " (launchers BattMan and battmangui) takes no options; its settings are in " + getSettingsFile();
        String info = PRODUCT_NAME + " " + VERSION + "\nJava " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
        return StatusDialog.createTabs(properties, cronManager, taskManager, usage, args, PRODUCT_NAME,
                "Version " + VERSION + " Build " + config.getBuild(), null, null, info, true);
    }

    /** Whether the program may end: while tasks are running, the user is asked to terminate them. */
    private boolean confirmExit() {
        // The active tasks are collected before the user is asked, so only those are cancelled.
        TaskMonitor[] active = Arrays.stream(taskRegistry.getTaskIds()).map(taskRegistry::getTask).filter(taskRegistry::isActive).toArray(TaskMonitor[]::new);
        if (active.length == 0) return true;
        if (!ChoiceDialog.confirmTerminate(frame, statusBar, taskRegistry)) return false;
        // Cancelling does not wait. A task stays active until its body returns, as the task test
        // shows.
        Arrays.stream(active).forEach(TaskMonitor::cancel);
        return true;
    }

    /**
     * Lists the releases of the update server (setting BattManGUI.updateUrl) and opens the download
     * pages of the ticked ones.
     */
    private void checkForUpdatesWeb() {
        DeployConfig config = registry.getDeployConfig();
        config.setUpdateUrl(setting("updateUrl", "http://localhost:8089/releases"));
        CustomDialog dialog = CustomDialog.createUpdateDialog(frame, config);
        // Registered under Localizer only while the dialog is open.
        Localizer.registerUnit("Commons_UpdateDialog", dialog);
        int result = dialog.showModal();
        Localizer.unregisterUnit("Commons_UpdateDialog");
        if (result != CustomDialog.RESULT_OK) return;
        for (Properties release : ((UpdatePanel) dialog.getContent()).getSelectedReleases()) {
            String url = release.getProperty("DOWNLOAD_URL");
            try {
                // Opens each ticked release's download page in the browser.
                java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
            } catch (Exception e) {
                // Where the desktop cannot browse or the address is no URI, the address is shown
                // on the status bar for 20 s instead.
                statusBar.showMessage("Open " + url + " to download " + release.getProperty("APPLICATION", "") + " " + release.getProperty("VERSION", ""), MessageType.INFO, 20000);
            }
        }
    }

    /**
     * Sends a request template to the web service of the setting BattManGUI.webServiceUrl and shows
     * its answer.
     */
    private void showWebServiceTest() {
        WebServiceRequestPanel panel = new WebServiceRequestPanel();
        String url = setting("webServiceUrl", "http://localhost:8089/echo");
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "  <soap:Body>\n    <getBatteries/>\n  </soap:Body>\n</soap:Envelope>\n";
        // One template, named getBatteries, made of the SOAP body, the service's URL, the encoding
        // and the name.
        panel.setTemplates(new ComboItem[] { new ComboItem(new String[] { body, url, "UTF-8", "getBatteries" }, "getBatteries") });
        // The title is the menu text without its "...".
        CustomDialog dialog = CustomDialog.createDialog(frame, Localizer.getString(BattManGUI.class, "MENU_WEB_SERVICE_TEST").replace("...", ""), null, null, panel);
        panel.setNotifier(dialog.getStatusBar());
        dialog.setSize(700, 500);
        dialog.setLocationRelativeTo(frame);
        dialog.addCloseKey(KeyEvent.VK_ESCAPE);
        dialog.showModal();
    }

    /** Lets the user add, rename and delete templates, kept in the settings (BattManGUI.templates). */
    private void showTemplates() {
        TemplateSelector selector = new TemplateSelector();
        String kept = setting("templates", "");
        // The templates are kept joined by newlines. An empty setting leaves the selector's own
        // templates.
        if (!kept.isEmpty()) selector.setTemplates(kept.split("\n"));
        selector.selectTemplate(setting("template", TemplateSelector.DEFAULT_ID));
        CustomDialog dialog = CustomDialog.createDialog(frame, Localizer.getString(BattManGUI.class, "MENU_TEMPLATES").replace("...", ""), null, null, selector);
        dialog.setSize(500, 180);
        dialog.setLocationRelativeTo(frame);
        dialog.addCloseKey(KeyEvent.VK_ESCAPE);
        if (dialog.showModal() != CustomDialog.RESULT_OK) return;
        // Written in the same joined form that is split above, in the selector's order.
        registry.getConfiguration().putEntry(UNIT_ID + ".templates", String.join("\n", selector.getTemplateIdsInOrder()));
        registry.getConfiguration().putEntry(UNIT_ID + ".template", selector.getSelectedTemplate());
    }

    @I18nBundle({
            @I18nEntry(key = "DOWNLOAD_FOLDER", text = "Download from"),
            @I18nEntry(key = "DOWNLOAD_FOLDER_HELP", text = "<html>The folder whose files can be downloaded, as a URI (file:, ftp:, sftp:, http: ...)</html>"),
            @I18nEntry(key = "DOWNLOADING", text = "Downloading"),
            @I18nEntry(key = "DOWNLOADED", text = "%count% files downloaded to %folder%") })
    private void download() {
        InputDialog input = InputDialog.create(frame, null, Localizer.getString(BattManGUI.class, "DOWNLOAD_FOLDER"), Localizer.getString(BattManGUI.class, "DOWNLOAD_FOLDER_HELP"));
        // The default is the home folder as a file: URI.
        input.setInputText(setting("downloadFolder", new File(System.getProperty("user.home")).toURI().toString()), true);
        input.registerCloseKey(KeyEvent.VK_ESCAPE);
        if (input.showAndGetResult() != InputDialog.OK_OPTION) return;
        String folder = input.getInputText().trim();
        // Stored before the folder is listed, so a failing address is still offered next time.
        registry.getConfiguration().putEntry(UNIT_ID + ".downloadFolder", folder);
        String[] urls;
        try {
            FileObject[] children = VFSLibSettings.getManagerNetwork().resolveFile(folder).getChildren();
            // The folder's files, as URIs sorted as text.
            urls = Arrays.stream(children).map(f -> f.getName().getURI()).sorted().toArray(String[]::new);
        } catch (Exception e) {
            // Any failure to resolve or list the folder is shown for 10 s, and the download ends.
            statusBar.showMessage(folder + ": " + e.getMessage(), MessageType.ERROR, 10000);
            return;
        }
        DownloadDialog dialog = DownloadDialog.create(frame, null, null);
        dialog.setFileInfoSource(SystemFileInfoProvider.getInstance());
        dialog.setCheckBoxOption(null, false);
        dialog.setKeyBindings(KeyEvent.VK_ESCAPE);
        dialog.checkUrls(urls, false);
        Localizer.registerUnit("Commons_DownloadDialog", dialog);
        int result = dialog.showDialog();
        Localizer.unregisterUnit("Commons_DownloadDialog");
        if (result != DownloadDialog.RESULT_OK) return;
        // The target folder is the setting downloadTarget, by default Downloads in the home
        // folder.
        File target = new File(setting("downloadTarget", new File(System.getProperty("user.home"), "Downloads").getPath()));
        FileObject[] sources = dialog.getSelectedFiles();
        // Each source goes into the target folder under its base name.
        File[] targets = Arrays.stream(sources).map(f -> new File(target, f.getName().getBaseName())).toArray(File[]::new);
        // null means the user cancelled. Otherwise these are the files allowed to be written.
        File[] allowed = ChoiceDialog.confirmOverwriteFiles(frame, targets, null);
        if (allowed == null) return;
        List<File> writable = Arrays.asList(allowed);
        // Files left out are skipped, but they still count toward the progress.
        runDownload(sources, targets, writable, target);
    }

    /** Copies the files under a task dialog; sent to the background, the task goes on. */
    private void runDownload(FileObject[] sources, File[] targets, List<File> writable, File folder) {
        // A one-element array, so the task's body can reach its own monitor.
        TaskMonitor[] task = new TaskMonitor[1];
        task[0] = new TaskMonitor(() -> {
            int done = 0;
            try {
                FileUtils.prepareDirectory(folder);
                // Cancelling is checked between files, so the file being copied is finished first.
                for (int i = 0; i < sources.length && !task[0].isCancelled(); i++) {
                    task[0].setMessage(sources[i].getName().getBaseName());
                    if (writable.contains(targets[i])) {
                        try (InputStream in = sources[i].getContent().getInputStream()) {
                            // A failed write ends the copying, and the task fails with the message
                            // below.
                            if (!FileUtils.write(targets[i].getPath(), in, false)) throw new IOException("cannot write " + targets[i]);
                        }
                        done++;
                    }
                    // For example, with 3 files the progress reads 33.3, 66.7 and 100.
                    task[0].setProgress(100f * (i + 1) / sources.length);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            // The summary replaces the file name only when all files went through.
            task[0].setMessage(Localizer.getString(BattManGUI.class, "DOWNLOADED", new String[] { "%count%", "%folder%" }, new String[] { String.valueOf(done), folder.getPath() }));
        }, Localizer.getString(BattManGUI.class, "DOWNLOADING"), true, false, false);
        dockingPanel.showTaskDialog(task[0], new ImageIcon(TaskDialog.iconInformation), "Commons_TaskDialog", null);
        // This is reported only where the task has ended by the time the dialog returns. A task
        // sent to the background is not reported here.
        if (task[0].isTerminated()) statusBar.showMessage(task[0].getMessage(), task[0].getOutcome() == TaskMonitor.STATE_DONE ? MessageType.SUCCESS : MessageType.ERROR, 10000);
    }

    public static void main(String[] args) {
        // The whole program is built on the event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                BattManGUI gui = new BattManGUI(args);
                gui.getFrame().setVisible(true);
                // at the first start, while no connection is configured, the set-up wizard asks for one
                if (gui.getDatabase().getConnections().isEmpty()) SwingUtilities.invokeLater(gui::showDatabaseWizard);
                else if (gui.getChosenConnection() != null) SwingUtilities.invokeLater(gui::updateChosenSchema);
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
        toolsMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_TOOLS"));
        toolsMenu.setMnemonic(KeyEvent.VK_T);
        toolsMenu.add(menuItem("MENU_OPTIONS", this::showOptions));
        // The label's key is bundled at showCaptureTool.
        toolsMenu.add(menuItem("MENU_CAPTURE_TOOL", this::showCaptureTool));
        menuBar.add(toolsMenu);
    }

    /**
     * Opens the options dialog with the option pages of the program; OK writes the settings file
     * at once.
     */
    public OptionsDialog showOptions() {
        // Built once. Later calls show the same dialog with its pages.
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(frame, registry);
            optionsDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
            // The option pages (OptionsDialog.addUnit) are added here as their packages come in.
            optionsDialog.addUnit(DOCKING_PREFERENCES_ID, new DockingPreferencesPanel(), null);
            addPage(new AutoOffPanel());
            addPage(new DialogSettingsPanel());
            DisabledDialogsPanel disabledDialogs = new DisabledDialogsPanel();
            // Registered so that the Disabled Dialogs page can turn the freeze dialog off.
            // startHangMonitor checks that setting.
            disabledDialogs.registerDialog(FREEZE_DIALOG_ID, Localizer.getString(BattManGUI.class, "FREEZE_DIALOG_TYPE"), Localizer.getString(BattManGUI.class, "FREEZE_DIALOG"));
            addPage(disabledDialogs);
            addPage(new FileSettingsPanel());
            // The same page instance that the file-type opener reads.
            addPage(fileTypes);
            addPage(new OutputSettingsPanel());
            addPage(new MiscOptionsPanel());
            addPage(new PrintingPanel());
            registry.registerUnit("OptionsDialog", optionsDialog);
        }
        if (optionsDialog.showModal() == OptionsDialog.RESULT_OK) {
            // Writes the settings file without unregistering any unit. The settings are then
            // applied again.
            registry.prepareExit(false, true);
            applyDockingPreferences();
            applyDialogSettings();
            applyMiscOptions();
        }
        return optionsDialog;
    }

    /** An option page, kept under its class's name, where the page's static readers find it. */
    private void addPage(ConfigurablePanel page) {
        optionsDialog.addUnit(page.getClass().getSimpleName(), page, null);
    }

    // --- option pages: energy saving (auto-off), dialogs, disabled dialogs, files, file types,
    // output ---

    /** The id of the freeze dialog, which the Disabled Dialogs page can turn off and on again. */
    static final String FREEZE_DIALOG_ID = "Commons_EDTHang";

    /** The program's file types: id, label, extensions (the pattern until the user changes it), MIME type. */
    @I18nBundle({
            @I18nEntry(key = "FILE_TYPE_TEXT", text = "Text files"),
            @I18nEntry(key = "FILE_TYPE_CSV", text = "Measurements (CSV)"),
            @I18nEntry(key = "FILE_TYPE_XML", text = "XML files"),
            @I18nEntry(key = "FREEZE_DIALOG_TYPE", text = "Warning"),
            @I18nEntry(key = "FREEZE_DIALOG", text = "The event thread hangs: offer to freeze the program") })
    static final String[][] FILE_TYPES = {
            { "text", Localizer.getString(BattManGUI.class, "FILE_TYPE_TEXT"), "txt log", "text/plain" },
            { "csv", Localizer.getString(BattManGUI.class, "FILE_TYPE_CSV"), "csv", "text/csv" },
            { "xml", Localizer.getString(BattManGUI.class, "FILE_TYPE_XML"), "xml", "text/xml" } };

    /**
     * On the first start, the operating system's auto-off commands, the output window's character
     * limit, the Miscellaneous page's settings and the program's file types.
     */
    private void writeOptionDefaults() {
        Configuration config = registry.getConfiguration();
        String autoOff = registry.getUnitId(AutoOffPanel.class);
        // The presence of one key of a page stands for the whole page having been stored. Only
        // where it is absent are the defaults written.
        if (!config.containsKey(autoOff + ":textFieldCancelSeconds.text")) AutoOffPanel.setDefaults(autoOff, config, 30, false);
        String output = registry.getUnitId(OutputSettingsPanel.class);
        if (!config.containsKey(output + ":textFieldMaxChars.text")) OutputSettingsPanel.putMaxChars(output, config, 50000);
        String misc = registry.getUnitId(MiscOptionsPanel.class);
        // The Miscellaneous page's defaults are written only while its auto-save field is absent.
        if (!config.containsKey(misc + ":textFieldAutoSave.text")) MiscOptionsPanel.writeSettings(misc, config, 75, true, 30, 100, true, Level.INFO, false, false, 10);
        String fileTypes = registry.getUnitId(FileTypesPanel.class);
        ItemMap types = new ItemMap();
        for (String[] type : FILE_TYPES) {
            // A type is put only where its pattern is absent, so the user's changes survive. It
            // gets its extensions from type[2] and its MIME type from type[3].
            if (!config.containsKey(fileTypes + ":" + type[0] + ".pattern")) types.put(type[0], new FileType(type[0], type[2], 1, type[3], 3, true, true));
        }
        // Nothing is stored when every type already exists. The on-the-fly setting keeps its
        // stored value, or true where it is absent.
        if (!types.isEmpty()) FileTypesPanel.storeOptions(fileTypes, config, config.getBoolean(fileTypes + ":checkBoxOnTheFly.selected", true), types);
    }

    private static final String AUTO_SAVE_ID = "AutoSave";

    /** The scale of the look and feel's fonts in effect. */
    private float fontScale = 1;

    /**
     * The Miscellaneous page's settings, where they act: the hang monitor, the log level of the
     * program's log, the scroll restore of the lists (copied to GUIUnitScrollRestore, which the
     * file lists read), the font size of the look and feel's fonts, the automatic save of the
     * settings file.
     */
    private void applyMiscOptions() {
        Configuration config = registry.getConfiguration();
        String misc = registry.getUnitId(MiscOptionsPanel.class);
        // Removed first, so a second call after the Options dialog's OK restarts the monitor with
        // the new settings instead of adding another.
        taskManager.removeTask(HANG_MONITOR_ID);
        startHangMonitor();
        Localizer.getInstance().getLogger().setLevel(MiscOptionsPanel.loadLogLevel(misc, config, Level.INFO));
        // Copied as true or false under GUIUnitScrollRestore.
        config.putEntry("GUIUnitScrollRestore", String.valueOf(MiscOptionsPanel.loadScrollRestore(misc, config, true)));
        // A percentage as a factor. For example, 125 gives 1.25.
        float scale = MiscOptionsPanel.loadFontSizePercent(misc, config, 100) / 100f;
        if (scale != fontScale) {
            fontScale = scale;
            // UIManager.put sets the program's own defaults and leaves the look and feel's
            // defaults as they are. Each change therefore scales the original sizes: 120 and then
            // 150 gives 1.5 times, not 1.8.
            for (Object key : java.util.Collections.list(UIManager.getLookAndFeelDefaults().keys())) {
                if (UIManager.getLookAndFeelDefaults().get(key) instanceof javax.swing.plaf.FontUIResource font) UIManager.put(key, new javax.swing.plaf.FontUIResource(font.deriveFont(font.getSize2D() * scale)));
            }
            // Only the main window's component tree is updated here.
            SwingUtilities.updateComponentTreeUI(frame);
        }
        // Removed first, for the same reason as the hang monitor.
        taskManager.removeTask(AUTO_SAVE_ID);
        int minutes = MiscOptionsPanel.loadAutoSaveInterval(misc, config, 10);
        // Only where the save is enabled and minutes > 0. The period is in seconds, so 10 minutes
        // gives 600. The save itself runs on the event thread and stores without unregistering.
        if (MiscOptionsPanel.loadAutoSaveEnabled(misc, config, false) && minutes > 0) taskManager.addTask(AUTO_SAVE_ID, new PeriodicTask(
                () -> SwingUtilities.invokeLater(() -> registry.prepareExit(false, true)), "Writes the settings file", "Automatic save", 60 * minutes, Thread.MIN_PRIORITY, false));
    }

    /** The task dialog closes after the time of the Dialogs page (TaskDialogTimeout, where the task dialog reads it). */
    private void applyDialogSettings() {
        Configuration config = registry.getConfiguration();
        String dialogs = registry.getUnitId(DialogSettingsPanel.class);
        // Copied only once the Dialogs page has stored its field. Until then TaskDialogTimeout is
        // left as it is.
        if (config.containsKey(dialogs + ":textFieldTaskTimeout.text")) config.putEntry("TaskDialogTimeout", String.valueOf(DialogSettingsPanel.loadTimeout(dialogs, config, 2000)));
    }

    /**
     * Carries out the auto-off command chosen on File > Exit while tasks ran (stand by, log off,
     * reboot, shut down or exit), once the tasks have ended, after its cancel countdown.
     */
    private void checkAutoOff() {
        String command = statusBar.getAutoOffCommand();
        // normal means no command is pending. While any task is active, nothing happens, and a
        // later layout change checks again.
        if ("normal".equals(command) || Arrays.stream(taskRegistry.getTaskIds()).map(taskRegistry::getTask).anyMatch(taskRegistry::isActive)) return;
        // Reset before the command runs, so a later layout change cannot run it again.
        statusBar.setAutoOffCommand("normal");
        // Where performAutoOff did not carry out the command and it is the exit action, the main
        // window is closed here.
        if (!AutoOffPanel.performAutoOff(command, frame) && AutoOffPanel.EXIT_ACTION.equals(command)) close();
    }

    // --- docking main panel, task window, Window menu, capture tool ---

    private DockingPanel dockingPanel;
    private EditorWindow editorWindow;
    /** The File Types page, which also tells the file-type opener how each type is opened. */
    private final FileTypesPanel fileTypes = createFileTypesPanel();
    private FileSystemWindow fileSystemWindow;
    private LogTabHost outputWindow;
    private VFSSession networkWindow;
    private SearcherTab searchWindow;
    /** The database window: the tab host of each database session. */
    private DatabaseWindow databaseWindow;
    private CaptureToolFrame captureTool;

    /**
     * The main window's content: a docking panel with the file system window docked at the left,
     * the network window at the right, the task, output and search windows at the bottom; the status bar shows its notifications. The Window menu shows, hides, moves and sets the docking
     * mode of each docked window, and the panel tracks the main window's focus.
     */
    @I18nBundle({ @I18nEntry(key = "MENU_WINDOW", text = "Window") })
    private void createDockingPanel(JMenuBar menuBar) {
        dockingPanel = new DockingPanel();
        // Kept as the service DockingManager.
        Localizer.registerDialog("DockingManager", dockingPanel);
        dockingPanel.setDockingLayout(statusBar);
        // The task registry that confirmExit and checkAutoOff read.
        taskRegistry = dockingPanel.getTaskRegistry();
        frame.getContentPane().add(dockingPanel, java.awt.BorderLayout.CENTER);
        TaskPanel taskPanel = new TaskPanel();
        dockingPanel.addItem(taskPanel, DockingPanel.LOCATION_BOTTOM);
        registry.registerUnit("TaskPanel", taskPanel);
        fileSystemWindow = new FileSystemWindow();
        dockingPanel.addItem(fileSystemWindow, DockingPanel.LOCATION_LEFT);
        outputWindow = new LogTabHost();
        dockingPanel.addItem(outputWindow, DockingPanel.LOCATION_BOTTOM);
        registry.registerUnit("OutputWindow", outputWindow);
        // The log file is started here and shown as the output window's first tab.
        outputWindow.addItem(new OutputLogFileTab(startLogFile(), "UTF-8"));
        // the window's search needs its options and the tab window of its results
        fileSystemWindow.setSearchOptions(new SearchOptions(registry.getConfiguration()));
        fileSystemWindow.setHost(outputWindow);
        fileSystemWindow.setDragEnabled(true);
        registry.registerUnit("FileSystemWindow", fileSystemWindow);
        // the network sessions at the right, the results of the local and the network searches at the bottom
        networkWindow = new VFSSession();
        dockingPanel.addItem(networkWindow, 4); // 4: the right side
        registry.registerUnit("NetworkWindow", networkWindow);
        // The search window is told the panel and its location, and each search's results go to
        // it.
        searchWindow = new SearcherTab(dockingPanel, DockingPanel.LOCATION_BOTTOM);
        dockingPanel.addItem(searchWindow, DockingPanel.LOCATION_BOTTOM);
        registry.registerUnit("SearchWindow", searchWindow);
        fileSystemWindow.addResultListener(searchWindow);
        databaseWindow = new DatabaseWindow();
        dockingPanel.addItem(databaseWindow, DockingPanel.LOCATION_TOP);
        registry.registerUnit("DatabaseWindow", databaseWindow);
        JMenu windowMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_WINDOW"));
        windowMenu.setMnemonic(KeyEvent.VK_W);
        dockingPanel.setOwnerMenu(windowMenu);
        menuBar.add(windowMenu);
        dockingPanel.addWindowFocusTracking(frame);
        // The panel exists now. The preferences are applied again after the Options dialog's OK.
        applyDockingPreferences();
    }

    /**
     * Static, because it is called from a field initializer. Each type's label comes from
     * FILE_TYPES.
     */
    private static FileTypesPanel createFileTypesPanel() {
        FileTypesPanel fileTypes = new FileTypesPanel();
        for (String[] type : FILE_TYPES) fileTypes.putTypeLabel(type[0], type[1]);
        return fileTypes;
    }

    /**
     * The editor window ("Documents", docked at the right) with its items in the File menu and its
     * tool bar: files are opened by their type, as the File Types page says, through the file-type
     * opener, also from the file system window, the network sessions and Recently Opened.
     */
    private void createEditorWindow(JMenu fileMenu, JMenuItem exitItem) {
        editorWindow = new EditorWindow();
        dockingPanel.addItem(editorWindow, 4); // the right bar
        // The editor window hears of closing through the docking panel.
        dockingPanel.addCloseListener(editorWindow);
        FileTypesOpener opener = new FileTypesOpener(registry, registry.getUnitId(FileTypesPanel.class), fileTypes, editorWindow, null, null, null);
        editorWindow.installMenus(fileMenu, exitItem, opener, true);
        // the menus first: the settings read then fill Recently Opened
        registry.registerUnit("EditorWindow", editorWindow);
        editorWindow.addEntryFilter(opener);
        fileSystemWindow.addActionListener(opener);
        // The opener is added before any session opens, and openSession hands the network window's
        // filters to each new tab.
        networkWindow.filters.addElement(opener);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (ToolBarItem item : editorWindow.createToolBarButtons(toolBar, 16, true)) toolBar.add(item.getComponent());
        frame.getContentPane().add(toolBar, java.awt.BorderLayout.NORTH);
    }

    /**
     * The program's log file, battman.log beside the settings file: the messages logged from now
     * on are appended to it.
     */
    public static File startLogFile() {
        File logFile = getLogFile();
        try {
            // FileHandler needs the folder to exist.
            logFile.getParentFile().mkdirs();
            // true appends, so the records of earlier runs are kept.
            FileHandler handler = new FileHandler(logFile.getPath(), true);
            handler.setEncoding("UTF-8");
            handler.setFormatter(new SimpleFormatter());
            Localizer.getInstance().getLogger().addHandler(handler);
            Localizer.log(Level.INFO, PRODUCT_NAME + " " + VERSION + " started");
        } catch (IOException e) {
            // A failure is only printed. The file is still returned and opened in the output
            // window.
            e.printStackTrace();
        }
        return logFile;
    }

    /**
     * The program's one database registry (connections, connectors, the datasets' logging queues),
     * kept as the service "DatabaseDialect"; its logger writes to ~/.battman/failsafe while the
     * database is out of reach.
     */
    private final DatabaseDialect database = createDatabase();

    /**
     * Static, because it runs as a field initializer, before the constructor's body.
     */
    private static DatabaseDialect createDatabase() {
        DatabaseDialect database = new DefaultDialect();
        File failsafe = new File(getSettingsFile().getParentFile(), "failsafe");
        failsafe.mkdirs();
        database.setFailsafeDirectory(failsafe);
        // Every connector is registered, so a connection of any type can be described.
        Arrays.stream(DBUtils.getAllConnectors()).forEach(database::addConfig);
        Localizer.registerDialog("DatabaseDialect", database);
        return database;
    }

    // --- database: the connections (Database > Connections...) ---

    /** The settings of the connections, in the user's order, under CONNECTION_KEY + 0, 1, ... */
    static final String CONNECTION_KEY = UNIT_ID + ".connection.";

    @I18nBundle({
            @I18nEntry(key = "MENU_DATABASE", text = "Database"),
            @I18nEntry(key = "MENU_CONNECTIONS", text = "Connections..."),
            @I18nEntry(key = "CONNECTION_CHOSEN", text = "Connection %name% chosen"),
            @I18nEntry(key = "MENU_BACKUP", text = "Backup..."),
            @I18nEntry(key = "MENU_RESTORE", text = "Restore..."),
            @I18nEntry(key = "MENU_TABLES", text = "Tables..."),
            @I18nEntry(key = "MENU_SEQUENCES", text = "Repair Sequences...") })
    private void createDatabaseMenu(JMenuBar menuBar) {
        // The stored connections are in the registry before any menu item can use them.
        loadConnections();
        JMenu databaseMenu = new JMenu(Localizer.getString(BattManGUI.class, "MENU_DATABASE"));
        databaseMenu.setMnemonic(KeyEvent.VK_D);
        databaseMenu.add(menuItem("MENU_CONNECTIONS", this::showConnections));
        databaseMenu.add(menuItem("MENU_NEW_DATABASE", this::showDatabaseWizard));
        databaseMenu.addSeparator();
        databaseMenu.add(menuItem("MENU_BACKUP", this::showBackup));
        databaseMenu.add(menuItem("MENU_RESTORE", this::showRestore));
        databaseMenu.addSeparator();
        databaseMenu.add(menuItem("MENU_TABLES", this::showTables));
        databaseMenu.add(menuItem("MENU_SEQUENCES", this::showSequences));
        // After Tools and the Network menu that addDialogJobs put at Tools + 1.
        menuBar.add(databaseMenu, menuBar.getComponentIndex(toolsMenu) + 2);
    }

    /** Registers the connections that the settings keep with the program's database registry. */
    private void loadConnections() {
        for (Object connection : readConnections())
            database.addConnection(((ConnectionDescriptor) connection).getId(""), (ConnectionDescriptor) connection);
    }

    private java.util.Vector readConnections() {
        Configuration config = registry.getConfiguration();
        java.util.Vector connections = new java.util.Vector();
        // Reads up to the first missing index. With keys 0, 1 and 3, only 0 and 1 are read.
        for (int n = 0; config.containsKey(CONNECTION_KEY + n); n++) {
            Configuration settings = config.getObject(CONNECTION_KEY + n, Configuration.class);
            connections.add(new ConnectionDescriptor(settings.getObject(ConnectionDescriptor.KEY_ID, String.class), settings, database));
        }
        return connections;
    }

    /** Keeps the connections in the settings, in their order; a password only where it is to be saved. */
    private void storeConnections(java.util.Vector connections) {
        Configuration config = registry.getConfiguration();
        // Every entry from index 0 on is cleared first, so a shorter list leaves no old entries
        // behind.
        UnitConfigs.clearFrom(config, CONNECTION_KEY, 0);
        // Copies, so clearing the passwords leaves the descriptors in use untouched.
        java.util.Vector copies = new java.util.Vector();
        for (Object connection : connections) {
            Configuration copy = new Configuration();
            ConfigurationHelper.copy(((ConnectionDescriptor) connection).getConfiguration(), copy);
            copies.add(new ConnectionDescriptor(((ConnectionDescriptor) connection).getId(""), copy, database));
        }
        DatabaseConnectionDialog.clearPasswords(copies);
        for (int n = 0; n < copies.size(); n++) config.setObject(CONNECTION_KEY + n, ((ConnectionDescriptor) copies.get(n)).getConfiguration());
    }

    /** Keeps the connection as the chosen one, after those the settings keep. */
    private void keepChosenConnection(ConnectionDescriptor chosen) {
        java.util.Vector connections = new java.util.Vector();
        // The registry's descriptors for the ids the settings keep, in their stored order.
        for (Object connection : readConnections()) connections.add(database.getConnection(((ConnectionDescriptor) connection).getId("")));
        // The chosen connection is appended only when it is not already among them.
        if (!connections.contains(chosen)) connections.add(chosen);
        if (database.getConnection(chosen.getId("")) == null) database.addConnection(chosen.getId(""), chosen);
        storeConnections(connections);
        registry.getConfiguration().putEntry(UNIT_ID + ".connection", chosen.getId(""));
        statusBar.showMessage(Localizer.getString(BattManGUI.class, "CONNECTION_CHOSEN", new String[] { "%name%" }, new String[] { chosen.getName("") }), MessageType.INFO, 10000);
        // The settings file is written at once.
        registry.prepareExit(false, true);
    }

    /**
     * The connection of the program's embedded Derby database, in the folder "database" beside the
     * settings file: the one the settings keep, else a new one (read only: its settings are the
     * program's).
     */
    @I18nBundle({ @I18nEntry(key = "EMBEDDED_NAME", text = "BattMan Database") })
    private ConnectionDescriptor createEmbeddedConnection() {
        // The first connection of the embedded type is reused, so the wizard never adds a second
        // one.
        ConnectionDescriptor[] embedded = database.getConnectionsOfType(SequenceSql.class.getName());
        if (embedded.length > 0) return embedded[0];
        ConnectionDescriptor connection = new ConnectionDescriptor(database.createConnectionId(), new Configuration(), database);
        connection.setName(Localizer.getString(BattManGUI.class, "EMBEDDED_NAME"));
        connection.setDriver(SequenceSql.class.getName());
        connection.setEmbedded(true);
        Configuration settings = connection.getConfiguration();
        settings.putEntry("PARAM_DB_NAME", new File(getSettingsFile().getParentFile(), "database").getPath());
        settings.putEntry("PARAM_DB_USER", "app");
        settings.putEntry("PARAM_DB_USER_PWD", "");
        settings.setBoolean("PARAM_DB_SAVE_USER_PWD", true);
        // The database is created where it does not exist yet.
        settings.putEntry("PARAM_DB_CREATE", "true");
        return connection;
    }

    /**
     * Database > New Database..., and at the program's start while no connection is configured:
     * the set-up wizard. Its first page offers the embedded database, a connection file to import
     * or an external server; the last two only where the program's licence allows them
     * (EditionRestrictions, which refuses them without a valid licence). Finish keeps the new
     * connection as the chosen one; the embedded database is created on the way (ConnectionPage).
     */
    @I18nBundle({
            @I18nEntry(key = "WIZARD_TITLE", text = "New Database"),
            @I18nEntry(key = "IMPORT_TITLE", text = "Please choose the connection file to import"),
            @I18nEntry(key = "IMPORT_OVERVIEW", text = "Connection file") })
    public WizardDialog showDatabaseWizard() {
        WizardDialog wizard = new WizardDialog(frame);
        wizard.setTitle(Localizer.getString(BattManGUI.class, "WIZARD_TITLE"));
        wizard.setEmbeddedConnection(createEmbeddedConnection());
        DatabaseTypePanel typePage = new DatabaseTypePanel();
        ConnectionPage connectionPage = new ConnectionPage();
        ExternalDatabasePanel externalPage = new ExternalDatabasePanel();
        externalPage.setTypeChooser(typePage);
        externalPage.setParentPage(connectionPage);
        externalPage.setConnectionList(database);
        FileChooserPanel importPage = new FileChooserPanel();
        importPage.setTitle(Localizer.getString(BattManGUI.class, "IMPORT_TITLE"));
        importPage.setOverviewText(Localizer.getString(BattManGUI.class, "IMPORT_OVERVIEW"));
        typePage.setConnectionList(database);
        typePage.setEmbeddedPage(connectionPage);
        typePage.setExternalPage(externalPage);
        typePage.setImportPage(importPage);
        typePage.setRestrictions(new EditionRestrictions(license));
        wizard.setStartPage(typePage);
        wizard.bindCloseKey(KeyEvent.VK_ESCAPE);
        wizard.setSize(700, 500);
        wizard.setLocationRelativeTo(frame);
        // Blocks until the wizard is closed.
        int result = wizard.showWizard();
        wizard.dispose();
        if (result != WizardDialog.FINISH_BUTTON_CODE) return wizard;
        ConnectionDescriptor chosen = connectionPage.getConnection();
        if (typePage.getState().getBoolean("radioButtonImport", false)) {
            // With no file chosen, the default is an empty array. files[0] then throws, and that
            // is caught below and shown.
            String[] files = (String[]) importPage.getState().getObject(FileChooserPanel.SELECTION_KEY, String[].class, new String[0]);
            Configuration settings = new Configuration();
            try {
                settings.loadXml(new File(files[0]));
                chosen = new ConnectionDescriptor(settings.getObject(ConnectionDescriptor.KEY_ID, String.class), settings, database);
            } catch (IOException | RuntimeException e) {
                statusBar.showMessage(e.toString(), MessageType.ERROR, 10000);
                return wizard;
            }
        }
        // With no connection, nothing is kept and no schema update runs.
        if (chosen != null) keepChosenConnection(chosen);
        // The update reads the chosen connection from the setting just written.
        if (chosen != null) updateChosenSchema();
        return wizard;
    }

    /** The id of the connection chosen with Connect (setting BattManGUI.connection), or null. */
    public String getChosenConnection() {
        return setting("connection", null);
    }

    /**
     * Database > Connections...: defines, edits, sorts, checks, imports and exports the
     * connections. OK and Connect keep them in the registry and the settings; Connect also keeps
     * the selected connection as the chosen one and opens a session on each selected connection.
     */
    public DatabaseConnectionDialog showConnections() {
        DatabaseConnectionDialog dialog = new DatabaseConnectionDialog(frame);
        dialog.setDatabase(database);
        dialog.setConnectionChecker(dockingPanel);
        dialog.registerEscapeKey(KeyEvent.VK_ESCAPE);
        registry.registerUnit("DatabaseConnectionDialog", dialog);
        java.util.Vector known = new java.util.Vector();
        for (Object connection : readConnections()) known.add(database.getConnection(((ConnectionDescriptor) connection).getId("")));
        dialog.setConnections(known);
        // An id kept for a connection the registry no longer has counts as none.
        ConnectionDescriptor chosen = getChosenConnection() != null ? database.getConnection(getChosenConnection()) : null;
        if (chosen != null) dialog.selectConnectionByName(chosen.getName(""));
        int result = dialog.showDialog();
        registry.unregisterUnit(dialog);
        dialog.dispose();
        // Cancel changes neither the registry nor the settings.
        if (result == DatabaseConnectionDialog.RESULT_CANCEL) return dialog;
        database.replaceConnections(dialog.getConnections());
        storeConnections(dialog.getConnections());
        ConnectionDescriptor[] selected = dialog.getSelectedConnections();
        // Connect acts only with at least one connection selected. The first one becomes the
        // chosen connection.
        boolean connect = result == DatabaseConnectionDialog.RESULT_CONNECT && selected.length > 0;
        if (connect) {
            registry.getConfiguration().putEntry(UNIT_ID + ".connection", selected[0].getId(""));
            statusBar.showMessage(Localizer.getString(BattManGUI.class, "CONNECTION_CHOSEN", new String[] { "%name%" }, new String[] { selected[0].getName("") }), MessageType.INFO, 10000);
        }
        // The settings file is written before the sessions open.
        registry.prepareExit(false, true);
        if (connect) updateSchema(openSessions(selected)); // on the session's connection, opened with the login given
        return dialog;
    }

    // --- database sessions: the database window, a tab host per session ---

    /** The database window: a docked tab window that holds the tab host of each database session. */
    static class DatabaseWindow extends TabbedPanel implements TabContainer {
        @I18nBundle({ @I18nEntry(key = "TITLE", text = "Databases"), @I18nEntry(key = "TOOLTIP", text = "Shows the database sessions") })
        DatabaseWindow() {
            settings.title = Localizer.getString(DatabaseWindow.class, "TITLE");
            settings.description = Localizer.getString(DatabaseWindow.class, "TOOLTIP");
            settings.groupName = DatabaseWindow.class.getSimpleName();
            // The window stays docked while it holds no session.
            closeWhenEmpty = false;
        }
    }

    /**
     * Opens a session on each connection under a task dialog (DatabaseSessionTask): each is
     * checked, its login asked where it keeps no password, and gets a tab host in the database
     * window; the outcome goes to the status bar, and the connectors of the failed ones are dropped.
     *
     * @return the first connection's connector where its session opened, else null
     */
    AbstractDatabase openSessions(ConnectionDescriptor[] connections) {
        java.util.Vector dataSources = new java.util.Vector();
        // One connector per connection in the same order, so dataSources.get(0) belongs to the
        // first connection. The array must not be empty, and showConnections calls this only with
        // a selection.
        for (ConnectionDescriptor connection : connections) dataSources.add(database.createConnector(connection, false));
        TaskMonitor task = DatabaseSessionTask.create(new java.util.Vector(Arrays.asList(connections)), dataSources, this::askLogin,
                this::createSessionTab, true, null, databaseWindow, null, true, 60);
        dockingPanel.showTaskDialog(task, task.getIcon(), null, null);
        // A task sent to the background is not reported here, and its connectors are not dropped.
        if (!task.isTerminated()) return null;
        statusBar.showMessage(task.getMessage(), task.getOutcome() == TaskMonitor.STATE_DONE ? MessageType.SUCCESS : MessageType.ERROR, 10000);
        // The connectors that did not connect are dropped from the registry.
        for (Object db : dataSources) if (!((AbstractDatabase) db).isConnected()) database.removeConnector((AbstractDatabase) db); // no session on it
        return ((AbstractDatabase) dataSources.get(0)).isConnected() ? (AbstractDatabase) dataSources.get(0) : null;
    }

    /** The login of a connection that keeps no password, asked with the login dialog; false if it was cancelled. */
    @I18nBundle({ @I18nEntry(key = "LOGIN_TITLE", text = "Login"), @I18nEntry(key = "LOGIN_TEXT", text = "Connection %name%") })
    boolean askLogin(ConnectionDescriptor connection) {
        // Called from the task's thread. The dialog is shown on the event thread, and its result
        // is read after the wait.
        Configuration settings = connection.getConfiguration();
        LoginDialog[] dialog = new LoginDialog[1];
        onEventThread(() -> {
            dialog[0] = DBUtils.createDialog(frame, Localizer.getString(BattManGUI.class, "LOGIN_TITLE"), false, true, false,
                    Localizer.getString(BattManGUI.class, "LOGIN_TEXT", new String[] { "%name%" }, new String[] { connection.getName("") }), false, null);
            dialog[0].setUser(settings.getObject("PARAM_DB_USER", String.class, ""));
            dialog[0].showAndGetResult();
            dialog[0].dispose();
        });
        // Any result other than OK counts as cancelled, and the settings stay as they were.
        if (dialog[0].getResult() != LoginDialog.OK_OPTION) return false;
        // The user name goes into the connection's settings. The password is set on the
        // descriptor.
        settings.putEntry("PARAM_DB_USER", dialog[0].getUser());
        connection.setPassword(dialog[0].getPassword());
        return true;
    }

    /**
     * The tab host of a database session (a TabbedContainer) in the database window; the battery
     * and measurement views are not in the program, so it opens with no tabs.
     */
    TabHostBase createSessionTab(TabContainer container, ConnectionDescriptor connection, AbstractDatabase db, String title, String tooltip, boolean show) {
        // A one-element array carries the host out of the lambda.
        TabbedContainer[] host = new TabbedContainer[1];
        onEventThread(() -> {
            host[0] = new TabbedContainer(db, connection.getId(""), "/com/lf/commons/resource/data_16.png", true);
            host[0].getDockable().setTitle(title);
            host[0].getDockable().setToolTip(tooltip);
            databaseWindow.addItem(host[0]);
            if (show) dockingPanel.showItem(databaseWindow);
        });
        return host[0];
    }

    /** Runs the code on the event thread and waits for it (a task's thread asks and shows through it). */
    private static void onEventThread(Runnable code) {
        try {
            // On the event thread the code runs directly, since SwingUtilities.invokeAndWait
            // throws an Error when called from that thread.
            if (SwingUtilities.isEventDispatchThread()) code.run();
            else SwingUtilities.invokeAndWait(code);
        } catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
            // An interruption, or anything the code threw (wrapped in InvocationTargetException),
            // comes back unchecked.
            throw new IllegalStateException(e);
        }
    }

    // --- database: backup and restore (Database > Backup..., Restore...) ---

    /** @return the chosen connection's connector, connected (with the login asked where no password is saved), or null (told on the status bar) */
    @I18nBundle({ @I18nEntry(key = "NO_CONNECTION", text = "No connection is chosen (Database > Connections..., Connect)"),
            @I18nEntry(key = "CONNECT_FAILED", text = "The connection %name% could not be opened") })
    AbstractDatabase openChosenDatabase() {
        // A kept id whose connection the registry no longer has counts as no connection.
        ConnectionDescriptor chosen = getChosenConnection() != null ? database.getConnection(getChosenConnection()) : null;
        if (chosen == null) {
            statusBar.showMessage(Localizer.getString(BattManGUI.class, "NO_CONNECTION"), MessageType.ERROR, 10000);
            return null;
        }
        // The login is asked only where no password is saved. Cancelling it ends here without a
        // message.
        if (!chosen.isSavePassword(false) && !askLogin(chosen)) return null;
        AbstractDatabase db = database.createConnector(chosen, false);
        // connect2 returns 0 when the connection opened. Any other value is taken as a failure.
        if (db.connect2(db.getUrl()) != 0) {
            statusBar.showMessage(Localizer.getString(BattManGUI.class, "CONNECT_FAILED", new String[] { "%name%" }, new String[] { chosen.getName("") }), MessageType.ERROR, 10000);
            database.removeConnector(db); // a session's check would connect it
            return null;
        }
        return db;
    }

    /** The schema update at the start and after the set-up wizard, on a connection of its own, closed afterwards. */
    void updateChosenSchema() {
        AbstractDatabase db = openChosenDatabase();
        TaskMonitor task = updateSchema(db);
        // The connection is closed after the task ends, also when the task was sent to the
        // background.
        if (db != null) closeChosenDatabase(db, task);
    }

    /** Closes and drops a connection of openChosenDatabase once its task (null: none) has ended; a task sent to the background keeps it till then. */
    void closeChosenDatabase(AbstractDatabase db, TaskMonitor task) {
        if (task != null) {
            // The listener calls this again with null, which closes the connection.
            task.addCompletionListener(ended -> closeChosenDatabase(db, null));
            return;
        }
        db.disconnect();
        database.removeConnector(db);
    }

    /**
     * The schema update after connecting: DatabaseUpdater brings the schema to the program's
     * version with the program's update description (database_update.xml: its key/value table
     * SYSSCHEMAPROPS, update log SYSUPDATELOG/SYSUPDATESTEP and change log SYSCHANGELOG) in the
     * task dialog, and shows the steps of an update in the output window; a schema newer than the
     * program stops it. The outcome is told on the status bar; its task is returned (null without a connection).
     */
    TaskMonitor updateSchema(AbstractDatabase db) {
        if (db == null) return null;
        SchemaProps props = new SchemaProps();
        // The schema's properties are read before the task is built.
        props.read(db, db.getConnection(), "SYSSCHEMAPROPS");
        TaskMonitor task = DatabaseUpdater.createBackgroundTask(null, PRODUCT_NAME, db, props, new DatabaseUpdate(BattManGUI.class.getResource("database_update.xml")),
                null, null, registry.getDeployConfig(), "SYSSCHEMAPROPS", outputWindow, null, true, null, "SYSUPDATELOG", "SYSUPDATESTEP", "UL_", "US_", null, null, null);
        dockingPanel.showTaskDialog(task, new ImageIcon(TaskDialog.iconInformation), "Commons_TaskDialog", null);
        // Reported right after the task dialog returns.
        statusBar.showMessage(task.getMessage().trim(), task.getOutcome() == TaskMonitor.STATE_DONE ? MessageType.SUCCESS : MessageType.ERROR, 10000);
        return task;
    }

    /**
     * A backup holds the tables of the schema that the connection works in (the catalog where the
     * DBMS has no schemas), the sequences' tables (SEQ_...) and the schema's own tables that the
     * schema update writes (SYS...: its properties, update log and change log) aside; kept in the
     * dialect for the backup, the restore check, the table manager and the sequence repair.
     */
    void setBackupSchema(AbstractDatabase db) {
        try {
            java.sql.Connection con = db.getConnection();
            // Cleared, so only this connection's schema is held.
            database.getTables().clear();
            // The schema, or the catalog where there is none. The pattern matches names that start
            // with SEQ_ or SYS in any case, such as seq_battery or SYSCHANGELOG.
            database.getTables().add(new String[] { con.getSchema() != null ? con.getSchema() : con.getCatalog(), null, "(?i)(SEQ_|SYS).*" });
        } catch (java.sql.SQLException e) {
            statusBar.showMessage(e.toString(), MessageType.ERROR, 10000);
        }
    }

    /** The backup wizard: the format page, then the file page. */
    static class BackupWizard extends WizardDialog implements BackupContext {
        final BackupFormatPanel formatPage = new BackupFormatPanel();
        final FileChooserPanel filePage = new FileChooserPanel();
        /**
         * battman-backup- followed by the day the wizard was created, as yyyyMMdd. The three files
         * below differ only in their extension.
         */
        final File base = new File(System.getProperty("user.home"), "battman-backup-" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));

        BackupWizard(JFrame owner) {
            super(owner);
            formatPage.setNextStep(filePage);
            filePage.setInvertSelection(true);
            setStartPage(formatPage);
        }

        public FileChooserPanel getFileChooserPanel() {
            return filePage;
        }

        public File getXmlFile() {
            return new File(base.getPath() + ".xml");
        }

        public File getZipFile() {
            return new File(base.getPath() + ".zip");
        }

        public File getPgpFile() {
            return new File(base.getPath() + ".pgp");
        }

        public char[] getPassword() {
            return null;
        }
    }

    /**
     * Database > Backup...: the chosen connection's tables (sequence tables aside) exported through
     * DatabaseExporter into an XML file or a ZIP file holding it, as a task.
     */
    @I18nBundle({ @I18nEntry(key = "BACKUP_TITLE", text = "Backup"),
            @I18nEntry(key = "BACKUP_DONE", text = "Backup written to %file%") })
    public WizardDialog showBackup() {
        AbstractDatabase db = openChosenDatabase();
        if (db == null) return null;
        setBackupSchema(db);
        // the backup holds the database's schema version, which the restore check compares with the target's
        registry.getDeployConfig().setSchemaVersion(database.readSchemaProps(db, db.getConnection()).getSchemaVersion());
        BackupWizard wizard = new BackupWizard(frame);
        wizard.setTitle(Localizer.getString(BattManGUI.class, "BACKUP_TITLE"));
        wizard.bindCloseKey(KeyEvent.VK_ESCAPE);
        wizard.setSize(700, 500);
        wizard.setLocationRelativeTo(frame);
        int result = wizard.showWizard();
        wizard.dispose();
        // Read whatever the result, and checked in the condition below.
        File file = wizard.filePage.getSelectedFile();
        // Cancel, no file, or a refused overwrite closes the connection, and nothing is written.
        if (result != WizardDialog.FINISH_BUTTON_CODE || file == null || file.exists() && !ChoiceDialog.confirmOverwrite(frame, file, null)) {
            closeChosenDatabase(db, null);
            return wizard;
        }
        // A ZIP file unless XML is selected. Where the page keeps no choice, this is ZIP too.
        boolean zip = !wizard.formatPage.getState().getBoolean("radioButtonXML", false);
        TaskMonitor[] task = new TaskMonitor[1];
        task[0] = new TaskMonitor(() -> {
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                DatabaseExporter exporter = new DatabaseExporter(db, database.getTables(), null, database.getExtraNames(), registry.getDeployConfig(), null, true, true, true, task[0]);
                if (zip) {
                    java.util.zip.ZipOutputStream zipped = new java.util.zip.ZipOutputStream(out);
                    // The entry takes the file's name with .xml. For example, backup.zip gives
                    // backup.xml, and a name without .zip gets .xml appended.
                    zipped.putNextEntry(new java.util.zip.ZipEntry(file.getName().replaceAll("\\.zip$", "") + ".xml"));
                    exporter.exportTo(zipped, DatabaseExporter.defaultProperties());
                    // finish, not close, ends the ZIP data. The try closes the file stream.
                    zipped.finish();
                } else {
                    exporter.exportTo(out, DatabaseExporter.defaultProperties());
                }
            } catch (Exception e) {
                // Wrapped, so the task fails with the error's text.
                throw new IllegalStateException(e.toString(), e);
            }
            task[0].setMessage(Localizer.getString(BattManGUI.class, "BACKUP_DONE", new String[] { "%file%" }, new String[] { file.getPath() }));
        }, Localizer.getString(BattManGUI.class, "BACKUP_TITLE"), true, false, false);
        // The completion listener is in place before the dialog, so the connection closes whenever
        // the task ends, also in the background.
        closeChosenDatabase(db, task[0]);
        dockingPanel.showTaskDialog(task[0], new ImageIcon(TaskDialog.iconInformation), "Commons_TaskDialog", null);
        if (task[0].isTerminated()) statusBar.showMessage(task[0].getMessage(), task[0].getOutcome() == TaskMonitor.STATE_DONE ? MessageType.SUCCESS : MessageType.ERROR, 10000);
        return wizard;
    }

    /**
     * Database > Restore...: a backup file (XML, or ZIP holding it) checked against the chosen
     * connection's database (DatabaseInfoDialog: same program, schema version, edition, empty
     * target; the edition check goes through the licence's EditionRestrictions), then imported
     * through ImportBackupTask as a task.
     */
    @I18nBundle({ @I18nEntry(key = "RESTORE_CHOOSE", text = "Backup file to restore") })
    public DatabaseInfoDialog showRestore() {
        AbstractDatabase db = openChosenDatabase();
        if (db == null) return null;
        File[] files = FileChooser.chooseFiles(frame, Localizer.getString(BattManGUI.class, "RESTORE_CHOOSE"), null, null, true, null,
                JFileChooser.FILES_ONLY, false, null, registry, "BackupRestore", FileChooser.MODE_OPEN, null, null, null, null);
        // No file chosen closes the connection at once.
        if (files == null || files.length == 0) {
            closeChosenDatabase(db, null);
            return null;
        }
        setBackupSchema(db);
        DatabaseInfoDialog dialog = new DatabaseInfoDialog(frame, db, files[0], registry.getDeployConfig(), null, new EditionRestrictions(license), null);
        TaskMonitor task = null;
        // true only where the checks passed and the user went on.
        if (dialog.showDialog()) {
            task = ImportBackupTask.create(new ImageIcon(TaskDialog.iconInformation), null, statusBar, files[0].getPath(), db, dialog.getExporter(),
                    dialog.getTableDataElement(), true);
            dockingPanel.showTaskDialog(task, new ImageIcon(TaskDialog.iconInformation), "Commons_TaskDialog", null);
        }
        dialog.dispose();
        // With no task, because the checks were refused, the connection closes at once.
        closeChosenDatabase(db, task);
        return dialog;
    }

    /** Database > Tables...: the chosen connection's tables with their row counts, whose contents can be deleted. */
    public CustomDialog showTables() {
        AbstractDatabase db = openChosenDatabase();
        if (db == null) return null;
        setBackupSchema(db);
        CustomDialog dialog = CustomDialog.createPanelDialog(frame, Localizer.getString(BattManGUI.class, "MENU_TABLES"), null, null);
        SchemaTablesPanel panel = new SchemaTablesPanel();
        panel.setMessenger(dialog.getStatusBar());
        ((PanelView) dialog.getContent()).add(panel, java.awt.BorderLayout.CENTER);
        panel.setConnection(db);
        dialog.setSize(620, 480);
        dialog.setLocationRelativeTo(frame);
        // Open until the user closes it. The connection is closed after that.
        dialog.showDialog();
        dialog.dispose();
        closeChosenDatabase(db, null);
        return dialog;
    }

    /** Database > Repair Sequences...: each sequence against its table's highest id, those below it repaired. */
    public CustomDialog showSequences() {
        AbstractDatabase db = openChosenDatabase();
        if (db == null) return null;
        setBackupSchema(db);
        CustomDialog dialog = CustomDialog.createPanelDialog(frame, Localizer.getString(BattManGUI.class, "MENU_SEQUENCES"), null, null);
        SequenceRepairPanel panel = new SequenceRepairPanel();
        panel.setMessenger(dialog.getStatusBar());
        ((PanelView) dialog.getContent()).add(panel, java.awt.BorderLayout.CENTER);
        panel.setConnection(db);
        dialog.setSize(700, 480);
        dialog.setLocationRelativeTo(frame);
        dialog.showDialog();
        dialog.dispose();
        closeChosenDatabase(db, null);
        return dialog;
    }

    public DatabaseDialect getDatabase() {
        return database;
    }

    /**
     * The program's printing and print preview (JasperReports), kept as the service
     * "PrintingManager" that the preview and the system information page look up.
     */
    private final PrintingSupport printing = new PrintingSupport();

    {
        // Runs with the field initializers, before the constructor's body.
        Localizer.registerDialog("PrintingManager", printing);
    }

    public DockingPanel getDockingPanel() {
        return dockingPanel;
    }

    /**
     * Gives the docking panel the settings of the Docking Windows option page: ESCAPE hides the
     * selected window, what closing a separate window does, and whether separate windows are
     * iconified and restored with the main window.
     */
    private void applyDockingPreferences() {
        Configuration config = registry.getConfiguration();
        // before the page was first stored, its defaults hold: all on, dock and show
        if (!config.containsKey(DOCKING_PREFERENCES_ID + ":checkBoxEscape.selected")) {
            dockingPanel.setAllowFlags(true, true, true);
            return;
        }
        dockingPanel.setEnabledFlag(DockingPreferencesPanel.readEscape(DOCKING_PREFERENCES_ID, config, true));
        // Where the page keeps no dock action, the window is docked and shown.
        dockingPanel.setCloseAction(DockingPreferencesPanel.readDockAction(DOCKING_PREFERENCES_ID, config, DockingPreferencesPanel.DOCK_SHOW));
        dockingPanel.setAllowFlags(true, DockingPreferencesPanel.readMainIconify(DOCKING_PREFERENCES_ID, config, true),
                DockingPreferencesPanel.readMainDeiconify(DOCKING_PREFERENCES_ID, config, true));
    }

    /** Tools > Capture Tool: captures a window or the screen, to save, print or copy it. */
    @I18nBundle({ @I18nEntry(key = "MENU_CAPTURE_TOOL", text = "Capture Tool...") })
    public CaptureToolFrame showCaptureTool() {
        // Built once. Later calls show the same window.
        if (captureTool == null) {
            captureTool = new CaptureToolFrame();
            captureTool.setDataSource(dockingPanel);
            // the Print Screen key captures the screen; closing the window hides it
            captureTool.registerHotkey(KeyEvent.VK_PRINTSCREEN);
            captureTool.setSize(600, 450);
            captureTool.setLocationRelativeTo(frame);
            registry.registerUnit("CaptureTool", captureTool);
        }
        captureTool.display();
        return captureTool;
    }

    // --- licence registration, evaluation request, release notes ---

    /** The licence that Help > Register reads keys into: it refuses every key (see License). */
    private final License license = new License();

    /**
     * Help > Register and Help > Release Notes. The register dialog's Evaluate link opens the
     * evaluation dialog, kept as the service "EvaluateDialog"; it asks the licence server at
     * BattManGUI.licenseUrl (default: the licence-server stand-in of stubs/ on localhost). The Buy
     * link opens BattManGUI.buyUrl.
     */
    @I18nBundle({
            @I18nEntry(key = "MENU_REGISTER", text = "Register..."),
            @I18nEntry(key = "MENU_RELEASE_NOTES", text = "Release Notes..."),
            @I18nEntry(key = "MENU_SUPPORT_DATA", text = "Support Data..."),
            @I18nEntry(key = "EVALUATION_TITLE", text = "Request an Evaluation License"),
            @I18nEntry(key = "EVALUATION_BORDER", text = "Please enter your personal data"),
            @I18nEntry(key = "EDITION_STANDARD", text = "BattMan Standard Edition") })
    private void addLicenseJobs() {
        helpMenu.addSeparator();
        helpMenu.add(menuItem("MENU_REGISTER", this::showRegister));
        helpMenu.add(menuItem("MENU_RELEASE_NOTES", this::showReleaseNotes));
        helpMenu.add(menuItem("MENU_SUPPORT_DATA", this::showSupportData));
        // Built now and kept as the service EvaluateDialog, so the register dialog's Evaluate link
        // can open it.
        EvaluationDialog evaluation = EvaluationDialog.create(frame, Localizer.getString(BattManGUI.class, "EVALUATION_TITLE"),
                Localizer.getString(BattManGUI.class, "EVALUATION_BORDER"));
        try {
            // The three addresses share one try. A malformed buyUrl leaves the homepage and the
            // licence address unset.
            registry.getDeployConfig().setBuyUrl(new java.net.URL(setting("buyUrl", "http://localhost:8095/buy")));
            registry.getDeployConfig().setHomepage(new java.net.URL(setting("homepage", "http://localhost:8095/")));
            evaluation.setLicenseUrl(new java.net.URL(setting("licenseUrl", "http://localhost:8095/trial")));
        } catch (java.net.MalformedURLException e) {
            Localizer.log(Level.WARNING, "The licence server's address is no URL: " + e.getMessage());
        }
        evaluation.setProduct(PRODUCT_NAME);
        evaluation.addEdition("standard", Localizer.getString(BattManGUI.class, "EDITION_STANDARD"), true);
        evaluation.registerCloseKey(KeyEvent.VK_ESCAPE);
        Localizer.registerDialog("EvaluateDialog", evaluation);
    }

    /** Help > Register: shows the licence's status; a key pasted or loaded there is checked by it. */
    public void showRegister() {
        RegisterDialog dialog = new RegisterDialog(frame);
        dialog.setLicense(license);
        dialog.registerCloseKey(KeyEvent.VK_ESCAPE);
        dialog.showDialog();
    }

    /** Help > Release Notes: the notes shipped with the program; its release is the one without id. */
    @I18nBundle({ @I18nEntry(key = "NO_RELEASE_NOTES", text = "The release notes could not be read") })
    public void showReleaseNotes() {
        ReleaseNotes notes = new ReleaseNotes();
        try {
            notes.load(BattManGUI.class.getResource("release_notes.xml"));
        } catch (Exception e) {
            // Shown with no timeout given.
            statusBar.showMessage(Localizer.getString(BattManGUI.class, "NO_RELEASE_NOTES") + ": " + e.getMessage(), MessageType.ERROR);
            return;
        }
        ReleaseNotesDialog dialog = new ReleaseNotesDialog(frame);
        DeployConfig config = registry.getDeployConfig();
        dialog.setNotesSource(notes, config.getId(), PRODUCT_NAME + " " + VERSION, config.getBuildDate());
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.showDialog();
    }

    // --- support data: messages, attachments, licence, log file, status pages, screen shots ---

    /** The program's log file, beside the settings file: the library's log records, written as they come. */
    static File getLogFile() {
        return new File(getSettingsFile().getParentFile(), "battman.log");
    }

    /**
     * Help > Support Data: collects the licence key read last, the log file, the status pages and
     * screen shots of the program's windows; the user adds a message and attachments. Save writes
     * the chosen items into a ZIP file; Submit mails them to BattManGUI.supportAddress (default
     * support@localhost) through the SMTP server BattManGUI.smtpHost:smtpPort (default
     * localhost:25).
     */
    @I18nBundle({
            @I18nEntry(key = "SUPPORT_SAVE", text = "Save support data"),
            @I18nEntry(key = "SUPPORT_SAVED", text = "The support data has been saved to %file%"),
            @I18nEntry(key = "SUPPORT_SENT", text = "The support data has been sent to %address%"),
            @I18nEntry(key = "SUPPORT_FAILED", text = "The support data could not be sent or saved") })
    public void showSupportData() {
        SupportDataDialog dialog = SupportDataDialog.create(frame, null, null);
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        registry.registerUnit("SupportDataDialog", dialog);
        // The licence key is added only where one has been read.
        if (license.getKeyBytes() != null) {
            for (DataSourceUnit key : RegisterDialog.createDataSources(license.getKeyBytes(), null, null, null)) dialog.addLicense(key);
        }
        // The log file is added only where it exists.
        if (getLogFile().isFile()) dialog.addLogFile(new TextDataSource(getLogFile()));
        for (DataSourceUnit page : createStatusSources()) dialog.addStatusInfo(page);
        // Screen shots of the program's windows at the time of the call.
        for (com.lf.commons.io.ds.ImageDataSource shot : CaptureToolFrame.getWindowSources(false)) dialog.addScreenShot(shot);
        int result = dialog.showModal();
        // Unregistered before the chosen items are read.
        registry.unregisterUnit(dialog);
        java.util.List<DataSourceUnit> items = new java.util.ArrayList<>();
        for (DataSourceUnit[] chosen : new DataSourceUnit[][] { dialog.getMessages(), dialog.getAttachments(), dialog.getLicenses(),
                dialog.getLogFiles(), dialog.getStatusInfos(), dialog.getScreenShots() }) {
            // Lists the user left empty may come back as null, and are skipped.
            if (chosen != null) items.addAll(Arrays.asList(chosen));
        }
        try {
            // Any other result ends here without saving or sending.
            if (result == SupportDataDialog.RESULT_SAVE) saveSupportData(items);
            else if (result == SupportDataDialog.RESULT_SUBMIT) submitSupportData(items);
        } catch (Exception e) {
            // Any failure, a malformed port among them, is logged and shown on the status bar.
            Localizer.log(Level.WARNING, "Support data: " + e);
            statusBar.showMessage(Localizer.getString(BattManGUI.class, "SUPPORT_FAILED") + ": " + e.getMessage(), MessageType.ERROR);
        }
    }

    /** Writes the items into a ZIP file that the user chooses, one entry each. */
    private void saveSupportData(List<DataSourceUnit> items) throws IOException {
        File[] target = FileChooser.chooseFiles(frame, Localizer.getString(BattManGUI.class, "SUPPORT_SAVE"), null, null, true, null,
                JFileChooser.FILES_ONLY, false, null, registry, "SupportDataSave", FileChooser.MODE_SAVE, "support-data.zip", null, null, null);
        // null means the user cancelled the choice.
        if (target == null) return;
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(target[0]))) {
            for (int i = 0; i < items.size(); i++) {
                // The number in front keeps entries of the same name apart, since ZipOutputStream
                // refuses duplicate entry names. For example, 1-log and 2-log.
                zip.putNextEntry(new java.util.zip.ZipEntry((i + 1) + "-" + items.get(i).getName()));
                zip.write(FileUtils.readBytes(items.get(i)));
                zip.closeEntry();
            }
        }
        statusBar.showMessage(Localizer.getString(BattManGUI.class, "SUPPORT_SAVED", new String[] { "%file%" }, new String[] { target[0].getPath() }), MessageType.SUCCESS, 10000);
    }

    /** Mails the items, as attachments, to the support address through the SMTP server of the settings. */
    private void submitSupportData(List<DataSourceUnit> items) throws Exception {
        String address = setting("supportAddress", "support@localhost");
        // The port is parsed from the setting. A value that is no number throws, and the caller
        // reports it.
        boolean sent = MailSender.sendMailFull(setting("smtpHost", "localhost"), Integer.parseInt(setting("smtpPort", "25")), false, false, false,
                null, null, setting("supportSender", "battman@localhost"), new String[] { address }, null, null,
                PRODUCT_NAME + " " + VERSION + " support data", "Support data of " + PRODUCT_NAME + " " + VERSION + ", " + items.size() + " items",
                "UTF-8", null, items.toArray(new DataSourceUnit[0]), null);
        // The failure is reported by the caller, like any other.
        if (!sent) throw new IOException("the SMTP server did not take the mail");
        statusBar.showMessage(Localizer.getString(BattManGUI.class, "SUPPORT_SENT", new String[] { "%address%" }, new String[] { address }), MessageType.SUCCESS, 10000);
    }
}

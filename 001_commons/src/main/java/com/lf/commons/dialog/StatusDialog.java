/*
 * A modal dialog that shows diagnostic pages in a tabbed pane, refreshing each page the first time
 * it is selected after the dialog is shown and releasing those pages when it is hidden. addTab
 * keeps the page list and the tabbed pane in the same order, so a selected index maps straight to
 * a page. Tab changes reach stateChanged, which passes an unloaded page to refreshTab; that
 * disables refresh, starts an indeterminate progress bar and runs a RefreshWorker, whose done
 * method restores the button and stops the bar. Static factories build the standard diagnostic
 * data sources and pages from titles.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.cron.CronManager;
import com.lf.commons.diagnostics.AboutPanel;
import com.lf.commons.diagnostics.ArgumentsPanel;
import com.lf.commons.diagnostics.CachePanel;
import com.lf.commons.diagnostics.ConnectionsPanel;
import com.lf.commons.diagnostics.CronPanel;
import com.lf.commons.diagnostics.EncodingsPanel;
import com.lf.commons.diagnostics.EnvironmentPanel;
import com.lf.commons.diagnostics.FontPanel;
import com.lf.commons.diagnostics.LookAndFeelPanel;
import com.lf.commons.diagnostics.PeriodicTasksPanel;
import com.lf.commons.diagnostics.PropertyPanel;
import com.lf.commons.diagnostics.SystemInfoPanel;
import com.lf.commons.diagnostics.ThreadsPanel;
import com.lf.commons.diagnostics.UiDefaultsPanel;
import com.lf.commons.diagnostics.UpdatePanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.printing2.TaskManager;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Status Dialog.
 */
public class StatusDialog extends JDialog implements ConfigurableUnit, ActionListener, ChangeListener
{
    /**
     * Creates a status dialog.  Only usable at design time.
     * @throws InstantiationException When not at design time.
     */
    @I18nBundle(entries =
    {
        @I18nEntry(key = "TITLE", text = "Status Dialog")
    })
    public StatusDialog() throws InstantiationException
    {
        // The no-argument form exists only for GUI builders; outside design time it refuses to
        // build anything, and it never runs setUp, so no listeners or localization are attached.
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
        this.buildUi();
    }

    /**
     * Creates a status dialog.
     */
    public StatusDialog(Frame owner)
    {
        super(owner);
        // The owner is checked only after super(owner) has run, because the superclass call must
        // come first.
        if (owner == null)
        {
            throw new NullPointerException("Frame owner must not be null");
        }
        this.setModal(true);
        this.buildUi();
        // At design time the dialog keeps its layout but skips localization, key bindings and
        // listeners, since setUp relies on runtime resources.
        if (Beans.isDesignTime()) return;
        this.setUp();
    }

    /**
     * Creates a status dialog.
     */
    public StatusDialog(Dialog owner)
    {
        super(owner);
        if (owner == null)
        {
            throw new NullPointerException("Dialog owner must not be null");
        }
        this.setModal(true);
        this.buildUi();
        if (Beans.isDesignTime()) return;
        this.setUp();
    }

    /**
     * Sets up this status dialog.
     */
    private void setUp()
    {
        // Localization runs before the listeners are attached; the title is then set again from
        // the localized TITLE entry, replacing the placeholder set in buildUi.
        Localizer.localize(this, StatusDialog.class);
        super.setTitle(Localizer.getString(StatusDialog.class, "TITLE"));

        /* Key Bindings */
        super.getRootPane().registerKeyboardAction(new HotkeyAction(this, "HotkeyF5"),
                                                   KeyStroke.getKeyStroke("F5"), JComponent.WHEN_IN_FOCUSED_WINDOW);
        /* ActionListeners */
        this.buttonRefresh_I18N.addActionListener(this);
        // The dialog itself handles all three buttons, and actionPerformed tells them apart by the
        // event source.
        this.buttonClose_I18N.addActionListener(this);
        // The help button stays disabled after setUp even though a help id is assigned, because
        // only setHelpId changes its enabled state.
        this.buttonHelp.addActionListener(this);
        /* Help ID */
        this.helpId = Localizer.getGlobalString("COMMONS_HELP_ID_STATUS_DIALOG");
        /* Progress Bar */
        final ProgressHandle progress = this.statusBar.getProgressHandle();
        // The progress handle's own component is taken out of its container, and its progress is
        // reset to zero; the handle is still reached through the status bar afterwards.
        progress.getComponent().getParent().remove(progress.getComponent());
        progress.setProgress(0);
    }

    /**
     * Adds a tab.
     *
     * @param tab The tab.
     */
    public void addTab(Page tab)
    {
        // The list and the tabbed pane must grow together in the same order, because stateChanged,
        // enableControls and actionPerformed all turn a pane index into a page with
        // tabs.elementAt.
        this.tabs.addElement(tab);
        this.tabbedPane.add(tab.getTitle(), tab.getComponent());
        tab.setDialog(this);
    }

    /**
     * Finds the tab with specified class.
     * @param clazz The tab's class.
     * @return The tab, or <code>null</code> if none found.
     */
    public Page findTab(Class clazz)
    {
        // Matching is by fully qualified class name rather than class identity, so only an exact
        // class matches, not a subclass; null comes back when no page matches.
        for (final Page tab : (Vector<Page>) this.tabs)
        {
            if (tab.getClass().getName().equals(clazz.getName())) return tab;
        }
        return null;
    }
    public Page findTabByName(String clazz)
    {
      // Same search as findTab but with the class name given as a string, such as one read from
      // configuration.
      for (final Page tab : (Vector<Page>) this.tabs)
      {
          if (tab.getClass().getName().equals(clazz)) return tab;
      }
      return null;
    }
    /**
     * Selects a tab.
     *
     * @param tab The tab to select.
     */
    public void selectTab(String tab)
    {
        // Looks up the index of the first page whose class name matches; the index is only stored
        // here and takes effect the next time the dialog is shown.
        int index = -1;
        final int count = this.tabs.size();
        for (int t = 0; t < count; t++)
        {
            if (((Page) this.tabs.elementAt(t)).getClass().getName().equals(tab))
            {
                index = t;
                break;
            }
        }
        // An unknown class name is rejected instead of leaving the previous selection in place
        // without notice.
        if (index == -1)
        {
            throw new IllegalArgumentException("Tab does not exist");
        }
        this.selectedTab = index;
    }

    /**
     * Selects a tab.
     *
     * @param index The index of the tab to select.
     */
    public void setSelectedTab(int index)
    {
        if (this.tabbedPane.getComponentAt(index) == null)
        {
            throw new IllegalArgumentException("Index does not exist");
        }
        // Like selectTab, this only records the index; setVisible applies it when the dialog is
        // next shown.
        this.selectedTab = index;
    }

    /**
     * Display this dialog and update the selected tab.  Can be invoked from a non-UI thread.
     */
    public void display()
    {
        // Runs on the Swing event thread whichever thread calls display, through the overridden
        // setVisible.
        final Runnable showDialog = () -> StatusDialog.this.setVisible(true);
        // From another thread invokeAndWait blocks the caller until the runnable has run; any
        // exception it throws is printed rather than passed on.
        if (!SwingUtilities.isEventDispatchThread())
        {
            try
            {
                SwingUtilities.invokeAndWait(showDialog);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.setVisible(true);
        }
    }

    /**
     * Displays this dialog, or hides this dialog.
     *
     * @param showHide <code>true</code> if this dialog has to be shown, or <code>false</code> to hide this dialog.
     */
    @Override
    public void setVisible(final boolean showHide)
    {
        // Only a real change from hidden to shown resets state, so calling setVisible(true) on a
        // visible dialog does not reload its pages.
        if (showHide && !super.isVisible())
        {
            // The dialog registers itself as a change listener on the first show only; the scan
            // stops later shows from adding it twice, which would refresh every page twice.
            boolean listenerAdded = false;
            final ChangeListener[] listeners = this.tabbedPane.getChangeListeners();
            for (final ChangeListener listener : listeners)
            {
                if (listener == this)
                {
                    listenerAdded = true;
                    break;
                }
            }
            // Clearing the loaded set on each show makes every page load again the first time it
            // is selected in the new session.
            this.loadedTabs.removeAllElements();
            if (!listenerAdded)
            {
                this.tabbedPane.addChangeListener(this);
            }
            // Selecting -1 first forces a change event even when the stored index is already
            // selected. With selectedTab 2, the -1 event returns early, and the switch to 2 makes
            // stateChanged refresh page 2.
            this.tabbedPane.setSelectedIndex(-1);
            this.tabbedPane.setSelectedIndex(this.selectedTab);
            this.statusBar.getProgressHandle().activate();
        }
        else if (!showHide && super.isVisible())
        {
            // On hide, each page loaded during this session is released; pages that were never
            // selected are left alone.
            this.statusBar.getProgressHandle().deactivate();
            for (final Page tab : (Vector<Page>) this.loadedTabs)
            {
                tab.release();
            }
        }
        // The superclass call is queued on the event thread, so this method returns before the
        // window actually opens or closes, even for a modal dialog.
        SwingUtilities.invokeLater(() ->
        {
            StatusDialog.super.setVisible(showHide);
            if (showHide)
            {
                new PasswordFieldWrapper(StatusDialog.this.buttonClose_I18N);
            }
        });
    }

    /**
     * Updates the specified tab in a new thread.
     *
     * @param tab The tab to update.
     */
    private void refreshTab(final Page tab)
    {
        Localizer.log(Level.CONFIG, "StatusDialog.updateThreaded(" + tab.getTitle() + ")");
        // The refresh button's current state is saved so RefreshWorker.done can restore it. Coming
        // from stateChanged, it has just been set from the new page's isRefreshable value, so a
        // page that cannot refresh keeps the button off.
        final boolean editable = this.buttonRefresh_I18N.isEnabled();
        // Disabling the button also blocks the F5 hotkey, which clicks only an enabled button, so
        // a second refresh cannot start while one is running.
        this.buttonRefresh_I18N.setEnabled(false);
        this.statusBar.getProgressHandle().startProgress();
        this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
        // The worker calls the page's refresh in the background with priority 1, prints any
        // exception, and in done restores the saved button state and stops the indeterminate
        // progress.
        final RefreshWorker worker = new RefreshWorker(this, 1, tab, editable);
        worker.start();
    }

    /**
     * Retrieves the progress bar of this status dialog.
     *
     * @return The progress bar.
     */
    public ProgressHandle getProgressBar()
    {
        // The name says progress bar, but the status bar's progress handle is returned; callers
        // reach the Swing bar through its getProgressBar.
        return this.statusBar.getProgressHandle();
    }

    /**
     * Disables the underlying buttons and tabs.
     *
     * @param busy <code>true</code> to also show the indeterminate progress bar, or <code>false</code> otherwise.
     */
    public void setBusy(final boolean busy)
    {
        // Disabling the tabbed pane blocks tab changes, so no new page load can start while the
        // dialog is busy.
        this.buttonRefresh_I18N.setEnabled(false);
        this.buttonClose_I18N.setEnabled(false);
        this.tabbedPane.setEnabled(false);
        // With busy false the controls are locked but no progress shows, leaving the caller free
        // to drive its own progress.
        if (busy)
        {
            this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
            this.statusBar.getProgressHandle().startProgress();
        }
    }

    /**
     * Enables controls in this status dialog.
     */
    public void enableControls()
    {
        // With no tab selected, nothing is turned back on and controls disabled by setBusy stay
        // disabled.
        final int index = this.tabbedPane.getSelectedIndex();
        if (index == -1) return;
        final Page tab = (Page) this.tabs.elementAt(index);
        // Refresh comes back only when the selected page supports it, rather than its state before
        // setBusy.
        this.buttonRefresh_I18N.setEnabled(tab.isRefreshable());
        this.buttonClose_I18N.setEnabled(true);
        this.tabbedPane.setEnabled(true);
        // The progress is stopped only when it is indeterminate, as setBusy made it, so
        // determinate progress set by a caller keeps running.
        if (this.statusBar.getProgressHandle().getProgressBar().isIndeterminate())
        {
            this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);
            this.statusBar.getProgressHandle().stopProgress();
        }
    }

    /**
     * Binds the specified key to this dialog.  Pressing the key when this dialog has focus will close this dialog.
     *
     * @param keyCode The key code of the key.
     */
    public void bindCloseKey(final int keyCode)
    {
        // A modifier value of 0 binds the bare key, so pressing it with Shift or Ctrl does not
        // close the dialog.
        final KeyStroke closeStroke = KeyStroke.getKeyStroke(keyCode, 0);
        // The dialog is the action listener, and these events come with the root pane as source,
        // which actionPerformed treats as a close request.
        super.getRootPane().registerKeyboardAction(this, closeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The window's own close button no longer hides the dialog by default; the window listener
        // added next takes over that handling.
        super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new InputWindowListener(this));
    }

    @Override
    public void configureUnit(String prefix, Configuration config)
    {
        // Settings are read and written through the UnitConfigs helpers under the given prefix
        // with the component name "this", the same name buildUi gives the dialog.
        UnitConfigs.configure(prefix, config, this, "this");
    }

    @Override
    public void storeUnit(String prefix, Configuration config)
    {
        UnitConfigs.store(prefix, config, this, "this");
    }

    /**
     * Registry notifications need no action from this dialog, so both callbacks are empty.
     */
    @Override
    public void unitRegistered(UnitRegistry sender, String name)
    {
    }

    @Override
    public void unitUnregistered(UnitRegistry sender, String name)
    {
    }

    /**
     * Creates instances of {@link com.lf.commons.io.DataSourceUnit} for use in a status dialog.
     *
     * @param properties The application properties.
     * @param cron The cron manager.
     * @param printer The printer manager.
     * @param args Application arguments.
     * @param argDesc Application's argument descriptions.
     * @param title Name of the application.
     * @param version Version of the application.
     * @param icon The icon of the application.
     * @param splash The splash image of the application.
     * @param copyright Copyright-related message.
     * @param isWebEnabled Whether the application has web access.
     * @return An array of <code>DataSourceUnit</code>s.
     */
    public static DataSourceUnit[] createTabs(Properties properties, CronManager cron,
                                              TaskManager printer, String applicationJar, String[] args,
                                              String title, String version, ImageIcon icon, ImageIcon splash,
                                              String copyright, boolean isWebEnabled)
    {
        // Data sources are added in a fixed order that the status dialog's tab order follows:
        // thirteen always, plus connections as a fourteenth when web access is enabled.
        DataSourceUnit[] tabs = new DataSourceUnit[0];
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, AboutPanel.createDataSource(title, version, icon, splash, copyright));
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, SystemInfoPanel.createDataSource(properties));
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, ArgumentsPanel.createDataSource(applicationJar, args));
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, CronPanel.createDataSource(cron));
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, EncodingsPanel.createDataSource());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, CachePanel.createDataSource());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, FontPanel.createDataSource());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, PropertyPanel.createDataSource());
        // The look-and-feel entry comes from buildConfiguration rather than a createDataSource
        // method like the others.
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, LookAndFeelPanel.buildConfiguration());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, EnvironmentPanel.createDataSource());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, PeriodicTasksPanel.createDataSource(printer));
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, ThreadsPanel.createDataSource());
        tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, UiDefaultsPanel.createDataSource());
        if (isWebEnabled)
        {
            tabs = (DataSourceUnit[]) ArrayUtil.append(tabs, ConnectionsPanel.createDataSource());
        }
        return tabs;
    }

    /**
     * Creates a tab based on the specified name.
     *
     * @param title Name of the tab.
     * @return The tab.
     */
    public static Page createTab(final String title)
    {
        // A title maps to a page by comparison with each panel class's localized TITLE string; the
        // first match wins, so two panels with equal titles always give the earlier one.
        if (title.equals(Localizer.lookupString(AboutPanel.class, "TITLE")))
        {
            return new AboutPanel();
        }
        else if (title.equals(Localizer.lookupString(SystemInfoPanel.class, "TITLE")))
        {
            return new SystemInfoPanel();
        }
        else if (title.equals(Localizer.lookupString(ArgumentsPanel.class, "TITLE")))
        {
            return new ArgumentsPanel();
        }
        else if (title.equals(Localizer.lookupString(CronPanel.class, "TITLE")))
        {
            return new CronPanel();
        }
        else if (title.equals(Localizer.lookupString(EncodingsPanel.class, "TITLE")))
        {
            return new EncodingsPanel();
        }
        else if (title.equals(Localizer.lookupString(CachePanel.class, "TITLE")))
        {
            return new CachePanel();
        }
        else if (title.equals(Localizer.lookupString(FontPanel.class, "TITLE")))
        {
            return new FontPanel();
        }
        else if (title.equals(Localizer.lookupString(PropertyPanel.class, "TITLE")))
        {
            return new PropertyPanel();
        }
        else if (title.equals(Localizer.lookupString(LookAndFeelPanel.class, "TITLE")))
        {
            return new LookAndFeelPanel();
        }
        else if (title.equals(Localizer.lookupString(EnvironmentPanel.class, "TITLE")))
        {
            return new EnvironmentPanel();
        }
        else if (title.equals(Localizer.lookupString(PeriodicTasksPanel.class, "TITLE")))
        {
            return new PeriodicTasksPanel();
        }
        else if (title.equals(Localizer.lookupString(ThreadsPanel.class, "TITLE")))
        {
            return new ThreadsPanel();
        }
        else if (title.equals(Localizer.lookupString(UiDefaultsPanel.class, "TITLE")))
        {
            return new UiDefaultsPanel();
        }
        else if(title.equals(Localizer.lookupString(UpdatePanel.class, "TITLE")))
        {
            // The update page can be built from its title here, although createTabs adds no data
            // source for it.
            return new UpdatePanel();
        }
        else if (title.equals(Localizer.lookupString(ConnectionsPanel.class, "TITLE")))
        {
            return new ConnectionsPanel();
        }
        // A title that matches no known panel gives null, so callers must check the result before
        // adding it as a tab.
        return null;
    }

    /**
     * Sets the help identifier associated with this dialog.
     *
     * @param helpId The identifier.
     */
    public void setHelpId(final String helpId)
    {
        this.helpId = helpId;
        // A null id disables the help button, so help is never shown without an identifier.
        this.buttonHelp.setEnabled(this.helpId != null);
    }

    /**
     * Retrieves the close button used by this utility dialog.
     *
     * @return The close button.
     */
    public JButton getCloseButton()
    {
        return this.buttonClose_I18N;
    }

    /**
     * Retrieves the status bar.
     *
     * @return The status bar.
     */
    public StatusBar getStatusBar()
    {
        return this.statusBar;
    }

    /**
     * Builds the UI layout.
     */
    private void buildUi()
    {
        JPanel dialogPane = new JPanel();
        this.tabbedPane = new JTabbedPane();
        JPanel buttonBar = new JPanel();
        this.statusBar = new StatusBar();
        JPanel panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        this.buttonRefresh_I18N = new JButton();
        this.buttonClose_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        this.buttonHelp = new JButton();

        //======== this ========
        this.setTitle("Status Dialog");
        // The window's close button does nothing on its own; the dialog closes through the close
        // button, a bound key, or the listener installed by bindCloseKey.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setModal(true);
        // The exclusion type keeps this modal dialog from blocking, and being blocked by, other
        // modal windows of the application.
        this.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        this.setName("this");
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== tabbedPane ========
            {
                this.tabbedPane.setName("tabbedPane");
            }
            dialogPane.add(this.tabbedPane, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                // Two columns with a 20-pixel gap: the status bar fills the width left over, and
                // the button group takes only its preferred width at the right.
                buttonBar.setLayout(new TableLayout(new double[][]
                {
                    {TableLayout.FILL, TableLayout.PREFERRED},
                    {TableLayout.FILL}}));
                ((TableLayout) buttonBar.getLayout()).setHGap(20);

                //---- statusBar ----
                this.statusBar.setMessageVisible(false);
                this.statusBar.setIconVisible(false);
                this.statusBar.setAlignment(0);
                this.statusBar.setName("statusBar");
                buttonBar.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                //======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    //======== panel2 ========
                    {
                        panel2.setName("panel2");
                        // Three columns sized to their contents with a 5-pixel gap hold refresh,
                        // close and the help toolbar from left to right.
                        panel2.setLayout(new TableLayout(new double[][]
                        {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout) panel2.getLayout()).setHGap(5);

                        //---- buttonRefresh_I18N ----
                        this.buttonRefresh_I18N.setText("Refresh");
                        this.buttonRefresh_I18N.setName("buttonRefresh_I18N");
                        panel2.add(this.buttonRefresh_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- buttonClose_I18N ----
                        this.buttonClose_I18N.setText("Close");
                        this.buttonClose_I18N.setName("buttonClose_I18N");
                        panel2.add(this.buttonClose_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- buttonHelp ----
                            this.buttonHelp.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            this.buttonHelp.setEnabled(false);
                            this.buttonHelp.setName("buttonHelp");
                            toolBar.add(this.buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // A fixed starting size is used instead of packing to the tabs' preferred sizes.
        this.setSize(555, 455);
    }

    @Override
    public void actionPerformed(final ActionEvent event)
    {
        // All handling is queued on the event thread, so the action runs after the current event
        // has finished.
        SwingUtilities.invokeLater(() ->
        {
            final Object source = event.getSource();
            // The root pane is the source only for the key bound through bindCloseKey, which
            // closes the dialog just as the close button does.
            if (source == StatusDialog.this.getRootPane())
            {
                StatusDialog.this.setVisible(false);
            }
            else if (source == StatusDialog.this.buttonClose_I18N)
            {
                StatusDialog.this.setVisible(false);
            }
            else if (source == StatusDialog.this.buttonRefresh_I18N)
            {
                // The selected pane index is mapped to its page through the shared order of tabs
                // and tabbedPane.
                StatusDialog.this.refreshTab((Page) StatusDialog.this.tabs.elementAt(StatusDialog.this.tabbedPane.getSelectedIndex()));
            }
            else if (source == StatusDialog.this.buttonHelp)
            {
                Localizer.showHelp(StatusDialog.this.helpId);
            }
        });
    }

    @Override
    public void stateChanged(final ChangeEvent event)
    {
        // Events from any source other than the tabbed pane are ignored.
        if (event.getSource() == this.tabbedPane)
        {
            final int index = this.tabbedPane.getSelectedIndex();
            // The -1 selection that setVisible forces on each show arrives here and is skipped.
            if (index == -1) return;
            final Page tab = (Page) this.tabs.elementAt(index);
            // The refresh button follows the newly selected page before the loaded check, so it is
            // right even for pages already loaded.
            this.buttonRefresh_I18N.setEnabled(tab.isRefreshable());
            // Each page loads at most once per showing; selecting it again later keeps its shown
            // data until refresh is pressed.
            if (this.loadedTabs.contains(tab)) return;
            this.loadedTabs.addElement(tab);
            this.refreshTab(tab);
        }
    }

    /**
     * Pages in the same order as the tabbed pane's tabs; index i in one always names the same page
     * as index i in the other.
     */
    private final Vector tabs = new Vector(0);
    /**
     * Pages refreshed since the dialog was last shown; cleared on each show and used to release
     * pages on hide.
     */
    private final Vector loadedTabs = new Vector(0);
    /**
     * Index of the tab selected on the next show, 0 by default, set through selectTab or
     * setSelectedTab.
     */
    private int selectedTab = 0;
    /**
     * Help identifier passed to the help system when the help button is pressed; null keeps the
     * button disabled.
     */
    private String helpId = null;
    private JTabbedPane tabbedPane;
    /**
     * Package access lets RefreshWorker stop the progress when its refresh ends.
     */
    StatusBar statusBar;
    /**
     * Package access lets RefreshWorker restore the button's saved enabled state.
     */
    JButton buttonRefresh_I18N;
    private JButton buttonClose_I18N;
    private JButton buttonHelp;

    /** F5 refreshes the selected page, as the refresh button does where it is enabled. */
    static class HotkeyAction extends AbstractAction
    {
        /**
         * The dialog whose refresh button the hotkey clicks.
         */
        private final StatusDialog dialog;

        HotkeyAction(StatusDialog dialog, String name)
        {
            super(name);
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            // doClick sends an action event with the button as source, so F5 follows the same
            // refreshTab path as a mouse click and does nothing while the button is disabled.
            if (this.dialog.buttonRefresh_I18N.isEnabled()) this.dialog.buttonRefresh_I18N.doClick();
        }
    }
}

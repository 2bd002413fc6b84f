/*
 * Runs and displays an update check inside a status dialog. Pressing Check Now starts an
 * UpdateCheckTask that fetches an UpdateResponse from url on a background thread, and pressing it
 * again while that task is running cancels it. When the task finishes, its done method restores
 * the controls and calls onUpdateResult, which records the check time. updateStatus then shows a
 * status-bar message and, for a non-empty UpdateReleases, has showReleases fill rows with one line
 * per release, while refreshLastCheckLabel describes how long ago the check ran. configureUnit and
 * storeUnit persist the releases table, the auto-check box, the interval combo box and the
 * last-check day as yyyy-MM-dd text. Callers provide url, currentVersion, icon and updater through
 * setters before a check uses them.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.event.ReleaseListener;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.printing2.Updater;
import com.lf.commons.printing2.tasks.CancellableTask;
import com.lf.commons.printing2.tasks.UpdateListener;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.remote.WebStart;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.ui.table.LinkRenderer;
import com.lf.commons.gui.table.LinkValue;
import com.lf.commons.http.HttpClient;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.update.UpdateResponse;
import com.lf.commons.update.response.UpdateError;
import com.lf.commons.update.response.UpdateReleases;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.ReleaseDates;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * Handles clicks on its own Check Now button, registered in the constructor, and receives results
 * through onUpdateResult, which UpdateCheckTask calls from done.
 */
public class UpdatePanel extends JPanel implements Page, ConfigurableUnit, UpdateListener, ActionListener {
    // constants
    public static final String LAST_CHECK_KEY = "lastCheck";
    /**
     * Formats lastCheck for the label as weekday, day, month name and year in the default locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEEE, d. MMMMM yyyy");

    // variables
    URL url;
    /**
     * Reported by isRefreshable; only setDirty changes it after the constructor, and refresh here
     * does nothing.
     */
    private boolean dirty;
    private final int checkIntervalDays = 30;
    private final int noCheckMode = 0;
    private final int checkOnStartMode = 0;
    /**
     * Null until a check finishes or configureUnit parses a stored date; while null,
     * refreshLastCheckLabel hides the Checked caption.
     */
    private Date lastCheck = null;
    /**
     * Null means no response arrived, which updateStatus reports as the service not being
     * available; actionPerformed clears it before each new check.
     */
    private UpdateResponse updateInfo = null;
    /**
     * Non-null while a check runs: actionPerformed starts a check when it is null and cancels one
     * otherwise, and done or a cancel set it back to null.
     */
    BackgroundTask updateTask = null;
    /**
     * Passed with each release's ID to DeployConfig.getUpdateType to fill the Update column.
     */
    private String currentVersion = null;
    /**
     * Six headings, set in the constructor before the table model is built; the three link columns
     * get blank headings.
     */
    String[] columnNames = null;
    /**
     * The last three columns are typed LinkValue so that the LinkRenderer installed in the
     * constructor draws them, while the first three use CellRenderer.
     */
    protected Class columnClasses[] = { String.class, String.class, String.class, LinkValue.class, LinkValue.class, LinkValue.class };
    /**
     * Replaced as a whole by showReleases; the constructor starts it as an empty array with six
     * columns.
     */
    Object rows[][] = null;
    /**
     * Shown beside the message that updates are available.
     */
    private ImageIcon icon = null;
    /**
     * Tasks whose job is a CancellableTask are cancelled through it before each new check starts.
     */
    private Updater updater;
    private ReleaseListener listener;

    //------------------------------------------------------------------------------------------------------------------
    // construction
    //------------------------------------------------------------------------------------------------------------------

    @I18nBundle(
        entries =
            {
                @I18nEntry(key = "TITLE",           value = "Updates"),
                @I18nEntry(key = "RELEASE",         value = "Release"),
                @I18nEntry(key = "DATE",            value = "Date"),
                @I18nEntry(key = "UPDATE",          value = "Update"),
                @I18nEntry(key = "NOT_AVAILABLE",   value = "Update service not available"),
                @I18nEntry(key = "AVAILABLE",       value = "Updates are available!"),
                @I18nEntry(key = "LATEST",          value = "You are using the latest version"),
                @I18nEntry(key = "ERROR",           value = "Update service reported an error"),
                @I18nEntry(key = "HOMEPAGE",        value = "Homepage"),
                @I18nEntry(key = "DOWNLOAD",        value = "Download"),
                @I18nEntry(key = "BUY",             value = "Buy"),
                @I18nEntry(key = "TODAY",           value = "(today)"),
                @I18nEntry(key = "YESTERDAY",       value = "(yesterday)"),
                @I18nEntry(key = "DAYS_AGO",        value = "(%days% days ago)"),
                @I18nEntry(key = "CHECK_NOW",       value = "Check Now"),
                @I18nEntry(key = "CANCEL",          value = "Cancel"),
                @I18nEntry(key = "RETRIEVING",      value = "Retrieving update info..."),
                @I18nEntry(key = "CHECK_START",     value = "On every start"),
                @I18nEntry(key = "CHECK_DAILY",     value = "Daily"),
                @I18nEntry(key = "CHECK_WEEKLY",    value = "Weekly"),
                @I18nEntry(key = "CHECK_MONTHLY",   value = "Monthly"),
            }
    )
    public UpdatePanel() {
        // init comps
        initComponents();

        // exit on design time
        if (Beans.isDesignTime()) {
            // At design time the table keeps its one empty row and the English texts from
            // initComponents, and the button gets no listener.
            return;
        }

        // log
        Localizer.localize(this, UpdatePanel.class);

        this.dirty = false;

        // register listener
        buttonCheck_I18N.addActionListener(this);

        // combo box
        comboBoxUpdateApp_I18N.setModel(
                new DefaultComboBoxModel<>(
                        new String[]{
                                Localizer.getString(UpdatePanel.class, "CHECK_START"),    // 0
                                Localizer.getString(UpdatePanel.class, "CHECK_DAILY"),    // 1
                                Localizer.getString(UpdatePanel.class, "CHECK_WEEKLY"),   // 2
                                Localizer.getString(UpdatePanel.class, "CHECK_MONTHLY"),  // 3
                        }
                )
        );
        // Index 3 is the Monthly entry, which stays selected unless configureUnit loads a stored
        // setting.
        comboBoxUpdateApp_I18N.setSelectedIndex(3);

        // table columns
        columnNames =
            new String[] {
                Localizer.getString(UpdatePanel.class, "RELEASE"),
                Localizer.getString(UpdatePanel.class, "DATE"),
                Localizer.getString(UpdatePanel.class, "UPDATE"),
                "", "", "",
            };

        // empty rows
        rows = new Object[0][columnNames.length];

        // releases table
        ReleasesTableModel model = new ReleasesTableModel(this);

        // set the model
        try {
            // The model must be in place before the column widths below are set, because JTable
            // rebuilds its columns from a newly set model and earlier widths would be lost.
            Runnable runnable =
                () -> {
                    // set model
                    releasesTable.setModel(model);

                    // disable reordering
                    releasesTable.getTableHeader().setReorderingAllowed(false);
                };

            // swing thread?
            if (SwingUtilities.isEventDispatchThread()) {
                // execute
                runnable.run();
            } else {
                // queue
                SwingUtilities.invokeAndWait(runnable);
            }
        }
        // nop
        catch (Exception ignored) {
        }

        // set column widths
        releasesTable.getColumnModel().getColumn(0).setPreferredWidth(230);
        // Date, Update and the three link columns each get a preferred width of 80, against 230
        // for the release text.
        releasesTable.getColumnModel().getColumn(1).setPreferredWidth(80);
        releasesTable.getColumnModel().getColumn(2).setPreferredWidth(80);
        releasesTable.getColumnModel().getColumn(3).setPreferredWidth(80);
        releasesTable.getColumnModel().getColumn(4).setPreferredWidth(80);
        releasesTable.getColumnModel().getColumn(5).setPreferredWidth(80);

        // cell renderers
        CellRenderer renderer = new CellRenderer();
        // Covers the three String columns listed in columnClasses.
        releasesTable.setDefaultRenderer(String.class, renderer);

        // link renderer
        LinkRenderer linkRenderer = new LinkRenderer();
        // Draws the LinkValue cells in columns 3 to 5.
        releasesTable.setDefaultRenderer(LinkValue.class, linkRenderer);

        // grid
        releasesTable.setShowGrid(false);
        // With no grid and zero spacing, neighbouring cells touch without separating lines.
        releasesTable.setIntercellSpacing(new Dimension(0, 0));

        // disable reordering
        releasesTable.getTableHeader().setReorderingAllowed(false);

        // last check label
        refreshLastCheckLabel();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getTitle() {
        return Localizer.getString(UpdatePanel.class, "TITLE");
    }


    @Override
    public Component getComponent() {
        return this;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean isRefreshable() {
        return dirty;
    }

    //------------------------------------------------------------------------------------------------------------------
    // panel
    //------------------------------------------------------------------------------------------------------------------

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void refresh() {
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void release() {
    }

    //------------------------------------------------------------------------------------------------------------------
    // data sources
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public DataSourceUnit toDataSource() {
        return createDataSource();
    }

    public static DataSourceUnit createDataSource() {
        return null;
    }

    //------------------------------------------------------------------------------------------------------------------
    // data sources
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void fromDataSource(final DataSourceUnit ds) {
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public void setUrl(URL url) {
        // Read by UpdateCheckTask.doInBackground as the address to fetch.
        this.url = url;
    }

    public void setLastCheck(Date lastCheck) {
        // Does not update the label; the new date appears at the next refreshLastCheckLabel call,
        // such as the one from onUpdateResult or configureUnit.
        this.lastCheck = lastCheck;
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public void setUpdater(Updater updater) {
        this.updater = updater;
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public void setListener(ReleaseListener listener) {
        this.listener = listener;
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onUpdateResult(final UpdateResponse result) {
        // remember result
        updateInfo = result;

        // set last check
        lastCheck = new Date();

        // update status
        updateStatus();

        // refresh last check date
        refreshLastCheckLabel();
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    private void updateStatus() {
        // exit when not placed in a status dialog
        final Container[] containers = WindowUtils.findAncestors(this, StatusDialog.class);
        // Results are shown only inside a StatusDialog; outside one, updateInfo is still stored
        // but no message appears and the table is not filled.
        if (containers.length == 0) {
            return;
        }

        // no result
        if (updateInfo == null) {
            // update status
            messageLabel.show(Localizer.getString(UpdatePanel.class, "NOT_AVAILABLE"), MessageType.WARNING, 10000);
        }
        // check result type
        else if (updateInfo instanceof UpdateReleases) {
            // shortcut
            UpdateReleases ur = (UpdateReleases) updateInfo;

            // check any releases
            if (ur.getCount() > 0) {
                // inform user
                messageLabel.show(Localizer.getString(UpdatePanel.class, "AVAILABLE"), icon, 10000);

                // show releases
                showReleases(ur);
            }
            // no releases found
            else {
                // inform user
                messageLabel.show(Localizer.getString(UpdatePanel.class, "LATEST"), MessageType.SUCCESS, 10000);
            }
        }
        // check result type
        else if (updateInfo instanceof UpdateError) {
            // show message at status label
            messageLabel.show(Localizer.getString(UpdatePanel.class, "ERROR"), MessageType.ERROR, 10000);

            // shortcut
            UpdateError ue = (UpdateError) updateInfo;

            // show error content in log
            Localizer.log(Level.INFO, ue.getContents(StandardCharsets.ISO_8859_1.toString()));
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    private void showReleases(UpdateReleases releases) {
        // get all release properties
        Vector releaseProperties = releases.getReleases();
        // Each element is cast to Properties describing one release, and count fixes the number of
        // rows.
        int count = releaseProperties.size();

        // create row data
        rows = new Object[count][columnNames.length];

        // links
        String linkHomepage = Localizer.getString(UpdatePanel.class, "HOMEPAGE");
        String linkDownload = Localizer.getString(UpdatePanel.class, "DOWNLOAD");
        String linkBuy = Localizer.getString(UpdatePanel.class, "BUY");

        // process all releases
        for (int i = 0; i < count; i++) {
            // get properties for release
            Properties p = (Properties) releaseProperties.elementAt(i);

            // format release strings
            String name = p.getProperty("APPLICATION", "?");
            String version = p.getProperty("VERSION", "?");
            String build = p.getProperty("BUILD", "?");
            // For example APPLICATION=Tool, VERSION=2.1 and BUILD=45 give "Tool 2.1 Build 45"; any
            // missing property shows as ?.
            String releaseText = name + " " + version + " Build " + build;

            // get date
            Date d = ReleaseDates.getReleaseDate(p);
            // A new formatter for each row gives yyyy-MM-dd text, or ? when ReleaseDates finds no
            // date.
            String dateS = (d != null) ? new SimpleDateFormat("yyyy-MM-dd").format(d) : "?";

            // get ID
            String id = p.getProperty("ID", "");

            // check version
            String typeS = "?";
            // A result of 1 to 4 selects Major, Java, Minor or Build; any other value leaves ?.
            int level = DeployConfig.getUpdateType(currentVersion, id);
            if (level == 1) {
                typeS = "Major";
            } else if (level == 2) {
                typeS = "Java";
            } else if (level == 3) {
                typeS = "Minor";
            } else if (level == 4) {
                typeS = "Build";
            }

            // extract links
            String homepageUrl = p.getProperty("HOMEPAGE");
            // Missing link properties leave null URLs, which still go into LinkValue cells.
            String downloadUrl = p.getProperty("DOWNLOAD_URL");
            String shopUrl = p.getProperty("SHOP_URL");

            // Under Java Web Start the JNLP download link is used, falling back to the plain
            // download URL when the release lacks one.
            if (WebStart.isActive()) {
                downloadUrl = p.getProperty("DOWNLOAD_URL_JNLP", downloadUrl);
            }

            // store text
            rows[i][0] = releaseText;

            // store date
            rows[i][1] = dateS;

            // store type
            rows[i][2] = typeS;

            // store links
            rows[i][3] = new LinkValue(linkHomepage, homepageUrl, homepageUrl);
            // Columns 3 to 5 hold the homepage, download and shop links, each captioned with its
            // localized link text.
            rows[i][4] = new LinkValue(linkDownload, downloadUrl, downloadUrl);
            rows[i][5] = new LinkValue(linkBuy, shopUrl, shopUrl);
        }

        // fire data changed
        ((AbstractTableModel) releasesTable.getModel()).fireTableDataChanged();

        // invalidate
        releasesTable.invalidate();

        // repaint
        releasesTable.repaint();
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    private void refreshLastCheckLabel() {
        // no last check?
        if (lastCheck == null) {
            // hide last check
            labelChecked_I18N.setVisible(false);
            // With no recorded check, the Checked caption is hidden and the date text emptied,
            // replacing the text initComponents sets.
            lastCheckLabel.setText("");
        }
        // do we have a last check date?
        else {
            // get interval
            int intervalDays = ReleaseDates.daysBetween(lastCheck, new Date());

            // create label extender
            String label;

            // today?
            if (intervalDays == 0) {
                // tell today
                label = Localizer.getString(UpdatePanel.class, "TODAY");
            }
            // yesterday?
            else if (intervalDays == 1) {
                // tell yesterday
                label = Localizer.getString(UpdatePanel.class, "YESTERDAY");
            }
            // more days ago...
            else {
                // tell how many days ago
                label = " " + Localizer.getString(UpdatePanel.class, "DAYS_AGO").replaceAll("(%days%)", String.valueOf(intervalDays));
            }

            // show last check
            labelChecked_I18N.setVisible(true);
            // Shows the formatted date, three spaces and the relative text; a check five days back
            // gives DAYS_AGO with %days% replaced, " (5 days ago)" with its own leading space,
            // while distances of 0 and 1 use TODAY and YESTERDAY.
            lastCheckLabel.setText(DATE_FORMAT.format(lastCheck) + "   " + label);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // update check
    //------------------------------------------------------------------------------------------------------------------

    public JButton getCheckButton() {
        // Returns the same button whose clicks actionPerformed handles as start or cancel.
        return buttonCheck_I18N;
    }

    //------------------------------------------------------------------------------------------------------------------
    // ConfigurableUnit
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void configureUnit(final String path, final Configuration config) {
        // update releases table
        UnitConfigs.loadComponent(path, config, releasesTable, "tableReleasesApp");

        // update editor widgets
        UnitConfigs.loadComponent(path, config, checkBoxUpdateApp_I18N, "checkBoxUpdateApp");
        // Keys must match those storeUnit writes under the same path. The last-check date after
        // this is parsed as yyyy-MM-dd; an empty entry, which storeUnit writes when no check
        // happened, or any unparsable value makes the parse throw, resets lastCheck to null and
        // skips the label refresh.
        UnitConfigs.loadComponent(path, config, comboBoxUpdateApp_I18N, "comboBoxUpdateApp");

        // read last check date
        try {
            // parse date
            lastCheck = new SimpleDateFormat("yyyy-MM-dd").parse((String) config.getObject(path + ":" + LAST_CHECK_KEY, String.class));

            // refresh last check date
            refreshLastCheckLabel();
        } catch (Exception ex) {
            // reset last check date
            lastCheck = null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // ConfigurableUnit
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void storeUnit(final String path, final Configuration config) {
        // store releases table
        UnitConfigs.storeComponent(path, config, releasesTable, "tableReleasesApp");

        // store check boxes
        UnitConfigs.storeComponent(path, config, checkBoxUpdateApp_I18N, "checkBoxUpdateApp");

        // store comboboxes
        UnitConfigs.storeSelection(path, config, comboBoxUpdateApp_I18N, "comboBoxUpdateApp");

        // write last check date if any recorded
        if (lastCheck != null) {
            // Only the day survives in this pattern, so a check at 14:30 reloads through
            // configureUnit as the start of that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            config.putEntry(path + ":" + LAST_CHECK_KEY, sdf.format(lastCheck));
        }
        // otherwise write empty content
        else {
            // The empty entry overwrites any older date, so a later configureUnit ends with
            // lastCheck null through the failed parse.
            config.putEntry(path + ":" + LAST_CHECK_KEY, "");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // ConfigurableUnit
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void unitRegistered(UnitRegistry registry, String path) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String path) {
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void setDialog(final StatusDialog sd) {
    }

    //------------------------------------------------------------------------------------------------------------------
    // panel
    //------------------------------------------------------------------------------------------------------------------

    private void initComponents() {
        // init
        JPanel panel3 = new JPanel();
        JScrollPane scrollPane2 = new JScrollPane();
        // The fields created here are used by the constructor right afterwards, so initComponents
        // must run first.
        releasesTable = new JTable();
        JPanel panel4 = new JPanel();
        checkBoxUpdateApp_I18N = new JCheckBox();
        comboBoxUpdateApp_I18N = new JComboBox();
        labelChecked_I18N = new JLabel();
        lastCheckLabel = new JLabel();
        JPanel panel6 = new JPanel();
        messageLabel = new StatusBar();
        buttonCheck_I18N = new JButton();

        // layout
        setName("this");
        setLayout(new BorderLayout());

        // wrapper panel
        panel3.setName("panel3");
        // One filling column; the rows are the releases table at full height, then the settings
        // strip and the button strip at preferred height, with 5-pixel gaps.
        panel3.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout) panel3.getLayout()).setVGap(5);

        // scroll pane
        scrollPane2.setName("scrollPane2");

        // releases table
        releasesTable.setModel(new DefaultTableModel(
            new Object[][]{
                {null, null, null, null, null, null},
            },
            new String[]{
                "Release", "Date", "Update", "Download", "Homepage", "Buy"
            }
        ));

        // disable row selection
        releasesTable.setRowSelectionAllowed(false);

        // set name
        releasesTable.setName("tableReleasesApp");

        // add
        scrollPane2.setViewportView(releasesTable);

        // add
        panel3.add(scrollPane2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // update properties panel
        panel4.setBorder(new EmptyBorder(5, 5, 0, 5));
        panel4.setName("panel4");
        // Columns hold the check box, a 5-pixel gap, the combo box, a 10-pixel gap, the Checked
        // caption, a 5-pixel gap and the date text filling the rest.
        panel4.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((TableLayout) panel4.getLayout()).setVGap(5);

        // checkBox update
        checkBoxUpdateApp_I18N.setText("Auto-check");
        // Auto-check starts selected until configureUnit loads a stored state.
        checkBoxUpdateApp_I18N.setSelected(true);
        checkBoxUpdateApp_I18N.setSelectedIcon(null);

        // set name
        checkBoxUpdateApp_I18N.setName("checkBoxUpdateApp_I18N");

        // add
        panel4.add(checkBoxUpdateApp_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // update list
        comboBoxUpdateApp_I18N.setModel(new DefaultComboBoxModel(new String[]{
            "On every start",
            "Daily",
            "Weekly",
            "Monthly"
        }));
        comboBoxUpdateApp_I18N.setSelectedIndex(3);

        // set name
        comboBoxUpdateApp_I18N.setName("comboBoxUpdateApp_I18N");

        // add
        panel4.add(comboBoxUpdateApp_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // checked label
        labelChecked_I18N.setText("Checked:");

        // set name
        labelChecked_I18N.setName("labelChecked_I18N");

        // add
        panel4.add(labelChecked_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // last check label
        lastCheckLabel.setText("Saturday, April 26th 2008  (3 days ago)");

        // set name
        lastCheckLabel.setName("labelLastCheckApp");

        // add
        panel4.add(lastCheckLabel, new TableLayoutConstraints(6, 0, 6, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // add
        panel3.add(panel4, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // button panel
        panel6.setBorder(new EmptyBorder(0, 5, 5, 5));
        panel6.setName("panel6");
        // The status bar fills the space between 5-pixel margins and the button takes its
        // preferred width at the right.
        panel6.setLayout(new TableLayout(new double[][]{{5, TableLayout.FILL, TableLayout.PREFERRED, 5}, {TableLayout.FILL}}));

        // status label
        messageLabel.setName("messageLabel");
        messageLabel.setProgressVisible(false);

        // add
        panel6.add(messageLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // check button
        buttonCheck_I18N.setText("Check Now");

        // set name
        buttonCheck_I18N.setName("buttonCheck_I18N");

        // add
        panel6.add(buttonCheck_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // add
        panel3.add(panel6, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // add
        add(panel3, BorderLayout.CENTER);
    }

    //------------------------------------------------------------------------------------------------------------------
    // ActionListener
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // invokeLater defers the work even when called on the event dispatch thread, so it runs
        // after the current event has finished.
        SwingUtilities.invokeLater(() -> {
            // check now
            if (ae.getSource() == buttonCheck_I18N) {
                // get status dialog ancestors
                final Container[] containers = WindowUtils.findAncestors(UpdatePanel.this, StatusDialog.class);
                // Without an enclosing StatusDialog there is no dialog to mark busy, so the click
                // does nothing.
                if (containers.length == 0) { // exit on no window present
                    return;
                }

                // get status dialog
                final StatusDialog sd = (StatusDialog) containers[0];

                // cancel currently running?
                if (updateTask != null) {
                    // handle any exception
                    try {
                        // cancel
                        updateTask.cancel();

                        // reset button text
                        buttonCheck_I18N.setText(Localizer.getString(UpdatePanel.class, "CHECK_NOW"));

                        // reset combobox and switch state
                        comboBoxUpdateApp_I18N.setEnabled(true);
                        // The cancel path restores the button text, the settings widgets and the
                        // dialog controls directly, mirroring what UpdateCheckTask.done does after
                        // a finished check.
                        checkBoxUpdateApp_I18N.setEnabled(true);

                        // reset dialog
                        sd.enableControls();

                        // reset label
                        messageLabel.setMessage("");
                        updateTask = null;
                    }
                    // nop
                    catch (Exception ex) {
                    }
                }
                // no task running...
                else {
                    // disable controls
                    comboBoxUpdateApp_I18N.setEnabled(false);
                    checkBoxUpdateApp_I18N.setEnabled(false);
                    // The dialog stays busy until done or the cancel path calls enableControls.
                    sd.setBusy(true);

                    // cancel any active cancellable tasks of the updater
                    if (updater != null) {
                        // handle any exception
                        try {
                            // cancel any active task
                            for (String name : updater.getNames()) {
                                // get named task
                                com.lf.commons.printing2.Task task = updater.getTask(name);

                                // task is cancellable?
                                if (task.getJob() instanceof CancellableTask) {
                                    // Only tasks whose job is a CancellableTask are cancelled, and
                                    // any exception in this sweep is ignored so that the check
                                    // still starts.
                                    updater.cancelTask(task);
                                }
                            }
                        }
                        // nop
                        catch (Exception ex) {
                        }
                    }

                    // clear update info
                    updateInfo = null;

                    // clear status
                    updateStatus();

                    // inform user
                    String retrieving = Localizer.getString(UpdatePanel.class, "RETRIEVING");
                    // Just before this, updateInfo was cleared and updateStatus run, which inside
                    // a dialog shows the not-available warning that this busy message then
                    // replaces.
                    messageLabel.show(retrieving, MessageType.BUSY);

                    // start task
                    updateTask = new UpdateCheckTask(this, 1, sd);
                    // The task's constructor has already relabelled the button Cancel, so the next
                    // click takes the cancel path while updateTask is set.
                    updateTask.start();
                }
            } // check now
        });
    }

    //------------------------------------------------------------------------------------------------------------------
    // panel components
    //------------------------------------------------------------------------------------------------------------------

    JCheckBox checkBoxUpdateApp_I18N;
    JComboBox comboBoxUpdateApp_I18N;
    private JLabel labelChecked_I18N;
    private JTable releasesTable;
    private JLabel lastCheckLabel;
    /**
     * Shows every result message and the busy text while a check runs.
     */
    private StatusBar messageLabel;
    JButton buttonCheck_I18N;

    /** The releases found, under the page's column names. */
    static class ReleasesTableModel extends SettingsTableModel {
        ReleasesTableModel(UpdatePanel page) {
            // The supplier reads page.rows each time it is called, so it returns whatever array
            // showReleases assigned last; the page's columnNames must already be set, which the
            // constructor does before building this model.
            super(() -> page.rows, page.columnClasses, page.columnNames);
        }
    }

    /** Asks the update server at the page's URL for newer releases, and shows its answer. */
    static class UpdateCheckTask extends BackgroundTask {
        private final UpdatePanel page;
        private final StatusDialog dialog;
        /**
         * Stays null when the fetch throws, which onUpdateResult then reports as the service not
         * being available.
         */
        private UpdateResponse result;

        UpdateCheckTask(UpdatePanel page, int priority, StatusDialog dialog) {
            super(priority);
            this.page = page;
            this.dialog = dialog;
            // Built inside actionPerformed's invokeLater block, so the button is relabelled on the
            // event dispatch thread.
            page.buttonCheck_I18N.setText(Localizer.getString(UpdatePanel.class, "CANCEL"));
        }

        @Override
        public Object doInBackground() {
            try {
                // Passes the names of the two response classes accepted from the server, and which
                // of them comes back decides the branch updateStatus takes.
                result = HttpClient.fetch(page.url, new String[] { UpdateReleases.class.getName(), UpdateError.class.getName() });
            }
            catch (Exception ex) {
                // The failure is only logged at INFO level, leaving result null.
                Localizer.log(Level.INFO, "Update check of " + page.url + " failed: " + ex);
            }
            // The response reaches done through the result field, not through this return value.
            return null;
        }

        @Override
        public void done() {
            // updateTask is cleared first so a click after this point starts a new check, and the
            // controls are restored before onUpdateResult shows the outcome.
            page.updateTask = null;
            page.buttonCheck_I18N.setText(Localizer.getString(UpdatePanel.class, "CHECK_NOW"));
            page.comboBoxUpdateApp_I18N.setEnabled(true);
            page.checkBoxUpdateApp_I18N.setEnabled(true);
            dialog.enableControls();
            page.onUpdateResult(result);
        }
    }
}

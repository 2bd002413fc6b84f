package com.lf.commons.g.webservice;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.diagnostics.UpdateDialog;
import com.lf.commons.ui.table.LinkRenderer;
import com.lf.commons.gui.table.LinkValue;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.view.renderer.StringCellRenderer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.Beans;
import java.net.URL;
import java.util.Objects;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

public class UpdatePanel extends JPanel implements ConfigurableUnit, ListSelectionListener {

    /** Die Deploy-Config der Applikation, um deren Version es geht (App-ID, URL, Version, etc.). */
    protected DeployConfig appInfo = null;

    /** Der Dialog, der diese Komponente positioniert. */
    protected CustomDialog host = null;

    /** Die Titel fuer die Spalten. */
    String headerLabels[] = null;

    /** Eine Liste der Klassen zum Darstellen der Reihen in der Tabelle. */
    protected Class[] columnClasses = {
         Boolean.class, String.class, String.class, String.class, LinkValue.class, LinkValue.class, LinkValue.class,
        // Klassen der versteckten Spalten
         Properties.class /* The release in this row */
    };

    /** Die Daten der Tabelle. */
    Object rows[][] = null;

    /** Das Tree-Modell. */
    protected DefaultTreeModel treeModel = null;

    /**
     * Konstruiert eine neue Instanz.
     */
    @I18nBundle({@I18nEntry(name = "SCANNING", value = "Checking for updates..."), @I18nEntry(name = "FOUND_UPDATES", value = "Found %count% updates"), @I18nEntry(name = "NO_UPDATES", value = "No updates available")})
    public UpdatePanel() {
        buildLayout();

        if (Beans.isDesignTime())
            return;

        Localizer.localize(this, this.getClass());

        headerLabels = new String[]{"", // Aktiviert
                Localizer.get(UpdateDialog.class, "RELEASE"), Localizer.get(UpdateDialog.class, "DATE") // Datum
                , Localizer.get(UpdateDialog.class, "UPDATE"), "", // Homepage
                "", // Download
                "", // Shop
                // Versteckte Spalten
        };

        // Starts empty so getSelectedReleases and the table model see zero rows before any fetch;
        // the width must match columnClasses because column 7 holds the hidden release Properties.
        rows = new Object[0][columnClasses.length];

        // The model reads headerLabels and rows from this panel, so both must be set before this
        // line.
        ReleaseTableModel tableModel = new ReleaseTableModel(this);
        try {
            // Create the table in the EventDispatchThread
            Runnable r = () -> {
                releaseTable.setModel(tableModel);
                releaseTable.getTableHeader().setReorderingAllowed(false);
            };
            // invokeAndWait throws an Error when called on the event dispatch thread itself, so
            // the runnable is run directly there.
            if (SwingUtilities.isEventDispatchThread())
                r.run();
            else
                SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            // ignored
        }
        // Indices 0 to 6 assume the model exposes at least seven visible columns; the hidden
        // Properties column 7 gets no width.
        releaseTable.getColumnModel().getColumn(0).setPreferredWidth(20); // Selection
        releaseTable.getColumnModel().getColumn(1).setPreferredWidth(230); // Name
        releaseTable.getColumnModel().getColumn(2).setPreferredWidth(80); // Date
        releaseTable.getColumnModel().getColumn(3).setPreferredWidth(80); // Type
        releaseTable.getColumnModel().getColumn(4).setPreferredWidth(80); // Homepage
        releaseTable.getColumnModel().getColumn(5).setPreferredWidth(80); // Download
        releaseTable.getColumnModel().getColumn(6).setPreferredWidth(80); // Shop

        releaseTable.setDefaultRenderer(String.class, new StringCellRenderer());
        LinkRenderer linkRenderer = new LinkRenderer();
        releaseTable.setDefaultRenderer(LinkValue.class, linkRenderer);
        releaseTable.setShowGrid(false);
        releaseTable.setIntercellSpacing(new Dimension(0, 0));
        releaseTable.getTableHeader().setReorderingAllowed(false);
        // Listeners
        releaseTable.getDefaultEditor(Boolean.class).addCellEditorListener(new ReleaseSelectionListener(this));
        // Selection changes only refresh the button states; the check box edits are handled by the
        // cell editor listener above.
        releaseTable.getSelectionModel().addListSelectionListener(this);
    }// ctor

    /**
     * Setzt den Dialog, in dem diese Komponente positioniert ist.
     *
     * @param host der Dialog, in dem diese Komponente positioniert ist.
     */
    public void setHost(CustomDialog host) {
        this.host = host;
        // A newly set host gets its buttons matched to the current selection at once.
        updateButtonStates(); // Beim Austauschen
    }

    /**
     * Setzt die deploy-Config der Applikation, um deren Version es geht (App-ID, URL, Version, etc.).
     *
     * @param appInfo die deploy-Config der Applikation, um deren Version es geht (App-ID, URL, Version, etc.).
     */
    public void setAppInfo(DeployConfig appInfo) {
        // Null is rejected up front because fetchUpdates and UpdateFetcher read appInfo.getId().
        if (appInfo == null)
            throw new NullPointerException();
        this.appInfo = appInfo;
        fetchUpdates();
        updateButtonStates(); // Beim Austauschen
    }

    /**
     * Fordert bei einem Update-Server die aktuelle Liste der Updates an
     * und listet sie im Dialog auf.
     */
    private void fetchUpdates() {
        // Clears the previous result before the new request, so a failed or null URL leaves an
        // empty table, not stale rows.
        rows = new Object[0][columnClasses.length];
        ((AbstractTableModel) releaseTable.getModel()).fireTableDataChanged();
        releaseTable.invalidate();
        releaseTable.repaint();
        if (appInfo == null)
            return;
        URL updateUrl = null;
        try {
            // A null update URL is turned into an exception here and ends as updateUrl == null, so
            // no fetch is started.
            updateUrl = new URL(Objects.requireNonNull(appInfo.getUpdateUrl()) + "?id=" + appInfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateUrl == null)
            return;
        // Start background task
        new UpdateFetcher(this, 1, updateUrl).start();
    }// fetchUpdates

    /**
     * (Des-)aktiviert die Buttons "Herunterladen", "Abbrechen", etc. in
     * Abhaengigkeit zum Vorhandensein von ausgewaehlten Items.
     */
    final void updateButtonStates() {
        if (host != null) {
            Properties[] selected = getSelectedReleases();
            // OK and button 3 need at least one checked release; cancel is always enabled.
            host.getOkButton().setEnabled(selected.length >= 1);
            host.getButton(3).setEnabled(selected.length >= 1);
            host.getCancelButton().setEnabled(true);
        }
    }// updateButtonStates

    /**
     * Sorgt dafuer, dass die ausgewaehlten Items in selectedReleases stehen
     *
     * @return Die Releases, die in der Tabelle angehakt sind.
     */
    public Properties[] getSelectedReleases() {
        Properties selectedReleases[] = new Properties[0];
        Object row[] = null;
        for (Object[] row1 : rows) {
            row = row1;
            // Column 0 must hold a non-null Boolean, else unboxing throws; UpdateFetcher always
            // fills it with true or false.
            if ((Boolean) row[0])
                selectedReleases = (Properties[]) ArrayUtil.append(selectedReleases, row[7]);
        }
        return selectedReleases;
    }// getSelectedReleases

    /**
     * Liest/setzt die Spaltenbreiten vom angegebenen Objekt mit den im Configuration angegebenen Parameter.
     *
     * @param unitName      Der Name der Unit, wie in der Configuration.
     * @param prefs         Das Configuration, das die Konfiguration enthaelt.
     */
    @Override
    public void configureUnit(String unitName, Configuration prefs) {
        // The key "tableReleasesApp" matches the table name set in buildLayout.
        UnitConfigs.configure(unitName, prefs, releaseTable, "tableReleasesApp");
    }// configureUnit

    /**
     * Schreibt/liest die Konfigurationsdaten der Reihen und Spalten der angegebenen Komponente in den angegebenen Konfigurationsobjekt.
     *
     * @param unitName      Der Name der Unit, wie in der Configuration.
     * @param prefs         Das Configuration, das die Konfiguration enthaelt.
     */
    @Override
    public void storeUnit(String unitName, Configuration prefs) {
        UnitConfigs.store(unitName, prefs, releaseTable, "tableReleasesApp");
    }// storeUnit

    @Override
    public void unitRegistered(UnitRegistry registry, String compName) {
    }// unitRegistered

    @Override
    public void unitUnregistered(UnitRegistry registry, String compName) {
    }// unitUnregistered

    private JPanel tablePanel;
    JTable releaseTable;

    /**
     * Baut die Komponenten des Panels auf.
     */
    private void buildLayout() {
        tablePanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        releaseTable = new JTable();

        //======== this ========
        setBorder(BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout());

        //======== tablePanel ========
        {
            tablePanel.setName("panel1");
            tablePanel.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
            ((TableLayout) tablePanel.getLayout()).setHGap(5);

            //======== scrollPane ========
            {
                scrollPane.setName("scrollPane");

                //---- releaseTable ----
                releaseTable.setModel(new DefaultTableModel(
                        new Object[][]{
                        },
                        new String[]{
                                "Release", "Date", "Update"
                        }
                ));
                // Autoresize is off so the preferred widths set in the constructor are kept and
                // wide rows scroll horizontally.
                releaseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                releaseTable.setName("tableReleasesApp");
                scrollPane.setViewportView(releaseTable);
            }
            tablePanel.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
        }
        add(tablePanel, BorderLayout.CENTER);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only this table's own selection model is registered, so other sources are ignored.
        if (e.getSource() == releaseTable) {
            // Waits for the final event of a drag so button states are updated once per selection
            // change.
            if (e.getValueIsAdjusting())
                return;
            updateButtonStates();
        }
    }

    /** Enables the buttons by the ticked releases whenever a tick is set or taken off. */
    static class ReleaseSelectionListener implements javax.swing.event.CellEditorListener {
        private final UpdatePanel panel;

        ReleaseSelectionListener(UpdatePanel panel) {
            this.panel = panel;
        }

        @Override
        public void editingStopped(javax.swing.event.ChangeEvent e) {
            panel.updateButtonStates();
        }

        @Override
        public void editingCanceled(javax.swing.event.ChangeEvent e) {
            panel.updateButtonStates();
        }
    }

    /** The panel's rows under its column titles, without the hidden columns; only the tick can be edited. */
    static class ReleaseTableModel extends AbstractTableModel {
        private final UpdatePanel panel;

        ReleaseTableModel(UpdatePanel panel) {
            this.panel = panel;
        }

        @Override
        public int getRowCount() {
            return panel.rows.length;
        }

        @Override
        public int getColumnCount() {
            return panel.headerLabels.length;
        }

        @Override
        public String getColumnName(int column) {
            return panel.headerLabels[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return panel.columnClasses[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return panel.rows[row][column];
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            panel.rows[row][column] = value;
        }
    }
}// class UpdatePanel

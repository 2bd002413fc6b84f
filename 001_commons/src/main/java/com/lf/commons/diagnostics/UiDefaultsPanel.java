/*
 * Shows Swing's current UIDefaults as a sorted two-column table of property and value text inside
 * a dialog page. collectDefaults takes a fresh snapshot from UIManager, and refresh installs it as
 * rows and notifies the table. createDataSource exports such a snapshot as a sorted, uncompressed
 * UTF-8 Configuration. fromDataSource reads rows back from a ConfigurationDataSource using
 * columnClasses and redisplays them. configureUnit and storeUnit load and save the table's own
 * state under the name tableDefaults. The constructor must finish, installing a PropertyTableModel
 * over rows, before refresh or fromDataSource can notify the table.
 */
package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.table.CellRenderer;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * Acts both as a dialog page, with title, component, refresh and data-source export and import,
 * and as a configurable unit whose table state is saved and restored under a configuration path.
 */
public class UiDefaultsPanel extends JPanel implements Page,ConfigurableUnit
{
    // variables
    Object rows[][] = new Object[0][2];
    /**
     * Column types handed to ConfigurationHelper.readRows when rows are read back; both columns
     * hold text because collectDefaults stores every value through toString().
     */
    Class columnClasses[] = { String.class, String.class };

    /**
     * Created in initComponents and then given a PropertyTableModel over rows by the constructor,
     * which refresh and fromDataSource notify after replacing the rows.
     */
    private JTable table;
    /**
     * Reported by isRefreshable; after construction only setDirty changes it, and refresh leaves
     * it untouched.
     */
    private boolean dirty;

    //------------------------------------------------------------------------------------------------------------------
    // construction
    //------------------------------------------------------------------------------------------------------------------

    @I18nBundle(
        entries =
            {
                @I18nEntry(key = "TITLE", value = "UIDefaults"),
                @I18nEntry(key = "PROPERTY", value = "Property"),
                @I18nEntry(key = "VALUE", value = "Value")
            }
    )
    public UiDefaultsPanel() {
        // init comps
        initComponents();

        // exit on design time
        if (Beans.isDesignTime()) {
            // At design time the table keeps the initial model from initComponents, and no
            // localized headings or renderer are installed.
            return;
        }

        this.dirty = false;

        // columns
        String columnNames[] =
            {
                Localizer.getString(UiDefaultsPanel.class, "PROPERTY"),
                Localizer.getString(UiDefaultsPanel.class, "VALUE"),
            };

        // table model
        PropertyTableModel model = new PropertyTableModel(this, columnNames);

        // set the model
        try {
            // Swapping the model touches a live JTable, so this runs directly on the event
            // dispatch thread or is handed to it with invokeAndWait, which makes the constructor
            // wait until the model is installed.
            Runnable runnable =
                () -> {
                    // set model
                    table.setModel(model);

                    // disable reordering
                    table.getTableHeader().setReorderingAllowed(false);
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

        // cell renderer
        table.setDefaultRenderer(String.class, new CellRenderer());
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getTitle() {
        // Reads the TITLE key of this class, the same key createDataSource reads raw for the
        // data-source title.
        return Localizer.getString(UiDefaultsPanel.class, "TITLE");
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
        // Setting true makes isRefreshable report that the page wants a refresh; refresh itself
        // never clears the flag.
        this.dirty = dirty;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Page
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void refresh() {
        // collect
        this.rows = collectDefaults();

        // fire data changed
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();

        // invalidate
        table.invalidate();

        // repaint
        table.repaint();
    }

    //------------------------------------------------------------------------------------------------------------------
    // collecting
    //------------------------------------------------------------------------------------------------------------------

    protected static Object[][] collectDefaults() {
        // get UI defaults
        UIDefaults defaults = UIManager.getDefaults();

        // setup new vector and table
        Vector<String> vectorKeys = new Vector<>(defaults.size());
        // UIDefaults keys need not be strings, so the sorted list holds each key's toString text
        // and this map leads back from that text to the real key for the value lookup; if two keys
        // print the same text, both rows show the value of whichever key was put last.
        Hashtable<String,Object> tableKeys = new Hashtable<>(defaults.size());

        // iterate through defaults keys
        for (Enumeration e = defaults.keys(); e.hasMoreElements();) {
            // get key
            Object key = e.nextElement();

            // add key
            vectorKeys.addElement(key.toString());

            // add key holder to table keys
            tableKeys.put(key.toString(), key);
        }

        // sort keys
        Collections.sort(vectorKeys);

        // setup data array
        final int itemCount = vectorKeys.size();
        // Row i pairs the i-th key text in sorted order with its value's toString text, and a null
        // value becomes an empty string, which matches the String, String columnClasses used when
        // rows are read back.
        Object rows[][] = new Object[itemCount][2];

        // iterate
        for (int i = 0; i < itemCount; i++) {
            // get key
            String key = vectorKeys.elementAt(i);

            // assign key
            rows[i][0] = key;

            // get value from defaults
            Object value = defaults.get(tableKeys.get(key));

            // assign value
            rows[i][1] = (value != null) ? value.toString() : "";
        }

        // free resources
        vectorKeys.removeAllElements();
        // Only the local helpers are emptied; the returned array keeps its own references to the
        // key and value strings.
        tableKeys.clear();

        // return rows
        return rows;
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
        // Exports a fresh snapshot from UIManager, not the rows currently shown, which may have
        // come from fromDataSource.
        return createDataSource();
    }

    /**
     * Being static, it can run without a panel: it collects the defaults itself and wraps them in
     * a ConfigurationDataSource titled with the raw TITLE text rather than the localized one.
     */
    public static DataSourceUnit createDataSource() {
        // handle any exception
        try {
            // get title
            String title = Localizer.getRaw(UiDefaultsPanel.class, "TITLE");

            // create config
            Configuration config = new Configuration();

            // set comment
            config.setComment(Localizer.getString(UnitRegistry.class, "CONFIG_COMMENT"));

            // set uncompressed
            config.setCompression("UNCOMPRESSED");

            // set default encoding
            config.setEncoding(StandardCharsets.UTF_8.toString());

            // set sorting
            config.setSorted(true);

            // write collected rows to config
            ConfigurationHelper.writeRows(config, collectDefaults());

            // create and return
            return new ConfigurationDataSource(title, null, new Date(), null, config, -1);
        }
        // print stack trace
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building the configuration is printed and turns into a null
            // result, which toDataSource passes on unchanged.
            return null;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // data sources
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void fromDataSource(final DataSourceUnit ds) {
        // raise exception when ds is null
        if (ds == null) {
            // The check sits outside the try, so a null source surfaces as NullPointerException; a
            // source that is not a ConfigurationDataSource, or whose configuration readRows
            // rejects, fails inside the try and is rethrown as IllegalArgumentException.
            throw new NullPointerException();
        }

        // handle any exception
        try {
            // set rows
            rows = ConfigurationHelper.readRows(((ConfigurationDataSource) ds).getConfiguration(), columnClasses);

            // fire data changed
            ((AbstractTableModel) table.getModel()).fireTableDataChanged();

            // invalidate
            table.invalidate();

            // repaint
            table.repaint();
        }
        // handle exception
        catch (Exception ex) {
            // print stack trace
            ex.printStackTrace();

            // raise new exception
            throw new IllegalArgumentException("Data source is invalid");
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // ConfigurableUnit
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void configureUnit(String path, Configuration config) {
        // load table
        UnitConfigs.loadComponent(path, config, table, "tableDefaults");
    }

    /**
     * Writes under the same path and the name tableDefaults that configureUnit reads, which is
     * also the name initComponents gives the JTable.
     */
    @Override
    public void storeUnit(String path, Configuration config) {
        // store table
        UnitConfigs.storeComponent(path, config, table, "tableDefaults");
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
        JScrollPane scrollPane = new JScrollPane();
        // The JTable is built before the constructor's design-time check, so it exists both in GUI
        // designers and at run time.
        table = new JTable();

        // layout
        setName("this");
        setLayout(new BorderLayout());

        scrollPane.setName("scrollPane");

        // disable row selection
        table.setRowSelectionAllowed(false);

        // set model
        table.setModel(new EditableTableModel(
                this,
                new Object[][]{},
                new String[]{
                        "Property", "Value"
                }
        ));

        // set name
        table.setName("tableDefaults");

        // add
        scrollPane.setViewportView(table);

        // add
        add(scrollPane, BorderLayout.CENTER);
    }

    /** The page's rows under the localized column names. */
    static class PropertyTableModel extends SettingsTableModel {
        PropertyTableModel(UiDefaultsPanel page, String[] columnNames) {
            // The supplier reads page.rows each time it is called instead of holding one array, so
            // it returns whatever array refresh or fromDataSource assigned last.
            super(() -> page.rows, page.columnClasses, columnNames);
        }
    }

    /** The table shown until the page has built its own. */
    static class EditableTableModel extends SettingsTableModel {
        EditableTableModel(UiDefaultsPanel page, Object[][] data, String[] columnNames) {
            // Holds the empty data and English headings that initComponents passes; the
            // constructor replaces this model except at design time.
            super(page, data, columnNames);
        }
    }
}

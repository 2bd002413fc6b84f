/*
 * Builds a Swing form for a database connection (host, port, database name, extra JDBC
 * parameters), login credentials and a schema mapping, and moves values between that form and a
 * Configuration. The constructor first creates and lays out every component in initComponents.
 * Outside design time it then localizes texts, sets border titles, aligns the server and
 * authentication sections and adds context menus. loadSettings fills the fields from PARAM_DB_*
 * keys, and getSettings writes the same keys into a new Configuration. The unit-registry callbacks
 * and refresh do nothing.
 */
package com.lf.commons.database.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ConfigurablePanel;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.filebrowser.SchemaMappingPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for managing database configuration.
 */
public class DatabaseConnectionPanel3 extends JPanel implements ConfigurablePanel, ConfigurableUnit {
    /**
     * Holds the server, authentication and mapping sections, so setLocked on this panel reaches
     * every input in the form.
     */
    private JPanel dataPanel;
    private JPanel serverPanel;
    private JLabel labelHost_I18N;
    private JTextField textFieldHost_I18N;
    private JLabel labelPort_I18N;
    /**
     * Wraps the port field and its default-port hint so the field can keep a narrow width while
     * the hint takes the remaining space.
     */
    private JPanel portPanel;
    private JTextField textFieldPort_I18N;
    private JLabel labelDatabase_I18N;
    private JTextField textFieldDatabase_I18N;
    private JLabel labelJDBCParams_I18N;
    private JTextField textFieldJDBCParams_I18N;
    private JPanel authPanel;
    private JLabel labelUser_I18N;
    private JTextField textFieldUser_I18N;
    private JLabel labelPassword_I18N;
    private JPasswordField textFieldPassword_I18N;
    private JCheckBox checkBoxSave_I18N;
    private JPanel mappingPanel;
    /**
     * Its mapping is stored under PARAM_DB_SCHEMAS as a nested Configuration.
     */
    private SchemaMappingPanel schemaPanel;

    /**
     * Declares default texts for the three border keys that the constructor looks up with
     * Localizer.getString; a key renamed here must also be renamed there.
     */
    @I18nBundle(entries = {@I18nEntry(key = "BORDER_SERVER", text = "Database Server"),
            @I18nEntry(key = "BORDER_AUTH", text = "Authentication"), @I18nEntry(key = "BORDER_MAPPING", text = "Schema Mapping")})
    public DatabaseConnectionPanel3() {
        // Must come first, because every later statement dereferences fields that are only
        // assigned in initComponents.
        initComponents();
        // In a GUI designer the form stops here and keeps the hard-coded English texts from
        // initComponents.
        if (Beans.isDesignTime()) {
            return; // running in designer
        }
        // Runs before the border titles are set below, so those explicitly set titles are the ones
        // that stay.
        Localizer.localize(this, DatabaseConnectionPanel3.class);
        // set borders with localized titles
        I18nBorders.setTitle(serverPanel, Localizer.getString(getClass(), "BORDER_SERVER"));
        I18nBorders.setTitle(authPanel, Localizer.getString(getClass(), "BORDER_AUTH"));
        I18nBorders.setTitle(mappingPanel, Localizer.getString(getClass(), "BORDER_MAPPING"));
        // Only the server and authentication sections are aligned; the mapping section is left
        // out.
        ComponentUtils.alignComponents(new Component[]{serverPanel, authPanel});
        // Keeps the port field from stretching, so it stays near the 5-column width set in
        // initComponents.
        ComponentUtils.setFillWidth(textFieldPort_I18N, false);
        // Context menus go on every text input, the password field included; labels and the check
        // box get none.
        ComponentUtils.installContextMenu(textFieldHost_I18N);
        ComponentUtils.installContextMenu(textFieldPort_I18N);
        ComponentUtils.installContextMenu(textFieldDatabase_I18N);
        ComponentUtils.installContextMenu(textFieldJDBCParams_I18N);
        ComponentUtils.installContextMenu(textFieldUser_I18N);
        ComponentUtils.installContextMenu(textFieldPassword_I18N);

    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setCredentials(DatabaseConnectionDialog panel) {
        // Enter in the password field presses the owning dialog's OK button.
        ComponentUtils.setPasswordMode(textFieldPassword_I18N, panel.getOkButton());
    }

    @Override
    public void loadSettings(Configuration settings) {
        // Each missing key falls back to a default: the text fields get an empty string and the
        // port gets "1433". For example, loading an empty Configuration shows only 1433 in the
        // port field.
        String host = (String) settings.getObject("PARAM_DB_HOST", String.class, "");
        textFieldHost_I18N.setText(host);
        String port = (String) settings.getObject("PARAM_DB_PORT", String.class, "1433");
        textFieldPort_I18N.setText(port);
        String database = (String) settings.getObject("PARAM_DB_NAME", String.class, "");
        textFieldDatabase_I18N.setText(database);
        String params = (String) settings.getObject("PARAM_DB_ADDITIONAL_PARAMS", String.class, "");
        textFieldJDBCParams_I18N.setText(params);
        String user = (String) settings.getObject("PARAM_DB_USER", String.class, "");
        textFieldUser_I18N.setText(user);
        String password = (String) settings.getObject("PARAM_DB_USER_PWD", String.class, "");
        textFieldPassword_I18N.setText(password);
        // An absent key unchecks the box, even though initComponents preselects it.
        checkBoxSave_I18N.setSelected(settings.getBoolean("PARAM_DB_SAVE_USER_PWD", false));
        // With no stored mapping, schemaPanel keeps whatever mapping it already had instead of
        // being cleared.
        Configuration schemas = (Configuration) settings.getObject("PARAM_DB_SCHEMAS", Configuration.class, null);
        if (schemas != null) {
            schemaPanel.setMapping(schemas);
        }
    }

    @Override
    public Configuration getSettings() {
        // A new Configuration is built on each call with every key that loadSettings reads. The
        // port is written back as unchecked text, so "abc" is stored as is.
        Configuration settings = new Configuration();
        settings.setObject("PARAM_DB_HOST", textFieldHost_I18N.getText());
        settings.setObject("PARAM_DB_PORT", textFieldPort_I18N.getText());
        settings.setObject("PARAM_DB_NAME", textFieldDatabase_I18N.getText());
        settings.setObject("PARAM_DB_ADDITIONAL_PARAMS", textFieldJDBCParams_I18N.getText());
        settings.setObject("PARAM_DB_USER", textFieldUser_I18N.getText());
        // The password is written even when the save box is unchecked; the flag is stored next to
        // it under PARAM_DB_SAVE_USER_PWD.
        settings.setObject("PARAM_DB_USER_PWD", new String(textFieldPassword_I18N.getPassword()));
        settings.setObject("PARAM_DB_SAVE_USER_PWD", Boolean.valueOf(checkBoxSave_I18N.isSelected()));
        settings.setObject("PARAM_DB_SCHEMAS", schemaPanel.getMapping());
        return settings;
    }

    @Override
    public void setLocked(boolean b) {
        // Affects the whole dataPanel subtree: all text fields, the check box and the schema
        // panel.
        ComponentUtils.setLocked(dataPanel, b);
    }

    @Override
    public PasswordFieldWrapper getPasswordFieldWrapper() {
        // Each call wraps the same password field in a new wrapper object.
        return new PasswordFieldWrapper(textFieldPassword_I18N);
    }

    @Override
    public void refresh() {
        // not needed
    }

    @Override
    public void configureUnit(String id, Configuration config) {
        // not needed
    }

    @Override
    public void storeUnit(String id, Configuration config) {
        // not needed
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String id) {
        // not needed
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String id) {
        // not needed
    }

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	 private void initComponents() {

	        // All components are created before any is configured, because later steps add them to
	        // one another.
	        dataPanel = new JPanel();
	        serverPanel = new JPanel();
	        labelHost_I18N = new JLabel();
	        textFieldHost_I18N = new JTextField();
	        labelPort_I18N = new JLabel();
	        portPanel = new JPanel();
	        textFieldPort_I18N = new JTextField();
	        // Local only: no other method refers to the default-port hint.
	        JLabel defaultPortLabel = new JLabel();
	        labelDatabase_I18N = new JLabel();
	        textFieldDatabase_I18N = new JTextField();
	        labelJDBCParams_I18N = new JLabel();
	        textFieldJDBCParams_I18N = new JTextField();
	        authPanel = new JPanel();
	        labelUser_I18N = new JLabel();
	        textFieldUser_I18N = new JTextField();
	        labelPassword_I18N = new JLabel();
	        textFieldPassword_I18N = new JPasswordField();
	        checkBoxSave_I18N = new JCheckBox();
	        mappingPanel = new JPanel();
	        schemaPanel = new SchemaMappingPanel();

	        setName("this"); // NOI18N
	        setLayout(new BorderLayout());

	        dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	        dataPanel.setName("panelData"); // NOI18N
	        // One filling column and three rows of preferred height: server section in row 0,
	        // authentication in row 1, mapping in row 2, with 10 px between them.
	        dataPanel.setLayout(new TableLayout(new double[][]{
	            {TableLayout.FILL},
	            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
	        ((TableLayout) dataPanel.getLayout()).setVGap(10);

	        // This English title is for design time; at runtime the constructor replaces it with
	        // the localized one.
	        serverPanel.setBorder(new TitledBorder(null, "Database Server", TitledBorder.LEADING, TitledBorder.TOP));
	        serverPanel.setName("panelServer"); // NOI18N
	        // Labels sit in a column of preferred width and the inputs fill the rest; the four
	        // rows hold host, port, database and parameters.
	        serverPanel.setLayout(new TableLayout(new double[][]{
	            {TableLayout.PREFERRED, TableLayout.FILL},
	            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
	        ((TableLayout) serverPanel.getLayout()).setHGap(5);
	        ((TableLayout) serverPanel.getLayout()).setVGap(5);

	        labelHost_I18N.setText("Host:");
	        labelHost_I18N.setName("labelHost_I18N"); // NOI18N
	        // Constraints give start column, start row, end column, end row, then horizontal and
	        // vertical alignment, so (0, 0, 0, 0) places the label in the single cell at column 0,
	        // row 0.
	        serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the database server");
	        textFieldHost_I18N.setName("textFieldHost_I18N"); // NOI18N
	        serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        labelPort_I18N.setText("Port:");
	        labelPort_I18N.setName("labelPort_I18N"); // NOI18N
	        serverPanel.add(labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        portPanel.setName("panel4"); // NOI18N
	        // The port field takes a column of preferred width and the hint label fills the
	        // remaining width on the same row.
	        portPanel.setLayout(new TableLayout(new double[][]{
	            {TableLayout.PREFERRED, TableLayout.FILL},
	            {TableLayout.PREFERRED}}));
	        ((TableLayout) portPanel.getLayout()).setHGap(5);
	        ((TableLayout) portPanel.getLayout()).setVGap(5);

	        textFieldPort_I18N.setToolTipText("Here you can specify the network port the database uses");
	        // Five columns sets the field's preferred width, which is the width the preferred
	        // column and setFillWidth(false) keep.
	        textFieldPort_I18N.setColumns(5);
	        textFieldPort_I18N.setName("textFieldPort_I18N"); // NOI18N
	        portPanel.add(textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        // Shows the same 1433 that loadSettings uses as the port default, so the two values
	        // must be changed together.
	        defaultPortLabel.setText("Default: 1433");
	        defaultPortLabel.setName("label1"); // NOI18N
	        portPanel.add(defaultPortLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        serverPanel.add(portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        labelDatabase_I18N.setText("Database:");
	        labelDatabase_I18N.setName("labelDatabase_I18N"); // NOI18N
	        serverPanel.add(labelDatabase_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        textFieldDatabase_I18N.setToolTipText("Please enter the name of the database to be accessed");
	        textFieldDatabase_I18N.setName("textFieldDatabase_I18N"); // NOI18N
	        serverPanel.add(textFieldDatabase_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        labelJDBCParams_I18N.setText("Parameters:");
	        labelJDBCParams_I18N.setName("labelJDBCParams_I18N"); // NOI18N
	        serverPanel.add(labelJDBCParams_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        textFieldJDBCParams_I18N.setToolTipText("Specify additional JDBC parameters for the database separated by \";\" (optional)");
	        textFieldJDBCParams_I18N.setName("textFieldJDBCParams_I18N"); // NOI18N
	        serverPanel.add(textFieldJDBCParams_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
	        authPanel.setName("panelAuth"); // NOI18N
	        // The user and password fields share a fixed 200 px column; the third, filling column
	        // is used only by the check box on the password row.
	        authPanel.setLayout(new TableLayout(new double[][]{
	            {TableLayout.PREFERRED, 200, TableLayout.FILL},
	            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
	        ((TableLayout) authPanel.getLayout()).setHGap(5);
	        ((TableLayout) authPanel.getLayout()).setVGap(5);

	        labelUser_I18N.setText("User:");
	        labelUser_I18N.setName("labelUser_I18N"); // NOI18N
	        authPanel.add(labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        textFieldUser_I18N.setToolTipText("Here you can enter the username to login");
	        textFieldUser_I18N.setName("textFieldUser_I18N"); // NOI18N
	        authPanel.add(textFieldUser_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        labelPassword_I18N.setText("Password:");
	        labelPassword_I18N.setName("labelPassword_I18N"); // NOI18N
	        authPanel.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        textFieldPassword_I18N.setToolTipText("Please enter the password for the user to login");
	        textFieldPassword_I18N.setName("textFieldPassword_I18N"); // NOI18N
	        authPanel.add(textFieldPassword_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        checkBoxSave_I18N.setText("Save password");
	        checkBoxSave_I18N.setToolTipText("The password may be stored permanently");
	        // This initial selection lasts only until loadSettings runs, which sets the box from
	        // the stored flag.
	        checkBoxSave_I18N.setSelected(true);
	        checkBoxSave_I18N.setName("checkBoxSave_I18N"); // NOI18N
	        // LEFT alignment keeps the check box at its natural width instead of stretching across
	        // the filling column.
	        authPanel.add(checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

	        dataPanel.add(authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        mappingPanel.setBorder(new TitledBorder(null, "Schema Mapping", TitledBorder.LEADING, TitledBorder.TOP));
	        mappingPanel.setName("panelMapping"); // NOI18N
	        // The mapping row is fixed at 60 px, so the schema panel gets that height whatever its
	        // content.
	        mappingPanel.setLayout(new TableLayout(new double[][]{
	            {TableLayout.FILL},
	            {60}}));
	        ((TableLayout) mappingPanel.getLayout()).setHGap(5);
	        ((TableLayout) mappingPanel.getLayout()).setVGap(10);

	        schemaPanel.setName("databaseSchemaPanel"); // NOI18N
	        mappingPanel.add(schemaPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        dataPanel.add(mappingPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

	        // Placing the form at NORTH keeps it at its preferred height; any extra vertical space
	        // stays empty below it.
	        add(dataPanel, BorderLayout.NORTH);
	    }
}

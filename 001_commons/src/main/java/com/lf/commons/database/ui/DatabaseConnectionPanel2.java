/*
 * Swing panel for editing a database connection: host, port, database name, extra JDBC parameters,
 * user, password, a save-password flag and a nested schema mapping. initComponents builds the
 * widget tree. The constructor then localizes the texts and border titles, unless it runs at
 * design time. loadSettings copies values from a Configuration into the fields, and getSettings
 * builds a new Configuration from them under the same PARAM_DB_* keys, so the two form a round
 * trip. setLocked switches the whole form between editable and read-only. refresh and the unit
 * registry callbacks do nothing.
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

public class DatabaseConnectionPanel2 extends JPanel
implements ConfigurablePanel, ConfigurableUnit {

  @I18nBundle(
      value = {
        @I18nEntry(key = "BORDER_SERVER", value = "Database Server"),
        @I18nEntry(key = "BORDER_AUTH", value = "Authentication"),
        @I18nEntry(key = "BORDER_MAPPING", value = "Schema Mapping")
      }
      )
  public DatabaseConnectionPanel2() {
    // Components must exist before the early design-time return so a bean builder still sees the
    // full layout, and every later step uses fields created here.
    initComponents();

    // At design time the localization and helper wiring are skipped, which leaves the English
    // texts set in initComponents.
    if (Beans.isDesignTime()) {
      return;
    }

    // Localize the UI components and the panel borders
    Localizer.localize(this, DatabaseConnectionPanel2.class);
    // Border titles need their own step because initComponents gives each TitledBorder a fixed
    // English string; the keys match the I18nBundle entries on this constructor.
    I18nBorders.setTitle(serverPanel, Localizer.getString(getClass(), "BORDER_SERVER"));
    I18nBorders.setTitle(authPanel, Localizer.getString(getClass(), "BORDER_AUTH"));
    I18nBorders.setTitle(mappingPanel, Localizer.getString(getClass(), "BORDER_MAPPING"));
    // The server and authentication boxes get the same preferred width so their edges line up in
    // the single column of dataPanel.
    ComponentUtils.matchPreferredWidths(new Component[] { serverPanel, authPanel });
    // The port field starts disabled, so the default port is shown but not editable. A later
    // setLocked(false) re-enables it, because that call walks all of dataPanel.
    ComponentUtils.setEnabledRecursive(textFieldPort_I18N, false);
    // Every text field, the password field included, gets the shared edit popup.
    ComponentUtils.installEditPopup(textFieldHost_I18N);
    ComponentUtils.installEditPopup(textFieldPort_I18N);
    ComponentUtils.installEditPopup(textFieldDatabase_I18N);
    ComponentUtils.installEditPopup(textFieldJDBCParams_I18N);
    ComponentUtils.installEditPopup(textFieldUser_I18N);
    ComponentUtils.installEditPopup(textFieldPassword_I18N);
  }

  @Override
  public Component getComponent() {
    return this;
  }

  @Override
  public void setCredentials(DatabaseConnectionDialog dialog) {
    // Passes the password field together with the dialog's OK button to ComponentUtils.setText.
    ComponentUtils.setText(textFieldPassword_I18N, dialog.getOkButton());
  }

  @Override
  public void loadSettings(Configuration settings) {
    String value;

    // Each key falls back to a default when absent: empty text for every string except the port,
    // which defaults to 5432 to match the hint label beside the port field.
    value = (String) settings.getObject("PARAM_DB_HOST",
        String.class, "");
    textFieldHost_I18N.setText(value);

    value = (String) settings.getObject("PARAM_DB_PORT",
        String.class, "5432");
    textFieldPort_I18N.setText(value);

    value = (String) settings.getObject("PARAM_DB_NAME",
        String.class, "");
    textFieldDatabase_I18N.setText(value);

    value = (String) settings.getObject("PARAM_DB_ADDITIONAL_PARAMS",
        String.class, "");
    textFieldJDBCParams_I18N.setText(value);

    value = (String) settings.getObject("PARAM_DB_USER",
        String.class, "");
    textFieldUser_I18N.setText(value);

    value = (String) settings.getObject("PARAM_DB_USER_PWD",
        String.class, "");
    textFieldPassword_I18N.setText(value);

    // A missing flag yields false, which replaces the checked state set in initComponents, so the
    // box starts checked only until the first load.
    checkBoxSave_I18N.setSelected(settings.getBoolean(
        "PARAM_DB_SAVE_USER_PWD", false));

    // When no schema configuration is stored, the mapping panel is left as it is, so a second load
    // without PARAM_DB_SCHEMAS keeps the mapping from the earlier load.
    Configuration config = (Configuration) settings.getObject(
        "PARAM_DB_SCHEMAS", Configuration.class, null);
    if (config != null) {
      schemaPanel.loadSettings(config);
    }
  }

  @Override
  public Configuration getSettings() {
    // A fresh Configuration is built on each call, and changes made to it do not flow back into
    // the fields.
    Configuration configuration = new Configuration();
    configuration.putEntry("PARAM_DB_HOST", textFieldHost_I18N.getText());
    configuration.putEntry("PARAM_DB_PORT", textFieldPort_I18N.getText());
    configuration.putEntry("PARAM_DB_NAME", textFieldDatabase_I18N.getText());
    configuration.putEntry("PARAM_DB_ADDITIONAL_PARAMS",
        textFieldJDBCParams_I18N.getText());
    configuration.putEntry("PARAM_DB_USER", textFieldUser_I18N.getText());
    // The password comes out of the JPasswordField as a char array and is turned into a String for
    // storage under PARAM_DB_USER_PWD.
    configuration.putEntry("PARAM_DB_USER_PWD", new String(
        textFieldPassword_I18N.getPassword()));

    // The flag and the schema mapping go in through setObject, and loadSettings reads them back
    // with getBoolean and getObject(Configuration.class).
    configuration.setObject("PARAM_DB_SAVE_USER_PWD",
        Boolean.valueOf(checkBoxSave_I18N.isSelected()));
    configuration.setObject("PARAM_DB_SCHEMAS",
        schemaPanel.getSettings());
    return configuration;
  }

  /**
   * Does nothing; the fields change through loadSettings and user edits.
   */
  @Override
  public void refresh() {
  }

  @Override
  public void configureUnit(String id, Configuration config) {
  }

  @Override
  public void storeUnit(String id, Configuration config) {
  }

  @Override
  public void unitRegistered(UnitRegistry registry, String id) {
  }

  @Override
  public void unitUnregistered(UnitRegistry registry, String id) {
  }

  @Override
  public void setLocked(boolean readOnly) {
    // readOnly is inverted before the call: true disables every component in dataPanel, the schema
    // mapping panel included, and false enables them all.
    ComponentUtils.setEnabledRecursive(dataPanel, !readOnly);
  }

  @Override
  public PasswordFieldWrapper getPasswordFieldWrapper() {
    // A new wrapper is made on each call, but each one wraps the same password field, so they all
    // see the same text.
    return new PasswordFieldWrapper(textFieldPassword_I18N);
  }

  private void initComponents() {
    // All components are created first and laid out below; the hint label next to the port field
    // stays a local variable because no other method refers to it.
    dataPanel = new JPanel();
    serverPanel = new JPanel();
    labelHost_I18N = new JLabel();
    textFieldHost_I18N = new JTextField();
    labelPort_I18N = new JLabel();
    portPanel = new JPanel();
    textFieldPort_I18N = new JTextField();
    JLabel label1 = new JLabel();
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
    // schemaPanel is placed inside mappingPanel, which gives it its titled border.
    schemaPanel = new SchemaMappingPanel();

    setName("this");
    setLayout(new BorderLayout());

    // ======== dataPanel ========
    {
      // One FILL column with three PREFERRED rows holds, from top to bottom, the server,
      // authentication and mapping boxes, with 10 px between rows.
      dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      dataPanel.setName("panelData");
      dataPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
      ((TableLayout) dataPanel.getLayout()).setVGap(10);

      // ======== serverPanel ========
      {
        serverPanel.setBorder(new TitledBorder(null, "Database Server", TitledBorder.LEADING, TitledBorder.TOP));
        serverPanel.setName("panelServer");
        // Labels sit in a preferred-width left column and fields fill the rest, across four rows
        // for host, port, database and parameters.
        serverPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout) serverPanel.getLayout()).setHGap(5);
        ((TableLayout) serverPanel.getLayout()).setVGap(5);

        // ---- labelHost_I18N ----
        labelHost_I18N.setText("Host:");
        labelHost_I18N.setName("labelHost_I18N");
        // TableLayoutConstraints take start column, start row, end column and end row, then
        // horizontal and vertical alignment, so (0, 0, 0, 0, ...) is the single cell at column 0,
        // row 0.
        serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        // ---- textFieldHost_I18N ----
        textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the database server");
        textFieldHost_I18N.setName("textFieldHost_I18N");
        serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        // ---- labelPort_I18N ----
        labelPort_I18N.setText("Port:");
        labelPort_I18N.setName("labelPort_I18N");
        serverPanel.add(labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        // ======== portPanel ========
        {
          portPanel.setName("panel4");
          // The port field keeps its preferred width in column 0 and the default hint fills column
          // 1, so the field stays narrow.
          portPanel.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.FILL},
              {TableLayout.PREFERRED}}));
          ((TableLayout) portPanel.getLayout()).setHGap(5);
          ((TableLayout) portPanel.getLayout()).setVGap(5);

          // ---- textFieldPort_I18N ----
          textFieldPort_I18N.setToolTipText("Here you can specify the network port the database uses");
          // Five columns leave room for port numbers of up to five digits, such as 65535.
          textFieldPort_I18N.setColumns(5);
          textFieldPort_I18N.setName("textFieldPort_I18N");
          portPanel.add(textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

          // ---- label1 ----
          label1.setText("Default: 5432");
          label1.setName("label1");
          portPanel.add(label1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
        }
        // The port row holds the nested portPanel instead of a bare field, so the hint can sit
        // beside the field.
        serverPanel.add(portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        // ---- labelDatabase_I18N ----
        labelDatabase_I18N.setText("Database:");
        labelDatabase_I18N.setName("labelDatabase_I18N");
        serverPanel.add(labelDatabase_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

        // ---- textFieldDatabase_I18N ----
        textFieldDatabase_I18N.setToolTipText("Please enter the name of the database to be accessed");
        textFieldDatabase_I18N.setName("textFieldDatabase_I18N");
        serverPanel.add(textFieldDatabase_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

        // ---- labelJDBCParams_I18N ----
        labelJDBCParams_I18N.setText("Parameters:");
        labelJDBCParams_I18N.setName("labelJDBCParams_I18N");
        serverPanel.add(labelJDBCParams_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

        // ---- textFieldJDBCParams_I18N ----
        textFieldJDBCParams_I18N.setToolTipText("Specify additional JDBC parameters for the database separated by \"&\" (optional)");
        textFieldJDBCParams_I18N.setName("textFieldJDBCParams_I18N");
        serverPanel.add(textFieldJDBCParams_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
      }
      dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

      // ======== authPanel ========
      {
        authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
        authPanel.setName("panelAuth");
        // The user and password fields share a fixed 200 px column, and the third, FILL column
        // holds the save checkbox on the password row.
        authPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, 200, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout) authPanel.getLayout()).setHGap(5);
        ((TableLayout) authPanel.getLayout()).setVGap(5);

        // ---- labelUser_I18N ----
        labelUser_I18N.setText("User:");
        labelUser_I18N.setName("labelUser_I18N");
        authPanel.add(labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        // ---- textFieldUser_I18N ----
        textFieldUser_I18N.setToolTipText("Here you can enter the username to login");
        textFieldUser_I18N.setName("textFieldUser_I18N");
        authPanel.add(textFieldUser_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        // ---- labelPassword_I18N ----
        labelPassword_I18N.setText("Password:");
        labelPassword_I18N.setName("labelPassword_I18N");
        authPanel.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        // ---- textFieldPassword_I18N ----
        textFieldPassword_I18N.setToolTipText("Please enter the password for the user to login");
        textFieldPassword_I18N.setName("textFieldPassword_I18N");
        authPanel.add(textFieldPassword_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        // ---- checkBoxSave_I18N ----
        checkBoxSave_I18N.setText("Save password");
        checkBoxSave_I18N.setToolTipText("The password may be stored permanently");
        // Checked by default here, but loadSettings replaces this with the stored flag, or with
        // false when none is stored.
        checkBoxSave_I18N.setSelected(true);
        checkBoxSave_I18N.setName("checkBoxSave_I18N");
        // LEFT alignment keeps the checkbox at its natural width instead of stretching it across
        // the FILL column.
        authPanel.add(checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));
      }
      dataPanel.add(authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

      // ======== mappingPanel ========
      {
        mappingPanel.setBorder(new TitledBorder(null, "Schema Mapping", TitledBorder.LEADING, TitledBorder.TOP));
        mappingPanel.setName("panelMapping");
        // The mapping box has a single row fixed at 60 px, so the schema panel gets that height
        // whatever its own preferred height is.
        mappingPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {60}}));
        ((TableLayout) mappingPanel.getLayout()).setHGap(5);
        ((TableLayout) mappingPanel.getLayout()).setVGap(10);

        // ---- schemaPanel ----
        schemaPanel.setName("databaseSchemaPanel");
        mappingPanel.add(schemaPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
      }
      dataPanel.add(mappingPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
    }
    // NORTH gives dataPanel its preferred height and leaves any extra vertical space in this panel
    // empty below it.
    add(dataPanel, BorderLayout.NORTH);
  }

  /**
   * Outer container for all three boxes; setLocked enables or disables it as a whole.
   */
  private JPanel dataPanel;
  private JPanel serverPanel;
  private JLabel labelHost_I18N;
  private JTextField textFieldHost_I18N;
  private JLabel labelPort_I18N;
  private JPanel portPanel;
  /**
   * Starts disabled by the constructor, so it can be edited only after setLocked(false).
   */
  private JTextField textFieldPort_I18N;
  private JLabel labelDatabase_I18N;
  private JTextField textFieldDatabase_I18N;
  private JLabel labelJDBCParams_I18N;
  private JTextField textFieldJDBCParams_I18N;
  private JPanel authPanel;
  private JLabel labelUser_I18N;
  private JTextField textFieldUser_I18N;
  private JLabel labelPassword_I18N;
  /**
   * Password input; getSettings reads it through getPassword rather than getText.
   */
  private JPasswordField textFieldPassword_I18N;
  private JCheckBox checkBoxSave_I18N;
  private JPanel mappingPanel;
  /**
   * Nested editor whose settings are stored under PARAM_DB_SCHEMAS and reloaded only when that key
   * is present.
   */
  private SchemaMappingPanel schemaPanel;
}

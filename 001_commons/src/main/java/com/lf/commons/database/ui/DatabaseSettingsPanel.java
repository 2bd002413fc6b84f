/*
 * A Swing form that edits database connection settings: server host, port, database name, extra
 * JDBC parameters, user, password, a save-password flag and a nested schema mapping. The
 * constructor builds the component tree through initComponents. Outside the GUI builder, it then
 * localizes texts and border titles and wires clipboard actions. loadSettings copies values from a
 * Configuration into the fields, and getSettings builds a fresh Configuration from the fields
 * under the same keys, so the two form a round trip. setLocked toggles dataPanel recursively, and
 * the unit-registry callbacks do nothing.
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
 * Serves both as a ConfigurablePanel, which returns itself as the component, and as a
 * ConfigurableUnit whose lifecycle hooks are all empty.
 */
public class DatabaseSettingsPanel extends JPanel
    implements ConfigurablePanel,  ConfigurableUnit
{
  
  /**
   * Default English texts for localization keys; the constructor reads the three BORDER_* keys
   * through Localizer.getString for the titled borders.
   */
  @I18nBundle({
    @I18nEntry(key = "NO_ITEM", text = "<Please select>"),
    @I18nEntry(key = "BORDER_SERVER", text = "Database Server"),
    @I18nEntry(key = "BORDER_AUTH", text = "Authentication"),
    @I18nEntry(key = "BORDER_MAPPING", text = "Schema Mapping")
  })
  public DatabaseSettingsPanel()
  {
    // Every field must exist before the statements below touch them; initComponents creates them
    // all and sets hard-coded English texts and tooltips that serve as design-time defaults.
    initComponents();
    
    // Check whether the panel is used in the GUI builder
    if (Beans.isDesignTime()) return;
    
    // Localize components
    Localizer.localize(this, DatabaseSettingsPanel.class);
    
    // Border titles get their texts here from the BORDER_* keys declared on the constructor,
    // replacing the English titles set in initComponents.
    I18nBorders.setTitle(serverPanel, Localizer.getString(getClass(), "BORDER_SERVER"));
    I18nBorders.setTitle(authPanel, Localizer.getString(getClass(), "BORDER_AUTH"));
    I18nBorders.setTitle(mappingPanel, Localizer.getString(getClass(), "BORDER_MAPPING"));
    
    // Only the server and authentication groups are passed to matchSizes; the schema mapping group
    // is left out.
    ComponentUtils.matchSizes(new Component [] { serverPanel, authPanel });
    
    // The port field is turned off at construction; loadSettings still writes its text, falling
    // back to 1527.
    ComponentUtils.setFieldEnabled(textFieldPort_I18N, false);
    
    // Each text field, including the password field, gets clipboard actions; the check box and
    // labels do not.
    ComponentUtils.installClipboardActions(textFieldHost_I18N);
    ComponentUtils.installClipboardActions(textFieldPort_I18N);
    ComponentUtils.installClipboardActions(textFieldDatabase_I18N);
    ComponentUtils.installClipboardActions(textFieldJDBCParams_I18N);
    ComponentUtils.installClipboardActions(textFieldUser_I18N);
    ComponentUtils.installClipboardActions(textFieldPassword_I18N);
  }
  
  @Override
  public Component getComponent()
  {
    // Returns the panel itself, so callers embed this very instance.
    return this;
  }
  
  @Override
  public void setCredentials(DatabaseConnectionDialog databaseDlg)
  {
    // Couples the password field with the dialog's OK button
    ComponentUtils.setPassword(textFieldPassword_I18N, databaseDlg.getOkButton());
  }
  
  @Override
  public void loadSettings(Configuration cfg)
  {
    // Each text entry is read as a String with a fallback: an empty string for all keys except the
    // port, which falls back to 1527, matching the hint label beside the port field. Example: a
    // Configuration holding only PARAM_DB_HOST=dbhost leaves the host field showing dbhost, the
    // port field showing 1527 and every other field empty.
    String text = (String) cfg.getObject("PARAM_DB_HOST",
        String.class, "");
    textFieldHost_I18N.setText(text);
    
    text = (String) cfg.getObject("PARAM_DB_PORT",
        String.class, "1527");
    textFieldPort_I18N.setText(text);
    
    text = (String) cfg.getObject("PARAM_DB_NAME",
        String.class, "");
    textFieldDatabase_I18N.setText(text);
    
    text = (String) cfg.getObject("PARAM_DB_ADDITIONAL_PARAMS",
        String.class, "");
    textFieldJDBCParams_I18N.setText(text);
    
    text = (String) cfg.getObject("PARAM_DB_USER",
        String.class, "");
    textFieldUser_I18N.setText(text);
   
    text = (String) cfg.getObject("PARAM_DB_USER_PWD",
        String.class, "");
    textFieldPassword_I18N.setText(text);
    
    // The flag falls back to false when the key is absent, so loading an empty configuration
    // clears the box even though initComponents preselects it.
    checkBoxSave_I18N.setSelected(cfg.getBoolean("PARAM_DB_SAVE_USER_PWD", false));
    
    // Schema mapping is stored as its own nested Configuration; when that entry is absent, the
    // schema panel is not called and keeps whatever state it already had.
    Configuration schemaCfg = (Configuration) cfg.getObject("PARAM_DB_SCHEMAS", 
      Configuration.class, null);
    if (schemaCfg != null)
    {
      schemaPanel.loadSettings(schemaCfg);
    }
  }
  
  @Override
  public Configuration getSettings()
  {
    // A new Configuration is built on every call instead of updating the one given to
    // loadSettings, so keys this panel does not know are not carried over.
    Configuration cfg = new Configuration();
    
    cfg.putEntry("PARAM_DB_HOST", textFieldHost_I18N.getText());
    cfg.putEntry("PARAM_DB_PORT", textFieldPort_I18N.getText());
    cfg.putEntry("PARAM_DB_NAME", textFieldDatabase_I18N.getText());
    cfg.putEntry("PARAM_DB_ADDITIONAL_PARAMS", textFieldJDBCParams_I18N.getText());
    cfg.putEntry("PARAM_DB_USER", textFieldUser_I18N.getText());
    // getPassword yields a char array, which is turned into a String so it matches the string
    // entry that loadSettings reads back. The password text is written regardless of the check
    // box, whose state is stored beside it as its own entry.
    cfg.putEntry("PARAM_DB_USER_PWD", new String(textFieldPassword_I18N.getPassword()));
    cfg.setObject("PARAM_DB_SAVE_USER_PWD", checkBoxSave_I18N.isSelected());
    // The nested schema Configuration comes from the schema panel and pairs with the
    // schemaPanel.loadSettings call in loadSettings.
    cfg.setObject("PARAM_DB_SCHEMAS", schemaPanel.getSettings());
    return cfg;
  }
  
  /**
   * Unit hooks are empty; settings move only through loadSettings and getSettings.
   */
  @Override
  public void configureUnit(String unitName, Configuration cfg)
  {
  }

  @Override
  public void unitRegistered(UnitRegistry unitRegistry, String unitName) {}

  @Override
  public void storeUnit(String unitName, Configuration cfg)
  {
  }

  @Override
  public void unitUnregistered(UnitRegistry unitRegistry, String unitName) {}
  
  @Override
  public void setLocked(boolean locked)
  {
    // Locking disables the dataPanel subtree recursively, and unlocking enables it again, so the
    // flag is inverted before the call.
    ComponentUtils.setEnabledRecursive(dataPanel, !locked);
  }
  
  @Override
  public PasswordFieldWrapper getPasswordFieldWrapper()
  {
    // Each call wraps the same password field in a new wrapper object.
    return new PasswordFieldWrapper(textFieldPassword_I18N);
  }
  
  @Override
  public void refresh() {}
  
  /**
   * dataPanel holds three stacked groups (server, authentication, mapping) in one FILL column. It
   * is placed at the NORTH edge, so it keeps its preferred height when this panel grows.
   */
  private void initComponents()
  {
    dataPanel = new JPanel();
    serverPanel = new JPanel();
    labelHost_I18N = new JLabel();
    textFieldHost_I18N = new JTextField();
    labelPort_I18N = new JLabel();
    portPanel = new JPanel();
    textFieldPort_I18N = new JTextField();
    // label3 is a local variable: it is added to portPanel but kept in no field, so later code
    // cannot reach the default-port hint.
    JLabel label3 = new JLabel();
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

    //======== this ========
    setName("this");
    setLayout(new BorderLayout());

    //======== dataPanel ========
    {
      dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      dataPanel.setName("panelData");
      // One FILL column and three PREFERRED rows, with a 10-pixel vertical gap between the stacked
      // groups.
      dataPanel.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
      ((TableLayout)dataPanel.getLayout()).setVGap(10);

      //======== serverPanel ========
      {
        serverPanel.setBorder(new TitledBorder(null, "Database Server", TitledBorder.LEADING, TitledBorder.TOP));
        serverPanel.setName("panelServer");
        // Labels sit in a PREFERRED-width column and inputs take the rest; the four rows hold
        // host, port, database and parameters.
        serverPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.PREFERRED, TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)serverPanel.getLayout()).setHGap(5);
        ((TableLayout)serverPanel.getLayout()).setVGap(5);

        //---- labelHost_I18N ----
        labelHost_I18N.setText("Host:");
        labelHost_I18N.setName("labelHost_I18N");
        // Constraints read as first column, first row, last column, last row, then horizontal and
        // vertical alignment; every cell in this form spans exactly one cell.
        serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        //---- textFieldHost_I18N ----
        textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the database server");
        textFieldHost_I18N.setName("textFieldHost_I18N");
        serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        //---- labelPort_I18N ----
        labelPort_I18N.setText("Port:");
        labelPort_I18N.setName("labelPort_I18N");
        serverPanel.add(labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        //======== portPanel ========
        {
          portPanel.setName("panel4");
          // The port field keeps its preferred width of 5 columns, and the default hint fills the
          // rest of the row.
          portPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED}}));
          ((TableLayout)portPanel.getLayout()).setHGap(5);
          ((TableLayout)portPanel.getLayout()).setVGap(5);

          //---- textFieldPort_I18N ----
          textFieldPort_I18N.setToolTipText("Here you can specify the network port the database uses");
          textFieldPort_I18N.setColumns(5);
          textFieldPort_I18N.setName("textFieldPort_I18N");
          portPanel.add(textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

          //---- label3 ----
          label3.setText("Default: 1527");
          label3.setName("label1");
          portPanel.add(label3, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
        }
        // The port row puts the nested portPanel in the input column in place of a single field.
        serverPanel.add(portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        //---- labelDatabase_I18N ----
        labelDatabase_I18N.setText("Database:");
        labelDatabase_I18N.setName("labelDatabase_I18N");
        serverPanel.add(labelDatabase_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

        //---- textFieldDatabase_I18N ----
        textFieldDatabase_I18N.setToolTipText("Please enter the name of the database to be accessed");
        textFieldDatabase_I18N.setName("textFieldDatabase_I18N");
        serverPanel.add(textFieldDatabase_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

        //---- labelJDBCParams_I18N ----
        labelJDBCParams_I18N.setText("Parameters:");
        labelJDBCParams_I18N.setName("labelJDBCParams_I18N");
        serverPanel.add(labelJDBCParams_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

        //---- textFieldJDBCParams_I18N ----
        textFieldJDBCParams_I18N.setToolTipText("Specify additional JDBC parameters for the database separated by \"&\" (optional)");
        textFieldJDBCParams_I18N.setName("textFieldJDBCParams_I18N");
        serverPanel.add(textFieldJDBCParams_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
      }
      dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

      //======== authPanel ========
      {
        authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
        authPanel.setName("panelAuth");
        // Three columns: labels, a fixed 200-pixel input column, and a FILL column that holds the
        // save check box beside the password row.
        authPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.PREFERRED, 200, TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)authPanel.getLayout()).setHGap(5);
        ((TableLayout)authPanel.getLayout()).setVGap(5);

        //---- labelUser_I18N ----
        labelUser_I18N.setText("User:");
        labelUser_I18N.setName("labelUser_I18N");
        authPanel.add(labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        //---- textFieldUser_I18N ----
        textFieldUser_I18N.setToolTipText("Here you can enter the username to login");
        textFieldUser_I18N.setName("textFieldUser_I18N");
        authPanel.add(textFieldUser_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        //---- labelPassword_I18N ----
        labelPassword_I18N.setText("Password:");
        labelPassword_I18N.setName("labelPassword_I18N");
        authPanel.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        //---- textFieldPassword_I18N ----
        textFieldPassword_I18N.setToolTipText("Please enter the password for the user to login");
        textFieldPassword_I18N.setName("textFieldPassword_I18N");
        authPanel.add(textFieldPassword_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

        //---- checkBoxSave_I18N ----
        checkBoxSave_I18N.setText("Save password");
        checkBoxSave_I18N.setToolTipText("The password may be stored permanently");
        // The box starts checked, but loadSettings overrides that with the stored flag or false.
        checkBoxSave_I18N.setSelected(true);
        checkBoxSave_I18N.setName("checkBoxSave_I18N");
        // LEFT alignment keeps the check box at its natural width instead of stretching it across
        // the FILL column.
        authPanel.add(checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));
      }
      dataPanel.add(authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

      //======== mappingPanel ========
      {
        mappingPanel.setBorder(new TitledBorder(null, "Schema Mapping", TitledBorder.LEADING, TitledBorder.TOP));
        mappingPanel.setName("panelMapping");
        // A single row fixed at 60 pixels, so the schema panel gets that height whatever its
        // preferred size.
        mappingPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL},
          {60}}));
        ((TableLayout)mappingPanel.getLayout()).setHGap(5);
        ((TableLayout)mappingPanel.getLayout()).setVGap(10);

        //---- databaseSchemaPanel ----
        schemaPanel.setName("databaseSchemaPanel");
        mappingPanel.add(schemaPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
      }
      dataPanel.add(mappingPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
    }
    // NORTH keeps dataPanel at its preferred height; any extra space in this panel stays empty
    // below it.
    add(dataPanel, BorderLayout.NORTH);
  }
  
  private JPanel dataPanel;
  private JPanel serverPanel;
  private JLabel labelHost_I18N;
  private JTextField textFieldHost_I18N;
  private JLabel labelPort_I18N;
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
  private SchemaMappingPanel schemaPanel;
}

/*
 * Builds a Swing form for database connection settings (server host, port and database name, login
 * user and password, an encryption flag, algorithm and key, plus an embedded schema mapping
 * editor) and moves those values to and from a Configuration under PARAM_DB_* keys. loadSettings
 * fills the fields, passing a fallback for each key, and getSettings builds a new Configuration
 * from the current field contents using the same keys, so the two form a round trip. Two cleartext
 * checkboxes are wired in the constructor to itemStateChanged, which switches the echo characters
 * of both password fields. Their selected state is kept apart from the connection data and is
 * saved and restored per setting name through storeUnit and configureUnit. setLocked toggles
 * editability of the data area and of those two checkboxes together.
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
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/** Database configuration.
 */
public class DatabaseConfigPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit, ItemListener
{
  /**
   * The bundle declares the four border-title keys with their English text; the constructor looks
   * each key up by getClass() and passes the result to I18nBorders for the matching titled panel.
   */
  @I18nBundle( value = { @I18nEntry( key = "BORDER_SERVER", text = "Database Server" ),
      @I18nEntry( key = "BORDER_USER", text = "Authentication" ), @I18nEntry( key = "BORDER_ENCRYPT", text = "Encryption" ),
      @I18nEntry( key = "BORDER_MAPPING", text = "Schema Mapping" ) } )
  public DatabaseConfigPanel()
  {
    // Components must exist first, since localization, border titles and listener registration all
    // act on fields that initComponents assigns; running any of them earlier would hit null
    // fields.
    initComponents();
    // In a GUI builder's design mode the constructor stops after layout, so the panel shows the
    // hard-coded English texts and the cleartext checkboxes get no listener.
    if( Beans.isDesignTime() )
      return;
    // Localize it
    Localizer.localize( this, DatabaseConfigPanel.class );
    // Localize borders
    I18nBorders.setBorderTitle( serverPanel, Localizer.getString( getClass(), "BORDER_SERVER" ) );
    I18nBorders.setBorderTitle( userPanel, Localizer.getString( getClass(), "BORDER_USER" ) );
    I18nBorders.setBorderTitle( encryptionPanel, Localizer.getString( getClass(), "BORDER_ENCRYPT" ) );
    I18nBorders.setBorderTitle( mappingPanel, Localizer.getString( getClass(), "BORDER_MAPPING" ) );
    // Prepare panels
    ComponentUtils.preparePanels( serverPanel, userPanel, encryptionPanel, mappingPanel );
    // Cleartext
    checkBoxCleartext_I18N.addItemListener( this );
    // Both checkboxes share this panel as listener; itemStateChanged tells them apart only by
    // source, and either one refreshes both echo characters.
    checkBoxKeyCleartext_I18N.addItemListener( this );
  }

  // ConfigurablePanel
  @Override
  public Component getComponent()
  {
    // The panel itself is the component handed to the host, with no wrapper around it.
    return this;
  }

  @Override
  public void setCredentials( DatabaseConnectionDialog dialog )
  {
    // Hands the password field and the dialog's OK button to ComponentUtils.attachButton; no other
    // field is linked to the dialog here.
    ComponentUtils.attachButton( textFieldPassword_I18N, dialog.getOkButton() );
  }

  /**
   * Reads each key with a String fallback: the port falls back to 1527, matching the "Default:
   * 1527" hint label, and every other text field falls back to empty.
   */
  @Override
  public void loadSettings( Configuration config )
  {
    String host = (String)config.getObject( "PARAM_DB_HOST", String.class, "" );
    textFieldHost_I18N.setText( host );
    String port = (String)config.getObject( "PARAM_DB_PORT", String.class, "1527" );
    textFieldPort_I18N.setText( port );
    String database = (String)config.getObject( "PARAM_DB_NAME", String.class, "" );
    textFieldDatabase_I18N.setText( database );
    String user = (String)config.getObject( "PARAM_DB_USER", String.class, "" );
    textFieldUser_I18N.setText( user );
    String password = (String)config.getObject( "PARAM_DB_USER_PWD", String.class, "" );
    textFieldPassword_I18N.setText( password );
    // Encryption
    String encryption = (String)config.getObject( "PARAM_DB_ENCRYPTION", String.class, "false" );
    // Only the exact lowercase string "true" selects the box, so "TRUE" or "yes" loads as
    // unselected; getSettings writes String.valueOf(boolean), which yields exactly "true" or
    // "false", so its own output loads back correctly.
    checkBoxEncryption_I18N.setSelected( encryption.equals( "true" ) );
    String algorithm = (String)config.getObject( "PARAM_DB_ENCRYPTION_ALGO", String.class, "" );
    textFieldAlgorithm_I18N.setText( algorithm );
    String encryptionKey = (String)config.getObject( "PARAM_DB_ENCRYPTION_KEY", String.class, "" );
    textFieldEncryptionKey_I18N.setText( encryptionKey );
    // Mapping
    Configuration schemas = (Configuration)config.getObject( "PARAM_DB_SCHEMAS", Configuration.class, null );
    // When no schema sub-configuration is stored, schemaPanel is left untouched, so it keeps
    // whatever mappings it showed before this call instead of being cleared.
    if( schemas != null )
      schemaPanel.loadSettings( schemas );
  }

  /**
   * Builds a fresh Configuration on each call from the current field contents, writing the same
   * PARAM_DB_* keys that loadSettings reads.
   */
  @Override
  public Configuration getSettings()
  {
    Configuration config = new Configuration();
    // Server
    config.putEntry( "PARAM_DB_HOST", textFieldHost_I18N.getText() );
    config.putEntry( "PARAM_DB_PORT", textFieldPort_I18N.getText() );
    config.putEntry( "PARAM_DB_NAME", textFieldDatabase_I18N.getText() );
    // User
    config.putEntry( "PARAM_DB_USER", textFieldUser_I18N.getText() );
    // JPasswordField hands out its content only as a char array, so it is turned into a String to
    // be stored like the other text entries; the encryption key below goes through the same
    // conversion.
    config.putEntry( "PARAM_DB_USER_PWD", new String( textFieldPassword_I18N.getPassword() ) );
    // Encryption
    config.putEntry( "PARAM_DB_ENCRYPTION", String.valueOf( checkBoxEncryption_I18N.isSelected() ) );
    config.putEntry( "PARAM_DB_ENCRYPTION_ALGO", textFieldAlgorithm_I18N.getText() );
    config.putEntry( "PARAM_DB_ENCRYPTION_KEY", new String( textFieldEncryptionKey_I18N.getPassword() ) );
    // Mapping
    config.setObject( "PARAM_DB_SCHEMAS", schemaPanel.getSettings() );
    return config;
  }

  @Override
  public void setLocked( boolean locked )
  {
    // Locking works through dataPanel, which holds all four titled sections; initComponents does
    // not place the two cleartext checkboxes inside dataPanel, so they get their own enable calls
    // below.
    ComponentUtils.setEnabledDeep( dataPanel, !locked );
    // Cleartext
    checkBoxCleartext_I18N.setEnabled( !locked );
    checkBoxKeyCleartext_I18N.setEnabled( !locked );
  }

  @Override
  public PasswordFieldWrapper getPasswordFieldWrapper()
  {
    // Each call wraps the same password field in a new PasswordFieldWrapper; the panel keeps no
    // reference to the wrappers it returns.
    return new PasswordFieldWrapper( textFieldPassword_I18N );
  }

  /**
   * Left empty: the panel recomputes nothing on refresh.
   */
  @Override
  public void refresh()
  {
  }

  // ConfigurableUnit
  @Override
  public void configureUnit( String settingName, Configuration config )
  {
    // Cleartext checkboxes
    UnitConfigs.loadCheckBox( settingName, config, checkBoxCleartext_I18N, "checkBoxCleartext" );
    // Only the two cleartext checkbox states are per-unit settings here; the connection values
    // travel through loadSettings and getSettings instead. The string ids must match those used in
    // storeUnit, or a stored state would not be found on load.
    UnitConfigs.loadCheckBox( settingName, config, checkBoxKeyCleartext_I18N, "checkBoxKeyCleartext" );
  }

  @Override
  public void storeUnit( String settingName, Configuration config )
  {
    // Cleartext checkboxes
    UnitConfigs.storeCheckBox( settingName, config, checkBoxCleartext_I18N, "checkBoxCleartext" );
    // Uses the same ids as configureUnit, so a stored state loads back onto the same checkbox.
    UnitConfigs.storeCheckBox( settingName, config, checkBoxKeyCleartext_I18N, "checkBoxKeyCleartext" );
  }

  /**
   * Registry notifications need no action from this panel, so both callbacks are empty.
   */
  @Override
  public void unitRegistered( UnitRegistry source, String name )
  {
  }

  @Override
  public void unitUnregistered( UnitRegistry source, String name )
  {
  }

  // Tasks
  private void updateEchoChars()
  {
    // A zero echo character makes a JPasswordField show its text in the clear, while '*' masks
    // each character; each field follows its own checkbox and both are recomputed on every call,
    // so the result is right whichever checkbox fired.
    if( checkBoxCleartext_I18N.isSelected() )
      textFieldPassword_I18N.setEchoChar( (char)0 );
    else
      textFieldPassword_I18N.setEchoChar( '*' );
    // Key
    if( checkBoxKeyCleartext_I18N.isSelected() )
      textFieldEncryptionKey_I18N.setEchoChar( (char)0 );
    else
      textFieldEncryptionKey_I18N.setEchoChar( '*' );
  }

  /**
   * Builds the component tree: dataPanel holds four stacked titled panels, each a TableLayout grid
   * with labels in a preferred-width column and inputs in a filling column. The texts set here are
   * the English defaults that the constructor's localization step then works on.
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
    // The port hint label is a local variable rather than a field, so nothing outside this method
    // can reach it once built.
    JLabel label = new JLabel();
    labelDatabase_I18N = new JLabel();
    textFieldDatabase_I18N = new JTextField();
    userPanel = new JPanel();
    labelUser_I18N = new JLabel();
    textFieldUser_I18N = new JTextField();
    labelPassword_I18N = new JLabel();
    textFieldPassword_I18N = new JPasswordField();
    encryptionPanel = new JPanel();
    labelEncryption_I18N = new JLabel();
    checkBoxEncryption_I18N = new JCheckBox();
    labelAlgorithm_I18N = new JLabel();
    textFieldAlgorithm_I18N = new JTextField();
    labelEncryptionKey_I18N = new JLabel();
    textFieldEncryptionKey_I18N = new JPasswordField();
    mappingPanel = new JPanel();
    schemaPanel = new SchemaMappingPanel();
    checkBoxCleartext_I18N = new JCheckBox();
    checkBoxKeyCleartext_I18N = new JCheckBox();

    //======== this ========
    setName("this");
    // dataPanel goes into BorderLayout.NORTH below, so the form keeps its preferred height at the
    // top and any extra vertical space stays empty.
    setLayout(new BorderLayout());

    //======== dataPanel ========
    {
      dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
      dataPanel.setName("panelData");
      // One filling column and four preferred-height rows; rows 0 to 3 take the server, user,
      // encryption and mapping panels in that order.
      dataPanel.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
      ((TableLayout)dataPanel.getLayout()).setVGap(10);

      //======== serverPanel ========
      {
        serverPanel.setBorder(new TitledBorder(null, "Database Server", TitledBorder.LEADING, TitledBorder.TOP));
        serverPanel.setName("panelServer");
        serverPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.PREFERRED, TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)serverPanel.getLayout()).setHGap(5);
        ((TableLayout)serverPanel.getLayout()).setVGap(5);

        //---- labelHost_I18N ----
        labelHost_I18N.setText("Host:");
        labelHost_I18N.setName("labelHost_I18N");
        // TableLayoutConstraints take start column, start row, end column, end row, then
        // horizontal and vertical alignment; here the label occupies the single cell at column 0,
        // row 0 and fills it.
        serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldHost_I18N ----
        textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the database server");
        textFieldHost_I18N.setName("textFieldHost_I18N");
        serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- labelPort_I18N ----
        labelPort_I18N.setText("Port:");
        labelPort_I18N.setName("labelPort_I18N");
        serverPanel.add(labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //======== portPanel ========
        {
          portPanel.setName("panel6");
          // A nested grid lets the port field keep the preferred width from setColumns(5) while
          // the hint label fills the rest of the row.
          portPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.PREFERRED}}));
          ((TableLayout)portPanel.getLayout()).setHGap(5);
          ((TableLayout)portPanel.getLayout()).setVGap(5);

          //---- textFieldPort_I18N ----
          textFieldPort_I18N.setToolTipText("Here you can specify the network port the database uses");
          textFieldPort_I18N.setColumns(5);
          textFieldPort_I18N.setName("textFieldPort_I18N");
          portPanel.add(textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

          //---- label1 ----
          label.setText("Default: 1527");
          label.setName("label1");
          portPanel.add(label, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        // portPanel sits in the input column of row 1, between the host and database rows.
        serverPanel.add(portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- labelDatabase_I18N ----
        labelDatabase_I18N.setText("Database:");
        labelDatabase_I18N.setName("labelDatabase_I18N");
        serverPanel.add(labelDatabase_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldDatabase_I18N ----
        textFieldDatabase_I18N.setToolTipText("Please enter the name of the database to be accessed");
        textFieldDatabase_I18N.setName("textFieldDatabase_I18N");
        serverPanel.add(textFieldDatabase_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      //======== userPanel ========
      {
        userPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
        userPanel.setName("panelUser");
        // The fixed 200-pixel middle column caps the user and password fields at that width, and
        // the trailing filling column takes the remaining space, left empty.
        userPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.PREFERRED, 200, TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)userPanel.getLayout()).setHGap(5);
        ((TableLayout)userPanel.getLayout()).setVGap(5);

        //---- labelUser_I18N ----
        labelUser_I18N.setText("User:");
        labelUser_I18N.setName("labelUser_I18N");
        userPanel.add(labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldUser_I18N ----
        textFieldUser_I18N.setToolTipText("Here you can enter the username to login");
        textFieldUser_I18N.setName("textFieldUser_I18N");
        userPanel.add(textFieldUser_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- labelPassword_I18N ----
        labelPassword_I18N.setText("Password:");
        labelPassword_I18N.setName("labelPassword_I18N");
        userPanel.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldPassword_I18N ----
        textFieldPassword_I18N.setToolTipText("Please enter the password for the user to login");
        textFieldPassword_I18N.setName("textFieldPassword_I18N");
        userPanel.add(textFieldPassword_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dataPanel.add(userPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      //======== encryptionPanel ========
      {
        encryptionPanel.setBorder(new TitledBorder(null, "Encryption", TitledBorder.LEADING, TitledBorder.TOP));
        encryptionPanel.setName("panelEncrypt");
        encryptionPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.PREFERRED, TableLayout.FILL},
          {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((TableLayout)encryptionPanel.getLayout()).setHGap(5);
        ((TableLayout)encryptionPanel.getLayout()).setVGap(5);

        //---- labelEncryption_I18N ----
        labelEncryption_I18N.setText("Enabled:");
        labelEncryption_I18N.setName("labelEncryption_I18N");
        encryptionPanel.add(labelEncryption_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- checkBoxEncryption_I18N ----
        checkBoxEncryption_I18N.setToolTipText("Embedded database is currenty encrypted? ");
        // Created disabled, so it starts as a display of the loaded flag rather than an input;
        // loadSettings still sets it and getSettings still reads it.
        checkBoxEncryption_I18N.setEnabled(false);
        checkBoxEncryption_I18N.setName("checkBoxEncryption_I18N");
        // LEFT alignment keeps the checkbox at its natural width at the start of the cell instead
        // of stretching it across the filling column.
        encryptionPanel.add(checkBoxEncryption_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        //---- labelAlgorithm_I18N ----
        labelAlgorithm_I18N.setText("Algorithm:");
        labelAlgorithm_I18N.setName("labelAlgorithm_I18N");
        encryptionPanel.add(labelAlgorithm_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldAlgorithm_I18N ----
        textFieldAlgorithm_I18N.setToolTipText("The algorithm used for encryption of the embedded database");
        textFieldAlgorithm_I18N.setName("textFieldAlgorithm_I18N");
        encryptionPanel.add(textFieldAlgorithm_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- labelEncryptionKey_I18N ----
        labelEncryptionKey_I18N.setText("Key:");
        labelEncryptionKey_I18N.setName("labelEncryptionKey_I18N");
        encryptionPanel.add(labelEncryptionKey_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- textFieldEncryptionKey_I18N ----
        textFieldEncryptionKey_I18N.setToolTipText("The key used for database encryption");
        textFieldEncryptionKey_I18N.setName("textFieldEncryptionKey_I18N");
        encryptionPanel.add(textFieldEncryptionKey_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dataPanel.add(encryptionPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      //======== mappingPanel ========
      {
        mappingPanel.setBorder(new TitledBorder(null, "Schema Mapping", TitledBorder.LEADING, TitledBorder.TOP));
        mappingPanel.setName("panelMapping");
        // A fixed 60-pixel row limits how tall the schema mapping area can be, whatever height the
        // embedded panel prefers.
        mappingPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL},
          {60}}));
        ((TableLayout)mappingPanel.getLayout()).setHGap(5);
        ((TableLayout)mappingPanel.getLayout()).setVGap(10);

        //---- databaseSchemaPanel ----
        schemaPanel.setName("databaseSchemaPanel");
        mappingPanel.add(schemaPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dataPanel.add(mappingPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }
    add(dataPanel, BorderLayout.NORTH);

    //---- checkBoxCleartext_I18N ----
    checkBoxCleartext_I18N.setText("Show cleartext password");
    checkBoxCleartext_I18N.setName("checkBoxCleartext_I18N");

    //---- checkBoxKeyCleartext_I18N ----
    checkBoxKeyCleartext_I18N.setText("Show cleartext key");
    checkBoxKeyCleartext_I18N.setName("checkBoxKeyCleartext_I18N");
  }

  // ItemListener
  @Override
  public void itemStateChanged( ItemEvent event )
  {
    // Filters by object identity of the source; selection and deselection both pass, and
    // updateEchoChars reads each checkbox's current state rather than the event's state change.
    Object source = event.getSource();
    if( source == checkBoxCleartext_I18N || source == checkBoxKeyCleartext_I18N )
      updateEchoChars();
  }

  /**
   * Container of all four titled sections; setLocked enables or disables its whole subtree in one
   * call.
   */
  private JPanel dataPanel;
  private JPanel serverPanel;
  private JLabel labelHost_I18N;
  private JTextField textFieldHost_I18N;
  private JLabel labelPort_I18N;
  private JPanel portPanel;
  private JTextField textFieldPort_I18N;
  private JLabel labelDatabase_I18N;
  private JTextField textFieldDatabase_I18N;
  private JPanel userPanel;
  private JLabel labelUser_I18N;
  private JTextField textFieldUser_I18N;
  private JLabel labelPassword_I18N;
  /**
   * Password input; its echo character follows checkBoxCleartext_I18N, and it is the field exposed
   * through getPasswordFieldWrapper and linked to the dialog's OK button.
   */
  private JPasswordField textFieldPassword_I18N;
  private JPanel encryptionPanel;
  private JLabel labelEncryption_I18N;
  private JCheckBox checkBoxEncryption_I18N;
  private JLabel labelAlgorithm_I18N;
  private JTextField textFieldAlgorithm_I18N;
  private JLabel labelEncryptionKey_I18N;
  /**
   * Encryption key input, masked like the password and switched by checkBoxKeyCleartext_I18N;
   * getSettings reads it with getPassword.
   */
  private JPasswordField textFieldEncryptionKey_I18N;
  private JPanel mappingPanel;
  /**
   * Embedded schema mapping editor whose settings are nested under PARAM_DB_SCHEMAS.
   */
  private SchemaMappingPanel schemaPanel;
  /**
   * Display option, not connection data: when selected, the password shows in clear text, and its
   * state is kept per unit under the id "checkBoxCleartext".
   */
  private JCheckBox checkBoxCleartext_I18N;
  private JCheckBox checkBoxKeyCleartext_I18N;
}

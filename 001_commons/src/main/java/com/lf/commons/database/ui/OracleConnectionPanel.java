/*
 * Swing panel for editing an Oracle connection in three titled sections: server, authentication
 * and schema mapping. The constructor builds the layout, fills the two editable combo boxes,
 * replaces the border titles with localized text, registers the text components and attaches one
 * document listener to the SID and service fields. loadSettings copies entries from a
 * Configuration into the fields, and getSettings reads them back into a new Configuration under
 * the same keys. The SID and service fields switch each other off through updateSidServiceEnabled,
 * which runs from the listener, from refresh and at the end of loadSettings. The public locked
 * flag is set by setLocked; while it is true the listener and refresh leave the enabled states as
 * they are.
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
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.filebrowser.SchemaMappingPanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Serves both as a ConfigurablePanel that a DatabaseConnectionDialog hosts and as a
 * ConfigurableUnit. The four unit callbacks have empty bodies, so configuring or storing this as a
 * unit leaves the fields unchanged.
 */
public class OracleConnectionPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit {

	/**
	 * locked
	 */
	public boolean locked = false;

	// GUI
	private JPanel dataPanel;
	/**
	 * Grouped with authPanel through ComponentUtils.groupComponents in the constructor.
	 */
	private JPanel serverPanel;
	private JLabel labelHost_I18N;
	private JTextField textFieldHost_I18N;
	private JLabel labelPort_I18N;
	/**
	 * Puts the port field and the "Default: 1521" hint label side by side in the port row of
	 * serverPanel.
	 */
	private JPanel portPanel;
	private JTextField textFieldPort_I18N;
	private JLabel labelDatabase_I18N;
	private JTextField textFieldDatabase_I18N;
	private JLabel labelJDBCParams_I18N;
	private JTextField textFieldJDBCParams_I18N;
	private JLabel labelSID_I18N;
	private JTextField textFieldSID_I18N;
	private JLabel labelService_I18N;
	private JTextField textFieldService_I18N;
	private JLabel labelEncryption_I18N;
	/**
	 * Editable, so the user can type an algorithm name that is not in the list. loadSettings and
	 * getSettings go through its editor text, not through the selected item.
	 */
	private JComboBox comboBoxEncryption_I18N;
	private JPanel authPanel;
	private JLabel labelUser_I18N;
	private JTextField textFieldUser_I18N;
	private JLabel labelPassword_I18N;
	private JPasswordField textFieldPassword_I18N;
	private JCheckBox checkBoxSave_I18N;
	private JLabel labelConnectAs_I18N;
	private JComboBox comboBoxConnectAs_I18N;
	/**
	 * Wraps schemaPanel in a single row fixed at 60 pixels, so the mapping area does not grow with
	 * the dialog.
	 */
	private JPanel mappingPanel;
	/**
	 * Holds the schema mapping as a Configuration, which is stored under PARAM_DB_SCHEMAS.
	 */
	private SchemaMappingPanel schemaPanel;

	// Constructor.
	public @I18nBundle(entries={
			@I18nEntry(key="BORDER_SERVER", value="Database Server"),
			@I18nEntry(key="BORDER_AUTH", value="Authentication"),
			@I18nEntry(key="BORDER_MAPPING", value="Schema Mapping")
	})
	OracleConnectionPanel() {

		// Initialize components.
		initComponents();

		// Populate the "Connect As" combo box.
		populateConnectAs();

		// Populate the "Encryption" combo box.
		populateEncryptionAlgorithms();

		// Skip the runtime setup below when running at design time.
		if(Beans.isDesignTime()) return;

		// Localize the panel.
		Localizer.localize(this, OracleConnectionPanel.class);
		// Replaces the English border titles set in initComponents with text looked up under the
		// keys declared in the @I18nBundle on this constructor. If no localization is available,
		// the bundle values are the same English strings.
		I18nBorders.setTitle(serverPanel, Localizer.getText(getClass(), "BORDER_SERVER"));
		I18nBorders.setTitle(authPanel, Localizer.getText(getClass(), "BORDER_AUTH"));
		I18nBorders.setTitle(mappingPanel, Localizer.getText(getClass(), "BORDER_MAPPING"));

		// Set up the component groups.
		ComponentUtils.groupComponents(new Component[]{serverPanel, authPanel});

		// The port field starts disabled. setLocked later passes dataPanel, which contains this
		// field, to ComponentUtils.setEnabled, so toggling the lock may also change the state of
		// this field.
		ComponentUtils.setEnabled(textFieldPort_I18N, false);

		// Register the text components.
		ComponentUtils.registerTextComponent((JTextComponent)textFieldHost_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldPort_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldDatabase_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldJDBCParams_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldSID_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldService_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldUser_I18N);
		ComponentUtils.registerTextComponent((JTextComponent)textFieldPassword_I18N);
		// The cast relies on the combo boxes being editable with the default Swing editor, whose
		// editor component is a JTextField. A custom editor with a different component would throw
		// ClassCastException here, in loadSettings and in getSettings.
		ComponentUtils.registerTextComponent((JTextComponent)comboBoxConnectAs_I18N.getEditor().getEditorComponent());
		ComponentUtils.registerTextComponent((JTextComponent)comboBoxEncryption_I18N.getEditor().getEditorComponent());

		// Register a listener for the SID/Service fields.
		SidServiceListener listener = new SidServiceListener(this);
		// One listener instance serves both documents, so an edit in either field re-evaluates the
		// enabled state of both.
		textFieldSID_I18N.getDocument().addDocumentListener(listener);
		textFieldService_I18N.getDocument().addDocumentListener(listener);

	}

	// Returns a reference to this component.
	@Override
	public Component getComponent() {
		return this;
	}

	// Binds the password field to the button of the owning dialog.
	@Override
	public void setCredentials(DatabaseConnectionDialog dcd) {
		// Ties the password field to the dialog's OK button through ComponentUtils.bindButton. The
		// dialog must already have created its OK button when this is called.
		ComponentUtils.bindButton(this.textFieldPassword_I18N, dcd.getOkButton());
	}

	// Sets the parameters using the specified configuration.
	@Override
	public void loadSettings(Configuration parameters) {
		// Each lookup passes a fallback that is used when the key is absent, so a new or empty
		// Configuration yields blank fields. The exception is the port, which falls back to
		// "1521", the same value shown by the default-port label.
		String host = (String)parameters.getObject("PARAM_DB_HOST", String.class, "");
		textFieldHost_I18N.setText(host);
		String port = (String)parameters.getObject("PARAM_DB_PORT", String.class, "1521");
		textFieldPort_I18N.setText(port);
		String name = (String)parameters.getObject("PARAM_DB_NAME", String.class, "");
		textFieldDatabase_I18N.setText(name);
		String params = (String)parameters.getObject("PARAM_DB_ADDITIONAL_PARAMS", String.class, "");
		textFieldJDBCParams_I18N.setText(params);
		String sid = (String)parameters.getObject("PARAM_DB_SID", String.class, "");
		textFieldSID_I18N.setText(sid);
		String service = (String)parameters.getObject("PARAM_DB_SERVICE", String.class, "");
		textFieldService_I18N.setText(service);
		String user = (String)parameters.getObject("PARAM_DB_USER", String.class, "");
		textFieldUser_I18N.setText(user);
		String password = (String)parameters.getObject("PARAM_DB_USER_PWD", String.class, "");
		textFieldPassword_I18N.setText(password);
		// When the key is absent, this falls back to false. It therefore overrides the initial
		// tick set in initComponents, and a loaded configuration without the key shows the box
		// unchecked.
		boolean save = parameters.getBoolean("PARAM_DB_SAVE_USER_PWD", false);
		checkBoxSave_I18N.setSelected(save);
		String connect = (String)parameters.getObject("PARAM_DB_CONNECT_AS", String.class, "");
		// The text is written into the combo editor, not selected from the list. A stored role
		// outside SYSDBA and SYSOPER is therefore still shown as typed.
		JTextComponent component = (JTextComponent)comboBoxConnectAs_I18N.getEditor().getEditorComponent();
		component.setText(connect);
		String encryption = (String)parameters.getObject("PARAM_DB_ENCRYPTION_ALGO", String.class, "");
		component = (JTextComponent)comboBoxEncryption_I18N.getEditor().getEditorComponent();
		component.setText(encryption);
		// The mapping is replaced only when the key is present. Without it, schemaPanel keeps
		// whatever mapping it held before this call.
		Configuration mapping = (Configuration)parameters.getObject("PARAM_DB_SCHEMAS", Configuration.class, null);
		if(mapping != null) this.schemaPanel.setMapping(mapping);
		// setText on the SID and service fields already fires the listener, but the listener does
		// nothing while locked. This explicit call updates the enabled states even when the panel
		// is locked.
		updateSidServiceEnabled();
	}

	// Returns the parameters as a configuration.
	@Override
	public Configuration getSettings() {
		// Builds a fresh Configuration on each call, using the same keys that loadSettings reads.
		// PARAM_DB_ORACLE_REMARKS is extra: it is always written as the constant "false", and
		// loadSettings never reads it.
		Configuration parameters = new Configuration();
		parameters.putEntry("PARAM_DB_HOST", this.textFieldHost_I18N.getText());
		parameters.putEntry("PARAM_DB_PORT", this.textFieldPort_I18N.getText());
		parameters.putEntry("PARAM_DB_NAME", this.textFieldDatabase_I18N.getText());
		parameters.putEntry("PARAM_DB_ADDITIONAL_PARAMS", this.textFieldJDBCParams_I18N.getText());
		parameters.putEntry("PARAM_DB_SID", this.textFieldSID_I18N.getText());
		parameters.putEntry("PARAM_DB_SERVICE", this.textFieldService_I18N.getText());
		parameters.putEntry("PARAM_DB_USER", this.textFieldUser_I18N.getText());
		// getPassword returns a char array, so it is turned into a String to be stored like the
		// other text entries.
		parameters.putEntry("PARAM_DB_USER_PWD", new String(this.textFieldPassword_I18N.getPassword()));
		// Non-string values, namely this Boolean and the schema mapping, go through setObject;
		// every text value uses putEntry.
		parameters.setObject("PARAM_DB_SAVE_USER_PWD", Boolean.valueOf(this.checkBoxSave_I18N.isSelected()));
		parameters.putEntry("PARAM_DB_CONNECT_AS", ((JTextComponent)comboBoxConnectAs_I18N.getEditor().getEditorComponent()).getText());
		parameters.putEntry("PARAM_DB_ORACLE_REMARKS", "false");
		parameters.putEntry("PARAM_DB_ENCRYPTION_ALGO", ((JTextComponent)comboBoxEncryption_I18N.getEditor().getEditorComponent()).getText());
		parameters.setObject("PARAM_DB_SCHEMAS", this.schemaPanel.getMapping());
		return parameters;
	}

	// Lock/unlock this component.
	@Override
	public void setLocked(boolean locked) {
		// The flag is kept in addition to disabling dataPanel because refresh and
		// SidServiceListener check it to avoid re-enabling the SID and service fields while
		// locked.
		this.locked = locked;
		ComponentUtils.setEnabled(this.dataPanel, !locked);
	}

	// Returns the password handler.
	@Override
	public PasswordFieldWrapper getPasswordFieldWrapper() {
		// Returns a new wrapper on each call, but each wrapper wraps the same password field.
		return new PasswordFieldWrapper(this.textFieldPassword_I18N);
	}

	// Called to refresh the GUI its contents.
	@Override
	public void refresh() {
		// While locked, this returns early so that the disabled state applied by setLocked is not
		// partly undone by updateSidServiceEnabled.
		if(this.locked) return;
		updateSidServiceEnabled();
	}

	// Called to configure the unit.
	@Override
	public void configureUnit(String prefix, Configuration config) {

	}

	// Called to store the unit its configuration.
	@Override
	public void storeUnit(String prefix, Configuration config) {

	}

	// Called while registered as a unit.
	@Override
	public void unitRegistered(UnitRegistry registry, String name) {

	}

	// Called when unregistered as a unit.
	@Override
	public void unitUnregistered(UnitRegistry registry, String name) {

	}

	// Populates the "Connect As" combo box with a list of roles.
	protected void populateConnectAs() {

		// Check whether we are on the event dispatch thread.  If not, then re-invoke
		// this method on the EDT.
		if(!SwingUtilities.isEventDispatchThread()) {
			// If called off the event dispatch thread, this queues a rerun and returns. The combo
			// box is then still empty when the constructor continues, and it is filled later on
			// the EDT.
			SwingUtilities.invokeLater(() -> populateConnectAs());
			return;
		}

		// Add different roles to the "Connect As" combo box.
		this.comboBoxConnectAs_I18N.addItem(new ComboItem("", ""));
		// An empty item is added first, so the initial selection at index 0 means no role.
		// getSettings then writes an empty PARAM_DB_CONNECT_AS.
		String[] roles = new String[]{"SYSDBA", "SYSOPER"};
		for(String role : roles) this.comboBoxConnectAs_I18N.addItem(new ComboItem(role, role));
		this.comboBoxConnectAs_I18N.setSelectedIndex(0);

	}

	// Populates the "Encryption" combo box with a list of algorithms.
	protected void populateEncryptionAlgorithms() {

		// Check whether we are on the event dispatch thread.  If not, then re-invoke
		// this method on the EDT.
		if(!SwingUtilities.isEventDispatchThread()) {
			// Same EDT handoff as in populateConnectAs. When this method runs off the EDT, both
			// combo boxes are filled later, in the order they were queued.
			SwingUtilities.invokeLater(() -> populateEncryptionAlgorithms());
			return;
		}

		// Add different algorithms to the "Encryption" combo box.
		this.comboBoxEncryption_I18N.addItem(new ComboItem("", ""));
		// The strings are added in the listed order after a leading empty item, so index 0 again
		// stands for no algorithm. Each entry uses the same text as label and value.
		String[] algorithms = new String[] {
				"RC4_40", "RC4_56", "RC4_128", "RC4_256",
				"DES40C", "DES56C",
				"3DES112", "3DES168",
				"SSL",
				"AES256", "AES192", "AES128"
		};
		for(String algorithm : algorithms) this.comboBoxEncryption_I18N.addItem(new ComboItem(algorithm, algorithm));
		// Selecting the empty first item makes a freshly built panel report an empty
		// PARAM_DB_ENCRYPTION_ALGO until loadSettings or the user sets a value.
		this.comboBoxEncryption_I18N.setSelectedIndex(0);

	}

	// Creates and lays out the UI components.
	private void initComponents() {

		// Create the UI components.
		this.dataPanel = new JPanel();
		this.serverPanel = new JPanel();
		this.labelHost_I18N = new JLabel();
		this.textFieldHost_I18N = new JTextField();
		this.labelPort_I18N = new JLabel();
		this.portPanel = new JPanel();
		this.textFieldPort_I18N = new JTextField();
		JLabel label1 = new JLabel();
		this.labelDatabase_I18N = new JLabel();
		this.textFieldDatabase_I18N = new JTextField();
		this.labelJDBCParams_I18N = new JLabel();
		this.textFieldJDBCParams_I18N = new JTextField();
		this.labelSID_I18N = new JLabel();
		this.textFieldSID_I18N = new JTextField();
		this.labelService_I18N = new JLabel();
		this.textFieldService_I18N = new JTextField();
		this.labelEncryption_I18N = new JLabel();
		this.comboBoxEncryption_I18N = new JComboBox();
		this.authPanel = new JPanel();
		this.labelUser_I18N = new JLabel();
		this.textFieldUser_I18N = new JTextField();
		this.labelPassword_I18N = new JLabel();
		this.textFieldPassword_I18N = new JPasswordField();
		this.checkBoxSave_I18N = new JCheckBox();
		this.labelConnectAs_I18N = new JLabel();
		this.comboBoxConnectAs_I18N = new JComboBox();
		this.mappingPanel = new JPanel();
		this.schemaPanel = new SchemaMappingPanel();

		// Setup this component.
		setName("this");
		// dataPanel is added at NORTH, so the sections keep their preferred height and any extra
		// vertical space stays empty below them.
		setLayout(new BorderLayout());

		// Setup the data panel.
		this.dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.dataPanel.setName("panelData");
		// One filling column and three rows sized to their content: server at row 0,
		// authentication at row 1 and mapping at row 2.
		this.dataPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
		}));
		((TableLayout)this.dataPanel.getLayout()).setVGap(10);

		// Setup the server panel.
		this.serverPanel.setBorder(new TitledBorder(null, "Database Server", TitledBorder.LEADING, TitledBorder.TOP));
		this.serverPanel.setName("panelServer");
		// Two columns, the label at its preferred width and the field filling the rest, and seven
		// rows. From top to bottom these are host, port, database, parameters, SID, service and
		// encryption.
		this.serverPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
		}));
		((TableLayout)this.serverPanel.getLayout()).setHGap(5);
		((TableLayout)this.serverPanel.getLayout()).setVGap(5);

		// Create the host label.
		this.labelHost_I18N.setText("Host:");
		this.labelHost_I18N.setName("labelHost_I18N");
		// The constraint arguments are first column, first row, last column, last row, horizontal
		// alignment and vertical alignment. (0, 0, 0, 0) is the single cell at column 0, row 0.
		this.serverPanel.add(this.labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the host text field.
		this.textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the database server");
		this.textFieldHost_I18N.setName("textFieldHost_I18N");
		this.serverPanel.add(this.textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the port label.
		this.labelPort_I18N.setText("Port:");
		this.labelPort_I18N.setName("labelPort_I18N");
		this.serverPanel.add(this.labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the port panel.
		this.portPanel.setName("panel4");
		// Column 0 holds the port field at its preferred width, and column 1 fills the remaining
		// width with the default-port hint.
		this.portPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED}
		}));
		((TableLayout)this.portPanel.getLayout()).setHGap(5);
		((TableLayout)this.portPanel.getLayout()).setVGap(5);

		// Create the port text field.
		this.textFieldPort_I18N.setToolTipText("Here you can specify the network port the database uses");
		// Five columns gives the port field a preferred width of about five characters, enough for
		// any port number up to 65535.
		this.textFieldPort_I18N.setColumns(5);
		this.textFieldPort_I18N.setName("textFieldPort_I18N");
		this.portPanel.add(this.textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the default port label.
		label1.setText("Default: 1521");
		label1.setName("label1");
		this.portPanel.add(label1, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Add the port panel.
		this.serverPanel.add(this.portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the database label.
		this.labelDatabase_I18N.setText("Database:");
		this.labelDatabase_I18N.setName("labelDatabase_I18N");
		this.serverPanel.add(this.labelDatabase_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the database text field.
		this.textFieldDatabase_I18N.setToolTipText("Please enter the name of the database to be accessed");
		this.textFieldDatabase_I18N.setName("textFieldDatabase_I18N");
		this.serverPanel.add(this.textFieldDatabase_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the JDBC params label.
		this.labelJDBCParams_I18N.setText("Parameters:");
		this.labelJDBCParams_I18N.setName("labelJDBCParams_I18N");
		this.serverPanel.add(this.labelJDBCParams_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the JDBC params text field.
		this.textFieldJDBCParams_I18N.setToolTipText("Specify additional JDBC parameters for the database separated by \"&\" (optional)");
		this.textFieldJDBCParams_I18N.setName("textFieldJDBCParams_I18N");
		this.serverPanel.add(this.textFieldJDBCParams_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the SID label.
		this.labelSID_I18N.setText("SID:");
		this.labelSID_I18N.setName("labelSID_I18N");
		this.serverPanel.add(this.labelSID_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the SID text field.
		this.textFieldSID_I18N.setToolTipText("Please enter the SID of the database, alternatively use the service");
		this.textFieldSID_I18N.setName("textFieldSID_I18N");
		this.serverPanel.add(this.textFieldSID_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the service label.
		this.labelService_I18N.setText("Service:");
		this.labelService_I18N.setName("labelService_I18N");
		this.serverPanel.add(this.labelService_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the service text field.
		this.textFieldService_I18N.setToolTipText("Please enter the service for this database, alternatively use the SID");
		this.textFieldService_I18N.setName("textFieldService_I18N");
		this.serverPanel.add(this.textFieldService_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the encryption label.
		this.labelEncryption_I18N.setText("Encryption:");
		this.labelEncryption_I18N.setName("labelEncryption_I18N");
		this.serverPanel.add(this.labelEncryption_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the encryption combo box.
		this.comboBoxEncryption_I18N.setToolTipText("Here you can specify the encryption algorithm to use (optional)");
		this.comboBoxEncryption_I18N.setEditable(true);
		this.comboBoxEncryption_I18N.setName("comboBoxEncryption_I18N");
		// LEFT alignment keeps the combo box at its preferred width instead of stretching it
		// across the column, as the other fields do.
		this.serverPanel.add(this.comboBoxEncryption_I18N, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		// Add the server panel.
		this.dataPanel.add(this.serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the authentication panel.
		this.authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
		this.authPanel.setName("panelAuth");
		// The columns are the label, a field fixed at 200 pixels, and a filling column that holds
		// the save check box beside the password.
		this.authPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, 200, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
		}));
		((TableLayout)this.authPanel.getLayout()).setHGap(5);
		((TableLayout)this.authPanel.getLayout()).setVGap(5);

		// Create the user label.
		this.labelUser_I18N.setText("User:");
		this.labelUser_I18N.setName("labelUser_I18N");
		this.authPanel.add(this.labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the user text field.
		this.textFieldUser_I18N.setToolTipText("Here you can enter the username to login");
		this.textFieldUser_I18N.setName("textFieldUser_I18N");
		this.authPanel.add(this.textFieldUser_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the password label.
		this.labelPassword_I18N.setText("Password:");
		this.labelPassword_I18N.setName("labelPassword_I18N");
		this.authPanel.add(this.labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the password field.
		this.textFieldPassword_I18N.setToolTipText("Please enter the password for the user to login");
		this.textFieldPassword_I18N.setName("textFieldPassword_I18N");
		this.authPanel.add(this.textFieldPassword_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the save check box.
		this.checkBoxSave_I18N.setText("Save password");
		this.checkBoxSave_I18N.setToolTipText("The password may be stored permanently");
		// This initial tick applies only until loadSettings runs, because loadSettings always sets
		// the box from the configuration.
		this.checkBoxSave_I18N.setSelected(true);
		this.checkBoxSave_I18N.setName("checkBoxSave_I18N");
		this.authPanel.add(this.checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		// Create the "connect as" label.
		this.labelConnectAs_I18N.setText("Connect As:");
		this.labelConnectAs_I18N.setName("labelConnectAs_I18N");
		this.authPanel.add(this.labelConnectAs_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the "connect as" combo box.
		this.comboBoxConnectAs_I18N.setToolTipText("Here you can specify a user role like SYSDBA or SYSOPER (optional)");
		this.comboBoxConnectAs_I18N.setEditable(true);
		this.comboBoxConnectAs_I18N.setName("comboBoxConnectAs_I18N");
		this.authPanel.add(this.comboBoxConnectAs_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Add the authentication panel.
		this.dataPanel.add(this.authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Create the mapping panel.
		this.mappingPanel.setBorder(new TitledBorder(null, "Schema Mapping", TitledBorder.LEADING, TitledBorder.TOP));
		this.mappingPanel.setName("panelMapping");
		// A single filling column and one row fixed at 60 pixels for schemaPanel.
		this.mappingPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{60}
		}));
		((TableLayout)this.mappingPanel.getLayout()).setHGap(5);
		((TableLayout)this.mappingPanel.getLayout()).setVGap(10);

		// Add the schema panel.
		this.schemaPanel.setName("databaseSchemaPanel");
		this.mappingPanel.add(this.schemaPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Add the mapping panel.
		this.dataPanel.add(this.mappingPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Add the data panel.
		add(this.dataPanel, BorderLayout.NORTH);

	}

	// Updates whether the SID/Service controls are enabled or disabled.
	protected void updateSidServiceEnabled() {
		// A field counts as filled only if it has text other than whitespace, so a SID of "  " is
		// treated as empty.
		boolean sid = !textFieldSID_I18N.getText().trim().isEmpty();
		boolean service = !textFieldService_I18N.getText().trim().isEmpty();
		// Each field stays enabled if it has text or if the other one is empty. For example, SID
		// "ORCL" with an empty service leaves SID enabled and disables service. With both empty,
		// both are enabled. With both filled, for example after loadSettings, both stay enabled so
		// the user can clear one.
		textFieldSID_I18N.setEnabled(sid || !service);
		textFieldService_I18N.setEnabled(service || !sid);
	}

	/** Typing a SID or a service name disables the other field: a connection names one of them. */
	static class SidServiceListener implements javax.swing.event.DocumentListener {
		/**
		 * Back reference used to read the locked flag and to call updateSidServiceEnabled.
		 */
		final OracleConnectionPanel panel;

		SidServiceListener(OracleConnectionPanel panel) {
			this.panel = panel;
		}

		@Override
		public void insertUpdate(javax.swing.event.DocumentEvent e) {
			// Inserts and removals are both routed to changedUpdate, so any edit to either field
			// re-evaluates the pair.
			changedUpdate(e);
		}

		@Override
		public void removeUpdate(javax.swing.event.DocumentEvent e) {
			changedUpdate(e);
		}

		@Override
		public void changedUpdate(javax.swing.event.DocumentEvent e) {
			// While the panel is locked, edits, including those from setText in loadSettings,
			// leave the enabled states unchanged.
			if (!panel.locked) panel.updateSidServiceEnabled();
		}
	}
}

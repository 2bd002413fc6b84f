/*
 * Shows and edits the settings of one Google Drive connection inside a connection dialog, and runs
 * the browser-based authorization that fills in the access token. loadConnection fills the fields
 * from a VFSConnection and its FileSystemOptions. After that, an edit to host, path, token or user
 * reaches FieldChangeListener, which copies getProperties into the connection's settings through
 * refreshUri and asks the dialog to refresh. The dialog calls createFileSystemOptions to turn the
 * token, user, trash and timeout fields into FileSystemOptions. Until loadConnection has run,
 * field changes are ignored and connection and listener are still null.
 */
package com.lf.commons.dropbox;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.gdrive.GDriveFileProvider;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Acts as the dialog's connection panel, as a configurable unit and as the action listener of its
 * own Authorize button.
 */
public class GDriveConnectionPanel extends JPanel implements ConnectionPanel, ConfigurableUnit, ActionListener {
	/**
	 * Connection being edited; set by loadConnection and null before that, which setFieldsEnabled
	 * and refreshUri check for.
	 */
	protected VFSConnection connection = null;
	/**
	 * Stays false until loadConnection has filled every field. FieldChangeListener does nothing
	 * while it is false, so the setText calls made during filling do not start refreshes on a
	 * half-filled form.
	 */
	protected boolean populating = false;
	/**
	 * Owning dialog, set by loadConnection. It also listens to the user field's document, and it
	 * receives the refresh, save and status-bar calls.
	 */
	protected NetworkConnectionDialog listener = null;

	private JPanel dataPanel;
	private JPanel serverPanel;
	private JLabel labelHost_I18N; // ENTRY: Host:
	private JTextField textFieldHost_I18N;
	private JLabel labelPath_I18N; // ENTRY: Path:
	private JTextField textFieldPath_I18N;
	private JPanel authPanel;
	private JLabel labelNotice_I18N; // ENTRY: <html><b>Notice:</b> Please perform the two steps shown below to access your Google Drive</html>
	private JLabel labelStep1_I18N; // ENTRY: Step 1:
	private JButton buttonAuth_I18N; // ENTRY: Authorize...
	private JLabel labelToken_I18N; // ENTRY: Token:
	private JPasswordField textFieldToken_I18N;
	private JCheckBox checkBoxSave_I18N; // ENTRY: Save token
	private JLabel labelUser_I18N; // ENTRY: User:
	private JTextField textFieldUser_I18N;
	private JPanel uriPanel;
	private JTextField textFieldURI_I18N;
	private JPanel optionsPanel;
	private JCheckBox checkBoxOptTrash_I18N; // ENTRY: Put entries into trash when deleted
	private JPanel timeoutPanel;
	private JLabel labelConnectTimeout_I18N; // ENTRY: Connect timeout:
	private JTextField textFieldConnectTimeout_I18N;
	private JLabel labelConnectTimeoutSeconds_I18N; // ENTRY: seconds
	private JLabel labelReadTimeout_I18N; // ENTRY: Read timeout:
	private JTextField textFieldReadTimeout_I18N;
	private JLabel labelReadTimeoutSeconds_I18N; // ENTRY: seconds

	/** Creates the Google Drive connection panel */
	@I18nBundle({ @I18nEntry(key = "DEFAULT_PORT", value = "Default:"), //
			@I18nEntry(key = "MSG_AUTH_ERROR", value = "Authorization failed, please try again later"), //
			@I18nEntry(key = "MSG_SUCCESS", value = "Google Drive authorization successful"), //
			@I18nEntry(key = "BORDER_SERVER", value = "Server"), //
			@I18nEntry(key = "BORDER_AUTH", value = "Authorization"), //
			@I18nEntry(key = "BORDER_URI", value = "URI"), //
			@I18nEntry(key = "BORDER_OPTIONS", value = "Protocol Options"), //
	})
	public GDriveConnectionPanel() {
		// Builds the component tree first, so a GUI designer that stops at the design-time check
		// below still gets the full layout with its built-in default texts.
		initComponents();

		if (Beans.isDesignTime()) {
			return;
		}

		// I18N
		Localizer.localize(this, GDriveConnectionPanel.class);
		// Replaces the hard-coded border titles from initComponents with the bundle texts; the
		// auth border changes from "Authentication" to the BORDER_AUTH text.
		I18nBorders.setTitle(serverPanel, Localizer.getString(GDriveConnectionPanel.class, "BORDER_SERVER"));
		I18nBorders.setTitle(authPanel, Localizer.getString(GDriveConnectionPanel.class, "BORDER_AUTH"));
		I18nBorders.setTitle(uriPanel, Localizer.getString(GDriveConnectionPanel.class, "BORDER_URI"));
		I18nBorders.setTitle(optionsPanel, Localizer.getString(GDriveConnectionPanel.class, "BORDER_OPTIONS"));

		// Make sure both sub panels have the same width
		ComponentUtils.alignComponents(new Component[] { serverPanel, authPanel });

		// Timeout fields start disabled
		ComponentUtils.setEnabledRecursively(textFieldConnectTimeout_I18N, false);
		// setFieldsEnabled later enables both timeout fields once a connection is loaded and
		// fields are enabled.
		ComponentUtils.setEnabledRecursively(textFieldReadTimeout_I18N, false);

		// Select all text when text field focused
		ComponentUtils.enableSelectAllOnFocus(textFieldHost_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldPath_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldUser_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldToken_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldURI_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldConnectTimeout_I18N);
		ComponentUtils.enableSelectAllOnFocus(textFieldReadTimeout_I18N);

		// Listen for changes in text fields
		FieldChangeListener fieldListener = new FieldChangeListener(this);
		// One listener instance serves all four fields. The URI and timeout fields are not
		// watched, so editing a timeout does not rebuild the URI.
		textFieldHost_I18N.getDocument().addDocumentListener(fieldListener);
		textFieldPath_I18N.getDocument().addDocumentListener(fieldListener);
		textFieldToken_I18N.getDocument().addDocumentListener(fieldListener);
		textFieldUser_I18N.getDocument().addDocumentListener(fieldListener);

		// Add authorize button listener
		buttonAuth_I18N.addActionListener(this);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void loadConnection(final VFSConnection connection, final NetworkConnectionDialog listener) {

		// Initialize
		this.listener = listener;
		// Removing before adding keeps the dialog registered only once, even when loadConnection
		// runs again for another connection on the same panel.
		textFieldUser_I18N.getDocument().removeDocumentListener(this.listener);
		textFieldUser_I18N.getDocument().addDocumentListener(this.listener);
		// Turns off FieldChangeListener while the fields below are set, so each setText does not
		// start its own URI refresh.
		populating = false;
		this.connection = connection;

		// Fill components
		this.connection.getProtocol("");
		this.connection.getHost("");
		// The host is always fixed, whatever host the connection holds; getProperties later writes
		// this same value back.
		textFieldHost_I18N.setText("drive.google.com");
		String path = this.connection.getPath("");
		// A blank or whitespace-only path is shown as the root, for example "  " becomes "/".
		if (path.trim().isEmpty()) {
			path = "/";
		}
		textFieldPath_I18N.setText(path);
		textFieldUser_I18N.setText(this.connection.getUser(""));
		// With true passed as the default, the save box is checked for a connection that has no
		// stored choice, matching its initial state in initComponents.
		checkBoxSave_I18N.setSelected(this.connection.getSavePassword(true));

		FileSystemOptions fileSystemOptions = connection.getFileSystemOptions();
		GDriveFileSystemConfigBuilder configBuilder = GDriveFileSystemConfigBuilder.getSharedInstance();

		// Token
		textFieldToken_I18N.setText(configBuilder.getAccessToken(fileSystemOptions));

		// Use trash
		Boolean useTrash = configBuilder.getUseTrash(fileSystemOptions);
		// A missing trash setting shows as unchecked, although the box starts checked in
		// initComponents.
		checkBoxOptTrash_I18N.setSelected(useTrash != null ? useTrash : false);

		// Timeouts
		Integer connectTimeout = configBuilder.getConnectTimeoutSeconds(fileSystemOptions);
		// A missing timeout leaves the field empty, and createFileSystemOptions then skips it when
		// parsing fails.
		textFieldConnectTimeout_I18N.setText(connectTimeout != null ? String.valueOf(connectTimeout) : "");
		Integer readTimeout = configBuilder.getReadTimeoutSeconds(fileSystemOptions);
		textFieldReadTimeout_I18N.setText(readTimeout != null ? String.valueOf(readTimeout) : "");

		// Turned on only after every field is set, followed by one refreshUri that pushes the
		// complete set of values into the connection and shows the resulting URI.
		populating = true;
		refreshUri();

		// Pressing Enter in the token field triggers the dialog's OK button.
		ComponentUtils.bindDefaultButton(textFieldToken_I18N, listener.getOkButton());
	}

	@Override
	public VFSConnection getConnection() {
		return connection;
	}

	@Override
	public Properties getProperties() {
		// Builds a fresh set of connection parameters from the fields; applySettings copies them
		// into the connection's settings on each refresh.
		Properties properties = new Properties();

		// The host is always the fixed address set in loadConnection, because the host field is
		// never editable once a connection is shown.
		properties.setProperty("PARAM_HOST", textFieldHost_I18N.getText());
		// The port is always "-1" and the password always empty, because the access token goes
		// through FileSystemOptions instead.
		properties.setProperty("PARAM_PORT", "-1");
		properties.setProperty("PARAM_PATH", textFieldPath_I18N.getText());
		properties.setProperty("PARAM_USER", textFieldUser_I18N.getText());
		properties.setProperty("PARAM_USER_PWD", "");
		properties.setProperty("PARAM_SAVE_PWD", String.valueOf(checkBoxSave_I18N.isSelected()));

		return properties;
	}

	@Override
	public FileSystemOptions createFileSystemOptions(String baseDirectory) {
		// Starts from the protocol's default options for the given base directory, then overlays
		// the Google Drive values from the fields.
		FileSystemOptions fileSystemOptions = VFSConnection.getDefaultFileSystemOptions(connection.getProtocol(""), baseDirectory);
		try {
			GDriveFileSystemConfigBuilder configBuilder = GDriveFileSystemConfigBuilder.getSharedInstance();

			// The token is read from the password field's char array and turned into a String for
			// the config builder.
			configBuilder.setAccessToken(fileSystemOptions, new String(textFieldToken_I18N.getPassword()));
			configBuilder.setAccountDisplayName(fileSystemOptions, textFieldUser_I18N.getText());
			configBuilder.setUseTrash(fileSystemOptions, checkBoxOptTrash_I18N.isSelected());
			try {
				// Integer.parseInt throws on empty or non-numeric text, so "30" sets 30 seconds
				// while "" or "abc" leaves the timeout unset in the options.
				configBuilder.setConnectTimeoutSeconds(fileSystemOptions, Integer.parseInt(textFieldConnectTimeout_I18N.getText()));
			} catch (Exception e) {
				// Ignore invalid numbers
			}
			try {
				configBuilder.setReadTimeoutSeconds(fileSystemOptions, Integer.parseInt(textFieldReadTimeout_I18N.getText()));
			} catch (Exception e) {
				// Ignore invalid numbers
			}
		} catch (Exception e) {
			// Any other failure is printed, and the options are still returned with whatever was
			// set before it.
			e.printStackTrace();
		}

		return fileSystemOptions;
	}

	@Override
	public void setFieldsEnabled(boolean enabled) {
		// First enables or disables everything in the data panel recursively. With enabled false,
		// or with no connection, that is the final state apart from the URI field.
		ComponentUtils.setEnabledRecursively(dataPanel, enabled);

		if (connection != null && enabled) {
			// With a connection loaded, the host stays disabled and read-only because it is always
			// the fixed address, while all other inputs become usable.
			textFieldHost_I18N.setEnabled(false);
			textFieldHost_I18N.setEditable(false);
			textFieldPath_I18N.setEnabled(true);
			textFieldPath_I18N.setEditable(true);
			buttonAuth_I18N.setEnabled(true);
			textFieldToken_I18N.setEnabled(true);
			textFieldToken_I18N.setEditable(true);
			textFieldUser_I18N.setEnabled(true);
			textFieldUser_I18N.setEditable(true);
			checkBoxSave_I18N.setEnabled(true);
			checkBoxOptTrash_I18N.setEnabled(true);
			if (!checkBoxOptTrash_I18N.isEnabled()) {
				checkBoxOptTrash_I18N.setSelected(false);
			}
			textFieldConnectTimeout_I18N.setEnabled(true);
			textFieldConnectTimeout_I18N.setEditable(true);
			textFieldReadTimeout_I18N.setEnabled(true);
			textFieldReadTimeout_I18N.setEditable(true);
		}

		// The URI is always shown read-only, whether the rest of the form is enabled or not; it
		// only reflects the other fields.
		textFieldURI_I18N.setEditable(false);
	}

	/**
	 * The panel keeps no configuration of its own, so this and the following unit callbacks do
	 * nothing.
	 */
	@Override
	public void configureUnit(String propertyName, Configuration configuration) {
	}

	@Override
	public void storeUnit(String propertyName, Configuration configuration) {
	}

	@Override
	public void unitRegistered(UnitRegistry unitRegistry, String propertyName) {
	}

	@Override
	public void unitUnregistered(UnitRegistry unitRegistry, String propertyName) {
	}

	/** Refresh the URI text field from the current settings, marking it when no URI is available */
	final void refreshUri() {
		// Pushes the current field values into the connection's settings first, so the display URI
		// below is built from what the user just typed.
		applySettings();

		// Use default color from UIManager
		Color color = UIManager.getDefaults().getColor("TextField.background");
		// Resets the background to the look-and-feel default, clearing the pink of an earlier
		// failed refresh.
		textFieldURI_I18N.setBackground(color);
		if (connection != null) {
			String displayURI = connection.getDisplayURI();
			if (displayURI != null) {
				textFieldURI_I18N.setText(displayURI);
				return;
			}
		}
		// Reached with no connection or a null display URI: the field is emptied and turned pink.
		// setOpaque makes the pink background paint.
		textFieldURI_I18N.setText(null);
		textFieldURI_I18N.setOpaque(true);
		textFieldURI_I18N.setBackground(Color.PINK);
	}

	/**
	 * Does nothing without a connection. Otherwise it overwrites the connection's settings with
	 * the panel's current parameters.
	 */
	private void applySettings() {
		if (connection != null) {
			Properties settings = connection.getSettings();
			ConfigurationHelper.copyProperties(getProperties(), settings);
		}
	}

	@Override
	public PasswordFieldWrapper getPasswordWrapper() {
		// Hands the token field to the dialog as its password field, so the token is handled where
		// a password would be.
		return new PasswordFieldWrapper(textFieldToken_I18N);
	}

	// <editor-fold desc="initComponents">
	private void initComponents() {
		// Creates every component before any layout code runs, because the panels below add
		// components that must already exist.
		dataPanel = new JPanel();
		serverPanel = new JPanel();
		labelHost_I18N = new JLabel();
		textFieldHost_I18N = new JTextField();
		labelPath_I18N = new JLabel();
		textFieldPath_I18N = new JTextField();
		authPanel = new JPanel();
		labelNotice_I18N = new JLabel();
		labelStep1_I18N = new JLabel();
		buttonAuth_I18N = new JButton();
		labelToken_I18N = new JLabel();
		textFieldToken_I18N = new JPasswordField();
		checkBoxSave_I18N = new JCheckBox();
		labelUser_I18N = new JLabel();
		textFieldUser_I18N = new JTextField();
		uriPanel = new JPanel();
		textFieldURI_I18N = new JTextField();
		optionsPanel = new JPanel();
		checkBoxOptTrash_I18N = new JCheckBox();
		timeoutPanel = new JPanel();
		labelConnectTimeout_I18N = new JLabel();
		textFieldConnectTimeout_I18N = new JTextField();
		labelConnectTimeoutSeconds_I18N = new JLabel();
		labelReadTimeout_I18N = new JLabel();
		textFieldReadTimeout_I18N = new JTextField();
		labelReadTimeoutSeconds_I18N = new JLabel();

		setName("this"); // NOI18N
		setLayout(new BorderLayout());

		dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		dataPanel.setName("panelData"); // NOI18N
		// One column and four stacked rows: server, authorization, URI and options, each added
		// below at rows 0 to 3.
		dataPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) dataPanel.getLayout()).setVGap(10);

		serverPanel.setBorder(new TitledBorder(null, "Server", TitledBorder.LEADING, TitledBorder.TOP));
		serverPanel.setName("panelServer"); // NOI18N
		serverPanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) serverPanel.getLayout()).setHGap(5);
		((TableLayout) serverPanel.getLayout()).setVGap(5);

		labelHost_I18N.setText("Host:");
		labelHost_I18N.setName("labelHost_I18N"); // NOI18N
		serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldHost_I18N.setText("drive.google.com");
		textFieldHost_I18N.setName("textFieldHost_I18N"); // NOI18N
		serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelPath_I18N.setText("Path:");
		labelPath_I18N.setName("labelPath_I18N"); // NOI18N
		serverPanel.add(labelPath_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldPath_I18N.setToolTipText("Please enter the path to be accessed on the server");
		textFieldPath_I18N.setName("textFieldPath_I18N"); // NOI18N
		serverPanel.add(textFieldPath_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
		authPanel.setName("panelAuth"); // NOI18N
		// Five columns, with column 3 fixed at 220 pixels for the token field. The notice spans
		// all five columns and the user field spans columns 1 to 3.
		authPanel.setLayout(
				new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 220, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) authPanel.getLayout()).setHGap(5);
		((TableLayout) authPanel.getLayout()).setVGap(7);

		labelNotice_I18N.setText("<html><b>Notice:</b> Please perform the two steps shown below to access your Google Drive</html>");
		labelNotice_I18N.setBorder(new EmptyBorder(5, 0, 5, 5));
		labelNotice_I18N.setName("labelNotice_I18N"); // NOI18N
		authPanel.add(labelNotice_I18N, new TableLayoutConstraints(0, 0, 4, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelStep1_I18N.setText("Step 1:");
		labelStep1_I18N.setName("labelStep1_I18N"); // NOI18N
		authPanel.add(labelStep1_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		buttonAuth_I18N.setText("Authorize...");
		buttonAuth_I18N.setToolTipText("<html>\nClick here to allow this application to access your Google Drive resources.<br>\nYou will be directed to the Google Drive website, you might have to log in first.<br>\nClick \"Allow\", the access token is copied automatically into the token field to the right.\n</html>\n "); // NOI18N
		buttonAuth_I18N.setName("buttonAuth_I18N"); // NOI18N
		authPanel.add(buttonAuth_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelToken_I18N.setText("Token:");
		labelToken_I18N.setName("labelToken_I18N"); // NOI18N
		authPanel.add(labelToken_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldToken_I18N.setToolTipText("Please insert access token here");
		textFieldToken_I18N.setName("textFieldToken_I18N"); // NOI18N
		authPanel.add(textFieldToken_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		checkBoxSave_I18N.setText("Save token");
		checkBoxSave_I18N.setToolTipText("The access token may be stored permanently so you will not have to authorize again");
		// Starts checked, matching the default that loadConnection uses when the connection has no
		// save choice.
		checkBoxSave_I18N.setSelected(true);
		checkBoxSave_I18N.setName("checkBoxSave_I18N"); // NOI18N
		authPanel.add(checkBoxSave_I18N, new TableLayoutConstraints(4, 1, 4, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		labelUser_I18N.setText("User:");
		labelUser_I18N.setHorizontalAlignment(SwingConstants.LEFT);
		labelUser_I18N.setName("labelUser_I18N"); // NOI18N
		authPanel.add(labelUser_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldUser_I18N.setToolTipText("Used for display only, feel free to modify. Must be unique for all Google Drive connections. ");
		textFieldUser_I18N.setName("textFieldUser_I18N"); // NOI18N
		authPanel.add(textFieldUser_I18N, new TableLayoutConstraints(1, 2, 3, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataPanel.add(authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		uriPanel.setBorder(new TitledBorder("URI"));
		uriPanel.setName("panelURI"); // NOI18N
		uriPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } }));
		((TableLayout) uriPanel.getLayout()).setHGap(5);
		((TableLayout) uriPanel.getLayout()).setVGap(10);

		textFieldURI_I18N.setToolTipText("Here you can enter a valid address to access remote file systems");
		// Read-only from the start; setFieldsEnabled keeps it that way.
		textFieldURI_I18N.setEditable(false);
		textFieldURI_I18N.setName("textFieldURI_I18N"); // NOI18N
		uriPanel.add(textFieldURI_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataPanel.add(uriPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		optionsPanel.setBorder(new TitledBorder("Protocol Options"));
		optionsPanel.setName("panelOptions"); // NOI18N
		optionsPanel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) optionsPanel.getLayout()).setHGap(5);
		((TableLayout) optionsPanel.getLayout()).setVGap(3);

		checkBoxOptTrash_I18N.setText("Put entries into trash when deleted");
		checkBoxOptTrash_I18N.setToolTipText("Shall deleted entries put into trash to be restored later? Otherwise entries are deleted permanently.");
		// This initial check is overwritten by loadConnection, which unchecks it when no trash
		// setting exists.
		checkBoxOptTrash_I18N.setSelected(true);
		checkBoxOptTrash_I18N.setName("checkBoxOptTrash_I18N"); // NOI18N
		optionsPanel.add(checkBoxOptTrash_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		timeoutPanel.setName("panelTimeouts"); // NOI18N
		// Uses the same column layout as the auth panel, label, field and unit label in columns 0
		// to 2, but as a separate table, so the columns are not aligned with it.
		timeoutPanel.setLayout(
				new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 220, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) timeoutPanel.getLayout()).setHGap(5);
		((TableLayout) timeoutPanel.getLayout()).setVGap(7);

		labelConnectTimeout_I18N.setText("Connect timeout:");
		labelConnectTimeout_I18N.setName("labelConnectTimeout_I18N"); // NOI18N
		timeoutPanel.add(labelConnectTimeout_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldConnectTimeout_I18N.setToolTipText("Set the maximum time in seconds to wait for a new connection");
		textFieldConnectTimeout_I18N.setColumns(5);
		textFieldConnectTimeout_I18N.setName("textFieldConnectTimeout_I18N"); // NOI18N
		timeoutPanel.add(textFieldConnectTimeout_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelConnectTimeoutSeconds_I18N.setText("seconds");
		labelConnectTimeoutSeconds_I18N.setName("labelConnectTimeoutSeconds_I18N"); // NOI18N
		timeoutPanel.add(labelConnectTimeoutSeconds_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelReadTimeout_I18N.setText("Read timeout:");
		labelReadTimeout_I18N.setName("labelReadTimeout_I18N"); // NOI18N
		timeoutPanel.add(labelReadTimeout_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		textFieldReadTimeout_I18N.setToolTipText("Set the maximum time in seconds to read data");
		textFieldReadTimeout_I18N.setColumns(5);
		textFieldReadTimeout_I18N.setName("textFieldReadTimeout_I18N"); // NOI18N
		timeoutPanel.add(textFieldReadTimeout_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelReadTimeoutSeconds_I18N.setText("seconds");
		labelReadTimeoutSeconds_I18N.setName("labelReadTimeoutSeconds_I18N"); // NOI18N
		timeoutPanel.add(labelReadTimeoutSeconds_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		optionsPanel.add(timeoutPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		dataPanel.add(optionsPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// Placed at the north of the border layout, so extra vertical space stays below the form.
		add(dataPanel, BorderLayout.NORTH);
	}
	// </editor-fold>

	@Override
	public void actionPerformed(ActionEvent e) {
		// The authorization below blocks until the browser round trip finishes or fails. It runs
		// on a background thread, and its result is handed back to the event dispatch thread, so
		// the UI stays responsive while it waits.
		new Thread(() -> {
			// The thread starts for every action event, but does work only when the source is the
			// Authorize button, the only component this panel registers on.
			if (e.getSource() == buttonAuth_I18N) {
				String authToken = null;
				try {
					// Takes the auth flow from the Google Drive provider of the connection's file
					// system manager, so connection must already be loaded.
					GDriveFileProvider fileProvider = (GDriveFileProvider) connection.getFileSystemManager().getProvider(VFSLib.getSharedInstance().getSchemeGoogleDrive());
					GoogleAuthorizationCodeFlow flow = fileProvider.getAuthFlow();
					// Waits for the browser redirect on local port 8888, then exchanges the code
					// for a credential stored under the id "user".
					LocalServerReceiver receiver = new LocalServerReceiver.Builder().setPort(8888).build();
					Credential credential = new AuthorizationCodeInstalledApp(flow, receiver).authorize("user");
					authToken = credential.getAccessToken();
				} catch (Exception ex) {
					// On any failure authToken stays null, which the UI step below reports as an
					// authorization error.
					ex.printStackTrace();
				}
				// Copied into a final local so the event-thread lambda can capture it.
				final String token = authToken;
				// All field and dialog updates happen on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
				boolean success = false;
				try {
					if (token != null) {
						// Writing the token fires FieldChangeListener too, so the URI is refreshed
						// both by that event and by the explicit refreshUri call that follows.
						textFieldToken_I18N.setText(token);
						refreshUri();
						success = true;
						// The new settings are saved before the control states are updated, so the
						// dialog acts on the stored token.
						listener.saveCurrentSettings();
						listener.updateControlStates();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Runs on success and on failure: a blank user name becomes "user", and the
					// dialog refreshes either way.
					if (textFieldUser_I18N.getText().trim().isEmpty()) {
						textFieldUser_I18N.setText("user");
					}
					listener.refreshAll();
				}
				if (success) {
					// Control states are updated again after refreshAll. The success message is
					// posted in a later event so it shows after the events already queued.
					listener.updateControlStates();
					SwingUtilities.invokeLater(() -> {
						String message = Localizer.getString(GDriveConnectionPanel.class, "MSG_SUCCESS");
						// Shown on the status bar for 15000 ms, that is 15 seconds; the error
						// message below uses the same duration.
						listener.getStatusBar().showMessage(message, MessageType.SUCCESS, 15000);
					});
				} else {
					// Reached whenever no token came back, whether the flow threw or returned
					// nothing.
					String message = Localizer.getString(GDriveConnectionPanel.class, "MSG_AUTH_ERROR");
					listener.getStatusBar().showMessage(message, MessageType.ERROR, 15000);
				}
				});
			}
		}, "[commons] Google Drive Authorizer").start();
	}

	/** A changed field is copied into the connection and its URI shown. */
	static class FieldChangeListener extends FieldListener {
		/**
		 * Panel whose populating flag, refreshUri and listener this change handler uses.
		 */
		final GDriveConnectionPanel panel;

		FieldChangeListener(GDriveConnectionPanel panel) {
			this.panel = panel;
		}

		@Override
		void changed() {
			// Edits made while loadConnection is filling the form are dropped; after filling, each
			// edit refreshes the URI and then the whole dialog.
			if (!panel.populating) return;
			panel.refreshUri();
			panel.listener.refreshAll();
		}
	}
}

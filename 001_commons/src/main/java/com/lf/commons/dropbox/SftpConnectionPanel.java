/*
 * Edits one SFTP connection in a Swing form with three groups of fields: server (host, port,
 * path), login (user, password, save flag, private key file) and two protocol options, plus a URI
 * field kept in step with them. loadConnection fills the form from a VFSConnection and must come
 * first, because createFileSystemOptions and the URI parsing dereference the connection it stores.
 * Edits to the server or login fields go through ConnectionFieldListener to updateDisplayUri,
 * which copies getProperties into the connection's settings and shows the connection's display
 * URI. Text typed into the focused URI field goes the other way, through parseUriIntoFields. The
 * shared updating flag silences all three listeners while the code fills fields itself, so neither
 * direction feeds back into the other.
 */
package com.lf.commons.dropbox;

import com.lf.commons.dialog.FileChooser;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ComponentUtils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class SftpConnectionPanel extends javax.swing.JPanel
implements ConnectionPanel, ConfigurableUnit, ActionListener
{
	/**
	 * The connection being edited, set by loadConnection; field edits are written into its
	 * settings and its protocol is changed from a parsed URI.
	 */
	protected VFSConnection connection = null;
	/**
	 * Gate for all three document listeners: false while loadConnection or parseUriIntoFields fill
	 * fields, so those programmatic setText calls trigger no URI update, key check or reparse.
	 */
	protected boolean updating = false;
	/**
	 * Owning dialog, used for the OK button binding, refreshAll after edits, protocol selection
	 * from a parsed URI, and as an argument to the key file chooser.
	 */
	protected NetworkConnectionDialog callback = null;
	
	@I18nBundle(entries = {
		@I18nEntry(key = "DEFAULT_PORT", defaultText = "Default:"),
		@I18nEntry(key = "DIALOG_TITLE_FIXED", defaultText = "Please choose private key file"),
	})
	public SftpConnectionPanel()
	{
		initComponents();
		
		// In a GUI designer only the components are built; localization and listener wiring need
		// the running application.
		if (Beans.isDesignTime()) { return; }
		
		Localizer.localize(this, SftpConnectionPanel.class);
		I18nBorders.setTitle(serverPanel, Localizer.getString(ConnectionPanelResources.class, "BORDER_SERVER"));
		I18nBorders.setTitle(authPanel, Localizer.getString(ConnectionPanelResources.class, "BORDER_AUTH"));
		I18nBorders.setTitle(uriPanel, Localizer.getString(ConnectionPanelResources.class, "BORDER_URI"));
		I18nBorders.setTitle(optionsPanel, Localizer.getString(ConnectionPanelResources.class, "BORDER_OPTIONS"));
		
		// Aligns the server and authentication groups with each other.
		ComponentUtils.alignComponents(
			new Component[] {
				serverPanel,
				authPanel
			}
		);
		// The port field and its default-port hint stay off until setFieldsEnabled knows the
		// protocol's default port.
		ComponentUtils.setEnabledRecursively(textFieldPort_I18N, false);
		defaultPortLabel.setVisible(false);

		ComponentUtils.decorateTextComponent(textFieldHost_I18N);
		ComponentUtils.decorateTextComponent(textFieldPort_I18N);
		ComponentUtils.decorateTextComponent(textFieldPath_I18N);
		ComponentUtils.decorateTextComponent(textFieldUser_I18N);
		ComponentUtils.decorateTextComponent(textFieldPassword_I18N);
		ComponentUtils.decorateTextComponent(textFieldPrivateKey_I18N);
		ComponentUtils.decorateTextComponent(textFieldURI_I18N);
		
		// One listener serves the five fields that feed getProperties; the private key field is
		// not one of them and gets its own listener.
		ConnectionFieldListener listener = new ConnectionFieldListener(this);
		
		textFieldHost_I18N.getDocument().addDocumentListener(listener);
		textFieldPort_I18N.getDocument().addDocumentListener(listener);
		textFieldPath_I18N.getDocument().addDocumentListener(listener);
		textFieldUser_I18N.getDocument().addDocumentListener(listener);
		textFieldPassword_I18N.getDocument().addDocumentListener(listener);

		UriFieldListener uriListener = new UriFieldListener(this);
		
		// The URI field only reparses while it has focus, so the text updateDisplayUri writes into
		// it is not parsed back.
		textFieldURI_I18N.getDocument().addDocumentListener(uriListener);

		PrivateKeyFieldListener pkeyListener = new PrivateKeyFieldListener(this);
		
		textFieldPrivateKey_I18N.getDocument().addDocumentListener(pkeyListener);

		// The panel handles only the key chooser button itself.
		buttonPrivateKeyChooser_I18N.addActionListener(this);
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void loadConnection(VFSConnection a_connection, NetworkConnectionDialog a_callback)
	{
		// Must be non-null: it is dereferenced at the end of this method.
		callback = a_callback;
		// Listeners are silenced while the fields below are filled; otherwise every setText would
		// rewrite the settings and the URI from half-loaded fields.
		updating = false;
		
		connection = a_connection;
		
		// Also throws if a_connection is null, so a connection is required.
		int defPort = VFSUtils.getDefaultPort(connection.getProtocol(""));

		textFieldHost_I18N.setText(connection.getHost(""));
		// A port of -1 leaves the field empty rather than showing "-1".
		textFieldPort_I18N.setText(connection.getPort(defPort) != -1 ? String.valueOf(connection.getPort(defPort)) : "");
		textFieldPath_I18N.setText(connection.getPath(""));
		textFieldUser_I18N.setText(connection.getUser(""));
		textFieldPassword_I18N.setText(connection.getPassword(""));
		checkBoxSave_I18N.setSelected(connection.getSavePassword(true));

		FileSystemOptions fsOpt = a_connection.getFileSystemOptions();
		
		File[] ids = SftpFileSystemConfigBuilder.getInstance().getIdentities(fsOpt);
		// Only the first configured identity is shown; a null or empty identity array gives an
		// empty key field.
		File id = ids != null && ids.length >= 1 ? ids[0] : null;
		
		textFieldPrivateKey_I18N.setText(id != null ? id.getAbsolutePath() : "");

		String strict = SftpFileSystemConfigBuilder.getInstance().getStrictHostKeyChecking(fsOpt);
		// Checked only for the exact value "yes"; null or any other text leaves it unchecked.
		checkBoxOptStrictCheck_I18N.setSelected(strict != null && strict.equals("yes"));
		
		Boolean uir = SftpFileSystemConfigBuilder.getInstance().getUserDirIsRoot(fsOpt);
		checkBoxOptUserDirIsRoot_I18N.setSelected(uir != null ? uir.booleanValue() : false);
		
		// With the flag on again, the URI and key field are brought up to date once for the loaded
		// values.
		updating = true;
		updateDisplayUri();
		validatePrivateKey();
		
		// Pressing Enter in the password field triggers the dialog's OK button.
		ComponentUtils.bindDefaultButton(textFieldPassword_I18N, callback.getOkButton());
	}

	@Override
	public VFSConnection getConnection()
	{
		return connection;
	}

	@Override
	public Properties getProperties()
	{
		Properties props = new Properties();
		
		// Stays -1 when the port text is empty or not a number, e.g. "" gives PARAM_PORT "-1"
		// while "2222" gives "2222".
		int port = -1;
		
		try
		{
			port = Integer.parseInt(textFieldPort_I18N.getText());
		}
		
		catch (Exception ex) {}
		
		props.setProperty("PARAM_HOST", textFieldHost_I18N.getText());
		props.setProperty("PARAM_PORT", String.valueOf(port));
		props.setProperty("PARAM_PATH", textFieldPath_I18N.getText());
		props.setProperty("PARAM_USER", textFieldUser_I18N.getText());
		// The password is turned from the field's char array into a plain string property.
		props.setProperty("PARAM_USER_PWD", new String(textFieldPassword_I18N.getPassword()));
		props.setProperty("PARAM_SAVE_PWD", String.valueOf(checkBoxSave_I18N.isSelected()));
		
		return props;
	}

	@Override
	public FileSystemOptions createFileSystemOptions(String a_uid)
	{
		// Starts from the protocol's default options for this uid; the SFTP settings below are
		// laid over them.
		FileSystemOptions fso = VFSConnection.getDefaultFileSystemOptions(connection.getProtocol(""), a_uid);
		
		try
		{
			SftpFileSystemConfigBuilder bldr = SftpFileSystemConfigBuilder.getInstance();
		
			// The strict flag is stored as the text "yes" or "no", matching what loadConnection
			// reads back.
			bldr.setStrictHostKeyChecking(fso, checkBoxOptStrictCheck_I18N.isSelected() ? "yes" : "no");
			bldr.setUserDirIsRoot(fso, checkBoxOptUserDirIsRoot_I18N.isSelected());
			
			String pkeyText = textFieldPrivateKey_I18N.getText();
			// Blank or whitespace-only text means no key; otherwise the untrimmed text is used as
			// the path.
			File pkey = pkeyText == null || pkeyText.trim().isEmpty() ? null : new File(pkeyText);
			
			if (pkey != null)
			{
				bldr.setIdentityProvider(fso, new IdentityProvider[] {
					new IdentityInfo(
						pkey
					)
				});
			}
			
			else
			{
				// An empty provider array is set instead of leaving the option untouched, so no
				// identity from the defaults is kept.
				bldr.setIdentityProvider(fso, new IdentityProvider[] { });
			}
		}
		
		catch (Exception ex)
		{
			// A failure is only printed; the options set up to that point are still returned.
			ex.printStackTrace();
		}
		
		return fso;
	}

	@Override
	public void setFieldsEnabled(boolean a_enabled)
	{
		// Disabling just turns off the whole form; the per-protocol rules below run only when
		// enabling with a loaded connection.
		ComponentUtils.setEnabledRecursively(dataPanel, a_enabled);
		
		if (connection != null && a_enabled)
		{
			int defPort = VFSUtils.getDefaultPort(connection.getProtocol(""));
			
			// A default port of -1 means the protocol has none; then the hint is hidden, e.g.
			// default 22 shows "Default: 22".
			defaultPortLabel.setVisible(defPort != -1);
			defaultPortLabel.setText(Localizer.getString(getClass(), "DEFAULT_PORT") + " " + defPort);
			
			textFieldPort_I18N.setEnabled(defPort != -1);
			textFieldPort_I18N.setEditable(defPort != -1);
			// Each login-related field is disabled together with the port and, once disabled,
			// reset so no stale value reaches getProperties.
			if (!textFieldPort_I18N.isEnabled()) { textFieldPort_I18N.setText(""); }
			
			textFieldUser_I18N.setEnabled(defPort != -1);
			textFieldUser_I18N.setEditable(defPort != -1);
			if (!textFieldUser_I18N.isEnabled()) { textFieldUser_I18N.setText(""); }
			
			textFieldPassword_I18N.setEnabled(defPort != -1);
			textFieldPassword_I18N.setEditable(defPort != -1);
			if (!textFieldPassword_I18N.isEnabled()) { textFieldPassword_I18N.setText(""); }

			checkBoxSave_I18N.setEnabled(defPort != -1);
			// A disabled save box is reset to checked, its initial state, while the two option
			// boxes are reset to unchecked.
			if (!checkBoxSave_I18N.isEnabled()) { checkBoxSave_I18N.setSelected(true); }

			checkBoxOptStrictCheck_I18N.setEnabled(defPort != -1);
			if (!checkBoxOptStrictCheck_I18N.isEnabled()) { checkBoxOptStrictCheck_I18N.setSelected(false); }
			
			checkBoxOptUserDirIsRoot_I18N.setEnabled(defPort != -1);
			if (!checkBoxOptUserDirIsRoot_I18N.isEnabled()) { checkBoxOptUserDirIsRoot_I18N.setSelected(false); }
		}
	}

	/**
	 * The four unit callbacks are empty: the panel reads, stores and reacts to no unit
	 * configuration.
	 */
	@Override
	public void configureUnit(String unitID, Configuration config)
	{
	}

	@Override
	public void storeUnit(String unitID, Configuration config)
	{
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unitID)
	{
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unitID)
	{
	}

	final void updateDisplayUri()
	{
		// Settings are saved first so the display URI is built from the current field values.
		saveSettings();
		
		// The normal look-and-feel background is restored each time, clearing any earlier pink
		// marking.
		Color background = UIManager.getDefaults().getColor("TextField.background");
		
		textFieldURI_I18N.setBackground(background);

		if (connection != null)
		{
			String uri = connection.getDisplayURI();
			
			if (uri != null)
			{
				textFieldURI_I18N.setText(uri);
				
				return;
			}
		}

		// no usable URI: clear the field and mark it as invalid
		textFieldURI_I18N.setText(null);
		// Made opaque so the pink background is actually painted.
		textFieldURI_I18N.setOpaque(true);
		textFieldURI_I18N.setBackground(Color.PINK);
	}

	final void parseUriIntoFields()
	{
		// Any error marking from an earlier parse is cleared first.
		Color background = UIManager.getDefaults().getColor("TextField.background");
		
		textFieldURI_I18N.setBackground(background);

		VFSURI uri = null;
		
		try
		{
			// A string the URI class rejects is treated like no URI at all.
			uri = new VFSURI(textFieldURI_I18N.getText());
		}
		
		catch (Exception ex)
		{ }
		
		// A URI that prints as blank text counts as invalid too.
		if (uri != null && uri.toString().trim().isEmpty()) { uri = null; }

		// Fields are refilled with the listeners off; otherwise the connection listener would
		// write into the URI field while its own change is being reported. The settings are copied
		// on the next saveSettings call.
		updating = false;

		if (uri != null)
		{
			textFieldHost_I18N.setText(uri.getHost());
			textFieldPort_I18N.setText(uri.getPort() != -1 ? String.valueOf(uri.getPort()) : "");
			textFieldPath_I18N.setText(uri.getPath());
			
			String userInfo = uri.getUserInfo();
			
			// user info has the form "user:password", only the user part is shown
			String[] info = userInfo != null ? userInfo.split(":") : null;
			
			// "alice:secret" splits into ["alice", "secret"] and sets only "alice"; the password
			// field is left as it is.
			textFieldUser_I18N.setText(info != null && info.length >= 1 ? info[0] : "");
			
			// Requires a loaded connection; the protocol follows the scheme the user typed.
			connection.setProtocol(uri.getScheme());
			
			if (callback != null)
			{
				callback.selectProtocol(uri.getScheme());
			}
		}
		
		else
		{
			// An unreadable URI empties every server and login field, resets the save box to
			// checked and marks the URI field pink, while the typed text itself stays.
			textFieldHost_I18N.setText("");
			textFieldPort_I18N.setText("");
			textFieldPath_I18N.setText("");
			textFieldUser_I18N.setText("");
			textFieldPassword_I18N.setText("");
			checkBoxSave_I18N.setSelected(true);
			textFieldURI_I18N.setOpaque(true);
			textFieldURI_I18N.setBackground(Color.PINK);
		}

		updating = true;
	}

	// copies the current field values into the connection's settings
	private void saveSettings()
	{
		if (connection != null)
		{
			// Does nothing before a connection is loaded.
			Properties props = connection.getSettings();
			
			ConfigurationHelper.copyProperties(getProperties(), props);
		}
	}

	@Override
	public PasswordFieldWrapper getPasswordWrapper()
	{
		// Each call returns a new wrapper around the same password field.
		return new PasswordFieldWrapper(textFieldPassword_I18N);
	}

	@Override
	public void actionPerformed(final ActionEvent a_event)
	{
		// The chooser is opened on a later turn of the event queue instead of inside the button's
		// click handling.
		SwingUtilities.invokeLater(
			() -> {
						if (a_event.getSource() == buttonPrivateKeyChooser_I18N)
						{
							final File[] files = FileChooser.chooseFiles(
														callback,
														Localizer.getString(SftpConnectionPanel.class, "DIALOG_TITLE_FIXED"),
														null,
														null,
														true,
														null,
														JFileChooser.FILES_ONLY,
														false,
														null,
														null,
														"Commons_VFSConnectionPrivateKeyDialog",
														FileChooser.DEFAULT_OPTIONS,
														null,
														null,
														null,
														null);

							// A cancelled chooser returns null and leaves the key field unchanged.
							if (files == null) { return; }

							// Only the first chosen file is used; setting the text fires
							// PrivateKeyFieldListener, which validates it.
							textFieldPrivateKey_I18N.setText(files[0].getAbsolutePath());
						}
					}
		);
	}
	
	final void validatePrivateKey()
	{
		// Like updateDisplayUri, copies the fields into the connection before checking.
		saveSettings();
		
		Color background = UIManager.getDefaults().getColor("TextField.background");

		textFieldPrivateKey_I18N.setBackground(background);

		String pkey = textFieldPrivateKey_I18N.getText();

		// a given key file that does not exist is marked as invalid
		if (pkey != null && !pkey.trim().isEmpty())
		{
			// The untrimmed text is checked with File.exists; an existing file keeps the normal
			// background.
			if (new File(pkey).exists()) { return; }
			
			textFieldPrivateKey_I18N.setOpaque(true);
			textFieldPrivateKey_I18N.setBackground(Color.PINK);
		}
	}

	private void initComponents()
	{
		dataPanel = new JPanel();
		serverPanel = new JPanel();
		labelHost_I18N = new JLabel();
		textFieldHost_I18N = new JTextField();
		labelPort_I18N = new JLabel();
		portPanel = new JPanel();
		textFieldPort_I18N = new JTextField();
		defaultPortLabel = new JLabel();
		labelPath_I18N = new JLabel();
		textFieldPath_I18N = new JTextField();
		authPanel = new JPanel();
		labelUser_I18N = new JLabel();
		textFieldUser_I18N = new JTextField();
		labelPassword_I18N = new JLabel();
		textFieldPassword_I18N = new JPasswordField();
		checkBoxSave_I18N = new JCheckBox();
		labelPrivateKey_I18N = new JLabel();
		textFieldPrivateKey_I18N = new JTextField();
		buttonPrivateKeyChooser_I18N = new JButton();
		uriPanel = new JPanel();
		textFieldURI_I18N = new JTextField();
		optionsPanel = new JPanel();
		checkBoxOptStrictCheck_I18N = new JCheckBox();
		checkBoxOptUserDirIsRoot_I18N = new JCheckBox();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== dataPanel ========
		{
			dataPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			dataPanel.setName("panelData");
			// One column and four stacked rows: server, authentication, URI and options.
			dataPanel.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)dataPanel.getLayout()).setVGap(10);

			//======== serverPanel ========
			{
				serverPanel.setBorder(new TitledBorder(null, "Server", TitledBorder.LEADING, TitledBorder.TOP));
				serverPanel.setName("panelServer");
				serverPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)serverPanel.getLayout()).setHGap(5);
				((TableLayout)serverPanel.getLayout()).setVGap(5);

				//---- labelHost_I18N ----
				labelHost_I18N.setText("Host:");
				labelHost_I18N.setName("labelHost_I18N");
				serverPanel.add(labelHost_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//---- textFieldHost_I18N ----
				textFieldHost_I18N.setToolTipText("Please enter a computer name or IP address for the server");
				textFieldHost_I18N.setName("textFieldHost_I18N");
				serverPanel.add(textFieldHost_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelPort_I18N ----
				labelPort_I18N.setText("Port:");
				labelPort_I18N.setName("labelPort_I18N");
				serverPanel.add(labelPort_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

				//======== portPanel ========
				{
					portPanel.setName("panel4");
					portPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED}}));
					((TableLayout)portPanel.getLayout()).setHGap(5);
					((TableLayout)portPanel.getLayout()).setVGap(5);

					//---- textFieldPort_I18N ----
					textFieldPort_I18N.setToolTipText("Here you can specify the network port the service uses");
					textFieldPort_I18N.setColumns(5);
					textFieldPort_I18N.setName("textFieldPort_I18N");
					portPanel.add(textFieldPort_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

					//---- defaultPortLabel ----
					defaultPortLabel.setText("Default: 1234");
					defaultPortLabel.setName("labelDefaultPort");
					portPanel.add(defaultPortLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));
				}
				serverPanel.add(portPanel, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelPath_I18N ----
				labelPath_I18N.setText("Path:");
				labelPath_I18N.setName("labelPath_I18N");
				serverPanel.add(labelPath_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

				//---- textFieldPath_I18N ----
				textFieldPath_I18N.setToolTipText("Please enter the path to be accessed on the server");
				textFieldPath_I18N.setName("textFieldPath_I18N");
				serverPanel.add(textFieldPath_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
			}
			dataPanel.add(serverPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

			//======== authPanel ========
			{
				authPanel.setBorder(new TitledBorder(null, "Authentication", TitledBorder.LEADING, TitledBorder.TOP));
				authPanel.setName("panelAuth");
				// Columns are label, a 200-pixel field, a filling column and the button; the key
				// field spans the middle two.
				authPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, 200, TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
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
				// Checked by default, the same state the other methods reset it to.
				checkBoxSave_I18N.setSelected(true);
				checkBoxSave_I18N.setName("checkBoxSave_I18N");
				authPanel.add(checkBoxSave_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

				//---- labelPrivateKey_I18N ----
				labelPrivateKey_I18N.setText("Private key:");
				labelPrivateKey_I18N.setName("labelPrivateKey_I18N");
				authPanel.add(labelPrivateKey_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

				//---- textFieldPrivateKey_I18N ----
				textFieldPrivateKey_I18N.setToolTipText("Please specify a file containing a private SSH key for login");
				textFieldPrivateKey_I18N.setName("textFieldPrivateKey_I18N");
				// Spans columns 1 to 2, so the key field is wider than the user and password
				// fields.
				authPanel.add(textFieldPrivateKey_I18N, new TableLayoutConstraints(1, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));

				//---- buttonPrivateKeyChooser_I18N ----
				buttonPrivateKeyChooser_I18N.setToolTipText("Click here to choose a private key file");
				buttonPrivateKeyChooser_I18N.setText("...");
				buttonPrivateKeyChooser_I18N.setName("buttonPrivateKeyChooser_I18N");
				authPanel.add(buttonPrivateKeyChooser_I18N, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));
			}
			dataPanel.add(authPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//======== uriPanel ========
			{
				uriPanel.setBorder(new TitledBorder("URI"));
				uriPanel.setName("panelURI");
				uriPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)uriPanel.getLayout()).setHGap(5);
				((TableLayout)uriPanel.getLayout()).setVGap(10);

				//---- textFieldURI_I18N ----
				textFieldURI_I18N.setToolTipText("Here you can enter a valid address to access remote file systems");
				textFieldURI_I18N.setName("textFieldURI_I18N");
				uriPanel.add(textFieldURI_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			}
			dataPanel.add(uriPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

			//======== optionsPanel ========
			{
				optionsPanel.setBorder(new TitledBorder("Protocol Options"));
				optionsPanel.setName("panelOptions");
				optionsPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)optionsPanel.getLayout()).setHGap(5);
				((TableLayout)optionsPanel.getLayout()).setVGap(3);

				//---- checkBoxOptStrictCheck_I18N ----
				checkBoxOptStrictCheck_I18N.setText("Strict host key checking");
				checkBoxOptStrictCheck_I18N.setToolTipText("Shall the host keys be checked strictly?");
				checkBoxOptStrictCheck_I18N.setName("checkBoxOptStrictCheck_I18N");
				optionsPanel.add(checkBoxOptStrictCheck_I18N, new TableLayoutConstraints(0, 0, 0, 0, 0, TableLayout.FULL));

				//---- checkBoxOptUserDirIsRoot_I18N ----
				checkBoxOptUserDirIsRoot_I18N.setText("User directory is root");
				checkBoxOptUserDirIsRoot_I18N.setToolTipText("Shall the user's home directory be the top-level directory on the target system?");
				checkBoxOptUserDirIsRoot_I18N.setName("checkBoxOptUserDirIsRoot_I18N");
				optionsPanel.add(checkBoxOptUserDirIsRoot_I18N, new TableLayoutConstraints(0, 1, 0, 1, 0, TableLayout.FULL));
			}
			dataPanel.add(optionsPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));
		}
		// Placed at NORTH so the form keeps its preferred height instead of stretching with the
		// dialog.
		add(dataPanel, BorderLayout.NORTH);
	}

	private JPanel dataPanel;
	private JPanel serverPanel;
	private JLabel labelHost_I18N;
	private JTextField textFieldHost_I18N;
	private JLabel labelPort_I18N;
	private JPanel portPanel;
	private JTextField textFieldPort_I18N;
	private JLabel defaultPortLabel;
	private JLabel labelPath_I18N;
	private JTextField textFieldPath_I18N;
	private JPanel authPanel;
	private JLabel labelUser_I18N;
	private JTextField textFieldUser_I18N;
	private JLabel labelPassword_I18N;
	private JPasswordField textFieldPassword_I18N;
	private JCheckBox checkBoxSave_I18N;
	private JLabel labelPrivateKey_I18N;
	private JTextField textFieldPrivateKey_I18N;
	private JButton buttonPrivateKeyChooser_I18N;
	private JPanel uriPanel;
	/**
	 * Not private, because UriFieldListener checks its focus.
	 */
	JTextField textFieldURI_I18N;
	private JPanel optionsPanel;
	private JCheckBox checkBoxOptStrictCheck_I18N;
	private JCheckBox checkBoxOptUserDirIsRoot_I18N;

	/** The texts of the borders, shared by the server panels. */
	@I18nBundle(entries = {
		@I18nEntry(key = "BORDER_SERVER", defaultText = "Server"),
		@I18nEntry(key = "BORDER_AUTH", defaultText = "Authentication"),
		@I18nEntry(key = "BORDER_URI", defaultText = "URI"),
		@I18nEntry(key = "BORDER_OPTIONS", defaultText = "Options"),
	})
	interface ConnectionPanelResources {
	}

	/** A changed server or login field is copied into the connection and shown in the URI field. */
	static class ConnectionFieldListener extends FieldListener {
		final SftpConnectionPanel panel;

		ConnectionFieldListener(SftpConnectionPanel panel) {
			this.panel = panel;
		}

		@Override
		void changed() {
			// Programmatic fills while updating is false are ignored.
			if (!panel.updating) return;
			panel.updateDisplayUri();
			// After every accepted edit the dialog is asked to refresh, on top of the URI update.
			if (panel.callback != null) panel.callback.refreshAll();
		}
	}

	/** A URI typed into the URI field is taken apart into the server and login fields. */
	static class UriFieldListener extends FieldListener {
		final SftpConnectionPanel panel;

		UriFieldListener(SftpConnectionPanel panel) {
			this.panel = panel;
		}

		@Override
		void changed() {
			// Only text the user types into the focused URI field is parsed; text set by
			// updateDisplayUri is not.
			if (panel.updating && panel.textFieldURI_I18N.isFocusOwner()) panel.parseUriIntoFields();
		}
	}

	/** A private key file that doesn't exist is marked. */
	static class PrivateKeyFieldListener extends FieldListener {
		final SftpConnectionPanel panel;

		PrivateKeyFieldListener(SftpConnectionPanel panel) {
			this.panel = panel;
		}

		@Override
		void changed() {
			// Validation also copies the other fields into the connection, through saveSettings.
			if (panel.updating) panel.validatePrivateKey();
		}
	}
}

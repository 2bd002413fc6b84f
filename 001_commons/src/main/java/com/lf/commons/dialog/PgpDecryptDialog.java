package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.swing.field.PassphraseField;
import com.lf.commons.filebrowser.KeyPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.keys.KeyDatabase;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.JTextComponent;

/**
 * This dialog is responsible for choosing the desired private key and
 * entering the passphrase for unlocking it.
 */
public class PgpDecryptDialog extends JDialog implements TextValidator, ConfigurableUnit, ActionListener, DocumentListener {

	public static final int RESULT_OK = 1;
	public static final int RESULT_SKIP = 2;
	public static final int RESULT_CANCEL = 3;

	protected int result = RESULT_CANCEL;
	private String helpId = null;

	protected boolean rejected = false;
	protected KeyDatabase passphraseProvider = null;

	private JPanel mainPanel;
	protected KeyPanel keyPanel;
	private PassphraseField passphraseField;
	private JPanel filePanel;
	private JLabel labelFile_I18N;
	private JTextField textFieldFile_I18N;
	protected JButton buttonOK_I18N;
	protected JButton buttonSkip_I18N;
	protected JButton buttonCancel_I18N;
	protected JButton helpButton;

	/**
	 * Creates a new dialog to choose keys and passwords.
	 *
	 * @param owner the owner frame. May not be {@code null}.
	 * @param provider the passphrase provider. May not be {@code null}.
	 * @throws NullPointerException if {@code owner} or {@code provider} is {@code null}
	 */
	public PgpDecryptDialog( Frame owner, KeyDatabase provider ) {
		super( owner );
		if( owner == null ) {
			throw new NullPointerException( "Frame owner must not be null" );
		}
		// The dialog is modal, so showDialog() returns only after it is hidden.
		super.setModal( true );
		if( provider == null ) {
			throw new NullPointerException();
		}
		this.passphraseProvider = provider;
		initComponents();
		// In a GUI builder, initialize() is skipped, so localization and listeners are not
		// installed.
		if( Beans.isDesignTime() ) {
			return;
		}
		initialize();
	}

	/**
	 * Creates a new dialog to choose keys and passwords.
	 *
	 * @param owner the owner dialog. May not be {@code null}.
	 * @param provider the passphrase provider. May not be {@code null}.
	 * @throws NullPointerException if {@code owner} or {@code provider} is {@code null}
	 */
	public PgpDecryptDialog( Dialog owner, KeyDatabase provider ) {
		super( owner );
		if( owner == null ) {
			throw new NullPointerException( "Dialog owner must not be null" );
		}
		super.setModal( true );
		if( provider == null ) {
			throw new NullPointerException();
		}
		this.passphraseProvider = provider;
		initComponents();
		if( Beans.isDesignTime() ) {
			return;
		}
		initialize();
	}

	@I18nBundle({
		@I18nEntry(key = "TITLE", text = "Please choose the private key and enter passphrase"),
		@I18nEntry(key = "TITLE_COMMON", text = "PGP Decryption Dialog"),
		@I18nEntry(key = "PASSWORD_LABEL", text = "Enter passphrase"),
		@I18nEntry(key = "PASSWORD_TOOLTIP", text = "Please enter the passphrase to unlock the private key"),
		@I18nEntry(key = "PASSWORD_CLEARTEXT_TOOLTIP", text = "Activate this flag to show the passphrase as typed and not masked")
	})
	public PgpDecryptDialog() throws InstantiationException {
		// This no-argument constructor works only at design time. At run time it always throws,
		// because no owner or provider would be set.
		if( !Beans.isDesignTime() ) {
			throw new InstantiationException( "Do not use this constructor!" );
		}
		initComponents();
	}

	/**
	 * Initializer called from inside both constructors.
	 */
	private void initialize() {
		// Localize strings
		Localizer.localize( this, PgpDecryptDialog.class );
		super.setTitle( Localizer.getString( PgpDecryptDialog.class, "TITLE" ) );
		super.addWindowListener( new DecryptDialogWindowListener( this ) );
		// This size replaces the 530x395 set in initComponents(). setLocationRelativeTo ran
		// earlier with the smaller size, so the window may not end up centered.
		super.setSize( new Dimension( 640, 480 ) );

		// Add listening to buttons
		buttonOK_I18N.addActionListener( this );
		buttonSkip_I18N.addActionListener( this );
		buttonCancel_I18N.addActionListener( this );
		helpButton.addActionListener( this );

		// Configure the passphrase field
		passphraseField.setLabel( Localizer.getString( PgpDecryptDialog.class, "PASSWORD_LABEL" ) );
		passphraseField.setToolTipText( Localizer.getString( PgpDecryptDialog.class, "PASSWORD_TOOLTIP" ) );
		passphraseField.setCleartextTooltip( Localizer.getString( PgpDecryptDialog.class, "PASSWORD_CLEARTEXT_TOOLTIP" ) );
		passphraseField.setValidator( this );

		ComponentUtils.alignSizes(
			new Component[]{
				passphraseField.getLabel(),
				labelFile_I18N
			}
		);

		// Set file to Null
		textFieldFile_I18N.setText( null );

		// Add a selection listener to the keyPanel
		JTable table = keyPanel.getTable();
		table.addMouseListener( new KeyTableMouseListener( this, table ) );
		keyPanel.getTable().getSelectionModel().addListSelectionListener(
			( ListSelectionEvent event ) -> {
				// Intermediate selection events are skipped so the passphrase lookup runs once per
				// finished selection.
				if( event.getValueIsAdjusting() ) {
					return;
				}
				KeyPairInformation rs = null;
				// In multiple-selection mode a passphrase is looked up only when exactly one key
				// is selected. Zero or several selected keys leave rs null and clear the field.
				if( keyPanel.isMultipleSelection() ) {
					KeyPairInformation[] rsList = keyPanel.getSelectedKeys();
					if( rsList != null && rsList.length == 1 ) {
						rs = rsList[0];
					}
				} else {
					rs = keyPanel.getSelectedKey();
				}

				// Put it to the field, if we know it
				if( rs != null ) {
					try {
						// The formatted key id is used for the lookup, as the key database keeps
						// the passphrases. Any exception is printed and leaves the field unchanged.
						String p = passphraseProvider.getStoredPassphrase( KeyIds.formatKeyId( rs.getKeyID() ) );
						// A null result from the provider keeps whatever passphrase the user
						// already typed.
						if( p != null ) {
							passphraseField.setPassphrase( p.toCharArray() );
						}
					} catch( Exception e ) {
						e.printStackTrace();
					}
				} else {
					// No usable selection clears any passphrase filled in earlier.
					passphraseField.setPassphrase( (char[]) null );
				}
				passphraseField.requestFocus();
				// A new selection clears the rejected flag, so validate() accepts the field again
				// until rejected is set once more.
				rejected = false;
				updateOkButton();
			}
		);
		// Enter in the key table refreshes the OK state first and clicks OK only if it is enabled,
		// so Enter never closes the dialog without a selected key and a passphrase.
		table.registerKeyboardAction(
			( ActionEvent event ) -> {
				updateOkButton();
				if( buttonOK_I18N.isEnabled() ) {
					buttonOK_I18N.doClick();
				}
			},
			"Enter",
			KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ),
			JComponent.WHEN_FOCUSED
		);

		// Listen for passphrase changes
		passphraseField.addDocumentListener( this );
		// Enter in the passphrase field triggers the OK button, which is enabled only under the
		// rules in updateOkButton().
		ComponentUtils.bindDefaultButton( passphraseField.getTextField(), buttonOK_I18N );
		ComponentUtils.decorateTextComponent( (JTextComponent) passphraseField.getTextField() );

		// Keys start disabled until a caller enables them with setKeysEnabled.
		keyPanel.setKeysEnabled( false );
		updateOkButton();
	}

	/**
	 * Shows the dialog and returns its result.
	 *
	 * @return user result
	 */
	public int showDialog() {
		// Showing a modal dialog blocks until it is hidden. Off the event thread, invokeAndWait
		// keeps the caller blocked the same way, so result is read only after the user has
		// answered.
		Runnable runnable = () -> setVisible( true );
		if( !SwingUtilities.isEventDispatchThread() ) {
			try {
				SwingUtilities.invokeAndWait( runnable );
			} catch( Exception e ) {
				e.printStackTrace();
			}
		} else {
			this.setVisible( true );
		}
		return result;
	}

	/**
	 * Sets the visibility of this dialog.
	 *
	 * @param visible {@code true} to make it visible
	 */
	@Override
	public void setVisible( boolean visible ) {
		// The result is reset to cancel only on the hidden-to-visible change. A repeated
		// setVisible(true) keeps the current result.
		if( visible && !super.isVisible() ) {
			// Initial state
			result = RESULT_CANCEL;
			updateOkButton();
		}
		super.setVisible( visible );
	}

	/**
	 * Registers a key that closes this dialog.
	 *
	 * @param keyCode key code of the escape button
	 * @see KeyEvent
	 */
	public void registerEscapeKey( int keyCode ) {
		KeyStroke stroke = KeyStroke.getKeyStroke( keyCode, 0 );
		super.getRootPane().registerKeyboardAction(
			this,
			stroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);
		// Closing through the window frame is routed to CloseWindowListener instead of hiding the
		// dialog directly.
		super.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		super.addWindowListener(
			new CloseWindowListener( this )
		);
	}

	@Override
	public void configureUnit( String key, Configuration cfg ) {
		keyPanel.configureUnit( key, cfg );
		// The cleartext check box state and the dialog itself are stored under the same key as the
		// key panel, with the suffixes "cleartext" and "this". storeUnit must use the same names.
		UnitConfigs.load( key, cfg, passphraseField.getCleartextCheckBox(), "cleartext" );
		UnitConfigs.load( key, cfg, this, "this" );
	}

	@Override
	public void storeUnit( String key, Configuration cfg ) {
		keyPanel.storeUnit( key, cfg );
		UnitConfigs.store( key, cfg, passphraseField.getCleartextCheckBox(), "cleartext" );
		UnitConfigs.store( key, cfg, this, "this" );
	}

	@Override
	public void unitRegistered( UnitRegistry registry, String key ) {
		// NOP
	}

	@Override
	public void unitUnregistered( UnitRegistry registry, String key ) {
		// NOP
	}

	/**
	 * Returns the user result.
	 *
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Sets the help ID
	 *
	 * @param helpId the help ID
	 */
	public void setHelpId( String helpId ) {
		this.helpId = helpId;
		// The help button works only while a help ID is set. Passing null disables it again.
		helpButton.setEnabled( this.helpId != null );
	}

	/**
	 * Passes the key flag on to the key panel.
	 *
	 * @param enable the flag
	 */
	public void setKeysEnabled( boolean enable ) {
		keyPanel.setKeysEnabled( enable );
	}

	/**
	 * Returns whether keyPanel allows the selection of multiple keys
	 *
	 * @return {@code true} if so
	 */
	public boolean isMultipleKeys() {
		return keyPanel.isMultipleSelection();
	}

	/**
	 * Returns the selected keys
	 *
	 * @return selected keys
	 */
	public KeyPairInformation[] getSelectedKeys() {
		return keyPanel.getSelectedKeys();
	}

	/**
	 * Sets the keys to be selected in this component.
	 *
	 * @param keys key to display
	 */
	public void setSelectedKeys( KeyPairInformation[] keys ) {
		keyPanel.setSelectedKeys( keys );
	}

	/**
	 * Returns the selected key
	 *
	 * @return selected key
	 */
	public KeyPairInformation getSelectedKey() {
		return keyPanel.getSelectedKey();
	}

	/**
	 * Sets the key to be selected in this component.
	 *
	 * @param key key to display
	 */
	public void setSelectedKey( KeyPairInformation key ) {
		keyPanel.setSelectedKey( key );
	}

	/**
	 * Sets the list of keys and the keys to be selected.
	 *
	 * @param label label
	 * @param tooltip tooltip
	 * @param keys list of keys to insert
	 */
	public void configureKeyList( String label, String tooltip, ImageIcon icon, KeyPairInformation[] keys ) {
		keyPanel.configureKeyList( label, tooltip, icon, keys );
	}

	/**
	 * Updates and sets the label of the key table. Provides a possibility for
	 * localization.
	 *
	 * @param label new label
	 */
	public void setKeyListLabel( String label ) {
		keyPanel.setLabel( label );
	}

	/**
	 * Clears all entries of this dialog.
	 */
	public void clear() {
		keyPanel.clear();
		// The passphrase is cleared and the result is reset, so a reused dialog does not carry
		// over the previous answer.
		passphraseField.setPassphrase( (char[]) null );
		textFieldFile_I18N.setText( null );
		result = RESULT_CANCEL;
		updateOkButton();
	}

	/**
	 * Updates and sets the tooltip of the key panel. Provides a possibility for
	 * localization.
	 *
	 * @param tooltip new tooltip
	 */
	public void setKeyListTooltip( String tooltip ) {
		keyPanel.setTooltip( tooltip );
	}

	/**
	 * Returns the key panel.
	 *
	 * @return key panel component
	 */
	public KeyPanel getKeyPanel() {
		return keyPanel;
	}

	/**
	 * Returns the passphrase in this form.
	 *
	 * @return the passphrase
	 */
	public String getPassphrase() {
		try {
			char[] p = passphraseField.getPassphrase();
			// Any exception, including one from a null passphrase, is caught and gives null.
			return new String( p );
		} catch( Exception e ) {
			return null;
		}
	}

	/**
	 * Returns the skip button.
	 *
	 * @return skip button component
	 */
	public JButton getSkipButton() {
		return buttonSkip_I18N;
	}

	/**
	 * Returns the file name label.
	 *
	 * @return file name label
	 */
	public JLabel getFileLabel() {
		return labelFile_I18N;
	}

	/**
	 * Returns a text field which displays the file name to encrypt/decrypt.
	 *
	 * @return file name text field
	 */
	public JTextField getFileField() {
		return textFieldFile_I18N;
	}

	/**
	 * Returns the amount of keys registered in the key panel.
	 *
	 * @return the amount of keys
	 */
	public int getKeyCount() {
		return keyPanel.getKeyCount();
	}

	/**
	 * Sets the target file in a thread safe manner.
	 *
	 * @param file new file
	 */
	public void setTargetFile( final String file ) {
		// Calls from other threads are re-posted to the event thread and return at once, so the
		// text may not be set yet when this method returns.
		if( !SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater(
				() -> {
					setTargetFile( file );
				}
			);
			return;
		}
		textFieldFile_I18N.setText( file );
	}

	/**
	 * Sets the new passphrase provider.
	 *
	 * @param provider the new passphrase provider
	 */
	public void setPassphraseProvider( KeyDatabase provider ) {
		this.passphraseProvider = provider;
	}

	private void initComponents() {
		mainPanel = new JPanel();
		keyPanel = new KeyPanel();
		this.passphraseField = new PassphraseField();
		filePanel = new JPanel();
		labelFile_I18N = new JLabel();
		textFieldFile_I18N = new JTextField();
		JPanel panel1 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonOK_I18N = new JButton();
		buttonSkip_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		helpButton = new JButton();

		// ======== this ========
		setTitle("Decryption Dialog");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== mainPanel ========
		{
			mainPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
			mainPanel.setName("dialogPane");
			// The first row fills the spare height for the key table. The passphrase, file and
			// button rows take their preferred heights.
			mainPanel.setLayout(new TableLayout(new double[][]{
				{TableLayout.FILL},
				{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

			// ---- keyPanel ----
			keyPanel.setName("panelKeys");
			mainPanel.add(keyPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

			// ---- passphraseField ----
			passphraseField.setBorder(new EmptyBorder(10, 0, 0, 0));
			passphraseField.setName("passwordField");
			mainPanel.add(passphraseField, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			// ======== filePanel ========
			{
				filePanel.setBorder(new EmptyBorder(10, 0, 0, 0));
				filePanel.setName("panelFile");
				filePanel.setLayout(new TableLayout(new double[][]{
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)filePanel.getLayout()).setHGap(5);

				// ---- labelFile_I18N ----
				labelFile_I18N.setText("Target file:");

				labelFile_I18N.setName("labelFile_I18N");
				filePanel.add(labelFile_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				// ---- textFieldFile_I18N ----
				textFieldFile_I18N.setText("C:\\Temp\\test.pgp");
				textFieldFile_I18N.setEditable(false);
				textFieldFile_I18N.setName("textFieldFile_I18N");
				filePanel.add(textFieldFile_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
			}
			mainPanel.add(filePanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

			// ======== panel1 ========
			{
				panel1.setBorder(new EmptyBorder(10, 0, 5, 0));
				panel1.setName("buttonBar");
				panel1.setLayout(new BorderLayout());

				// ======== panel2 ========
				{
					panel2.setName("panel2");
					panel2.setLayout(new TableLayout(new double[][]{
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
					((TableLayout)panel2.getLayout()).setHGap(5);

					// ---- buttonOK_I18N ----
					buttonOK_I18N.setText("OK");
					buttonOK_I18N.setName("buttonOK_I18N");
					panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

					// ---- buttonSkip_I18N ----
					buttonSkip_I18N.setText("Skip");
					buttonSkip_I18N.setName("buttonSkip_I18N");
					panel2.add(buttonSkip_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

					// ---- buttonCancel_I18N ----
					buttonCancel_I18N.setText("Cancel");
					buttonCancel_I18N.setName("buttonCancel_I18N");
					panel2.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

					// ======== toolBar ========
					{
						toolBar.setFloatable(false);
						toolBar.setName("toolBar");

						// ---- helpButton ----
						helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
						helpButton.setEnabled(false);
						helpButton.setName("buttonHelp");
						toolBar.add(helpButton);
					}
					panel2.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));
				}
				panel1.add(panel2, BorderLayout.EAST);
			}
			mainPanel.add(panel1, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));
		}
		contentPane.add(mainPanel, BorderLayout.CENTER);
		setSize(530, 395);
		setLocationRelativeTo(getOwner());
	}

	@Override
	public void actionPerformed( ActionEvent event ) {
		// Every button action is deferred to a later event-queue turn, so result is set and the
		// dialog hidden after the current event finishes. Cancel and the escape key leave result
		// at RESULT_CANCEL, which setVisible reset when the dialog opened.
		SwingUtilities.invokeLater(
			() -> {
				Object source = event.getSource();
				if( source == buttonOK_I18N ) {
					result = RESULT_OK;
					setVisible( false );
				} else if( source == buttonSkip_I18N ) {
					result = RESULT_SKIP;
					setVisible( false );
				} else if( source == buttonCancel_I18N ) {
					setVisible( false );
				} else if( source == helpButton ) {
					Localizer.showHelp( helpId );
				} else if( source == getRootPane() ) {
					setVisible( false );
				}
			}
		);
	}

	@Override
	public void changedUpdate( DocumentEvent e ) {
		// NOP
	}

	@Override
	public void insertUpdate( DocumentEvent e ) {
		// Typing clears an earlier rejection so the field stops showing as invalid and OK can be
		// re-enabled.
		rejected = false;
		updateOkButton();
	}

	@Override
	public void removeUpdate( DocumentEvent e ) {
		rejected = false;
		updateOkButton();
	}

	/**
	 * The OK button is enabled only when at least one key is selected and the passphrase field has
	 * content. This assumes getSelectedKeys() returns an empty array rather than null when nothing
	 * is selected.
	 */
	protected void updateOkButton() {
		KeyPairInformation[] rs = keyPanel.getSelectedKeys();
		boolean p = passphraseField.hasPassphrase();
		buttonOK_I18N.setEnabled( rs.length > 0 && p );
	}

	@Override
	public boolean validate( JTextField tc ) {
		// The passphrase field counts as valid until rejected is set. Any edit to the text or any
		// new key selection resets it to false.
		return !rejected;
	}

	/**
	 * Closing the window cancels the dialog.
	 */
	static class DecryptDialogWindowListener extends WindowAdapter {
		private final PgpDecryptDialog dialog;

		DecryptDialogWindowListener( PgpDecryptDialog dialog ) {
			this.dialog = dialog;
		}

		@Override
		public void windowClosing( WindowEvent e ) {
			dialog.buttonCancel_I18N.doClick();
		}
	}

	/**
	 * The escape key's window listener: closing the window cancels the dialog.
	 */
	static class CloseWindowListener extends DecryptDialogWindowListener {
		CloseWindowListener( PgpDecryptDialog dialog ) {
			super( dialog );
		}
	}

	/**
	 * A double click on a key presses OK where it is enabled.
	 */
	static class KeyTableMouseListener extends MouseAdapter {
		private final PgpDecryptDialog dialog;
		private final JTable table;

		KeyTableMouseListener( PgpDecryptDialog dialog, JTable table ) {
			this.dialog = dialog;
			this.table = table;
		}

		@Override
		public void mouseClicked( MouseEvent e ) {
			if( e.getClickCount() == 2 && table.rowAtPoint( e.getPoint() ) >= 0 ) {
				dialog.updateOkButton();
				if( dialog.buttonOK_I18N.isEnabled() ) {
					dialog.buttonOK_I18N.doClick();
				}
			}
		}
	}
}

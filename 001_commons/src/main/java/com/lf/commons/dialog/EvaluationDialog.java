/*
 * Collects a user's name, optional organization and e-mail plus a chosen edition in a modal
 * dialog, posts them to a license URL and keeps the returned bytes. Callers build it with create,
 * add editions and set the license URL, then call showDialog, which blocks until the dialog is
 * hidden and returns RESULT_OK or RESULT_CANCEL. Typing in the fields and each addEdition call
 * rerun updateSubmitState, which enables Submit only when the form is complete and no request is
 * running. Submit hands the request to a LicenseTask, which uses the status bar's indeterminate
 * progress bar as the busy flag, runs the post and, when data came back, stores RESULT_OK and
 * hides the dialog.
 */
package com.lf.commons.dialog;

import com.lf.commons.util.ItemMap;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.pgp.KeyIds;
import com.lf.commons.http.HttpClient;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.net.MailSender;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EvaluationDialog extends javax.swing.JDialog implements ConfigurableUnit, ActionListener, DocumentListener
{
	// constants ---

	public static final int RESULT_OK = 1;

	public static final int RESULT_CANCEL = 2;

	// fields ---

	int result = RESULT_CANCEL;

	/**
	 * Topic passed to Localizer.showHelp; the help button is enabled only while it is non-null.
	 */
	private String helpTopic = null;

	private ButtonGroup editionGroup = null;

	/**
	 * Target of the license request; Submit stays disabled while it is null.
	 */
	private URL licenseUrl = null;

	/**
	 * Response bytes of the last successful post; showDialog clears it, the request fills it, and
	 * LicenseTask treats non-null as success.
	 */
	byte[] licenseData = null;

	/**
	 * Optional; sent as the product item only when non-null.
	 */
	private String product = null;

	private JPanel personalDataPanel;

	private JPanel formPanel;

	private JLabel labelEdition_I18N;

	private JPanel editionsPanel;

	private JLabel labelName_I18N;

	private JTextField nameField;

	private JLabel labelOrg_I18N;

	private JTextField orgField;

	private JLabel labelEMail_I18N;

	private JTextField emailField;

	private JLabel labelRequired_I18N;

	/**
	 * Package-visible because LicenseTask drives its progress bar, whose indeterminate flag
	 * doubles as the busy marker read by updateSubmitState.
	 */
	StatusBar statusBar;

	JButton buttonOK_I18N;

	private JButton buttonCancel_I18N;

	private JButton helpButton;

	// constructors ---

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Evaluation Dialog"), @I18nEntry(key = "TRANSMITTING", text = "Requesting license..."), @I18nEntry(key = "NO_LICENSE", text = "License is not available"), })
	public EvaluationDialog() throws InstantiationException
	{
		// Only GUI builders at design time may use this form; at runtime it throws, and listeners
		// are never bound here, so editionGroup stays null.
		if (!Beans.isDesignTime()) throw new InstantiationException( "Do not use this constructor!" );

		// Building the components is moved onto the event dispatch thread when called from another
		// thread.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater( this::initComponents );
		}
		else
		{
			initComponents();
		}
	}

	public EvaluationDialog(Frame owner)
	{
		super( owner );

		// The check follows super because Java requires the superclass constructor call first, so
		// the owner has already reached JDialog when this throws.
		if (owner == null) throw new NullPointerException( "Frame owner must not be null" );

		super.setModal( true );
		initComponents();

		// At design time the dialog is left without localization and listeners.
		if (Beans.isDesignTime()) return;

		bindListeners();
	}

	public EvaluationDialog(Dialog owner)
	{
		super( owner );

		if (owner == null) throw new NullPointerException( "Dialog owner must not be null" );

		super.setModal( true );
		initComponents();

		if (Beans.isDesignTime()) return;

		bindListeners();
	}

	// init methods ---

	private void bindListeners()
	{
		Localizer.localize( this, EvaluationDialog.class );
		this.setTitle( "" );

		// Created here rather than in initComponents, so updateSubmitState and addEdition must not
		// run before bindListeners.
		this.editionGroup = new ButtonGroup();

		// configure progress bar
		ProgressHandle s = this.statusBar.getProgressHandle();
		s.setMaximum( 100 );
		// The progress component is removed from the layout, so nothing is shown, but its progress
		// bar still holds the indeterminate flag used as the busy state.
		s.getComponent().getParent().remove( s.getComponent() );

		// buttons:
		this.buttonOK_I18N.addActionListener( this );
		// All three buttons share actionPerformed, which tells them apart by event source.
		this.buttonCancel_I18N.addActionListener( this );
		this.helpButton.addActionListener( this );

		// text fields:
		FieldKeyListener f = new FieldKeyListener( this );
		this.nameField.addKeyListener( f );
		this.orgField.addKeyListener( f );
		this.emailField.addKeyListener( f );

		// Every insert or removal in a field recomputes whether Submit is enabled.
		this.nameField.getDocument().addDocumentListener( this );
		this.orgField.getDocument().addDocumentListener( this );
		this.emailField.getDocument().addDocumentListener( this );

		new PasswordFieldWrapper( this.nameField );

		// Sets Submit's first state; with no edition added yet it starts disabled.
		this.updateSubmitState();
	}

	// public methods
	public void registerCloseKey(int keyCode)
	{
		// The key is bound without modifiers on the root pane, so pressing it anywhere in the
		// window reaches actionPerformed with the root pane as source, which is handled like
		// Cancel.
		KeyStroke keyStroke = KeyStroke.getKeyStroke( keyCode, 0 );

		super.getRootPane().registerKeyboardAction(
				this, keyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW );

		// setup display
		super.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		// Closing through the window frame is left to InputWindowListener, since the default close
		// operation now does nothing.
		super.addWindowListener( new InputWindowListener( this ) );
	}

	public void setBorderTitle(String title)
	{
		// A null title becomes an empty border title.
		this.personalDataPanel.setBorder( new TitledBorder( title != null ? title : "" ) );
	}

	public JTextField getNameField()
	{
		return this.nameField;
	}

	public String getNameText()
	{
		return this.nameField.getText();
	}

	public void setNameText(String v)
	{
		// Calls from other threads re-post themselves to the event dispatch thread and return at
		// once, so the text may not be set yet when this returns.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater( () -> this.setNameText( v ) );
			return;
		}

		this.nameField.setText( v );

		// check initial value, otherwise ignore,
		if (v != null && !v.trim().isEmpty())
		{
			new PasswordFieldWrapper( this.orgField );
		}
	}

	public void setOrgText(String v)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater( () -> this.setOrgText( v ) );
			return;
		}

		this.orgField.setText( v );

		// check initial value, otherwise ignore,
		if (v != null && !v.trim().isEmpty())
		{
			new PasswordFieldWrapper( this.emailField );
		}
	}

	public JTextField getOrgField()
	{
		return this.orgField;
	}

	public String getOrgText()
	{
		return this.orgField.getText();
	}

	public void setEmailText(String v)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater( () -> this.setEmailText( v ) );
			return;
		}

		this.emailField.setText( v );
	}

	public JTextField getEmailField()
	{
		return this.emailField;
	}

	public String getEmailText()
	{
		return this.emailField.getText();
	}

	public void updateSubmitState()
	{
		String name = this.nameField.getText();
		String email = this.emailField.getText();

		// The selection is read only when this runs; the radio buttons carry no listener that
		// calls it.
		boolean edionSelected = this.editionGroup.getSelection() != null;
		// An indeterminate bar means LicenseTask is running, which keeps Submit disabled during a
		// request.
		boolean busy = this.statusBar.getProgressHandle().getProgressBar().isIndeterminate();

		this.buttonOK_I18N.setEnabled( edionSelected
				&& !busy
				&& this.licenseUrl != null
				&& !name.trim().isEmpty()
				&& !email.trim().isEmpty()
				&& MailSender.isValidEmail( email, false ) );
	}

	public void addEdition(String command, String editionText, boolean selected)
	{
		// Assumes the panel still has a GridLayout; each call replaces it with one more row, so
		// the demo's three calls take 0 rows to 1, 2 and 3.
		GridLayout lm = (GridLayout)this.editionsPanel.getLayout();

		int rows = lm.getRows();
		this.editionsPanel.setLayout( new GridLayout( rows + 1, 1 ) );

		JRadioButton rb = new JRadioButton( editionText );
		rb.setActionCommand( command );

		// add button
		this.editionGroup.add( rb );
		// The ButtonGroup keeps one selection, so a later edition added as selected replaces an
		// earlier selected one.
		if (selected) rb.setSelected( true );
		this.editionsPanel.add( rb );

		// This refresh also picks up a license URL set earlier, as the demo relies on, since
		// setLicenseUrl does not re-evaluate Submit itself.
		this.updateSubmitState();
	}

	public void setLicenseUrl(URL licenseUrl)
	{
		if (licenseUrl == null) throw new NullPointerException();

		this.licenseUrl = licenseUrl;
	}

	public int showDialog()
	{
		// Cleared so that a response from an earlier showing is not reported after this one.
		this.licenseData = null;

		// The dialog is modal, so setVisible(true) blocks until Cancel, the close key or a
		// successful LicenseTask hides it.
		Runnable r = () -> this.setVisible( true ); // display dialog

		// show dialog
		if (!SwingUtilities.isEventDispatchThread())
		{
			// invokeAndWait keeps the calling thread waiting until the modal dialog closes, so
			// result is read only afterwards; a failure here is printed and the current result
			// returned.
			try
			{
				SwingUtilities.invokeAndWait( r );
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
		else
		{
			this.setVisible( true );
		}

		return result;
	}

	// factory methods

	public static EvaluationDialog create(Component parent, String dialogTitle, String borderTitle)
	{
		// get parent
		Window owner = null;
		// The parent may be any component; WindowUtils finds its window to choose the Frame or
		// Dialog constructor.
		if (parent != null) owner = WindowUtils.getWindow( parent );

		// create dialog
		final EvaluationDialog evalDlg;
		if (owner instanceof Frame)
			evalDlg = new EvaluationDialog( (Frame)owner );
		else if (owner instanceof Dialog)
			evalDlg = new EvaluationDialog( (Dialog)owner );
		else
		{
			evalDlg = new EvaluationDialog( (Dialog)null );
			Localizer.log( "COMMONS-0006", Level.WARNING );
		}

		// set title
		if (dialogTitle != null) evalDlg.setTitle( dialogTitle );

		if (borderTitle != null) evalDlg.setBorderTitle( borderTitle );

		// setup size
		evalDlg.setSize( 550, 350 );
		// The fixed 550 by 350 size replaces the packed size from initComponents.
		Dimension evalDlgSize = evalDlg.getSize();

		// setup location
		if (owner != null)
		{
			// center dialog:
			Point loc = WindowUtils.getCenteredLocation( owner, evalDlgSize.width, evalDlgSize.height );
			// Centering happens only when an owner window was found; otherwise the placement from
			// initComponents stays.
			evalDlg.setLocation( loc );
		}

		// update submit button state:
		evalDlg.updateSubmitState();

		return evalDlg;
	}

	// ConfigurableUnit ---

	@Override
	public void configureUnit(String unitID, Configuration cfg)
	{
		// The key "this" matches the name given to the dialog in initComponents.
		UnitConfigs.configure( unitID, cfg, this, "this" );
	}

	@Override
	public void storeUnit(String unitID, Configuration cfg)
	{
		UnitConfigs.store( unitID, cfg, this, "this" );
	}

	@Override
	public void unitRegistered(UnitRegistry r, String unitID)
	{
		// ignore
	}

	@Override
	public void unitUnregistered(UnitRegistry r, String unitID)
	{
		// ignore
	}

	// helpers ---

	public void setHelpTopic(String topic)
	{
		this.helpTopic = topic;
		helpButton.setEnabled( helpTopic != null );
	}

	public void setSubmitText(String s)
	{
		buttonOK_I18N.setText( s );
	}

	public void setCancelText(String s)
	{
		buttonCancel_I18N.setText( s );
	}

	public JButton getSubmitButton()
	{
		return buttonOK_I18N;
	}

	public JButton getCancelButton()
	{
		return buttonCancel_I18N;
	}

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public byte[] getLicenseData()
	{
		return licenseData;
	}

	// name, fixed marker text, email and organization are encoded in this order
	public static String buildCaptchaField(String name, String organization, String email)
	{
		// Concatenating the UTF_8 constant with an empty string yields its name, "UTF-8", for
		// getBytes.
		String encoding = StandardCharsets.UTF_8 + "";

		try
		{
			// build captcha-field
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Parts are joined without separators; a null argument throws inside the try, which
			// prints it and returns null.
			bos.write( name.getBytes( encoding ) );
			bos.write( "com.lf.commons.dialog.EvaluationDialog".getBytes( encoding ) );
			bos.write( email.getBytes( encoding ) );
			bos.write( organization.getBytes( encoding ) );
			bos.flush();

			byte[] next = bos.toByteArray();
			return KeyIds.encode( next );
		}
		catch (Exception ex) { ex.printStackTrace(); }
		return null;
	}

	private void submitRequest()
	{
		// build dataforms:
		Runnable r = () -> {

			try
			{
				// This body runs later inside LicenseTask.construct, so it reads the fields as
				// they are then, not when Submit was pressed.
				String msg = Localizer.getString( EvaluationDialog.class, "TRANSMITTING" );
				statusBar.showMessage( msg, MessageType.INFO );

				String name = nameField.getText().trim();
				String org = orgField.getText().trim();
				String email = emailField.getText().trim();

				// MAP:
				ItemMap im = new ItemMap( 0 );
				// getSelection is non-null here because Submit is enabled only while an edition is
				// selected; the trimmed action command from addEdition is sent.
				im.put( "edition", editionGroup.getSelection().
						getActionCommand().trim() );
				im.put( "name", name );
				im.put( "organization", org );
				im.put( "email", email );

				im.put( "sfg_submitter", "6" );
				im.put( "formid", "19" );

				// The product item is added only after setProduct gave a non-null value.
				if (product != null)
				{
					im.put( "product", product );
				}

				im.put( "method", "POST" );
				// The captcha field is built from the same trimmed name, organization and e-mail
				// sent above.
				im.put( "captcha_field", buildCaptchaField( name, org, email ) );

				// make request
				byte[] aByte = HttpClient.post( licenseUrl, im );
				// Reached only when the post returns; if it throws, licenseData is left unchanged
				// and LicenseTask reports that no license is available when it is still null.
				licenseData = aByte;
			}
			catch (Exception ex) { ex.printStackTrace(); }
		};

		// submit task
		SwingUtilities.invokeLater( () -> {
			// LicenseTask marks the dialog busy before running r and reads licenseData when it
			// finishes.
			LicenseTask lt = new LicenseTask( this, 1, r );
			lt.start();
		} );
	}

	public void setProduct(String s)
	{
		this.product = s;
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	private void initComponents()
	{

		javax.swing.JPanel dialogPane = new javax.swing.JPanel();
		this.personalDataPanel = new javax.swing.JPanel();
		this.formPanel = new javax.swing.JPanel();
		this.labelEdition_I18N = new javax.swing.JLabel();
		this.editionsPanel = new javax.swing.JPanel();
		this.labelName_I18N = new javax.swing.JLabel();
		this.nameField = new javax.swing.JTextField();
		this.labelOrg_I18N = new javax.swing.JLabel();
		this.orgField = new javax.swing.JTextField();
		this.labelEMail_I18N = new javax.swing.JLabel();
		this.emailField = new javax.swing.JTextField();
		this.labelRequired_I18N = new javax.swing.JLabel();
		javax.swing.JPanel panel4 = new javax.swing.JPanel();
		this.statusBar = new com.lf.commons.ui.StatusBar();
		this.buttonOK_I18N = new javax.swing.JButton();
		this.buttonCancel_I18N = new javax.swing.JButton();
		javax.swing.JToolBar toolBar2 = new javax.swing.JToolBar();
		this.helpButton = new javax.swing.JButton();

		//======== this ========
		this.setTitle( "Evaluation Dialog" );
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog
		// shows.
		this.setModalityType( java.awt.Dialog.ModalityType.APPLICATION_MODAL );
		this.setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
		this.setName( "this" );
		java.awt.Container contentPane = this.getContentPane();
		contentPane.setLayout( new java.awt.BorderLayout() );

		//======== dialogPane ========
		{
			dialogPane.setBorder( new javax.swing.border.EmptyBorder( 5, 5, 5, 5 ) );
			dialogPane.setName( "dialogPane" );
			dialogPane.setLayout( new BorderLayout() );

			//======== this.personalDataPanel ========
			{
				this.personalDataPanel.setBorder( new TitledBorder( null, "Please enter your personal data", TitledBorder.LEADING, TitledBorder.TOP ) );
				this.personalDataPanel.setName( "panel5" );
				this.personalDataPanel.setLayout( new BorderLayout() );

				//======== this.formPanel ========
				{
					this.formPanel.setBorder( new javax.swing.border.EmptyBorder( 5, 5, 5, 5 ) );
					this.formPanel.setName( "panel1" );
					// Column 0 holds labels at preferred width and column 1 fills; rows 0 and 2
					// are zero-height spacers, row 1 holds the editions, rows 3 to 5 name,
					// organization and e-mail, row 6 the required-fields note.
					this.formPanel.setLayout( new TableLayout( new double[][] { { TableLayout.PREFERRED, TableLayout.FILL }, { 0.0, TableLayout.PREFERRED, 0.0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } } ) );
					((TableLayout) this.formPanel.getLayout()).setHGap( 5 );
					((TableLayout) this.formPanel.getLayout()).setVGap( 7 );

					//---- this.labelEdition_I18N ----
					this.labelEdition_I18N.setText( "Edition: *" );
					this.labelEdition_I18N.setName( "labelEdition_I18N" );
					this.formPanel.add( this.labelEdition_I18N, new TableLayoutConstraints( 0, 1, 0, 1, TableLayout.FULL, TableLayout.TOP ) );

					//======== this.editionsPanel ========
					{
						this.editionsPanel.setName( "panelEditions" );
						// Zero rows lets the grid start empty; addEdition later replaces this
						// layout with one row per edition.
						this.editionsPanel.setLayout( new GridLayout( 0, 1, 5, 5 ) );
					}
					this.formPanel.add( this.editionsPanel, new TableLayoutConstraints( 1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL ) );

					//---- this.labelName_I18N ----
					this.labelName_I18N.setText( "Your name: *" );
					this.labelName_I18N.setName( "labelName_I18N" );
					this.formPanel.add( this.labelName_I18N, new TableLayoutConstraints( 0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.nameField ----
					this.nameField.setEditable( true );
					this.nameField.setName( "textFieldName" );
					this.formPanel.add( this.nameField, new TableLayoutConstraints( 1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.labelOrg_I18N ----
					this.labelOrg_I18N.setText( "Your organization:" );
					this.labelOrg_I18N.setName( "labelOrg_I18N" );
					this.formPanel.add( this.labelOrg_I18N, new TableLayoutConstraints( 0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.orgField ----
					this.orgField.setEditable( true );
					this.orgField.setName( "textFieldOrg" );
					this.formPanel.add( this.orgField, new TableLayoutConstraints( 1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.labelEMail_I18N ----
					this.labelEMail_I18N.setText( "Your e-mail: *" );
					this.labelEMail_I18N.setName( "labelEMail_I18N" );
					this.formPanel.add( this.labelEMail_I18N, new TableLayoutConstraints( 0, 5, 0, 5, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.emailField ----
					this.emailField.setEditable( true );
					this.emailField.setName( "textFieldEMail" );
					this.formPanel.add( this.emailField, new TableLayoutConstraints( 1, 5, 1, 5, TableLayout.FULL, TableLayout.FULL ) );

					//---- this.labelRequired_I18N ----
					this.labelRequired_I18N.setText( "* Required fields" );
					this.labelRequired_I18N.setName( "labelRequired_I18N" );
					this.formPanel.add( this.labelRequired_I18N, new TableLayoutConstraints( 1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL ) );
				}
				this.personalDataPanel.add( this.formPanel, BorderLayout.CENTER );
			}
			dialogPane.add( this.personalDataPanel, BorderLayout.CENTER );

			//======== panel4 ========
			{
				panel4.setBorder( new javax.swing.border.EmptyBorder( 10, 5, 5, 0 ) );
				panel4.setName( "panelBottom" );
				// Bottom row: the status bar fills column 0, column 1 is a fixed 10-pixel gap,
				// then Submit, Cancel and the help toolbar at preferred width.
				panel4.setLayout( new TableLayout( new double[][] { { TableLayout.FILL, 10.0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } } ) );
				((TableLayout) panel4.getLayout()).setHGap( 5 );

				//---- this.statusBar ----
				this.statusBar.setIconVisible( false );
				this.statusBar.setTimeVisible( false );
				this.statusBar.setName( "statusBar" );
				panel4.add( this.statusBar, new TableLayoutConstraints( 0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL ) );

				//---- this.buttonOK_I18N ----
				this.buttonOK_I18N.setText( "Submit" );
				this.buttonOK_I18N.setName( "buttonOK_I18N" );
				panel4.add( this.buttonOK_I18N, new TableLayoutConstraints( 2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL ) );

				//---- this.buttonCancel_I18N ----
				this.buttonCancel_I18N.setText( "Cancel" );
				this.buttonCancel_I18N.setName( "buttonCancel_I18N" );
				panel4.add( this.buttonCancel_I18N, new TableLayoutConstraints( 3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL ) );

				//======== toolBar2 ========
				{
					toolBar2.setFloatable( false );
					toolBar2.setName( "toolBar2" );

					//---- this.helpButton ----
					this.helpButton.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/help2_16.png" ) ) );
					// Disabled until setHelpTopic supplies a non-null topic.
					this.helpButton.setEnabled( false );
					this.helpButton.setName( "buttonHelp" );
					toolBar2.add( this.helpButton );
				}
				panel4.add( toolBar2, new TableLayoutConstraints( 4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL ) );
			}
			dialogPane.add( panel4, BorderLayout.SOUTH );
		}
		contentPane.add( dialogPane, BorderLayout.CENTER );
		this.pack();
		// Placed relative to the owner; create may later recenter it.
		this.setLocationRelativeTo( this.getOwner() );
	}

	// ActionListener ---

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Handling is deferred to a later turn of the event queue, so submitting or hiding runs
		// after the current event finishes.
		SwingUtilities.invokeLater( () -> {
			Object src = e.getSource();

			// The root pane is the source only for the key bound in registerCloseKey.
			if (src == this.getRootPane() || src == buttonCancel_I18N)
			{
				this.result = RESULT_CANCEL;
				this.setVisible( false );
			}

			else if (src == buttonOK_I18N)
			{
				// Submitting does not close the dialog; LicenseTask hides it once license data
				// arrives.
				submitRequest();
			}

			else if (src == this.helpButton)
			{
				Localizer.showHelp( helpTopic );
			}
		} );
	}

	// DocumentListener ---

	@Override public void changedUpdate(DocumentEvent e)
	{
		// ignore
	}

	/**
	 * Insert and remove cover all typing in plain text fields; changedUpdate reports only
	 * attribute changes, so it is ignored.
	 */
	@Override public void insertUpdate(DocumentEvent e)
	{
		this.updateSubmitState();
	}

	@Override public void removeUpdate(DocumentEvent e)
	{
		this.updateSubmitState();
	}

	// demo:

	public static void demo(String[] args)
	{
		try
		{
			EvaluationDialog dlg = create( null, "Evaluation Dialog", "Please enter your personal data" );
			dlg.setProduct( "commons" );

			dlg.setNameText( "Test" );
			dlg.setEmailText( "evaluator@mail.example" );
			dlg.setLicenseUrl( new URL( "http://licenses.example:8080/admin/trial"
					+ "?line=Digester&locale=eng_US" ) );

			// Editions are added after the URL is set so the refresh in addEdition can enable
			// Submit.
			dlg.addEdition( "Basic Edition", "Data Digester Basic Edition", true );
			dlg.addEdition( "Standard Edition", "Data Digester Standard Edition", false );
			dlg.addEdition( "Enterprise Edition", "Data Digester Enterprise Edition", false );

			int exitCode = dlg.showDialog();
			System.out.println( "exitcode=" + exitCode );

			// ISO-8859-1 maps each byte to one character, so any response bytes can be printed.
			System.out.println( dlg.licenseData != null ? new String(
					dlg.licenseData, StandardCharsets.ISO_8859_1 ) : "null" );
		}
		catch (Exception ex) { ex.printStackTrace(); }

		// quit
		System.exit( 0 );
	}
	
}

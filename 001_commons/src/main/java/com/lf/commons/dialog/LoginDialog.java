/*
 * Shows a modal dialog that asks for a user name and a password, with an optional remember
 * checkbox, and reports whether OK or Cancel closed it. The constructor builds the form, and setup
 * then wires the buttons, key handling and document listeners. create picks an owner window, sets
 * the texts and size, and centres the dialog. Edits in either field re-run updateOkState, which
 * enables OK when the visible fields are filled or when empty input is allowed. showAndGetResult
 * blocks until actionPerformed stores OK_OPTION or CANCEL_OPTION and hides the dialog; callers
 * then read the user, the password and the checkbox.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.PasswordFieldWrapper;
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
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Basic dialog to request user login and password.
 */
public class LoginDialog extends JDialog implements ConfigurableUnit, 
		ActionListener, DocumentListener {
	/**
	 * Result codes; result starts as CANCEL_OPTION until an action or setResult changes it.
	 */
	public static final int OK_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	
	/**
	 * While true, OK stays enabled whatever the fields contain.
	 */
	private boolean allowEmpty = false;
	private int result = CANCEL_OPTION;
	private String helpTopic = null;

	/**
	 * Creates a <code>LoginDialog</code> instance.
	 * @param owner the owner of this dialog. Must be frame or dialog. 
	 */
	public LoginDialog(java.awt.Frame owner) {
		super(owner);
		// The owner is checked only after the superclass constructor has run; a null owner ends in
		// NullPointerException.
		if(owner == null)
			throw new NullPointerException("Frame owner must not be null");
		super.setModal(true);
		this.initComponents();
		// At design time only the form is built; localization and listeners are skipped.
		if(Beans.isDesignTime()) return;
		this.setup();
	}
	
	/**
	 * Creates a <code>LoginDialog</code> instance.
	 * @param owner the owner of this dialog. Must be frame or dialog. 
	 */
	public LoginDialog(java.awt.Dialog owner) {
		super(owner);
		if(owner == null)
			throw new NullPointerException("Dialog owner must not be null");
		super.setModal(true);
		this.initComponents();
		if(Beans.isDesignTime()) return;
		this.setup();
	}
	
	/**
	 * Do not use this constructor. This constructor is required by the
	 * beans specification and only used in design time.
	 */
	@I18nBundle(
		value = {
			@I18nEntry(key = "TITLE", value = "Login Dialog"),
		}
	)
	public LoginDialog() throws InstantiationException {
		super();
		// Outside design time this constructor always fails, so runtime code must pass a Frame or
		// Dialog owner.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		this.initComponents();
	}
	
	private void setup() {
		// Localization runs first, then the title is blanked so the caller's later setTitle is
		// what shows.
		Localizer.init(this, LoginDialog.class);
		super.setTitle("");
		
		// Only these three buttons report to actionPerformed, each registered directly.
		this.buttonOK_I18N.addActionListener(this);
		this.buttonCancel_I18N.addActionListener(this);
		this.helpButton.addActionListener(this);
		// Handle key presses on text fields
		com.lf.commons.dialog.LoginKeyListener listener = new LoginKeyListener(this);
		this.userField.addKeyListener(listener);
		this.passwordField.addKeyListener(listener);
		
		// Update controls as soon as anything changes
		this.userField.getDocument().addDocumentListener(this);
		this.passwordField.getDocument().addDocumentListener(this);
		
		new PasswordFieldWrapper(this.userField);
		
		// Set initial enabled states
		this.updateOkState();
	}
	
	/**
	 * Registers the given key code as trigger for closing the dialog. Calling this method
	 * disables the default functionality (hide dialog) of the X button (normally located
	 * in top right corner of window) and sets a special action for it just as pressing
	 * the given key does.
	 * @param keyCode one of {@link java.awt.event.KeyEvent} key codes
	 */
	public void registerCloseKey(int keyCode) {
		// The key is bound without modifiers in WHEN_IN_FOCUSED_WINDOW scope; its event source is
		// the root pane, which actionPerformed treats like Cancel.
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
		super.getRootPane().registerKeyboardAction(this, stroke, 
			javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Close-box handling reuses InputWindowListener; each call adds one more listener.
		super.addWindowListener(new InputWindowListener(this));
	}

	public void setContentTitle(String title) {
		// A null title becomes an empty titled border.
		this.titledPanel.setBorder(new TitledBorder(title != null ? title : ""));
	}
	
	public void setAllowEmpty(boolean value) {
		this.allowEmpty = value;
		// Re-evaluates immediately, so the button follows the new setting without waiting for an
		// edit.
		this.updateOkState();
	}
	
	public JTextField getUserField() {
		return this.userField;
	}
	
	public String getUser() {
		return this.userField.getText();
	}
	
	public void setUser(final String user) {
		// Off the event thread the call is re-posted with invokeLater and returns before the field
		// is set.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setUser(user));
			return;
		}
		
		this.userField.setText(user);
		// A name that is not blank also wraps the password field, as a non-blank password does in
		// setPassword; whitespace alone does not count.
		if(user != null && !user.trim().isEmpty())
			new PasswordFieldWrapper(this.passwordField);
	}
	
	public void setPassword(final String password) {
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setPassword(password));
			return;
		}
		
		this.passwordField.setText(password);
		if(password != null && !password.trim().isEmpty())
			new PasswordFieldWrapper(this.passwordField);
	}
	
	public void hideUser() {
		// The label and field are hidden and taken out of the form; updateOkState then skips the
		// user check because the field is no longer visible, but the OK state itself is recomputed
		// only at the next update.
		this.labelUser_I18N.setVisible(false);
		this.userField.setVisible(false);
		this.formPanel.remove(this.labelUser_I18N);
		this.formPanel.remove(this.userField);
	}
		
	public JTextField getPasswordField() {
		return this.passwordField;
	}
	
	public String getPassword() {
		// Copies the password characters into a new String.
		return new String(this.passwordField.getPassword());
	}
	
	public void setUserLabel(String text) {
		this.labelUser_I18N.setText(text);
	}
	
	public void setPasswordLabel(String text) {
		this.labelPassword_I18N.setText(text);
	}
	
	public void updateOkState() {
		String user = this.userField.getText();
		// A non-empty password is required in every case; the user name counts only while its
		// field is visible.
		boolean filled = !new String(this.passwordField.getPassword()).isEmpty();
		if(this.userField.isVisible()) {
			filled = filled && !user.isEmpty();
		}
		// For example, user "bob" with an empty password gives false unless allowEmpty is set;
		// after hideUser, the password "x" alone gives true.
		this.buttonOK_I18N.setEnabled(this.allowEmpty || filled);
	}
	
	/**
	 * Shows the dialog and returns the result.
	 * @return one of this constants {@link #OK_OPTION} or {@link #CANCEL_OPTION}
	 */
	public int showAndGetResult() {
		final Runnable runnable = () -> setVisible(true);
		// Off the event thread invokeAndWait makes the caller wait until the modal
		// setVisible(true) returns.
		if(!SwingUtilities.isEventDispatchThread()) {
			try {
				javax.swing.SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				// A failed or interrupted invokeAndWait is only printed, and the current result is
				// still returned.
				e.printStackTrace();
			}
		} else {
			this.setVisible(true);
		}
		// actionPerformed stores result before hiding, so this is the value set by the closing
		// action.
		return this.result;
	}
	
	public static LoginDialog create(Component parent, String title, String helpText) {
		// A null parent skips the window lookup; without a frame or dialog the shared root frame
		// becomes the owner.
		Window w = parent == null ? null : WindowUtils.getWindow(parent);
		LoginDialog dialog = w instanceof Frame ? new LoginDialog((Frame)w) :
			( w instanceof Dialog ? new LoginDialog((Dialog)w) :
				new LoginDialog(javax.swing.JOptionPane.getRootFrame()));
		// The warning covers both a null window and a window that is neither frame nor dialog.
		if(w == null || !(w instanceof Frame || w instanceof Dialog)) {
			Localizer.log("COMMONS-0006", Level.WARNING);
		}
		// The title goes to the window bar, and helpText becomes the titled border around the
		// form.
		dialog.setTitle(title);
		dialog.setContentTitle(helpText);
		// The fixed 400 by 200 size replaces the packed size and is used for centring on the
		// resolved window.
		dialog.setSize(400, 200);
		
		Dimension d = dialog.getSize();
		if(w != null)
			dialog.setLocation(WindowUtils.getCenteredLocation(w, d.width, d.height));
		
		// Recomputes OK once all settings are applied.
		dialog.updateOkState();
		return dialog;	
	}
	
	@Override
	public void configureUnit(String id, Configuration configuration) {
		// UnitConfigs receives the dialog under the name "this", matching the name set in
		// initComponents.
		UnitConfigs.load(id, configuration, this, "this");
	}

	@Override
	public void storeUnit(String id, Configuration configuration) {
		UnitConfigs.store(id, configuration, this, "this");
	}

	@Override
	public void unitRegistered(UnitRegistry parent, String id) {}

	@Override
	public void unitUnregistered(UnitRegistry parent, String id) {}

	public void setHelpTopic(String topic) {
		this.helpTopic = topic;
		// The help button is usable only while a topic is set; null disables it again.
		this.helpButton.setEnabled(this.helpTopic != null);
	}
	
	public void setRememberSelected(boolean remember) {
		this.checkBoxRemember_I18N.setSelected(remember);
	}
	
	public boolean isRemembered() {
		return this.checkBoxRemember_I18N.isSelected();
	}
	
	public void hideRemember() {
		// The checkbox is hidden and removed from the form; isRemembered still reads its
		// selection.
		this.checkBoxRemember_I18N.setVisible(false);
		this.formPanel.remove(this.checkBoxRemember_I18N);
	}
	
	public void setOkText(String text) {
		this.buttonOK_I18N.setText(text);
	}
	
	public void setCancelText(String text) {
		this.buttonCancel_I18N.setText(text);
	}
	
	public JButton getOkButton() {
		return this.buttonOK_I18N;
	}
	
	public JButton getCancelButton() {
		return this.buttonCancel_I18N;
	}
	
	public int getResult() {
		// Same value that showAndGetResult returns.
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Builds the form: a titled panel whose grid holds labels in a preferred-width column and
	 * fields in a filling column, with the checkbox under the password field, plus a right-aligned
	 * row of OK, Cancel and a toolbar help button. It runs for every constructor, design time
	 * included.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		this.titledPanel = new JPanel();
		this.formPanel = new JPanel();
		this.labelUser_I18N = new JLabel();
		this.userField = new JTextField();
		this.labelPassword_I18N = new JLabel();
		this.passwordField = new JPasswordField();
		this.checkBoxRemember_I18N = new JCheckBox();
		JPanel buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		this.buttonOK_I18N = new JButton();
		this.buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		this.helpButton = new JButton();

		//======== this ========
		setTitle("Login Dialog");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== titledPanel ========
			{
				this.titledPanel.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
				this.titledPanel.setName("panel5");
				this.titledPanel.setLayout(new BorderLayout());

				//======== formPanel ========
				{
					this.formPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
					this.formPanel.setName("panel1");
					// Three preferred-height rows hold the user, password and checkbox entries.
					this.formPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)this.formPanel.getLayout()).setHGap(5);
					((TableLayout)this.formPanel.getLayout()).setVGap(5);

					//---- labelUser_I18N ----
					this.labelUser_I18N.setText("User:");
					this.labelUser_I18N.setName("labelUser_I18N");
					this.formPanel.add(this.labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- userField ----
					this.userField.setEditable(true);
					this.userField.setName("textFieldUser");
					this.formPanel.add(this.userField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelPassword_I18N ----
					this.labelPassword_I18N.setText("Password:");
					this.labelPassword_I18N.setName("labelPassword_I18N");
					this.formPanel.add(this.labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- passwordField ----
					this.passwordField.setEditable(true);
					this.passwordField.setName("textFieldPassword");
					this.formPanel.add(this.passwordField, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- checkBoxRemember_I18N ----
					this.checkBoxRemember_I18N.setText("Remember password");
					this.checkBoxRemember_I18N.setName("checkBoxRemember_I18N");
					// The checkbox sits in the field column, directly under the password field.
					this.formPanel.add(this.checkBoxRemember_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				this.titledPanel.add(this.formPanel, BorderLayout.CENTER);
			}
			dialogPane.add(this.titledPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new BorderLayout());

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel2.getLayout()).setHGap(5);

						//---- buttonOK_I18N ----
						this.buttonOK_I18N.setText("OK");
						this.buttonOK_I18N.setName("buttonOK_I18N");
						panel2.add(this.buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

						//---- buttonCancel_I18N ----
						this.buttonCancel_I18N.setText("Cancel");
						this.buttonCancel_I18N.setName("buttonCancel_I18N");
						panel2.add(this.buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- helpButton ----
							this.helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							// Disabled until setHelpTopic supplies a non-null topic.
							this.helpButton.setEnabled(false);
							this.helpButton.setName("buttonHelp");
							toolBar.add(this.helpButton);
						}
						panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
					}
					panel3.add(panel2);
				}
				buttonBar.add(panel3, BorderLayout.EAST);
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the dialog to its content; create later replaces both size and location.
		pack();
		setLocationRelativeTo(getOwner());
	}
	
	// Component to contain the panel
	private javax.swing.JPanel titledPanel;
	// Panel to contain the form
	private javax.swing.JPanel formPanel;
	// A label to present label for user field
	private javax.swing.JLabel labelUser_I18N;
	// Field for user name
	private javax.swing.JTextField userField;
	// A label to present label for password field
	private javax.swing.JLabel labelPassword_I18N;
	// Field for password input
	private javax.swing.JPasswordField passwordField;
	// A checkbox to control whether to remember password
	private javax.swing.JCheckBox checkBoxRemember_I18N;

	// Button to show help
	private javax.swing.JButton helpButton;

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// Handling is deferred with invokeLater, so setting the result and hiding happen after the
		// current event.
		SwingUtilities.invokeLater(() -> {
			Object source = evt.getSource();
			// The root-pane source comes from the key bound in registerCloseKey; that key and
			// Cancel both report CANCEL_OPTION.
			if(source == getRootPane() || source == buttonCancel_I18N) {
				result = CANCEL_OPTION;
				setVisible(false);
			} else if(source == buttonOK_I18N) {
				// result is written before setVisible(false), so showAndGetResult sees it when the
				// modal call returns.
				result = OK_OPTION;
				setVisible(false);
			} else if(source == helpButton) {
				// Help leaves the dialog open and the result unchanged.
				Localizer.showHelp(helpTopic);
			}
		});
	}

	/**
	 * Package-visible, unlike the Cancel button.
	 */
	JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;

	@Override
	public void changedUpdate(DocumentEvent e) {}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// There is no pristine flag here; every insertion or removal in either field simply
		// re-evaluates OK.
		this.updateOkState();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.updateOkState();
	}
	
}

/*
 * Shows a modal dialog that asks for one line of text and reports whether it was confirmed with OK
 * or cancelled. The constructor builds the layout, and setup then wires the buttons, key handling
 * and document listening. create is the usual entry point: it picks an owner window, fills in the
 * texts and centres the dialog. Each insertion or removal in the field's document runs
 * updateOkState, which enables OK only when all registered validators accept the field and the
 * text is non-empty or empty input is allowed. showAndGetResult blocks until actionPerformed
 * records OK_OPTION or CANCEL_OPTION in result and hides the dialog.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.TextValidator;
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
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Small dialog to request user input. It comes with an option 
 * to add <code>TextValidator</code> objects which control the
 * enabled state of OK button by validating the input text as 
 * soon as there is input.<br>
 * <br>
 * <b>Note:</b> When using the validation feature, an empty text is
 * always considered invalid if not explicitly allowed.
 *  
 * @see TextValidator
 */
public class InputDialog extends JDialog implements ConfigurableUnit, 
		ActionListener, DocumentListener {
	/**
	 * Result codes returned by showAndGetResult; result starts as CANCEL_OPTION, so a dialog
	 * hidden without an OK action reports a cancel.
	 */
	public static final int OK_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	
	/**
	 * While false, updateOkState keeps OK disabled for an empty field no matter what the
	 * validators say.
	 */
	private boolean allowEmpty = false;
	private int result = CANCEL_OPTION;
	/**
	 * Holds TextValidator instances; OK is enabled only if every one accepts the current field.
	 */
	private final Vector validators = new Vector(0);
	/**
	 * Stays null until setComboItems first runs; once set, it also means inputField has been
	 * swapped for the combo editor's field.
	 */
	private JComboBox comboBox = null;
	private String helpTopic = null;
	/**
	 * True until the first document change; while set, updateOkState still switches the OK button
	 * but does not put the field into error state, so a fresh empty dialog is not shown as wrong.
	 */
	private boolean pristine = true;

	/**
	 * Creates an <code>InputDialog</code> instance.
	 * @param owner the owner of this dialog. Must be frame or dialog. 
	 */
	public InputDialog(java.awt.Frame owner) {
		super(owner);
		// The owner is checked only after the superclass constructor has run, because super must
		// come first; a null owner ends in NullPointerException.
		if(owner == null)
			throw new NullPointerException("Frame owner must not be null");
		// Modal, so setVisible(true) in showAndGetResult blocks until the dialog is hidden;
		// initComponents then sets application modality explicitly.
		super.setModal(true);
		this.initComponents();
		// In a GUI builder at design time only the layout is built; localization, listeners and
		// validation are skipped.
		if(Beans.isDesignTime()) return;
		this.setup();
	}
	
	/**
	 * Creates an <code>InputDialog</code> instance.
	 * @param owner the owner of this dialog. Must be frame or dialog. 
	 */
	public InputDialog(java.awt.Dialog owner) {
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
			@I18nEntry(key = "TITLE", value = "Input Dialog"),
		}
	)
	public InputDialog() throws InstantiationException {
		super();
		// Outside design time this constructor always fails, so runtime code must pass a Frame or
		// Dialog owner.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		this.initComponents();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(this.validators != null) this.validators.removeAllElements();
	}

	private void setup() {
		// Localization runs first, then the title is blanked so that only a title set later by the
		// caller (create does this) is shown.
		Localizer.init(this, InputDialog.class);
		super.setTitle("");
		
		// Add this as action listener to all buttons
		Vector components = new Vector(0);
		// ComponentUtils gets the button bar and the JButton class name to collect the buttons
		// this dialog listens to; the temporary vector is emptied afterwards.
		ComponentUtils.collectComponents(buttonBar, components, JButton.class.getName());
		int count = components.size();
		for(int i=0; i<count; i++) {
			((JButton)components.elementAt(i)).addActionListener(this);
		}
		components.removeAllElements();
		
		// Handle key presses on text field
		this.inputField.addKeyListener(new com.lf.commons.dialog.InputKeyListener(this));
		
		// Update controls as soon as anything changes
		this.inputField.getDocument().addDocumentListener(this);
		
		new PasswordFieldWrapper(this.inputField);
		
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
		// The key is bound without modifiers in WHEN_IN_FOCUSED_WINDOW scope, so it fires
		// whichever child has focus; the event's source is the root pane, which actionPerformed
		// treats like Cancel.
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
		super.getRootPane().registerKeyboardAction(this, stroke, 
			javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Close-box handling is handed to InputWindowListener; each call adds one more listener.
		super.addWindowListener(new com.lf.commons.dialog.InputWindowListener(this));
	}

	public void setContentTitle(String title) {
		// A null title becomes an empty titled border rather than being rejected.
		this.contentPanel.setBorder(new javax.swing.border.TitledBorder(title != null ? title : ""));
	}
	
	public void setIcon(Icon icon) {
		// Replaces the icon shown on the east side of the input field or combo box.
		this.iconLabel.setIcon(icon);
	}
	
	public void setHelpText(String text) {
		this.helpLabel.setText(text != null ? text : "");
	}
	
	public void setAllowEmpty(boolean value) {
		// Nothing is re-evaluated here: the OK button reflects the new value only after the next
		// text change or addValidator.
		this.allowEmpty = value;
	}
	
	public void setInputText(final String text, final boolean selectAll) {
		// Off the event thread the call is re-posted with invokeLater and returns before the text
		// is actually set.
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setInputText(text, selectAll));
			return;
		}
		
		// Setting the text fires document events, which clear pristine and re-run updateOkState.
		this.inputField.setText(text);
		if(selectAll) this.inputField.selectAll();
	}
	
	public String getInputText() {
		// After setComboItems this reads the combo editor's text field, because inputField was
		// reassigned.
		return this.inputField.getText();
	}
	
	protected void updateOkState() {
		boolean state = true;
		// Validators are asked in insertion order, and the loop stops at the first refusal, so
		// later ones are not called once one fails.
		for(Object t : this.validators) {
			TextValidator validator = (TextValidator)t;
			if(!validator.validate(this.inputField)) {
				state = false;
				break;
			};
		}
		// Both conditions must hold: with allowEmpty false and no validators, an empty field gives
		// false and the text "a" gives true.
		this.buttonOK_I18N.setEnabled(state && (this.allowEmpty || !this.getInputText().isEmpty()));
		
		// Apply error state to text field
		if(!this.pristine) 
			com.lf.commons.ui.ComponentUtils.setErrorState(this.inputField, !this.buttonOK_I18N.isEnabled());
	}
	
	/**
	 * Shows the dialog and returns the result.
	 * @return one of this constants {@link #OK_OPTION} or {@link #CANCEL_OPTION}
	 */
	public int showAndGetResult() {
		final Runnable runnable = () -> setVisible(true);
		// Off the event thread invokeAndWait makes the caller wait until the modal
		// setVisible(true) returns, that is, until the dialog is hidden.
		if(!SwingUtilities.isEventDispatchThread()) {
			try {
				javax.swing.SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				// A failed or interrupted invokeAndWait is only printed, and result then still
				// holds whatever value it had.
				e.printStackTrace();
			}
		} else {
			this.setVisible(true);
		}
		// actionPerformed stores result before hiding the dialog, so the value read here is the
		// one set by the closing action.
		return this.result;
	}
	
	public static InputDialog create(Component parent, Icon icon, String title, String helpText) {
		Window w = WindowUtils.getWindow(parent);
		// Without a frame or dialog ancestor the dialog is owned by the shared root frame and a
		// warning is logged.
		InputDialog dialog = w instanceof Frame ? new InputDialog((Frame)w) :
			( w instanceof Dialog ? new InputDialog((Dialog)w) :
				new InputDialog(javax.swing.JOptionPane.getRootFrame()));
		if(!(w instanceof Frame || w instanceof Dialog)) {
			Localizer.log("COMMONS-0006", Level.WARNING);
		}
		// The icon replaces the default one next to the field, and the same title goes to both the
		// window bar and the titled border.
		dialog.setIcon(icon);
		dialog.setContentTitle(title);
		dialog.setTitle(title);
		dialog.setHelpText(helpText);
		// The fixed 550 by 260 size overrides the packed size and is the size used for centring on
		// the owner window.
		dialog.setSize(550, 260);
		
		Dimension d = dialog.getSize();
		// Without a resolved window the dialog keeps the location initComponents gave it relative
		// to its owner.
		if(w != null)
			dialog.setLocation(WindowUtils.getCenteredLocation(w, d.width, d.height));
		
		return dialog;	
	}
	
	@Override
	public void configureUnit(String id, Configuration configuration) {
		// UnitConfigs receives the dialog under the name "this", the same name initComponents
		// gives it.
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

	public void addValidator(TextValidator v) {
		this.validators.addElement(v);
		// Re-evaluates at once, so adding a refusing validator disables OK immediately.
		this.updateOkState();
	}
	
	public void removeValidator(TextValidator v) {
		// Unlike addValidator this does not re-evaluate; OK keeps its state until the next text
		// change.
		this.validators.removeElement(v);
	}
	
	public void setComboItems(String[] items) {
		// On the first call the plain text field is replaced by an editable combo box; later calls
		// only clear and refill the existing combo.
		if(this.comboBox == null) {
			this.comboBox = new javax.swing.JComboBox();
			this.comboBox.setEditable(true);
			// The cast relies on the combo editor's component being a JTextField; from here on
			// getInputText and the validators work on this editor field.
			this.inputField = (JTextField)this.comboBox.getEditor().getEditorComponent();
			// The new field needs its own key and document listeners; the replaced field keeps its
			// old ones but is no longer in the panel.
			this.inputField.addKeyListener(new com.lf.commons.dialog.ComboKeyListener(this));
			this.inputField.getDocument().addDocumentListener(this);
			
			// The panel is rebuilt so the combo takes the centre and the icon stays on the east
			// side.
			this.fieldPanel.removeAll();
			this.fieldPanel.add(this.comboBox, java.awt.BorderLayout.CENTER);
			this.fieldPanel.add(this.iconLabel, java.awt.BorderLayout.EAST);
			this.fieldPanel.doLayout();
			this.fieldPanel.repaint();
		} else {
			this.comboBox.removeAllItems();
		}
		
		// A null array fails here with NullPointerException; items are added in array order.
		int count = items.length;
		for(int i=0; i<count; i++) {
			this.comboBox.addItem(items[i]);
		}
	}
	
	public void setHelpTopic(String topic) {
		this.helpTopic = topic;
		// The help button is usable only while a topic is set; passing null disables it again.
		this.helpButton.setEnabled(this.helpTopic != null);
	}
	
	public String getHelpTopic() {
		return this.helpTopic;
	}
	
	public JButton getOkButton() {
		return this.buttonOK_I18N;
	}
	
	public JButton getCancelButton() {
		return this.buttonCancel_I18N;
	}
	
	public JButton getHelpButton() {
		return this.helpButton;
	}
	
	public void setResult(int option) {
		// Lets code outside actionPerformed set the value that showAndGetResult returns.
		this.result = option;
	}

	/**
	 * Builds the widget tree: a titled panel with the field row above the help label, plus a
	 * right-aligned row with OK, Cancel and a toolbar help button. It runs for every constructor,
	 * design time included, so it must not depend on setup.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		this.contentPanel = new JPanel();
		this.fieldPanel = new JPanel();
		this.inputField = new JTextField();
		this.iconLabel = new JLabel();
		JPanel panel5 = new JPanel();
		this.helpLabel = new JLabel();
		this.buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		this.buttonOK_I18N = new JButton();
		this.buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		this.helpButton = new JButton();

		//======== this ========
		this.setTitle("Input Dialog");
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// The close box does nothing by default; registerCloseKey attaches a window listener to
		// handle it.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setName("this");
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				this.contentPanel.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
				this.contentPanel.setName("panel1");
				// One filling column; the field row takes its preferred height and the help label
				// row gets all remaining height.
				this.contentPanel.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.FILL}}));
				((TableLayout)this.contentPanel.getLayout()).setHGap(5);
				((TableLayout)this.contentPanel.getLayout()).setVGap(5);

				//======== fieldPanel ========
				{
					this.fieldPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
					this.fieldPanel.setName("panel4");
					this.fieldPanel.setLayout(new BorderLayout(5, 0));
					
					this.inputField.setEditable(true);
					this.inputField.setName("textFieldInput");
					this.fieldPanel.add(this.inputField, BorderLayout.CENTER);
					
					// The image is looked up on the classpath; a missing resource yields a null
					// URL, which ImageIcon does not accept.
					this.iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
					this.iconLabel.setName("labelIcon");
					this.fieldPanel.add(this.iconLabel, BorderLayout.EAST);
				}
				this.contentPanel.add(this.fieldPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//======== panel5 ========
				{
					panel5.setBorder(new EmptyBorder(0, 5, 0, 5));
					panel5.setName("panel5");
					panel5.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL},
						{TableLayout.FILL}}));
					((TableLayout)panel5.getLayout()).setHGap(5);
					((TableLayout)panel5.getLayout()).setVGap(5);

					//---- helpLabel ----
					this.helpLabel.setText("<html><i>This is not allowed...</i></html>");
					// Top alignment keeps a short help text at the top of the stretched row.
					this.helpLabel.setVerticalAlignment(SwingConstants.TOP);
					this.helpLabel.setName("labelHelp");
					panel5.add(this.helpLabel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				this.contentPanel.add(panel5, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			dialogPane.add(this.contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				this.buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				this.buttonBar.setName("buttonBar");
				this.buttonBar.setLayout(new BorderLayout());

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== panel2 ========
					{
						panel2.setName("panel2");
						// Three preferred-width columns, 5 pixels apart, hold OK, Cancel and the
						// help toolbar.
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
				// EAST placement right-aligns the button group.
				this.buttonBar.add(panel3, BorderLayout.EAST);
			}
			dialogPane.add(this.buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the dialog to its content; create later replaces both size and location.
		this.pack();
		this.setLocationRelativeTo(this.getOwner());
	}
	
	// Component to contain the panel
	private javax.swing.JPanel contentPanel;
	// Panel to contain text field and icon
	private javax.swing.JPanel fieldPanel;
	// Field for user input
	private javax.swing.JTextField inputField;
	// An icon to present in input field
	private javax.swing.JLabel iconLabel;
	// A label with a small help text on input
	private javax.swing.JLabel helpLabel;
	// Panel to contain buttons
	private javax.swing.JPanel buttonBar;

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// Handling is deferred with invokeLater, so setting the result and hiding happen after the
		// current event has been dispatched.
		SwingUtilities.invokeLater(() -> {
			Object source = evt.getSource();
			// The root-pane source comes from the key bound in registerCloseKey; that key and
			// Cancel both report CANCEL_OPTION.
			if(source == getRootPane() || source == buttonCancel_I18N) {
				result = CANCEL_OPTION;
				setVisible(false);
			} else if(source == buttonOK_I18N) {
				// result is written before setVisible(false), so the blocked call in
				// showAndGetResult sees it when it returns.
				result = OK_OPTION;
				setVisible(false);
			} else if(source == helpButton) {
				// Help leaves the dialog open and the result unchanged.
				Localizer.showHelp(helpTopic);
			}
		});
	}

	/**
	 * Package-visible, unlike the other two buttons.
	 */
	JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton helpButton;

	@Override
	public void changedUpdate(DocumentEvent e) {}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Any edit, including one made through setInputText, ends the pristine state, so error
		// marking starts from here on.
		pristine = false;
		this.updateOkState();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		pristine = false;
		this.updateOkState();
	}
	
}

/*
 * Shows one wizard step where the user picks how a backup is written: plain XML, ZIP,
 * password-protected ZIP or PGP archive. Radio-button and checkbox item events and edits to the
 * two password fields all funnel into updateEnabledState, updatePasswordFields and
 * updateMatchStatus, which keep the fields, the length labels, the mismatch colouring and the
 * wizard's Next button in step. The two wizard-dependent updates do nothing until enter has stored
 * the wizard, so enter must come before prepare for them to act. When the step is hidden, the
 * chosen format is pushed into the shared context's file chooser, and the selections and passwords
 * can be saved and restored under fixed keys.
 */
package com.lf.commons.backup.format;

import com.lf.commons.wizard.BackupContext;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;
import com.lf.commons.chooser.FileChooserPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class allows the user to select which format the backup file
 * contains. The user may choose to place the backup uncompressed
 * and unencrypted into an XML file, or add the XML file to a ZIP file
 * and optionally protect the ZIP file with a password, or create
 * a PGP encrypted archive from the XML file.
 */
public class BackupFormatPanel extends JPanel implements ConfigurableUnit, WizardStep, ItemListener, DocumentListener {

	// Flags
	public static final int FORMAT_XML = 2;
	/**
	 * Each flag is a distinct power of two, so flags can be OR-ed into one int for setFormatFlags
	 * and tested bit by bit.
	 */
	public static final int FORMAT_ZIP = 4;
	public static final int FORMAT_ZIP_PASSWORD = 8;
	public static final int FORMAT_PGP = 16;

	/** The URL that points to the icon associated with this class. */
	private final static URL ICON_URL = BackupFormatPanel.class.getResource("/com/lf/commons/resource/branch_element_16.png");

	// Variables
	private WizardDialog m_Wizard = null;
	/**
	 * Step returned by getNextPage; stays null until setNextStep is called.
	 */
	private WizardStep m_ParentStep = null;

	/**
	 * The TITLE and OVERVIEW_TEXT keys declared here are the ones getTitle and getStepTitle look
	 * up through Localizer.
	 */
	@I18nBundle(
		 {
			@I18nEntry(key = "TITLE", value = "Which backup file format do you wish to use?"),
			@I18nEntry(key = "OVERVIEW_TEXT", value = "Backup file format")
		}
	)
	public BackupFormatPanel()
	{
		// Components must exist before the design-time check, so a GUI builder still sees the full
		// layout.
		initComponents();

		// At design time the method stops here, so no localization, listeners or layout
		// replacement happen in a builder.
		if (Beans.isDesignTime())
		{
			// Prevent the following lines from executing
			// during designtime!
			return;
		}

		// Localize
		Localizer.localize(this, BackupFormatPanel.class);

		// Align the password labels
		ComponentUtils.alignLabels(new Component[] { labelZIPPassword_I18N, labelZIPConfirm_I18N });

		// Listener
		radioButtonXML_I18N.addItemListener(this);
		// Listeners are registered before the ZIP default is selected at the end, so that
		// selection already reaches itemStateChanged.
		radioButtonZIP_I18N.addItemListener(this);
		radioButtonZIPPassword_I18N.addItemListener(this);
		radioButtonPGP_I18N.addItemListener(this);
		checkBoxCleartext_I18N.addItemListener(this);
		passwordFieldZIPPassword_I18N.getDocument().addDocumentListener(this);
		passwordFieldZIPConfirm_I18N.getDocument().addDocumentListener(this);

		// Update GUI
		updateEnabledState();
		// updateEnabledState returns at once here because m_Wizard is still null; only the echo
		// characters and the "[0]" length labels are actually set at this point.
		updatePasswordFields();

		// Set table layout
		mainPanel.setLayout(new TableLayout(
			new double[][] {
				{	-1, -2, -2 },
				{	-2, -2, -2 }
			}
		));
		((TableLayout) mainPanel.getLayout()).setVGap(10);

		// Add the XML and ZIP radio buttons to the new layout
		// XML Flag
		mainPanel.add(radioButtonXML_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
		// ZIP Flag
		mainPanel.add(radioButtonZIP_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.LEFT, TableLayout.FULL));

		// ZIP is the default format
		radioButtonZIP_I18N.setSelected(true);
	}

	/**
	 * This method validates the flag and returns true if it is
	 * valid, false otherwise.
	 * @param formatFlag the flag
	 * @return true or false
	 */
	public static boolean isValidFormatFlag(String formatFlag)
	{
		// Only the exact decimal text of a single flag passes: "4" is valid, while "20" (ZIP and
		// PGP combined), " 4" with a space, or null give false.
		boolean valid = false;

		if (formatFlag != null)
		{
			if (formatFlag.equals(String.valueOf(FORMAT_XML)) ||
				formatFlag.equals(String.valueOf(FORMAT_ZIP)) ||
				formatFlag.equals(String.valueOf(FORMAT_ZIP_PASSWORD)) ||
				formatFlag.equals(String.valueOf(FORMAT_PGP)))
			{
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public String getTitle()
	{
		// Both title getters resolve keys through Localizer each call, so they follow the current
		// locale rather than the texts fixed in initComponents.
		return Localizer.getString(BackupFormatPanel.class, "TITLE");
	}

	@Override
	public String getStepTitle()
	{
		return Localizer.getString(BackupFormatPanel.class, "OVERVIEW_TEXT");
	}

	@Override
	public ImageIcon getIcon()
	{
		return (ImageIcon) IconLoader.getInstance().load(BackupFormatPanel.ICON_URL.toString());
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void enter(WizardDialog wizard)
	{
		// Storing the wizard enables updateEnabledState and updateMatchStatus, which return early
		// while it is null, and hiding casts this same object to BackupContext.
		m_Wizard = wizard;
	}

	@Override
	public void prepare()
	{
		// Update GUI
		updateEnabledState();
		updatePasswordFields();
		// Match checking runs last so the Next button reflects the current passwords as soon as
		// the step appears.
		updateMatchStatus();

		// Automatically select the password-field if
		// the ZIP password radio button is selected
		if (radioButtonZIPPassword_I18N.isSelected())
		{
			// Selecting the existing text lets the user overwrite a restored password by typing.
			passwordFieldZIPPassword_I18N.selectAll();
			new PasswordFieldWrapper(passwordFieldZIPPassword_I18N);
		}
	}

	private void updateEnabledState()
	{
		if (m_Wizard == null)
		{
			return;
		}

		// The two password fields and the cleartext checkbox are enabled only for the
		// password-protected ZIP choice; every other format disables all three.
		passwordFieldZIPPassword_I18N.setEnabled(radioButtonZIPPassword_I18N.isSelected());
		passwordFieldZIPConfirm_I18N.setEnabled(radioButtonZIPPassword_I18N.isSelected());
		checkBoxCleartext_I18N.setEnabled(radioButtonZIPPassword_I18N.isSelected());
	}

	private void updatePasswordFields()
	{
		// Update the password text fields
		if (checkBoxCleartext_I18N.isSelected())
		{
			// An echo character of zero makes a JPasswordField display its text as typed; '*'
			// masks it again.
			passwordFieldZIPPassword_I18N.setEchoChar('\0');
			passwordFieldZIPConfirm_I18N.setEchoChar('\0');
		}
		else
		{
			passwordFieldZIPPassword_I18N.setEchoChar('*');
			passwordFieldZIPConfirm_I18N.setEchoChar('*');
		}

		// Update the length labels
		labelPasswordChars_I18N.setText("["+ passwordFieldZIPPassword_I18N.getPassword().length +"]");
		labelConfirmChars_I18N.setText("["+ passwordFieldZIPConfirm_I18N.getPassword().length +"]");
	}

	private void updateMatchStatus()
	{
		if (m_Wizard == null)
		{
			return;
		}

		// The normal background comes from the look and feel so a cleared mismatch returns to the
		// theme colour, not to a fixed one.
		Color defaultColour = UIManager.getDefaults().getColor("TextField.background");
		Color errorColour = Color.PINK;

		// Do the passwords match?
		// NOTE: Only check when ZIP password radio button
		// is selected!
		boolean match = true;
		// Passwords are compared only while password-protected ZIP is selected; for any other
		// format match stays true, the fields lose the pink colour and Next is enabled.
		boolean refresh = radioButtonZIPPassword_I18N.isSelected();
		String password = String.valueOf(passwordFieldZIPPassword_I18N.getPassword()).trim();
		String confirm = String.valueOf(passwordFieldZIPConfirm_I18N.getPassword()).trim();

		// Both values are trimmed first, so "abc " and "abc" count as equal, and two empty fields
		// also match.
		if (refresh && !password.equals(confirm))
		{
			match = false;
		}

		// Update GUI
		passwordFieldZIPPassword_I18N.setBackground(match ? defaultColour : errorColour);
		passwordFieldZIPConfirm_I18N.setBackground(match ? defaultColour : errorColour);
		// The wizard's Next button is enabled only when the check passes, so a mismatch blocks
		// leaving this step forward.
		m_Wizard.setNextEnabled(match);
	}

	@Override
	public void hiding()
	{
		// Initialize
		BackupContext context = (BackupContext) m_Wizard;
		// m_Wizard must have been set by enter and must be a BackupContext; otherwise the cast or
		// the call fails.
		FileChooserPanel chooser = context.getFileChooserPanel();

		// Apply the structure format to the chooser.
		if (radioButtonXML_I18N.isSelected())
		{
			// XML and both ZIP choices pass null to setEncryption, while only PGP hands over the
			// context password.
			chooser.setSelectedFile(context.getXmlFile());
			chooser.getFileSystemPanel().setEncryption(null, true);
		}
		else if (radioButtonZIP_I18N.isSelected() ||
				 radioButtonZIPPassword_I18N.isSelected())
		{
			chooser.setSelectedFile(context.getZipFile());
			chooser.getFileSystemPanel().setEncryption(null, true);
		}
		else if (radioButtonPGP_I18N.isSelected())
		{
			chooser.setSelectedFile(context.getPgpFile());
			chooser.getFileSystemPanel().setEncryption(context.getPassword(), true);
		}
	}

	@Override
	public void shown()
	{
	}

	@Override
	public void hidden()
	{
	}

	@Override
	public WizardStep getNextPage()
	{
		// Returns whatever setNextStep stored, which is null before that call.
		return m_ParentStep;
	}

	@Override
	public WizardStep[] getPossibleNextPages()
	{
		WizardStep[] steps = null;

		if (m_ParentStep != null)
		{
			// Yields a one-element array holding the next step, or null when none has been set.
			steps = new WizardStep[] { m_ParentStep };
		}

		return steps;
	}

	@Override
	public Configuration getState()
	{
		Configuration settings = new Configuration();

		// Store settings
		settings.setBoolean("radioButtonXML", radioButtonXML_I18N.isSelected());
		settings.setBoolean("radioButtonZIP", radioButtonZIP_I18N.isSelected());
		settings.setBoolean("radioButtonZIPPassword", radioButtonZIPPassword_I18N.isSelected());
		settings.setBoolean("checkBoxCleartext", checkBoxCleartext_I18N.isSelected());
		settings.setBoolean("radioButtonPGP", radioButtonPGP_I18N.isSelected());
		// The password fields are stored as char arrays under keys named textField..., the same
		// keys configureUnit and storeUnit use, so all three must change together.
		settings.setObject("textFieldZIPPassword", passwordFieldZIPPassword_I18N.getPassword());
		settings.setObject("textFieldZIPConfirm", passwordFieldZIPConfirm_I18N.getPassword());

		return settings;
	}

	// Help methods
	public void setFormatFlags(int flags)
	{
		// With a ButtonGroup, setSelected(false) on the selected button is ignored, so flags of 0
		// keep the previous choice; when several bits are set, such as 20 (4 | 16), the last
		// matching button, PGP, ends up selected.
		radioButtonXML_I18N.setSelected((flags & BackupFormatPanel.FORMAT_XML) == BackupFormatPanel.FORMAT_XML);
		radioButtonZIP_I18N.setSelected((flags & BackupFormatPanel.FORMAT_ZIP) == BackupFormatPanel.FORMAT_ZIP);
		radioButtonZIPPassword_I18N.setSelected((flags & BackupFormatPanel.FORMAT_ZIP_PASSWORD) == BackupFormatPanel.FORMAT_ZIP_PASSWORD);
		radioButtonPGP_I18N.setSelected((flags & BackupFormatPanel.FORMAT_PGP) == BackupFormatPanel.FORMAT_PGP);
	}

	public void setSurroundBorder(EmptyBorder border)
	{
		// Replaces the default 15-pixel empty border set in initComponents.
		surroundPanel.setBorder(border);
	}

	public void setRowSpacing(int spacing)
	{
		// Swaps the table layout for a one-column grid of seven rows with the given vertical gap;
		// GridLayout ignores the TableLayout constraints and places children in the order they
		// were added.
		mainPanel.setLayout(new GridLayout(7, 1, 0, spacing));
	}

	// ConfigurableUnit implementation
	@Override
	public void configureUnit(String key, Configuration settings)
	{
		// Restore settings
		UnitConfigs.configure(key, settings, radioButtonXML_I18N, "radioButtonXML");
		// Keys here match getState and storeUnit so a stored configuration restores into the same
		// controls.
		UnitConfigs.configure(key, settings, radioButtonZIP_I18N, "radioButtonZIP");
		UnitConfigs.configure(key, settings, radioButtonZIPPassword_I18N, "radioButtonZIPPassword");
		UnitConfigs.configure(key, settings, checkBoxCleartext_I18N, "checkBoxCleartext");
		UnitConfigs.configure(key, settings, radioButtonPGP_I18N, "radioButtonPGP");
		UnitConfigs.configure(key, settings, passwordFieldZIPPassword_I18N, "textFieldZIPPassword");
		UnitConfigs.configure(key, settings, passwordFieldZIPConfirm_I18N, "textFieldZIPConfirm");
	}

	@Override
	public void storeUnit(String key, Configuration settings)
	{
		// Store settings
		UnitConfigs.store(key, settings, radioButtonXML_I18N, "radioButtonXML");
		// Writes the same seven controls under the same keys that configureUnit reads back.
		UnitConfigs.store(key, settings, radioButtonZIP_I18N, "radioButtonZIP");
		UnitConfigs.store(key, settings, radioButtonZIPPassword_I18N, "radioButtonZIPPassword");
		UnitConfigs.store(key, settings, checkBoxCleartext_I18N, "checkBoxCleartext");
		UnitConfigs.store(key, settings, radioButtonPGP_I18N, "radioButtonPGP");
		UnitConfigs.store(key, settings, passwordFieldZIPPassword_I18N, "textFieldZIPPassword");
		UnitConfigs.store(key, settings, passwordFieldZIPConfirm_I18N, "textFieldZIPConfirm");
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String key)
	{
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String key)
	{
	}

	@Override
	public void setNextStep(WizardStep parentStep)
	{
		// Despite the parameter name, this value is what getNextPage and getPossibleNextPages hand
		// to the wizard.
		m_ParentStep = parentStep;
	}

	private void initComponents()
	{
		JScrollPane scrollPane;
		ButtonGroup buttonGroup;

		// Create the components
		scrollPane = new JScrollPane();
		// The group is local because only its one-selection rule is needed; the buttons keep their
		// membership after this method ends.
		buttonGroup = new ButtonGroup();
		surroundPanel = new JPanel();
		mainPanel = new JPanel();
		radioButtonXML_I18N = new JRadioButton();
		radioButtonZIP_I18N = new JRadioButton();
		radioButtonZIPPassword_I18N = new JRadioButton();
		zipPasswordPanel = new JPanel();
		labelZIPPassword_I18N = new JLabel();
		passwordFieldZIPPassword_I18N = new JPasswordField();
		labelPasswordChars_I18N = new JLabel();
		confirmPanel = new JPanel();
		labelZIPConfirm_I18N = new JLabel();
		passwordFieldZIPConfirm_I18N = new JPasswordField();
		labelConfirmChars_I18N = new JLabel();
		checkBoxCleartext_I18N = new JCheckBox();
		radioButtonPGP_I18N = new JRadioButton();

		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		surroundPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
		surroundPanel.setName("panelSurrounder");
		surroundPanel.setLayout(new BorderLayout());

		mainPanel.setBorder(null);
		mainPanel.setName("panelMain");
		// Six table rows in one column hold, top to bottom, the XML, ZIP and password-ZIP buttons,
		// the password row, the confirm row and the PGP button; -2 sizes a row to its preferred
		// height and -1 fills the rest.
		mainPanel.setLayout(new TableLayout(
			new double[][] {
				{	-1.0, -2.0, -2.0},
				{	-2.0, -2.0, -2.0, -2.0, -2.0, -2.0}
			}
		));
		((TableLayout) (mainPanel.getLayout())).setVGap(10);

		radioButtonXML_I18N.setText("Plain XML");
		radioButtonXML_I18N.setToolTipText("Backup is stored as plain XML file without any encryption (unsafe)");
		radioButtonXML_I18N.setName("radioButtonXML_I18N");
		mainPanel.add(radioButtonXML_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

		radioButtonZIP_I18N.setText("ZIP compressed archive");
		radioButtonZIP_I18N.setToolTipText("Backup data is stored as compressed archive (unsafe)");
		radioButtonZIP_I18N.setName("radioButtonZIP_I18N");
		mainPanel.add(radioButtonZIP_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.LEFT, TableLayout.FULL));

		radioButtonZIPPassword_I18N.setText("ZIP compressed archive with password protection");
		radioButtonZIPPassword_I18N.setToolTipText("Backup data is stored as compressed archive with password protection");
		radioButtonZIPPassword_I18N.setName("radioButtonZIPPassword_I18N");
		mainPanel.add(radioButtonZIPPassword_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.LEFT, TableLayout.FULL));

		zipPasswordPanel.setName("panel1");
		// A fixed 10-pixel first column indents the password row under its radio button; the last
		// column fills the remaining width.
		zipPasswordPanel.setLayout(new TableLayout(
			new double[][] {
				{	10, -2, -2, -2, -1},
				{	-2}
			}
		));
		((TableLayout) (zipPasswordPanel.getLayout())).setHGap(5);

		labelZIPPassword_I18N.setText("Enter password");
		labelZIPPassword_I18N.setName("labelZIPPassword_I18N");
		zipPasswordPanel.add(labelZIPPassword_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		passwordFieldZIPPassword_I18N.setColumns(8);
		passwordFieldZIPPassword_I18N.setToolTipText("Set password for ZIP archive here (optional)");
		passwordFieldZIPPassword_I18N.setName("passwordFieldZIPPassword_I18N");
		zipPasswordPanel.add(passwordFieldZIPPassword_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		labelPasswordChars_I18N.setText("[0]");
		labelPasswordChars_I18N.setToolTipText("The length of the password");
		labelPasswordChars_I18N.setName("labelPasswordChars_I18N");
		zipPasswordPanel.add(labelPasswordChars_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

		mainPanel.add(zipPasswordPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

		confirmPanel.setName("panel2");
		confirmPanel.setLayout(new TableLayout(
			new double[][] {
				{	10, -2, -2, -2, -1},
				{	-2, -2}
			}
		));
		((TableLayout) (confirmPanel.getLayout())).setHGap(5);
		((TableLayout) (confirmPanel.getLayout())).setVGap(5);

		labelZIPConfirm_I18N.setText("Confirm password");
		labelZIPConfirm_I18N.setName("labelZIPConfirm_I18N");
		confirmPanel.add(labelZIPConfirm_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

		passwordFieldZIPConfirm_I18N.setColumns(8);
		passwordFieldZIPConfirm_I18N.setToolTipText("Confirm password for ZIP archive");
		passwordFieldZIPConfirm_I18N.setName("passwordFieldZIPConfirm_I18N");
		confirmPanel.add(passwordFieldZIPConfirm_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		labelConfirmChars_I18N.setText("[0]");
		labelConfirmChars_I18N.setToolTipText("The length of the password");
		labelConfirmChars_I18N.setName("labelConfirmChars_I18N");
		confirmPanel.add(labelConfirmChars_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

		checkBoxCleartext_I18N.setText("Show cleartext passwords");
		checkBoxCleartext_I18N.setToolTipText("Activate this flag to show the passwords as typed and not masked");
		checkBoxCleartext_I18N.setName("checkBoxCleartext_I18N");
		// The checkbox spans columns 2 to 4 of the confirm panel's second row, so it starts under
		// the password field.
		confirmPanel.add(checkBoxCleartext_I18N, new TableLayoutConstraints(2, 1, 4, 1, TableLayout.FULL, TableLayout.FULL));

		mainPanel.add(confirmPanel, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

		radioButtonPGP_I18N.setText("PGP encrypted archive");
		radioButtonPGP_I18N.setToolTipText("Backup data is stored as compressed archive with default PGP encryption (recommended)");
		// This PGP selection is replaced by the ZIP default once the constructor finishes.
		radioButtonPGP_I18N.setSelected(true);
		radioButtonPGP_I18N.setName("radioButtonPGP_I18N");
		mainPanel.add(radioButtonPGP_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayout.LEFT, TableLayout.FULL));

		// Placing the content at NORTH keeps it at its preferred height inside the scroll pane
		// instead of stretching vertically.
		surroundPanel.add(mainPanel, BorderLayout.NORTH);

		scrollPane.setViewportView(surroundPanel);

		add(scrollPane, BorderLayout.CENTER);

		// Grouping makes the four format buttons mutually exclusive; the cleartext checkbox stays
		// independent.
		buttonGroup.add(radioButtonXML_I18N);
		buttonGroup.add(radioButtonZIP_I18N);
		buttonGroup.add(radioButtonZIPPassword_I18N);
		buttonGroup.add(radioButtonPGP_I18N);
	}

	// ItemListener implementation
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Initialize
		Object src = e.getSource();

		// Which radio button is selected?
		if (src == radioButtonXML_I18N ||
			src == radioButtonZIP_I18N ||
			src == radioButtonZIPPassword_I18N ||
			src == radioButtonPGP_I18N)
		{
			// Update GUI
			updateEnabledState();
			// Radio buttons in a group send one event for the deselected button and one for the
			// newly selected one, so these updates run twice per switch.
			updateMatchStatus();

			// Automatically select the password-field if
			// the ZIP password radio button is selected
			if (radioButtonZIPPassword_I18N.isSelected())
			{
				passwordFieldZIPPassword_I18N.selectAll();
				new PasswordFieldWrapper(passwordFieldZIPPassword_I18N);
			}
		}
		else if (src == checkBoxCleartext_I18N)
		{
			// The cleartext checkbox only changes masking and length labels; it does not affect
			// the match check.
			updatePasswordFields();
		}
	}

	// DocumentListener implementation
	/**
	 * Document content has been changed.
	 * @param e DocumentEvent
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	/**
	 * Document content has been inserted.
	 * @param e DocumentEvent
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		// Each keystroke refreshes the length labels and then re-runs the match check, so Next
		// follows the typing live.
		updatePasswordFields();
		updateMatchStatus();
	}

	/**
	 * Document content has been removed.
	 * @param e DocumentEvent
	 */
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		updatePasswordFields();
		// Deleting text takes the same path as inserting, so clearing one field immediately marks
		// a mismatch while password-protected ZIP is selected.
		updateMatchStatus();
	}

	// GUI variables
	private JPanel surroundPanel;
	private JPanel mainPanel;
	private JRadioButton radioButtonXML_I18N;
	private JRadioButton radioButtonZIP_I18N;
	private JRadioButton radioButtonZIPPassword_I18N;
	private JPanel zipPasswordPanel;
	private JLabel labelZIPPassword_I18N;
	private JPasswordField passwordFieldZIPPassword_I18N;
	private JLabel labelPasswordChars_I18N;
	private JPanel confirmPanel;
	private JLabel labelZIPConfirm_I18N;
	private JPasswordField passwordFieldZIPConfirm_I18N;
	private JLabel labelConfirmChars_I18N;
	private JCheckBox checkBoxCleartext_I18N;
	private JRadioButton radioButtonPGP_I18N;
	// END OF DECLARATION
}

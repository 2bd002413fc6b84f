/*
 * Shows a modal Swing dialog that collects a login, an old password, a new password and its
 * confirmation, plus an optional encoding choice. The widgets are built in buildUi, and
 * bindListeners then wires them up. Each insert or removal in one of the four text fields calls
 * updateState. That method runs the registered validators, the confirmation match and the optional
 * rule on the old password. It then enables or disables OK and colours the fields that fail.
 * Callers normally build the dialog through create or createChangeDialog, may hide rows or add a
 * custom component, and call showModal. showModal returns the result code that actionPerformed
 * stored when OK, Cancel or the close key hid the dialog. The selected encoding can be saved and
 * restored through the ConfigurableUnit methods.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This dialog can be used as password dialog where password can be entered,
 * with optional cleartext and password rules matching. This dialog
 * internationalizes automatically.
 *
 */
public class PasswordDialog extends JDialog
        implements ConfigurableUnit, ActionListener, DocumentListener {

    /**
     * Dialog result code.
     */
    public static final int OK_OPTION = 1;

    /**
     * Dialog result code.
     */
    public static final int CANCEL_OPTION = 2;
    
    /**
     * When true, an empty new or confirm field does not count as a validator failure, and OK may
     * be enabled with no password typed.
     */
    private boolean emptyAllowed = false;    

    /**
     * Result code, initialized with {@link #CANCEL_OPTION}.
     */
    private int result = CANCEL_OPTION;
    
    /**
     * Holds TextValidator instances, which updateState casts one by one in insertion order.
     * Duplicates are kept, because Vector.addElement does not check for them.
     */
    private final Vector validators = new Vector(0);
    
    /**
     * Passed to Localizer.showHelp when the help button is pressed. Through setHelpTopic, null
     * also keeps that button disabled.
     */
    private String helpTopic = null;
    
    /**
     * Raw predicate that updateState tests against the old password field's char array, not a
     * String. It is only tested while that field is visible, and null means no rule.
     */
    private Predicate passwordRule = null;
    private JPanel titledPanel;
    private JPanel formPanel;
    private JLabel labelLogin_I18N;
    private JTextField loginField;
    private JLabel labelOldPassword_I18N;
    private JPasswordField oldPasswordField;
    private JLabel labelNewPassword_I18N;
    private JPasswordField newPasswordField;
    private JLabel labelConfirm_I18N;
    private JPasswordField confirmPasswordField;
    private JPanel optionsPanel;
    private JCheckBox checkBoxCleartext_I18N;
    private JLabel labelEncoding_I18N;
    private JComboBox comboBoxEncoding_I18N;
    private JPanel customPanel;
    private JLabel helpLabel;
    /**
     * Package-private. updateState is the only method here that changes its enabled state after
     * construction.
     */
    JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton helpButton;

    /**
     * Constructor. This is the default constructor used by Beans.
     *
     * @throws InstantiationException the instantiation exception
     */
    @I18nBundle({
		@I18nEntry(key = "TITLE", value = "Password Dialog"),
		@I18nEntry(key = "OLD_PASSWORD_SET", value = "Password:")
		})
    public PasswordDialog() throws InstantiationException {
        // The no-argument form only succeeds at bean design time. Otherwise it throws before any
        // widget exists, and even at design time it never binds listeners.
        super();
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        buildUi();
    }

    /**
     * Constructor.
     *
     * @param owner the parent {@link Frame}, must not be {@code null}.
     */
    public PasswordDialog(Frame owner) {
        // The call to super must come first, so the null check can only run after the JDialog has
        // been created with the owner.
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        super.setModal(true);
        // buildUi must run before bindListeners, because bindListeners dereferences every field
        // that buildUi creates.
        buildUi();
        if (Beans.isDesignTime()) {
            return;
        }
        bindListeners();
    }

    /**
     * Constructor.
     *
     * @param owner The {@link Dialog} from which the dialog is displayed,
     *              must not be {@code null}.
     */
    public PasswordDialog(Dialog owner) {
        // Same sequence as the Frame constructor: check the owner, make the dialog modal, build
        // the widgets, and bind listeners only outside design time.
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        super.setModal(true);
        buildUi();
        if (Beans.isDesignTime()) {
            return;
        }
        bindListeners();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Empties the validator list when the dialog is finalized.
        if (validators != null) {
            validators.removeAllElements();
        }
    }
    /**
     * Add listeners.
     */
    private void bindListeners() {
        // The title is reset to empty right after localization. create sets the caller's title
        // afterwards.
        Localizer.localize(this, PasswordDialog.class);
        setTitle("");
        
        buttonOK_I18N.addActionListener(this);
        buttonCancel_I18N.addActionListener(this);
        helpButton.addActionListener(this);
        
        // An echo character of 0 shows the typed text in clear, and '*' masks it again. The change
        // applies to all three password fields, including hidden ones.
        ItemListener listener = event -> {
            if (checkBoxCleartext_I18N.isSelected()) {
                oldPasswordField.setEchoChar((char) 0);
                newPasswordField.setEchoChar((char) 0);
                confirmPasswordField.setEchoChar((char) 0);
            } else {
                oldPasswordField.setEchoChar('*');
                newPasswordField.setEchoChar('*');
                confirmPasswordField.setEchoChar('*');
            }
        };
        checkBoxCleartext_I18N.addItemListener(listener);
        
        // One listener instance, constructed with the OK button, is shared by all four input
        // fields.
        InputKeyListener keyListener = new InputKeyListener(buttonOK_I18N);
        loginField.addKeyListener(keyListener);
        oldPasswordField.addKeyListener(keyListener);
        newPasswordField.addKeyListener(keyListener);
        confirmPasswordField.addKeyListener(keyListener);
        
        // Every insert or removal in any of the four fields re-runs updateState, so the OK button
        // and the error colours follow each keystroke.
        loginField.getDocument().addDocumentListener(this);
        oldPasswordField.getDocument().addDocumentListener(this);
        newPasswordField.getDocument().addDocumentListener(this);
        confirmPasswordField.getDocument().addDocumentListener(this);
        
        // Fills the encoding combo with charset entries, passing the ISO-8859-1 name as the second
        // argument.
        ComboBoxes.addCharsetItems(comboBoxEncoding_I18N,
        		String.valueOf(StandardCharsets.ISO_8859_1), false);
        
        // The encoding row starts hidden; showEncoding makes it visible.
        labelEncoding_I18N.setVisible(false);
        comboBoxEncoding_I18N.setVisible(false);
                
        // The wrapper is created for the login field and no reference to it is kept here.
        new PasswordFieldWrapper(loginField);
        
        // Sets the initial OK state. With empty fields and emptyAllowed false, OK starts disabled.
        updateState();
    }    
    
    /**
     * Registers this dialog as the action listener for the given key, pressed with no modifiers,
     * anywhere in the focused window. The event source is then the root pane, which
     * actionPerformed treats as Cancel.
     */
    public void bindCloseKey(int keyCode) {
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
        getRootPane().registerKeyboardAction(this, keyStroke, 
        		JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new InputWindowListener(this));
    }

    public void setBorderTitle(String title) {
        // A null title becomes an empty titled border rather than being passed through.
        titledPanel.setBorder(new TitledBorder((title != null) ? title : ""));
    }
    
    public void setHelpText(String text) {
        helpLabel.setText((text != null) ? text : "");
    }    
    
    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
        // OK enablement depends on this flag, so the state is recomputed at once.
        updateState();
    }
    
    public JTextField getLoginField() {
        return loginField;
    }
    
    public String getLogin() {
        // Returns the field text whether or not the login row is visible.
        return loginField.getText();
    }
        
    public void hideLogin() {
        // The label and field are hidden and then removed from the form panel. Their grid row
        // stays in the layout definition with nothing in it.
        labelLogin_I18N.setVisible(false);
        loginField.setVisible(false);
        formPanel.remove(labelLogin_I18N);
        formPanel.remove(loginField);        
    }
    
    public JTextField getOldPasswordField() {
        return oldPasswordField;
    }
    
    public void hideOldPassword() {
        // After this call the old field reports isVisible false, so updateState skips the password
        // rule and the old field's colours. Callers should re-run updateState, as
        // createChangeDialog does.
        labelOldPassword_I18N.setVisible(false);
        oldPasswordField.setVisible(false);
        formPanel.remove(labelOldPassword_I18N);
        formPanel.remove(oldPasswordField);
    }
    
    public void setPasswordRule(Predicate rule) {
        // Does not re-run updateState, so the rule first applies on the next edit or explicit
        // updateState call. create makes that call after setting the rule.
        this.passwordRule = rule;
    }
    
    public JTextField getNewPasswordField() {
        return newPasswordField;
    }
    
    public String getNewPassword() {
        // Builds a String from the field's char array on every call.
        return new String(newPasswordField.getPassword());
    }
    
    public JTextField getConfirmPasswordField() {
        return confirmPasswordField;
    }
    
    public String getConfirmPassword() {
        return new String(confirmPasswordField.getPassword());
    }
    
    public void hideConfirm() {
        // Once hidden, the confirm field is neither validated nor compared with the new password.
        // Whether a password is present then depends on the new field alone.
        labelConfirm_I18N.setVisible(false);
        confirmPasswordField.setVisible(false);
        formPanel.remove(labelConfirm_I18N);
        formPanel.remove(confirmPasswordField);
    }
    
    public void setLoginLabel(String text) {
    	labelLogin_I18N.setText(text);
    }
    
    public void setOldPasswordLabel(String text) {
    	labelOldPassword_I18N.setText(text);
    }
    
    public void setNewPasswordLabel(String text) {
    	labelNewPassword_I18N.setText(text);
    }
    
    public void setConfirmLabel(String text) {
    	labelConfirm_I18N.setText(text);
    }
    
    public JCheckBox getCleartextCheckBox() {
        return checkBoxCleartext_I18N;
    }
    
    /**
     * Recomputes validity from scratch on each call. For example, with emptyAllowed false, no
     * validators, new "abc" and confirm "abd": the match check clears confirmOk and ok, so OK is
     * disabled and the non-empty confirm field gets the error colours. With both fields empty, the
     * match passes but hasPassword is false. OK is then disabled and no field is coloured.
     */
    protected void updateState() {
        boolean ok = true;
        boolean newOk = true;
        boolean confirmOk = true;
        boolean oldOk = true;
        
        String oldPassword = new String(oldPasswordField.getPassword());
        String newPassword = new String(newPasswordField.getPassword());
        String confirmPassword = new String(confirmPasswordField.getPassword());
        
        // For each validator the new field is checked first, then the confirm field. The loop
        // stops at the first failure, so at most one of newOk and confirmOk is cleared here. A
        // failure on an empty field is ignored when emptyAllowed is true.
        for (Object object : validators) {
            TextValidator validator = (TextValidator) object;
            
            if (!validator.validate(newPasswordField) && (!newPassword.isEmpty() || !emptyAllowed)) {
                newOk = false;
                ok    = false;
                break;
            }
            
            if (confirmPasswordField.isVisible() && 
                    !validator.validate(confirmPasswordField) && (!confirmPassword.isEmpty() || !emptyAllowed)) {
                confirmOk = false;
                ok        = false;
                break;
            }
        }
        
        // The match check runs even after the validator loop broke early, so it can still clear
        // confirmOk.
        if (confirmPasswordField.isVisible() && !newPassword.equals(confirmPassword)) {
            confirmOk = false;
            ok        = false;
        }

        // The rule receives the raw char array from getPassword.
        if (oldPasswordField.isVisible() && passwordRule != null && 
                !passwordRule.test(oldPasswordField.getPassword())) {
            oldOk = false;
            ok    = false;
        }
        
        // A password counts as present only if the new field is non-empty and, while confirm is
        // visible, the confirm field is non-empty too. For example, new "x" with an empty visible
        // confirm gives false.
        boolean hasPassword = !getNewPassword().isEmpty();
        
        if (hasPassword && confirmPasswordField.isVisible()) {
            hasPassword = !getConfirmPassword().isEmpty();
        }
        
        // OK needs every check to pass, and also either a password present or emptyAllowed.
        buttonOK_I18N.setEnabled(ok && (emptyAllowed || hasPassword));

        // Every visible field is first reset to the look-and-feel colours, so a field that has
        // become valid loses its error colours on this pass.
        UIDefaults defaults = UIManager.getDefaults();
        newPasswordField.setBackground(
                defaults.getColor("TextField.background"));
        newPasswordField.setForeground(
                defaults.getColor("TextField.foreground"));
        
        if (confirmPasswordField.isVisible()) {
            confirmPasswordField.setBackground(
                    defaults.getColor("TextField.background"));
            confirmPasswordField.setForeground(
                    defaults.getColor("TextField.foreground"));            
        }
        
        if (oldPasswordField.isVisible()) {
            oldPasswordField.setBackground(
                    defaults.getColor("TextField.background"));
            oldPasswordField.setForeground(
                    defaults.getColor("TextField.foreground")); 
        }

        // Both colours come from custom UIManager keys. UIDefaults.getColor returns null when the
        // current defaults lack a key.
        Color errorBackground = UIManager.getDefaults().getColor("ui.lf.TextField.errorBackground");
        Color errorForeground = UIManager.getDefaults().getColor("ui.lf.TextField.errorForeground");
        
        if (!newOk || !confirmOk ||  !oldOk) {
            // New and confirm fields are coloured only when non-empty, so a blank field that fails
            // is not highlighted. The old field is coloured whenever its rule fails.
            if (!newOk && !newPassword.isEmpty()) {
                newPasswordField.setBackground(errorBackground);
                newPasswordField.setForeground(errorForeground);
            }
            if (!confirmOk && !confirmPassword.isEmpty()) {
                confirmPasswordField.setBackground(errorBackground);
                confirmPasswordField.setForeground(errorForeground);
            }
            if (!oldOk) {
                oldPasswordField.setBackground(errorBackground);
                oldPasswordField.setForeground(errorForeground);
            }
        }
    }

    /**
     * On a modal dialog, setVisible(true) returns only after the dialog is hidden. Off the event
     * thread, invokeAndWait makes the caller wait for that too. If the wait throws, the stack
     * trace is printed and the current result is still returned.
     */
    public int showModal() {
        Runnable runnable = () -> setVisible(true);
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVisible(true);
        }
        return result;
    }
    
    /**
     * Builds the dialog on the window that contains owner. When that window is neither a Frame nor
     * a Dialog, the shared root frame of JOptionPane is used as owner and a warning is logged.
     * The size is fixed at 480 by 300 and the dialog is centred only
     * when a window was found.
     */
    public static PasswordDialog create(Component owner, String title, 
            String helpText, Predicate rule) {
        PasswordDialog dialog;
        
        // The choice of constructor depends on the type of window found for the given component.
        Window window = WindowUtils.getWindow(owner);
        
        if (window instanceof Frame) {
            dialog = new PasswordDialog((Frame) window);
        } else if (window instanceof Dialog) {
            dialog = new PasswordDialog((Dialog) window);
        } else {
            // Falls back to the shared root frame of JOptionPane, which satisfies the non-null
            // owner check of the Frame constructor.
            dialog = new PasswordDialog(JOptionPane.getRootFrame());
            Localizer.log("COMMONS-0006", Level.WARNING);
        }
        
        
        dialog.setPasswordRule(rule);
        dialog.setBorderTitle(title);
        dialog.setTitle(title);
        dialog.setHelpText(helpText);
        // The fixed size replaces the size that pack chose in buildUi.
        dialog.setSize(480, 300);
        
        Dimension size = dialog.getSize();
                
        // Without a window, the dialog keeps the position set in buildUi relative to its owner.
        if (window != null) {
            dialog.setLocation(WindowUtils.getCenteredLocation(window,
                    size.width, size.height));
        }
        
        // Runs again so the OK state reflects the rule set above.
        dialog.updateState();
        
        return dialog;
    }
    
    public static PasswordDialog createChangeDialog(Component owner,
            String title, String helpText) {
        // No rule is passed. The old password row is then hidden, so the rule would never be
        // tested anyway.
        PasswordDialog dialog = create(owner, title, helpText, null);
        dialog.hideOldPassword();
        // Relabels the new field with the localized OLD_PASSWORD_SET text, whose annotated default
        // is "Password:". The confirm row stays visible, so both entries must still match.
        dialog.setNewPasswordLabel(Localizer.getString(PasswordDialog.class, "OLD_PASSWORD_SET"));
        // Needed because hideOldPassword changed which fields updateState inspects.
        dialog.updateState();
        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configureUnit(String key, Configuration configuration) {
        // Loads the dialog's unit settings under the name "this". The encoding is then read from
        // key + ".comboBoxEncoding" and selected by matching item text.
        UnitConfigs.load(key, configuration, this, "this");
        
        String encoding = (String) configuration.getObject(key + ".comboBoxEncoding", String.class);
        ComboBoxes.selectItemByText(comboBoxEncoding_I18N, encoding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeUnit(String key, Configuration configuration) {
        UnitConfigs.store(key, configuration, this, "this");
        
        // The selected item must be a ComboItem. Its value, converted to a string, is stored under
        // key + ".comboBoxEncoding".
        ComboItem item = (ComboItem) comboBoxEncoding_I18N.getSelectedItem();
        configuration.putEntry(key + ".comboBoxEncoding", item.getValue().toString());
    }

    /**
     * No action is needed when the dialog is registered.
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String name) {
    }

    /**
     * No action is needed when the dialog is unregistered.
     */
    @Override
    public void unitUnregistered(UnitRegistry registry, String name) {
    }

    /**
     * Add a validator.
     *
     * @param validator the validator to add.
     */
    public void addValidator(TextValidator validator) {
       // Does not re-run updateState, so a new validator takes effect on the next edit.
       validators.addElement(validator);
    }

    /**
     * Remove a validator.
     *
     * @param validator the validator to remove
     */
    public void removeValidator(TextValidator validator) {
       // Removes only the first matching entry if the same validator was added twice.
       validators.removeElement(validator);
    }
    
    /**
     * Set the help topic. The help button is enabled only if the provided
     * topic is not {@code null}.
     * 
     * @param topic the help topic or {@code null} if no help available.
     */
    public void setHelpTopic(String topic) {
        helpTopic = topic;
        // The help button is enabled exactly when a topic is set.
        helpButton.setEnabled(helpTopic != null);
    }
    
    public void hideCleartext() {
        // Hiding the checkbox leaves the current echo characters as they are. If cleartext was on,
        // the text stays visible.
        checkBoxCleartext_I18N.setVisible(false);
        formPanel.remove(checkBoxCleartext_I18N);
    }
    
    public void showEncoding() {
        // Reveals the encoding label and combo that bindListeners hid.
        labelEncoding_I18N.setVisible(true);
        comboBoxEncoding_I18N.setVisible(true);
    }
    
    public String getEncoding() {
    	// Returns the selected item's value as a string. Any exception, such as having no
    	// selection, yields null.
    	try {
    		return ((ComboItem) comboBoxEncoding_I18N.getSelectedItem()).
    				getValue().toString();
    	}
    	catch(Exception e) {
    		return null;
    	}
    }
    
    public void setEncoding(String encoding) {
    	try {
    		// Looks the item up by key. An unknown key leaves the selection unchanged, and any
    		// exception is swallowed.
    		ComboItem item = ComboBoxes.findItemByKey(comboBoxEncoding_I18N,
    				encoding);
    		if (item != null) {
    			comboBoxEncoding_I18N.setSelectedItem(item);
    		}
    	}
    	catch(Exception e) {
    		/* ignore */
    	}
    }
    
    public void addCustomComponent(Component component) {
        // Places the component in the centre of the custom row, which sits between the options row
        // and the help text.
        customPanel.add(component, BorderLayout.CENTER);
    }
    
    public Component getCustomComponent() {
        // Returns the first child. If no component was ever added, getComponent(0) throws.
        return customPanel.getComponent(0);
    }    

    /**
     * Build the user interface.
     */
    private void buildUi() {
        // Every widget is created before any is configured. The nested blocks below then set up
        // the panels from the outside in.
        JPanel dialogPane = new JPanel();
        titledPanel = new JPanel();
        formPanel = new JPanel();
        labelLogin_I18N = new JLabel();
        loginField = new JTextField();
        labelOldPassword_I18N = new JLabel();
        oldPasswordField = new JPasswordField();
        labelNewPassword_I18N = new JLabel();
        newPasswordField = new JPasswordField();
        labelConfirm_I18N = new JLabel();
        confirmPasswordField = new JPasswordField();
        optionsPanel = new JPanel();
        checkBoxCleartext_I18N = new JCheckBox();
        labelEncoding_I18N = new JLabel();
        comboBoxEncoding_I18N = new JComboBox<>();
        customPanel = new JPanel();
        JPanel helpPanel = new JPanel();
        helpLabel = new JLabel();
        JPanel buttonBar = new JPanel();
        JPanel buttonFlow = new JPanel();
        JPanel buttonPanel = new JPanel();
        buttonOK_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        helpButton = new JButton();

        //======== this ========
        setTitle("Password Dialog");
        // The dialog is application modal, and the window's close control does nothing by itself.
        // bindCloseKey adds a window listener.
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
                titledPanel.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
                titledPanel.setName("panel5");
                titledPanel.setLayout(new BorderLayout());

                //======== formPanel ========
                {
                    formPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
                    formPanel.setName("panel1");
                    // Two columns (labels, then fields filling the width) by eight rows. Rows 0 to
                    // 3 hold login, old, new and confirm; row 4 holds the options, row 5 the
                    // custom panel and row 6 the help text. Row 6 takes the spare height, and no
                    // component is placed in row 7.
                    formPanel.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED, TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
                    ((TableLayout)formPanel.getLayout()).setHGap(5);
                    ((TableLayout)formPanel.getLayout()).setVGap(5);

                    //---- labelLogin_I18N ----
                    labelLogin_I18N.setText("Login:");
                    labelLogin_I18N.setName("labelLogin_I18N");
                    formPanel.add(labelLogin_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- loginField ----
                    loginField.setEditable(true);
                    // The login field is editable but disabled, so the user cannot type in it
                    // unless other code enables it.
                    loginField.setEnabled(false);
                    loginField.setName("textFieldLogin");
                    formPanel.add(loginField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelOldPassword_I18N ----
                    labelOldPassword_I18N.setText("Old password:");
                    labelOldPassword_I18N.setName("labelOldPassword_I18N");
                    formPanel.add(labelOldPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- oldPasswordField ----
                    oldPasswordField.setEditable(true);
                    oldPasswordField.setName("textFieldOldPassword");
                    formPanel.add(oldPasswordField, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- labelNewPassword_I18N ----
                    labelNewPassword_I18N.setText("New password:");
                    labelNewPassword_I18N.setName("labelNewPassword_I18N");
                    formPanel.add(labelNewPassword_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- newPasswordField ----
                    newPasswordField.setEditable(true);
                    newPasswordField.setName("textFieldNewPassword");
                    formPanel.add(newPasswordField, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- labelConfirm_I18N ----
                    labelConfirm_I18N.setText("Confirm:");
                    labelConfirm_I18N.setName("labelConfirm_I18N");
                    formPanel.add(labelConfirm_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                    //---- confirmPasswordField ----
                    confirmPasswordField.setEditable(true);
                    confirmPasswordField.setName("textFieldConfirm");
                    formPanel.add(confirmPasswordField, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

                    //======== optionsPanel ========
                    {
                        optionsPanel.setName("panel6");
                        // The checkbox sits in column 0. The filling column 1 pushes the encoding
                        // label and combo to the right, into columns 2 and 3.
                        optionsPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)optionsPanel.getLayout()).setHGap(5);
                        ((TableLayout)optionsPanel.getLayout()).setVGap(5);

                        //---- checkBoxCleartext_I18N ----
                        checkBoxCleartext_I18N.setText("Show cleartext");
                        checkBoxCleartext_I18N.setName("checkBoxCleartext_I18N");
                        optionsPanel.add(checkBoxCleartext_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelEncoding_I18N ----
                        labelEncoding_I18N.setText("Encoding");
                        labelEncoding_I18N.setName("labelEncoding_I18N");
                        optionsPanel.add(labelEncoding_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- comboBoxEncoding_I18N ----
                        comboBoxEncoding_I18N.setToolTipText("Please choose the password encoding (default is ISO 8859-1)");
                        comboBoxEncoding_I18N.setName("comboBoxEncoding_I18N");
                        optionsPanel.add(comboBoxEncoding_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
                    }
                    formPanel.add(optionsPanel, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

                    //======== customPanel ========
                    {
                        customPanel.setName("panelCustom");
                        customPanel.setLayout(new BorderLayout());
                    }
                    formPanel.add(customPanel, new TableLayoutConstraints(1, 5, 1, 5, TableLayout.FULL, TableLayout.FULL));

                    //======== helpPanel ========
                    {
                        helpPanel.setBorder(new EmptyBorder(10, 0, 5, 0));
                        helpPanel.setName("panel4");
                        helpPanel.setLayout(new BorderLayout());

                        //---- helpLabel ----
                        helpLabel.setText("<html><i>This is not allowed...</i></html>");
                        helpLabel.setVerticalAlignment(SwingConstants.TOP);
                        helpLabel.setName("labelHelp");
                        helpPanel.add(helpLabel, BorderLayout.CENTER);
                    }
                    formPanel.add(helpPanel, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));
                }
                titledPanel.add(formPanel, BorderLayout.CENTER);
            }
            dialogPane.add(titledPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== buttonFlow ========
                {
                    buttonFlow.setName("panel3");
                    buttonFlow.setLayout(new FlowLayout());

                    //======== buttonPanel ========
                    {
                        buttonPanel.setName("panel2");
                        buttonPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout)buttonPanel.getLayout()).setHGap(5);

                        //---- buttonOK_I18N ----
                        buttonOK_I18N.setText("OK");
                        buttonOK_I18N.setName("buttonOK_I18N");
                        buttonPanel.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- buttonCancel_I18N ----
                        buttonCancel_I18N.setText("Cancel");
                        buttonCancel_I18N.setName("buttonCancel_I18N");
                        buttonPanel.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- helpButton ----
                            helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            // setHelpTopic enables this button once a non-null topic is given.
                            helpButton.setEnabled(false);
                            helpButton.setName("buttonHelp");
                            toolBar.add(helpButton);
                        }
                        buttonPanel.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    buttonFlow.add(buttonPanel);
                }
                buttonBar.add(buttonFlow, BorderLayout.EAST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog to its contents before it is placed next to the owner. create
        // later fixes the size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is deferred to the event thread. Cancel or the root-pane close key stores
        // CANCEL_OPTION, and OK stores OK_OPTION; both then hide the dialog, which lets
        // setVisible(true) in showModal return. Help leaves the dialog open.
        SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            
            if (source == getRootPane() || source == buttonCancel_I18N) {
                result = PasswordDialog.CANCEL_OPTION;
                setVisible(false);
                return;
            }
            
            if (source == buttonOK_I18N) {
                result = PasswordDialog.OK_OPTION;
                setVisible(false);
                return;
            }
            
            if (source == helpButton) {
                Localizer.showHelp(helpTopic);
                return;
            }        });
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Each typed character re-validates the fields.
        updateState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        // Deletions re-validate too, so clearing a field can disable OK again.
        updateState();
    }
}

/*
 * Shows a modal Swing dialog that asks for a new template name and lets the user pick an optional
 * base template from a combo box. The constructors build the widget tree in initComponents and
 * then, outside design time, run init, which wires the buttons to actionPerformed and the name
 * field's document to validateInput. Each edit revalidates the text and enables OK only when the
 * validator accepts it. The calls fit together as create, then setTemplates and optionally
 * setEnteredName, then showDialog, which blocks until actionPerformed stores result and hides the
 * dialog. Afterwards getEnteredName and getSelectedTemplate read the inputs.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.validator.TemplateNameValidator;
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
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Dialog for entering the name of a new template with optional selection of an existing template which serves as basis.
 */
public class NewTemplateDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {

    /**
     * Return values of showDialog. result starts as CANCEL_OPTION, so a dialog that is hidden
     * without OK being pressed reports CANCEL_OPTION.
     */
    public static final int OK_OPTION = 1;
    public static final int CANCEL_OPTION = 2;
    /**
     * Whether or not an empty name is allowed, default false.
     */
    private boolean allowEmpty = false;


    /**
     * The result of the modal dialog.
     */
    private int result = CANCEL_OPTION;

    /**
     * Validates the input.
     */
    private TextValidator validator = null;
    /**
     * The topic to which the Help button is linked to. If null the button is disabled.
     */
    private String helpTopic = null;

    /**
     * Template names from the last setTemplates call; the same array is handed to the validator.
     */
    private String[] templates = null;

    /**
     * Stays true until the first insert or remove in the name field. While it is true,
     * validateInput leaves the error highlight alone, so the first validation in init does not
     * mark an untouched empty field.
     */
    private boolean pristine = true;

    private JPanel inputPanel;
    private JPanel textPanel;
    private JTextField nameField;
    private JLabel labelTemplates_I18N;
    private JComboBox<ComboItem> comboBoxTemplates_I18N;
    private JLabel labelTemplatesRight_I18N;
    private JPanel buttonBar;
    JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton helpButton;

    /**
     * Declares the localizable TITLE entry with its default text. The no-argument constructor it
     * sits on works only inside a bean design tool.
     */
    @I18nBundle(entries = @I18nEntry(key = "TITLE", defaultText = "New Template Dialog"))
    public NewTemplateDialog() throws InstantiationException {
        // Outside design time this constructor always throws, so running code must supply a Frame
        // or Dialog owner.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * @param frame The owner frame.
     */
    public NewTemplateDialog(Frame frame) {
        super(frame);
        // The null check comes after super(frame) because Java requires the super call first; a
        // null owner is rejected with a NullPointerException.
        if (frame == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        super.setModal(true);
        initComponents();

        // In design time init is skipped, so no localization, listeners or validator are set up
        // and validator stays null.
        if (Beans.isDesignTime()) {
            return;
        }

        init();
    }

    /**
     * @param dialog The owner dialog.
     */
    public NewTemplateDialog(Dialog dialog) {
        super(dialog);
        if (dialog == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        super.setModal(true);
        initComponents();

        if (Beans.isDesignTime()) {
            return;
        }
        init();
    }

    /**
     * Initializes everything.
     */
    private void init() {
        // Localization runs before the listeners are attached, so text set here causes no
        // validation.
        Localizer.localize(this, NewTemplateDialog.class);
        // default title
        super.setTitle("");

        // set button actions
        Vector<Object> buttons = new Vector<Object>(0);
        // Every JButton that findComponents collects under buttonBar gets this dialog as its
        // listener; actionPerformed then tells OK, Cancel and Help apart by source.
        ComponentUtils.findComponents(buttonBar, buttons, JButton.class.getName());
        int size = buttons.size();
        for (int i = 0; i < size; i++) {
            ((JButton) buttons.elementAt(i)).addActionListener(this);
        }
        // The vector is only a temporary collection and is emptied once the listeners are added.
        buttons.removeAllElements();

        // set up text box
        nameField.addKeyListener(new InputKeyListener(this));
        ComponentUtils.decorateTextComponent((JTextComponent) nameField);
        nameField.getDocument().addDocumentListener(this);
        new PasswordFieldWrapper(nameField);
        // Until setTemplates is called, the validator is built without a template list.
        validator = new TemplateNameValidator(null);
        // Initial check: with an empty field and allowEmpty false, the condition is matchRegex &&
        // (false || false), so OK always starts disabled.
        validateInput();
    }

    /**
     * Replaces the combo contents with an empty entry followed by one entry per name. templates
     * must not be null, because the for-each loop dereferences it.
     */
    public void setTemplates(String[] templates, String selectedTemplate) {
        this.templates = templates;
        comboBoxTemplates_I18N.removeAllItems();
        ComboItem selectedItem = null;

        // The empty entry has value "", which getSelectedTemplate turns into null, meaning no base
        // template.
        ComboItem emptyItem = new ComboItem("", "");
        comboBoxTemplates_I18N.addItem(emptyItem);

        for (String template : templates) {
            ComboItem item = new ComboItem(template, template);
            comboBoxTemplates_I18N.addItem(item);
            // If selectedTemplate is null or not in the list, the empty entry stays selected; if a
            // name occurs twice, the last match wins. Example: templates {"A","B"} and selection
            // "B" give the entries "", "A", "B" with "B" selected.
            if (selectedTemplate != null && selectedTemplate.equals(template)) {
                selectedItem = item;
            }
        }
        comboBoxTemplates_I18N.setSelectedItem(selectedItem != null ? selectedItem : emptyItem);

        // The new validator is first used on the next validateInput call, which the next edit of
        // the name field triggers.
        validator = new TemplateNameValidator(this.templates);
    }

    public String getSelectedTemplate() {
        String selectedItem = (String) ((ComboItem) comboBoxTemplates_I18N.getSelectedItem()).getValue();
        // Maps the empty first entry to null; any other selection returns the template name.
        return selectedItem.isEmpty() ? null : selectedItem;
    }

    public String getEnteredName() {
        return nameField.getText();
    }

    /**
     * Registers the key without modifiers on the root pane with this dialog as listener, so the
     * event source is the root pane and actionPerformed handles it as Cancel. The close button is
     * then routed to InputWindowListener instead of closing the window directly.
     */
    public void bindCloseKey(int keyCode) {
        KeyStroke keystroke = KeyStroke.getKeyStroke(keyCode, 0);
        super.getRootPane().registerKeyboardAction(this, keystroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new InputWindowListener(this));
    }

    public void setPanelTitle(final String title) {
        // A null title becomes an empty titled border rather than no border.
        inputPanel.setBorder(new TitledBorder(title != null ? title : ""));
    }

    public void setAllowEmpty(boolean allow) {
        // The flag is read only inside validateInput, so the OK button state changes at the next
        // edit.
        this.allowEmpty = allow;
    }

    /**
     * @param enteredName The name to show in the input field.
     * @param selectAll   Whether to select all text in the field.
     */
    public void setEnteredName(final String enteredName, final boolean selectAll) {
        // When called off the event dispatch thread, the call is re-posted and returns before the
        // text is set. setText fires document events, which clears pristine and revalidates.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> setEnteredName(enteredName, selectAll));
            return;
        }
        nameField.setText(enteredName);
        if (selectAll) {
            nameField.selectAll();
        }
    }

    /**
     * Returns the same text as getEnteredName.
     */
    public String getInputText() {
        return nameField.getText();
    }

    /**
     * Performs input validation and enabled / disables the OK button.
     */
    protected void validateInput() {
        final boolean matchRegex = validator.validate(nameField);
        // Example: with allowEmpty false, "abc" enables OK when the validator accepts it. "" keeps
        // OK disabled whatever the validator says, because both sides of the inner OR are false.
        buttonOK_I18N.setEnabled(matchRegex && (allowEmpty || !getInputText().isEmpty()));

        if (!pristine) {
            // once the text has been edited, highlight the field while the OK button is disabled
            ComponentUtils.setErrorHighlight(nameField, !buttonOK_I18N.isEnabled());
        }
    }

    /**
     * Shows the dialog as modal dialog, either on event dispatch thread or from other one.
     *
     * @return The result, either OK_OPTION or CANCEL_OPTION.
     */
    public int showDialog() {
        // setVisible(true) on a modal dialog blocks until the dialog is hidden, so result is read
        // only after actionPerformed has set it.
        final Runnable show = () -> setVisible(true);

        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // From another thread, invokeAndWait waits until the modal showing ends. Any
                // exception is printed and result is returned unchanged.
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setVisible(true);
        }
        return result;
    }

    /**
     * Creates a dialog.
     *
     * @param component     The parent component.
     * @param title         The dialog title.
     * @param panelTitle    The title for the panel with the input field.
     * @return The dialog.
     */
    public static NewTemplateDialog create(final Component component,
                                          final String title,
                                          final String panelTitle) {
        // The owner window's type selects the constructor. Without a Frame or Dialog, the dialog
        // falls back to the shared root frame of JOptionPane and logs warning COMMONS-0006.
        final Window window = WindowUtils.getWindowFor(component);
        NewTemplateDialog dialog;
        if (window instanceof Frame) {
            dialog = new NewTemplateDialog((Frame) window);
        } else if (window instanceof Dialog) {
            dialog = new NewTemplateDialog((Dialog) window);
        } else {
            dialog = new NewTemplateDialog(JOptionPane.getRootFrame());
            Localizer.log("COMMONS-0006", Level.WARNING);
        }
        dialog.setTitle(title);
        dialog.setPanelTitle(panelTitle);
        // The fixed 400x200 size replaces the size that pack chose in initComponents.
        dialog.setSize(400, 200);
        final Dimension size = dialog.getSize();
        // Without an owner window, the dialog keeps the position set by setLocationRelativeTo in
        // initComponents.
        if (window != null) {
            final Point p = WindowUtils.getCenteredLocation(window, size.width, size.height);
            dialog.setLocation(p);
        }
        return dialog;
    }

    @Override
    public void configureUnit(String id, Configuration configuration) {
        // The id "this" matches the name that initComponents gives the dialog with
        // setName("this").
        UnitConfigs.configure(id, configuration, this, "this");
    }

    @Override
    public void storeUnit(String id, Configuration configuration) {
        UnitConfigs.store(id, configuration, this, "this");
    }

    /**
     * Registry events require no action from this dialog.
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String cld) {
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String cld) {
    }

    /**
     * @param helpTopic The topic to which the help button of this dialog is linked to.
     */
    public void setHelpTopic(String helpTopic) {
        this.helpTopic = helpTopic;
        // Help is enabled exactly when a topic is set, so actionPerformed only reaches showHelp
        // after a non-null topic has been set.
        helpButton.setEnabled(this.helpTopic != null);
    }

    /**
     * Builds the whole component tree and names each component. In TableLayout sizes, -1 is FILL
     * and -2 is PREFERRED.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        inputPanel = new JPanel();
        textPanel = new JPanel();
        nameField = new JTextField();
        JPanel panelTemplates = new JPanel();
        labelTemplates_I18N = new JLabel();
        comboBoxTemplates_I18N = new JComboBox<>();
        labelTemplatesRight_I18N = new JLabel();
        buttonBar = new JPanel();
        JPanel panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        buttonOK_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        helpButton = new JButton();

        //======== this ========
        setTitle("New Template Dialog");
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

            //======== panel1 ========
            {
                inputPanel.setBorder(new TitledBorder(null, "Please enter a unique template name", TitledBorder.LEADING,
                        TitledBorder.TOP));
                inputPanel.setName("panel1");
                // A single filling column; the name row takes its preferred height and the
                // template row fills the rest.
                inputPanel.setLayout(new TableLayout(new double[][]{{-1},
                        {-2, -1}}));
                ((TableLayout) inputPanel.getLayout()).setHGap(5);
                ((TableLayout) inputPanel.getLayout()).setVGap(5);

                //======== panel4 ========
                {
                    textPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
                    textPanel.setName("panel4");
                    textPanel.setLayout(new BorderLayout(5, 0));

                    //---- nameField ----
                    nameField.setEditable(true);
                    nameField.setName("textFieldInput");
                    textPanel.add(nameField, BorderLayout.CENTER);
                }
                inputPanel.add(textPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //======== panelTemplates ========
                {
                    panelTemplates.setBorder(new EmptyBorder(0, 5, 0, 5));
                    panelTemplates.setName("panel5");
                    // Label, combo box and "(optional)" label each take their preferred width,
                    // side by side.
                    panelTemplates.setLayout(new TableLayout(new double[][]{{-2, -2, -2},
                            {-2}}));
                    ((TableLayout) panelTemplates.getLayout()).setHGap(5);
                    ((TableLayout) panelTemplates.getLayout()).setVGap(5);

                    //---- Templates_I18N ----
                    labelTemplates_I18N.setText("Base template");
                    labelTemplates_I18N.setName("labelTemplates_I18N");
                    panelTemplates.add(labelTemplates_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- comboBoxTemplates ----
                    comboBoxTemplates_I18N.setToolTipText("Here you can specify an existing template to be used as basis for the new template");
                    comboBoxTemplates_I18N.setName("comboBoxTemplates_I18N");
                    panelTemplates.add(comboBoxTemplates_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelTemplatesRight_I18N ----
                    labelTemplatesRight_I18N.setText("(optional)");
                    labelTemplatesRight_I18N.setName("labelTemplatesRight_I18N");
                    panelTemplates.add(labelTemplatesRight_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
                }
                inputPanel.add(panelTemplates, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(inputPanel, BorderLayout.CENTER);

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
                        panel2.setLayout(new TableLayout(new double[][]{{-2, -2, -2},
                                {-2}}));
                        ((TableLayout) panel2.getLayout()).setHGap(5);

                        //---- OK_I18N ----
                        buttonOK_I18N.setText("OK");
                        buttonOK_I18N.setName("buttonOK_I18N");
                        panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- Cancel_I18N ----
                        buttonCancel_I18N.setText("Cancel");
                        buttonCancel_I18N.setName("buttonCancel_I18N");
                        panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- helpButton ----
                            helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            helpButton.setEnabled(false);
                            helpButton.setName("buttonHelp");
                            toolBar.add(helpButton);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                // EAST places the OK, Cancel and Help group at the right edge of the button bar.
                buttonBar.add(panel3, BorderLayout.EAST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack sizes the dialog to its contents before it is centered on its owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Handling is deferred to a later event on the dispatch thread. result is assigned before
        // setVisible(false), so showDialog returns the new value once the modal loop ends.
        SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            // The root pane is the source only for the key bound in bindCloseKey, which counts as
            // Cancel.
            if (source == getRootPane() || source == buttonCancel_I18N) {
                result = CANCEL_OPTION;
                setVisible(false);
            } else if (source == buttonOK_I18N) {
                result = OK_OPTION;
                setVisible(false);
            } else if (source == helpButton) {
                Localizer.showHelp(helpTopic);
            }
        });
    }

    /**
     * Fires for attribute changes only, which do not change the text, so no revalidation is
     * needed.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Any insertion ends the pristine state, so from now on invalid input is highlighted.
        pristine = false;
        validateInput();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Removals are handled like insertions; deleting all text with allowEmpty false disables
        // OK and highlights the field.
        pristine = false;
        validateInput();
    }
}

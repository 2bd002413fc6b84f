package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.gui.components.ComboButton;
import com.lf.commons.ui.link.HyperlinkLabel;
import com.lf.commons.gui.components.PopupMenuItem;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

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
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileObject;

/**
 * A modal dialog offering a set of user choices as buttons [Ok, Cancel, Yes, No, ...],<br>
 * supporting different information icons [Info, Warning, Error, Question].<br>
 * <br>
 * The index of the chosen button or -1 (if the dialog was closed without a choice) is returned by
 * <code>showAndGetChoice()</code>.
 */
public class ChoiceDialog extends JDialog implements ConfigurableUnit, ActionListener {

    /** Icon resources for the dialog types */
    public static final URL INFO_ICON = ChoiceDialog.class.getResource("/com/lf/commons/resource/information_32.png");
    public static final URL WARNING_ICON = ChoiceDialog.class.getResource("/com/lf/commons/resource/warning_32.png");
    public static final URL ERROR_ICON = ChoiceDialog.class.getResource("/com/lf/commons/resource/flash_32.png");
    public static final URL QUESTION_ICON = ChoiceDialog.class.getResource("/com/lf/commons/resource/help2_32.png");
    
    /** Standard button types */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    public static final int BUTTON_YES = 3;
    public static final int BUTTON_NO = 4;
    public static final int BUTTON_YES_TO_ALL = 5;
    public static final int BUTTON_NO_TO_ALL = 6;
    public static final int BUTTON_IGNORE = 7;
    public static final int BUTTON_CONTINUE = 8;
    public static final int BUTTON_RETRY = 9;
    public static final int BUTTON_SKIP = 10;
    public static final int BUTTON_CLOSE = 11;

    
    /** The current button choice */
    private int selectedIndex = -1;
    
    private String helpId = null;
    
    
	@I18nBundle(entries={
			@I18nEntry(key="TITLE", text="Choice Dialog"),
			@I18nEntry(key="OK", text="OK"),
			@I18nEntry(key="CANCEL", text="Cancel"),
			@I18nEntry(key="YES", text="Yes"),
			@I18nEntry(key="NO", text="No"),
			@I18nEntry(key="YES_TO_ALL", text="Yes to all"),
			@I18nEntry(key="NO_TO_ALL", text="No to all"),
			@I18nEntry(key="IGNORE", text="Ignore"),
			@I18nEntry(key="CONTINUE", text="Continue"),
			@I18nEntry(key="RETRY", text="Retry"),
			@I18nEntry(key="SKIP", text="Skip"),
			@I18nEntry(key="CLOSE", text="Close"),
			@I18nEntry(key="INFO", text="Info"),
			@I18nEntry(key="WARNING", text="Warning"),
			@I18nEntry(key="ERROR", text="Error"),
			@I18nEntry(key="QUESTION", text="Question"),
			@I18nEntry(key="OVERWRITING", text="Overwrite existing file"),
			@I18nEntry(key="ASK_OVERWRITING", text="<html>Shall the existing file and its contents be overwritten?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%file%</html>"),
			@I18nEntry(key="ASK_OVERWRITING_URL", text="<html>Shall the existing network file and its contents be overwritten?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%url%</html>"),
			@I18nEntry(key="BUTTON_OVERWRITE", text="Overwrite"),
			@I18nEntry(key="BUTTON_OVERWRITE_ALL", text="Overwrite All"),
			@I18nEntry(key="BUTTON_KEEP", text="Keep"),
			@I18nEntry(key="BUTTON_KEEP_ALL", text="Keep All"),
			@I18nEntry(key="BUTTON_IGNORE", text="Ignore"),
			@I18nEntry(key="BUTTON_IGNORE_ALL", text="Ignore All"),
			@I18nEntry(key="IGNORE_LOSERS", text="Ignore invalid files"),
			@I18nEntry(key="ASK_IGNORE_LOSERS", text="<html>Some of the specified files are invalid and cannot be used here.<br>You may now continue with the appropriate files left.<br>&nbsp;<br>%file%</html>"),
			@I18nEntry(key="DATA_LOSS", text="Data loss warning"),
			@I18nEntry(key="ASK_DATA_LOSS", text="<html>Files or resources may be deleted for the current settings.<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@I18nEntry(key="INVALID_JAVA", text="Invalid Java version"),
			@I18nEntry(key="INVALID_JAVA_MSG", text="<html>This application requires Java %version% to execute properly.<br> <br>Please install a valid Java runtime environment first<br>or visit our website for newer application versions.<br>&nbsp;<br></html>"),
			@I18nEntry(key="INVALID_UKS", text="Unlimited Key Strength Required"),
			@I18nEntry(key="INVALID_UKS_MSG", text="<html>This application requires unlimited key strength to execute properly.<br>Please install the <b>JCE Unlimited Strength Jurisdiction Policy Files</b> first.<br> <br>Due to export/import regulations for very strong cryptography in some countries<br>the standard Java Runtime Environment allows only for key lengths up to 128 bits.<br> <br>You are advised to consult your export/import control counsel or attorney <br>to determine the exact requirements for your country.</html>"),
			@I18nEntry(key="INVALID_UKS_INSTALL", text="Install & Restart"),
			@I18nEntry(key="RESET_UKS", text="Unlimited Key Strength Enabled"),
			@I18nEntry(key="RESET_UKS_MSG", text="<html>This application currently uses unlimited key strength<br>which can now be reset to limited key strength <= 128 Bits.</html>"),
			@I18nEntry(key="RESET_UKS_RESET", text="Reset & Restart"),
			@I18nEntry(key="TERMINATE", text="Terminate"),
			@I18nEntry(key="TERMINATE_TASKS_EXIT", text="<html>There are active background tasks.<br>Do you want to terminate them now?</html>"),
			@I18nEntry(key="TERMINATE_TASKS_NO_EXIT", text="<html>There are active background tasks.<br>Termination might result in corrupted data or data loss!<br>&nbsp;<p>Do you want to terminate them nevertheless?</html>"),
			@I18nEntry(key="TERMINATE_CANCEL", text="Auto-off function"),
			@I18nEntry(key="TERMINATE_CANCEL_EXIT", text="<html>This program will be closed automatically in an instant.<br>&nbsp;<p>Do you really want to exit now?</html>"),
			@I18nEntry(key="TERMINATE_CANCEL_STANDBY", text="<html>Your computer will enter standby mode automatically in an instant.<br>&nbsp;<p>Do you really want to enter standby mode now?</html>"),
			@I18nEntry(key="TERMINATE_CANCEL_LOGOFF", text="<html>You will be logged off automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to be logged off now?</html>"),
			@I18nEntry(key="TERMINATE_CANCEL_REBOOT", text="<html>Your computer will be rebooted automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to reboot now?</html>"),
			@I18nEntry(key="TERMINATE_CANCEL_SHUTDOWN", text="<html>You computer will be turned off automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to turn it off now?</html>"),
			@I18nEntry(key="TERMINATE_NORMAL", text="Normal"),
			@I18nEntry(key="TERMINATE_EXIT", text="Exit"),
			@I18nEntry(key="TERMINATE_STANDBY", text="Standby"),
			@I18nEntry(key="TERMINATE_LOGOFF", text="Log Off"),
			@I18nEntry(key="TERMINATE_REBOOT", text="Reboot"),
			@I18nEntry(key="TERMINATE_SHUTDOWN", text="Shutdown"),
			@I18nEntry(key="FLAG_TEXT", text="Do not show again")
	})

    /**
     * Constructs the new ChoiceDialog without a parent for design time.<br>
     * For all other use cases use the constructor with a parent Component for proper usage.
     * 
     * @throws InstantiationException if not running on design time
     */
    public ChoiceDialog() throws InstantiationException {
        // The no-argument constructor exists only for GUI builders. At runtime a parent window is
        // required.
        if (!Beans.isDesignTime() ) {
            throw new InstantiationException("Do not use this constructor!");
        }
        
        // Build GUI components on Design Time only
        initComponents();
    }

    /**
     * Constructs a modal dialog with the specified parent frame.
     * 
     * @param parent parent frame of the dialog
     */
    public ChoiceDialog(Frame parent) {
        // super(parent) runs before the null check, so Swing's own constructor sees the null
        // first. The explicit check makes null always fail.
        super(parent);
        if (parent == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        super.setModal(true);

        // Build GUI components
        initComponents();
        
        // Do not run initialization code on design time
        if (Beans.isDesignTime() ) return;

        // Add further GUI initialization code
        initDialog();
    }

    /**
     * Constructs a modal dialog with the specified parent dialog.
     * 
     * @param parent dialog parent of the dialog
     */
    public ChoiceDialog(Dialog parent) {
        super(parent);
        if (parent == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        super.setModal(true);

        // Build GUI components
        initComponents();
        
        // Do not run initialization code on design time
        if (Beans.isDesignTime() ) return;

        // Add further GUI initialization code
        initDialog();
    }

    /**
     * Localizes the dialog and registers the help button
     */
    private void initDialog() {
        // Localize GUI components
    	Localizer.localize(this, ChoiceDialog.class);
        setTitle(Localizer.getString(ChoiceDialog.class, "TITLE"));
        helpButton.addActionListener(this);
        
        // Init GUI components
        checkBoxFlag_I18N.setVisible(false);
        // The localized title is replaced with an empty title again. createDialog sets the real
        // title afterwards.
        setTitle("");
    }

    /**
     * Adds a standard button of one of the BUTTON_xxx types to the dialog.<br>
     * If the button was added successfully, a reference to the added button is returned.<br>
     * The button text is taken from the Localizer settings.
     * 
     * @param buttonType one of the BUTTON_xxx types of this class
     * @return reference to the new button or <code>null</code> if type was unknown
     */
    public JButton addStandardButton(int buttonType) {
        JButton button = null;
        if (buttonType == BUTTON_OK) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "OK"));
        } else if (buttonType == BUTTON_CANCEL) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "CANCEL"));
        } else if (buttonType == BUTTON_YES) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "YES"));
        } else if (buttonType == BUTTON_NO) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "NO"));
        } else if (buttonType == BUTTON_YES_TO_ALL) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "YES_TO_ALL"));
        } else if (buttonType == BUTTON_NO_TO_ALL) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "NO_TO_ALL"));
        } else if (buttonType == BUTTON_IGNORE) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "IGNORE"));
        } else if (buttonType == BUTTON_CONTINUE) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "CONTINUE"));
        } else if (buttonType == BUTTON_RETRY) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "RETRY"));
        } else if (buttonType == BUTTON_SKIP) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "SKIP"));
        } else if (buttonType == BUTTON_CLOSE) {
            button = new JButton(Localizer.getString(ChoiceDialog.class, "CLOSE"));
        }
        if (button != null) {
            buttonPanel.add(button);
            button.addActionListener(this);
        }
        return button;
    }
    
    /**
     * Adds a button to the dialog.
     * If the button was added successfully, a reference to the added button is returned.<br>
     * 
     * @param text of the button
     * @return reference to the new button
     */
    public JButton addButton(String text) {
        JButton button = new JButton(text != null ? text : "");
        buttonPanel.add(button);
        button.addActionListener(this);
        return button;
    }
    
    /**
     * Adds a Combo Button to the dialog.
     * If the button was added successfully, a reference to the added button is returned.<br>
     * 
     * @param text of the button
     * @return reference to the new button
     */
    public ComboButton addComboButton(String text) {
        ComboButton button = new ComboButton(text != null ? text : "");
        buttonPanel.add(button);
        button.addActionListener(this);
        return button;
    }

    /**
     * Adds an Url button to the dialog.<br>
     * If the button text is <code>null</code>, an empty text is used.
     * 
     * @param text of the button
     * @param url the button links to
     * @return reference to the new button
     */
    public HyperlinkLabel addUrlButton(String text, String url) {
        HyperlinkLabel button = new HyperlinkLabel(text != null ? text : "", null, url);
        urlPanel.add(button);
        return button;
    }
    
    /**
     * Binds the given key to close the dialog and lets the dialog handle closing its window itself.
     */
    public void bindCloseKey(int keyCode) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
        // The key works while any component in the window has focus, and it reaches
        // actionPerformed with the root pane as source.
        super.getRootPane().registerKeyboardAction(this, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The window close button is handled by WindowCloseHandler from now on, not by Swing's
        // default close operation.
        super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new InputWindowListener(this));
    }
    
    /**
     * The title of the dialog decision segment, displayed as border titled
     * 
     * @param title
     */
    public void setDecisionTitle(String title) {
        decisionPanel.setBorder(new TitledBorder(title != null ? title : ""));
    }

    /**
     * Sets the icon shown beside the message
     * 
     * @param icon
     */
    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }

    /**
     * Sets the message of the dialog related to the associated type of this class
     * 
     * @param message HTML-based message or plain text source code
     */
    public void setMessage(String message) {
        messageLabel.setText(message != null ? message : "");
    }

    /**
     * Adds an optional flag checkbox while setting its caption and state
     */
    public void setFlagOption(String caption, boolean checked) {
        // A null caption hides the checkbox, but its selected state is still set.
        checkBoxFlag_I18N.setVisible(caption != null);
        checkBoxFlag_I18N.setText(caption != null ? caption : "");
        checkBoxFlag_I18N.setSelected(checked);
    }

    /**
     * Shows the checkbox with the default text and specified default state
     */
    public void setFlagChecked(boolean checked) {
        checkBoxFlag_I18N.setVisible(true);
    	checkBoxFlag_I18N.setText(Localizer.getString(ChoiceDialog.class, "FLAG_TEXT"));
        checkBoxFlag_I18N.setSelected(checked);
    }
    
    /**
     * Returns the optional flag checkbox state
     */
    public boolean isFlagSelected() {
        return checkBoxFlag_I18N.isSelected();
    }

    /**
     * Opens the dialog immediately and returns the index of the chosen button
     * or -1 if the dialog was closed without a choice.
     * 
     * @return the index of the chosen button or -1
     */
    public int showAndGetChoice() {
        selectedIndex = -1;
        Runnable runner = () -> setVisible(true);
        // A modal setVisible(true) blocks until the dialog hides. Off the event thread it is run
        // through invokeAndWait, so this call still waits for the choice. An exception from
        // invokeAndWait is only printed and the current selectedIndex is returned.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.setVisible(true);
        }
        // selectedIndex is reset to -1 before each showing, so closing without a choice returns -1.
        return selectedIndex;
    }

    /**
     * Returns a ChoiceDialog instance that is customized for an "information" message.<br>
     * The dialog shows an "i"nformation icon.
     * 
     * @param parent Component of the dialog
     */
    public static ChoiceDialog showInfo(Component parent) {
        String title = Localizer.getString(ChoiceDialog.class, "INFO");
        return createDialog(parent, INFO_ICON.toString(), title);
    }

    /**
     * Returns a ChoiceDialog instance that is customized for a "warning" message.<br>
     * The dialog shows a "!"-warning icon.
     * 
     * @param parent Component of the dialog
     */
    public static ChoiceDialog showWarning(Component parent) {
        String title = Localizer.getString(ChoiceDialog.class, "WARNING");
        return createDialog(parent, WARNING_ICON.toString(), title);
    }

    /**
     * Returns a ChoiceDialog instance that is customized for an "error" message.<br>
     * The dialog shows a flash error icon.
     * 
     * @param parent Component of the dialog
     */
    public static ChoiceDialog showError(Component parent) {
        String title = Localizer.getString(ChoiceDialog.class, "ERROR");
        return createDialog(parent, ERROR_ICON.toString(), title);
    }

    /**
     * Returns a ChoiceDialog instance that is customized for an "question" message.<br>
     * The dialog shows a "?"-question icon.
     * 
     * @param parent Component of the dialog
     */
    public static ChoiceDialog showQuestion(Component parent) {
        String title = Localizer.getString(ChoiceDialog.class, "QUESTION");
        return createDialog(parent, QUESTION_ICON.toString(), title);
    }
    
    /**
     * Generic create dialog routine
     * 
     * @param parent Component of the dialog
     * @param iconURL reference to the customized icon
     * @param title of the dialog
     */
    public static ChoiceDialog create(Component parent, String iconURL, String title) {
        return createDialog(parent, iconURL, title);
    }

    public static ChoiceDialog createDialog(Component parent, String iconURL, String title) {
        ChoiceDialog dialog;
        // Without a Frame or Dialog owner, the dialog is owned by the shared root frame and a
        // warning code is logged.
        Window parentWindow = WindowUtils.getWindow(parent);
        if (parentWindow instanceof Frame) {
            dialog = new ChoiceDialog((Frame)parentWindow);
        } else if (parentWindow instanceof Dialog) {
            dialog = new ChoiceDialog((Dialog)parentWindow);
        } else {
            dialog = new ChoiceDialog(JOptionPane.getRootFrame());
            Localizer.logCode("COMMONS-0006", Level.WARNING);
        }
        dialog.setIcon(IconLoader.loadIcon(iconURL));
        dialog.setDecisionTitle(title);
        dialog.setTitle(title);
        // The fixed size is applied before centering, because the centered position is computed
        // from this size. Callers that resize later do not re-center.
        dialog.setSize(450, 250);
        Dimension dimension = dialog.getSize();
        if (parentWindow != null) {
            dialog.setLocation(WindowUtils.getCenteredLocation(parentWindow, dimension.width, dimension.height));
        }
        return dialog;
    }

    /**
     * The static utility method for confirming the overwriting of a file, will return true or false depending on the
     * non-technical user answer.
     * 
     * @param parent Component of the dialog
     * @param file this is the existing file that <br>
     *            will become overwritten
     */
    public static boolean confirmOverwrite(Component parent, File file, String helpId) {
        ChoiceDialog dialog = createOverwriteDialog(parent, file, helpId);
        String jobID = "Commons_ShowFileOverwrite";
        Localizer.registerUnit(jobID, dialog);
        int choice = dialog.showAndGetChoice();
        Localizer.unregisterUnit(jobID);
        // Button order is Overwrite, Keep, Cancel. Only Overwrite (0) gives true, and Keep, Cancel
        // and Escape give false.
        return (choice == 0);
    }
    
    /**
     * Creates a prepared dialog for overwriting files.
     */
    public static ChoiceDialog createOverwriteDialog(Component parent, File file, String helpId) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "OVERWRITING"));
        // replaceAll takes a regex pattern and a replacement string, so '$' or '\' in the path are
        // interpreted in the replacement. Backslashes are turned into '/' first.
        dialog.setMessage(Localizer.getString(ChoiceDialog.class, "ASK_OVERWRITING").replaceAll("(%file%)",
                file.toString().replaceAll("([\\\\])", "/")));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(440, 230));
        dialog.setHelpId(helpId);
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
        // The initial focus is on Keep, not on the destructive Overwrite.
        dialog.focusButton(1);
        return dialog;
    }
    
    /**
     * The static utility method for confirming the overwriting of an URL, will return true or false depending on the
     * non-technical user answer.
     * 
     * @param parent Component of the dialog
     * @param file this is the existing file that <br>
     *            will become overwritten
     */
    public static boolean confirmOverwriteUrl(Component parent, FileObject file, VFSConnection sessionData, String helpId) {
        ChoiceDialog dialog = createOverwriteUrlDialog(parent, file, sessionData, helpId);
        String jobID = "Commons_ShowFileOverwrite";
        Localizer.registerUnit(jobID, dialog);
        int choice = dialog.showAndGetChoice();
        Localizer.unregisterUnit(jobID);
        return (choice == 0);
    }
    
    /**
     * Creates a prepared dialog for overwriting URL files.
     */
    public static ChoiceDialog createOverwriteUrlDialog(Component parent, FileObject file, VFSConnection sessionData, String helpId) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "OVERWRITING"));
        dialog.setMessage(StringUtils.replaceAll(Localizer.getString(ChoiceDialog.class, "ASK_OVERWRITING_URL"), "(%url%)",
                VFSUtils.getDisplayURIWithoutCredentials(file, sessionData)));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(440, 230));
        dialog.setHelpId(helpId);
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
        dialog.focusButton(1);
        return dialog;
    }
    
    public static File[] confirmOverwriteFiles(Component parent, File file[], String helpId) {
        boolean overwriteAll = false;
        boolean keepAll = false;
        Vector fileVector = new Vector(0);
        // This counts only the existing files. The Overwrite All and Keep All buttons are enabled
        // only when at least two existing files need a decision.
        int fileCount = 0; // enables or disables the 'overwrite all' and 'keep all' buttons
        for (File thisFile : file) {
            if (thisFile != null && thisFile.exists()) {
                fileCount++;
            }
        }
        for (File thisFile : file) {
            if (thisFile != null && thisFile.exists()) {
                // After Overwrite All, the remaining existing files are added without asking.
                // After Keep All, they are dropped.
                if (overwriteAll) {
                    fileVector.addElement(thisFile);
                } else if (!keepAll) {
                    ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
                            Localizer.getString(ChoiceDialog.class, "OVERWRITING"));
                    dialog.setMessage(Localizer.getString(ChoiceDialog.class, "ASK_OVERWRITING").replaceAll("(%file%)",
                            thisFile.toString().replaceAll("([\\\\])", "/")));
                    dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
                    dialog.setSize(new Dimension(550, 230));
                    dialog.setHelpId(helpId);
                    dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
                    JButton button1 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE_ALL"));
                    button1.setName("BUTTON_OVERWRITE_ALL");
                    button1.setEnabled(fileCount >= 2);
                    dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
                    JButton button2 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP_ALL"));
                    button2.setName("BUTTON_KEEP_ALL");
                    button2.setEnabled(fileCount >= 2);
                    dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
                    // The initial focus is on Keep (index 2) among the five buttons.
                    dialog.focusButton(2);
                    String jobID = "Commons_FilesOverwrite";
                    Localizer.registerUnit(jobID, dialog);
                    int choice = dialog.showAndGetChoice();
                    Localizer.unregisterUnit(jobID);
                    if (choice == 0) { // Overwrite
                        fileVector.addElement(thisFile);
                    } else if (choice == 1) { // Overwrite All
                        fileVector.addElement(thisFile);
                        overwriteAll = true;
                    } else if (choice == 2) { // Keep
                        // don't add this file to the list
                    } else if (choice == 3) { // Keep All
                        keepAll = true;
                    } else if (choice == -1 || choice == 4) { // Cancel
                        fileVector.removeAllElements();
                        return null;
                    }
                }
            } else {
                // Null or missing entries are passed through unchanged, so the result can contain
                // nulls and keeps the input order.
                fileVector.addElement(thisFile);
            }
        }
        int arraySize = fileVector.size();
        File[] fileArray = null;
        fileArray = new File[arraySize];
        for (int f = 0; f < arraySize; f++) {
            fileArray[f] = (File) fileVector.elementAt(f);
        }
        fileVector.removeAllElements();
        return fileArray;
    }
    
    public static FileObject[] confirmOverwriteRemoteFiles(Component parent, FileObject file[], String helpId) {
        boolean overwriteAll = false;
        boolean keepAll = false;
        Vector fileVector = new Vector(0);
        int fileCount = 0; // enables or disables the 'overwrite all' and 'keep all' buttons
        for (FileObject thisFile : file) {
            // The existence check uses the same arguments in both loops, so fileCount matches the
            // files that are actually asked about.
            if (thisFile != null && VFSUtils.exists(thisFile, false)) {
                fileCount++;
            }
        }
        for (FileObject thisFile : file) {
            if (thisFile != null && VFSUtils.exists(thisFile, false)) {
                // The rules here are the same as in confirmOverwriteFiles. Cancel or -1 returns
                // null, and files that are missing or null are kept.
                if (overwriteAll) {
                    fileVector.addElement(thisFile);
                } else if (!keepAll) {
                    ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
                            Localizer.getString(ChoiceDialog.class, "OVERWRITING"));
                    dialog.setMessage(StringUtils.replaceAll(Localizer.getString(ChoiceDialog.class, "ASK_OVERWRITING"), "(%file%)",
                            VFSUtils.getDisplayURIUsernameOnly(thisFile, null)));
                    dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
                    dialog.setSize(new Dimension(550, 230));
                    dialog.setHelpId(helpId);
                    dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
                    JButton button1 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_OVERWRITE_ALL"));
                    button1.setName("BUTTON_OVERWRITE_ALL");
                    button1.setEnabled(fileCount >= 2);
                    dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
                    JButton button2 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_KEEP_ALL"));
                    button2.setName("BUTTON_KEEP_ALL");
                    button2.setEnabled(fileCount >= 2);
                    dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
                    dialog.focusButton(2);
                    String jobID = "Commons_FilesOverwrite";
                    Localizer.registerUnit(jobID, dialog);
                    int choice = dialog.showAndGetChoice();
                    Localizer.unregisterUnit(jobID);
                    if (choice == 0) { // Overwrite
                        fileVector.addElement(thisFile);
                    } else if (choice == 1) { // Overwrite All
                        fileVector.addElement(thisFile);
                        overwriteAll = true;
                    } else if (choice == 2) { // Keep
                        // don't add this file to the list
                    } else if (choice == 3) { // Keep All
                        keepAll = true;
                    } else if (choice == -1 || choice == 4) { // Cancel
                        fileVector.removeAllElements();
                        return null;
                    }
                }
            } else {
                fileVector.addElement(thisFile);
            }
        }
        int arraySize = fileVector.size();
        FileObject[] fileArray = null;
        fileArray = new FileObject[arraySize];
        for (int f = 0; f < arraySize; f++) {
            fileArray[f] = (FileObject) fileVector.elementAt(f);
        }
        fileVector.removeAllElements();
        return fileArray;
    }
    
    /**
     * The static dialog for indicating the invalid Java version issue.
     * 
     * @param parent Component of the dialog
     * @param version required Java (Runtime) version text
     */
    public static void showInvalidJava(Component parent, String version, String url) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.ERROR_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "INVALID_JAVA"));
        // version goes into the replacement string of replaceAll. A null version would throw here.
        dialog.setMessage(Localizer.getString(ChoiceDialog.class, "INVALID_JAVA_MSG").replaceAll("(%version%)", version));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(480, 260));
        if (url != null) {
	        dialog.addUrlButton(url, url);
        }
        dialog.addStandardButton(ChoiceDialog.BUTTON_CLOSE).setName("BUTTON_CLOSE");
        dialog.focusButton(0);
        String jobID = "Commons_InvalidJava";
        Localizer.registerUnit(jobID, dialog);
        dialog.showAndGetChoice();
        Localizer.unregisterUnit(jobID);
    }

    /**
     * The static dialog for indicating the invalid Unlimited Key Strength issue with a simple configuration choice.
     * 
     * @param parent Component of the dialog
     */
    public static boolean installUnlimitedKeyPolicy(Component parent, String version, String updateLocation) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.INFO_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "INVALID_UKS"));
        dialog.setMessage(Localizer.getString(ChoiceDialog.class, "INVALID_UKS_MSG"));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(600, 300));
        if (updateLocation != null) {
	        dialog.addUrlButton(updateLocation, updateLocation);
        }
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "INVALID_UKS_INSTALL")).setName("INVALID_UKS_INSTALL");
        // The name BUTTON_CLOSE is set on a Cancel button. Index 0 is Install, and any other
        // choice leaves the loop.
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CLOSE");
        dialog.focusButton(1);
        String jobID = "Commons_InvalidUKS";
        Localizer.registerUnit(jobID, dialog);
        boolean doneFine = false;
        // This loops until installation succeeds or any button other than Install is chosen. A
        // failed installation shows the dialog again with the same buttons.
        while (true) {
            int choice = dialog.showAndGetChoice();
            if (choice == 0) {
                try {
                    // ensure to have a proper java install
                    String javaHome = System.getProperty("java.home");
                    if (!javaHome.endsWith(File.separator)) {
                        javaHome += File.separator;
                    }
                    File libPath = new File(javaHome + "lib" + File.separator + "security");
                    // The policy jars are written only into a directory that can be written.
                    // Otherwise nothing happens and the dialog is shown again.
                    if (libPath.isDirectory() && libPath.exists() && libPath.canWrite()) {
                        File jarPolicyFile = new File(libPath + File.separator + "local_policy.jar");
                        File jarUSPolicyFile = new File(libPath + File.separator + "US_export_policy.jar");
                        // First, backup of original policy files
                        try {
                            // Each original jar is renamed to a .orig copy first.
                            // resetUnlimitedKeyStrength restores only when both .orig files exist,
                            // so the two copies belong together. A failed rename returns false and
                            // is ignored here.
                            jarPolicyFile.renameTo(new File(jarPolicyFile + ".orig"));
                        } catch (Exception e) {
                            // ignore
                        }
                        try {
                            jarUSPolicyFile.renameTo(new File(jarUSPolicyFile + ".orig"));
                        } catch (Exception e) {
                            // ignore
                        }
                        // overwrite policy files
                        String resourcePath = "/com/lf/commons/resource/jcepolicy" + version + "/";
                        InputStream isPolicy = ChoiceDialog.class.getResourceAsStream(resourcePath + jarPolicyFile.getName());
                        InputStream isUSPolicy = ChoiceDialog.class.getResourceAsStream(resourcePath + jarUSPolicyFile.getName());
                        // The second jar is written only if the first write succeeded, so a
                        // failure can leave just local_policy.jar replaced.
                        if (FileUtils.write(jarPolicyFile.getAbsolutePath(), isPolicy, false) &&
                            FileUtils.write(jarUSPolicyFile.getAbsolutePath(), isUSPolicy, false)) {
                            doneFine = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Show the dialog again in case there was an installation problem
            } else {
                break;
            }
        }
        Localizer.unregisterUnit(jobID);
        return doneFine;
    }
    
    /**
     * The static dialog for resetting the full UKS to only 128 bit cryptography!<br>
     * Please note that country specific restrictions of import / export regulations of strong cryptography should be
     * respected!
     * 
     * @param parent Component of the dialog
     */
    public static boolean resetUnlimitedKeyStrength(Component parent, String version) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.INFO_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "RESET_UKS"));
        dialog.setMessage(Localizer.getString(ChoiceDialog.class, "RESET_UKS_MSG"));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(600, 300));
        dialog.setHelpId(Localizer.getValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_UKS"));
        dialog.addButton(Localizer.getString(ChoiceDialog.class, "RESET_UKS_RESET")).setName("RESET_UKS_RESET");
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
        dialog.focusButton(1);
        
        String jobID = "Commons_ResetUKS";
        Localizer.registerUnit(jobID, dialog);
        boolean doneFine = false;
        // This repeats until the reset succeeds or a choice other than Reset is made.
        while (!doneFine) {
            int choice = dialog.showAndGetChoice();
            if (choice == 0) {
                try {
                    // ensure to have a proper java install
                    String javaHome = System.getProperty("java.home");
                    if (!javaHome.endsWith(File.separator)) {
                        javaHome += File.separator;
                    }
                    File libPath = new File(javaHome + "lib" + File.separator + "security");
                    if (libPath.isDirectory() && libPath.exists() && libPath.canWrite()) {
                        File jarPolicyFile = new File(libPath + File.separator + "local_policy.jar");
                        File jarUSPolicyFile = new File(libPath + File.separator + "US_export_policy.jar");
                        // if there is an "original" version, jump in!
                        File origPolicyFile = new File(libPath + File.separator + "local_policy.jar.orig");
                        File origUSPolicyFile = new File(libPath + File.separator + "US_export_policy.jar.orig");
                        // The limited jars are restored only when both backups exist. If a rename
                        // fails after the deletes, doneFine stays false and the dialog is shown
                        // again.
                        if (origPolicyFile.exists() && origUSPolicyFile.exists()){
                            // delete current unlimited version
                            jarPolicyFile.delete();
                            jarUSPolicyFile.delete();
                            // rename orig(inal) (limited) to proper version
                            doneFine = origPolicyFile.renameTo(jarPolicyFile) && origUSPolicyFile.renameTo(jarUSPolicyFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Show the dialog again in case there was an installation problem
            } else {
                break;
            }
        }
        Localizer.unregisterUnit(jobID);
        return doneFine;
    }
    
    /**
     * The static dialog for confirming the termination of all active tasks.<br>
     * Return true or false depending on the non-technical user answer.
     */
    public static boolean confirmTerminate(Component parent, StatusBar statusBar, TaskMonitor2 taskMonitor) {
        ChoiceDialog dialog = showWarning(parent);
        JButton button = dialog.addStandardButton(ChoiceDialog.BUTTON_YES);
        button.setText(Localizer.getString(ChoiceDialog.class, "TERMINATE")); // this is a normal button
        button.setName("TERMINATE"); // this is a normal button
        String text, jobID;
        dialog.setSize(520, 220);
        dialog.setHelpId(Localizer.getValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS"));
        text = "";
        // The focus goes to button 0, TERMINATE, when exiting is possible. Otherwise it goes to
        // button 1, which is the combo button when auto-off is available and CANCEL when it is
        // not.
        if (taskMonitor.canExit()) {
            text = Localizer.getString(ChoiceDialog.class, "TERMINATE_TASKS_EXIT");
            dialog.focusButton(0);
        } else {
            text = Localizer.getString(ChoiceDialog.class, "TERMINATE_TASKS_NO_EXIT");
            dialog.focusButton(1);
        }
        dialog.setMessage(text);

        // The Auto-Off combo button 
        jobID = "CloseTerminate";
        ComboButton buttonCombo = null;
        if (statusBar.isAutoOffAvailable()) {
            // The combo button gets an empty label here. Its text, tooltip and icon are set below
            // from the stored command.
            buttonCombo = dialog.addComboButton("");
            // The combo button is configured before its action command is read, so the last stored
            // auto-off choice decides the initial label, tooltip and icon.
            UnitConfigs.configure(jobID, Localizer.getContext().getApplication().getSettings().getConfiguration(), buttonCombo, "comboButtonAutoOff");
            String lastCmd = buttonCombo.getActionCommand(); 
            // An empty or missing stored command falls back to "normal", the default of the
            // following switch.
            if (lastCmd == null || lastCmd.trim().isEmpty()) {
                lastCmd = "normal";
            }
            String labelKey, tooltipKey;
    		labelKey = "TERMINATE_NORMAL";
            tooltipKey = "TOOLTIP_NORMAL";
    		ImageIcon icon = IconLoader.loadIcon(String.valueOf(StatusBar.NORMAL_ICON));
            switch (lastCmd) {
                case "exit": 
                    labelKey = "TERMINATE_EXIT";
                    tooltipKey = "TOOLTIP_BUTTON_EXIT";
                    icon = IconLoader.loadIcon(String.valueOf(StatusBar.EXIT_ICON));
                    break;
                case "standby": 
                    labelKey = "TERMINATE_STANDBY";
                    tooltipKey = "TOOLTIP_BUTTON_STANDBY";
                    icon = IconLoader.loadIcon(String.valueOf(StatusBar.STANDBY_ICON));
                    break;
                case "logoff": 
                    labelKey = "TERMINATE_LOGOFF";
                    tooltipKey = "TOOLTIP_BUTTON_LOGOFF";
                    icon = IconLoader.loadIcon(String.valueOf(StatusBar.LOGOFF_ICON));
                    break;
                case "reboot": 
                    labelKey = "TERMINATE_REBOOT";
                    tooltipKey = "TOOLTIP_BUTTON_REBOOT";
                    icon = IconLoader.loadIcon(String.valueOf(StatusBar.REBOOT_ICON));
                    break;
                case "shutdown": 
                    labelKey = "TERMINATE_SHUTDOWN";
                    tooltipKey = "TOOLTIP_BUTTON_SHUTDOWN";
                    icon = IconLoader.loadIcon(String.valueOf(StatusBar.SHUTDOWN_ICON));
                    break;
                default: break;
            }
    		// Localized Button label and tooltip text
            buttonCombo.setText(Localizer.getString(ChoiceDialog.class, labelKey));
            // The tooltip keys are looked up in StatusBar's bundle, not in this class's bundle.
            buttonCombo.setToolTipText(Localizer.getString(StatusBar.class, tooltipKey));
            buttonCombo.setIcon(icon);
            ActionHandler aHandler = new ActionHandler();
            NoopHandler nHandler = new NoopHandler();
            // Then the popup menu items
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_NORMAL"), "normal", IconLoader.loadIcon(String.valueOf(StatusBar.NORMAL_ICON)), aHandler, null));
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_EXIT"), "exit", IconLoader.loadIcon(String.valueOf(StatusBar.EXIT_ICON)), aHandler, null));
            // Actions the status bar does not support still appear as menu items, but they get the
            // handler that does nothing.
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_STANDBY"), "standby", IconLoader.loadIcon(String.valueOf(StatusBar.STANDBY_ICON)), statusBar.isStandbySupported() ? aHandler : nHandler, null));
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_LOGOFF"), "logoff", IconLoader.loadIcon(String.valueOf(StatusBar.LOGOFF_ICON)), statusBar.isLogoffSupported() ? aHandler : nHandler, null));
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_REBOOT"), "reboot", IconLoader.loadIcon(String.valueOf(StatusBar.REBOOT_ICON)), statusBar.isRebootSupported() ? aHandler : nHandler, null));
            buttonCombo.addItem(new PopupMenuItem(Localizer.getString(StatusBar.class, "POPUP_SHUTDOWN"), "shutdown", IconLoader.loadIcon(String.valueOf(StatusBar.SHUTDOWN_ICON)), statusBar.isShutdownSupported() ? aHandler : nHandler, null));
        }
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL"); // this is a normal button
        Localizer.registerUnit(jobID, dialog);
        int choice = dialog.showAndGetChoice();
        // Index 1 is the combo button only when it exists. Without auto-off, index 1 is CANCEL and
        // the command is not stored.
        if (buttonCombo != null && choice == 1) {
            statusBar.setAutoOffCommand(buttonCombo.getActionCommand());
            UnitConfigs.store(jobID, Localizer.getContext().getApplication().getSettings().getConfiguration(), buttonCombo, "comboButtonAutoOff");
        }
        Localizer.unregisterUnit(jobID);
        // Only the first button, TERMINATE, confirms. The combo button, CANCEL and a close without
        // choice (-1) all give false.
        boolean doit = (choice == 0);
        return doit;
    }
    
    /**
     * The static dialog asking whether the pending auto-off command shall be carried out now.<br>
     * The command button counts down the given number of seconds and is clicked automatically
     * when the countdown has ended while the dialog is still showing.<br>
     * Returns true if the cancel button was chosen.
     */
    public static boolean confirmAutoOffCancel(Component parent, int seconds, String termCommand) {
        String caption, text, jobID;
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
        		Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL"));
        switch (termCommand) {
            case "exit":
                text = Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL_EXIT");
                caption = Localizer.getString(ChoiceDialog.class, "TERMINATE_EXIT"); 
                break;
            case "standby":
                text = Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL_STANDBY");
                caption = Localizer.getString(ChoiceDialog.class, "TERMINATE_STANDBY");
                break;
            case "logoff":
                text = Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL_LOGOFF");
                caption = Localizer.getString(ChoiceDialog.class, "TERMINATE_LOGOFF");
                break;
            case "reboot":
                text = Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL_REBOOT");
                caption = Localizer.getString(ChoiceDialog.class, "TERMINATE_REBOOT"); 
                break;
            case "shutdown":
                text = Localizer.getString(ChoiceDialog.class, "TERMINATE_CANCEL_SHUTDOWN");
                caption = Localizer.getString(ChoiceDialog.class, "TERMINATE_SHUTDOWN");
                break;
            default: 
                Localizer.log(Level.WARNING, "Unknown command " + termCommand + " for ChoiceDialog.showAutoOffCancelDialog()");
                // An unknown command returns true without showing anything, which is the same as
                // the user cancelling.
                return true;
        }
        dialog.setMessage(text);
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(520, 260));
        dialog.setHelpId(Localizer.getValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_CANCEL"));
        final JButton b1 = dialog.addStandardButton(ChoiceDialog.BUTTON_YES);
        b1.setName("BUTTON_YES"); // this is a normal button
        b1.setText(caption); 
        final String b1Caption = caption;
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL"); // this is a normal button
        dialog.focusButton(1);
        jobID = "Commons_ExitCancel";
        Localizer.registerUnit(jobID, dialog);
        // The countdown thread changes the button text off the event thread. It stops as soon as
        // the dialog is no longer showing. For seconds=10 it shows the labels [10] to [0], about
        // 11 seconds in all, and then clicks the YES button if the dialog is still open.
        new Thread(() -> {
            try {
                // countdown loop during dialog is open
                for (int i=seconds; i>=0; i--) {
                    b1.setText(b1Caption + " [" + i + "]");
                    Thread.sleep(1000);
                    if (!dialog.isShowing()) {
                        // dialog has been closed during the wait/count sleep period
                        return;
                    }
                }
            } catch (Exception e) {
                // ignore this exception, fall through to the action event
            }
            // Check if dialog is still visible ...
            if (!dialog.isShowing()) {
                return;
            }
            // ... simulate the YES_BUTTON
            b1.doClick();
        }, "[commons] Choice Dialog Auto-off").start();
        int choice = dialog.showAndGetChoice();
        Localizer.unregisterUnit(jobID);
        // The buttons are YES, which gets the command caption, and then CANCEL. The result is true
        // only for CANCEL at index 1. A timeout, YES or Escape (-1) all give false.
        boolean doit = (choice == 1);
        return doit;
    }
    
    /**
     * Sets the focus onto the button with the given index;
     * nothing happens if the button index is not valid.<br>
     * The button index refers to the total of all added buttons by order of appearance.
     */
    public void focusButton(int buttonIndex) {
        // The index is checked against buttonPanel only, so URL buttons are never counted. An
        // invalid index is ignored.
        Component[] allComponents = buttonPanel.getComponents();
        if (buttonIndex >= 0 && buttonIndex < allComponents.length) {
            allComponents[buttonIndex].requestFocus();
        }
    }

   /**
    * Updates the settings of this dialog from the configuration.
    * 
    * @param unitName of the corresponding unit, i.e. defined by the application
    * @param conf reference for reading the corresponding properties 
    */
    @Override
    public void configureUnit(String unitName, Configuration conf) {
        // The key "this" matches the name set on the dialog in initComponents.
        UnitConfigs.configure(unitName, conf, this, "this");
    }

   /**
    * Stores the settings of this dialog into the configuration.
    * 
    * @param unitName of the corresponding unit, i.e. defined by the application
    * @param conf reference for writing the corresponding properties 
    */
   @Override
    public void storeUnit(String unitName, Configuration conf) {
        UnitConfigs.store(unitName, conf, this, "this");
    }

    /**
     * See description of {@link ConfigurableUnit} further for usage details.<br>
     * Nothing to be done here.
     */
    @Override
    public void unitRegistered(UnitRegistry ur, String unitName) {
        // nothing to be done here
    }

    /**
     * Defines the help function to be linked to the question mark, help context sensitive help button.<br>
     * This function may be <code>null</code> always in order to deactivate the help button.
     */
    public void setHelpId(String helpId) {
        // A null help id disables the help button. A non-null id enables it.
        this.helpId = helpId;
        helpButton.setEnabled(this.helpId != null);
    }
    
    /**
     * See description of {@link ConfigurableUnit} further for usage details.<br>
     * Nothing to be done here.
     */
    @Override
    public void unitUnregistered(UnitRegistry ur, String unitName) {
        // nothing to be done here
    }

    public static boolean confirmIgnoreLosers(Component parent, File[] winners, File[] losers, String helpId) {
        for (File thisFile: losers) {
            if (thisFile != null) {
                ChoiceDialog dialog = createDialog(parent, ChoiceDialog.QUESTION_ICON.toString(),
                        Localizer.getString(ChoiceDialog.class, "IGNORE_LOSERS"));
                dialog.setMessage(Localizer.getString(ChoiceDialog.class, "ASK_IGNORE_LOSERS").replaceAll("(%file%)",
                		thisFile.toString().replaceAll("([\\\\])", "/")));
                dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
                dialog.setSize(new Dimension(550, 230));
                dialog.setHelpId(helpId);
                JButton button1 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_IGNORE"));
                button1.setName("BUTTON_IGNORE");
                // Ignoring needs at least one valid file to continue with. Ignore All also needs
                // more than one invalid file.
                button1.setEnabled(winners.length >= 1);
                JButton button2 = dialog.addButton(Localizer.getString(ChoiceDialog.class, "BUTTON_IGNORE_ALL"));
                button2.setName("BUTTON_IGNORE_ALL");
                button2.setEnabled(losers.length > 1 && winners.length >= 1);
                dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
                dialog.focusButton(1);
                String jobID = "Commons_FilesIgnore";
                Localizer.registerUnit(jobID, dialog);
                int choice = dialog.showAndGetChoice();
                Localizer.unregisterUnit(jobID);
                // Each non-null invalid file is asked about in turn. Choice 0 moves on to the next
                // file, Ignore All accepts the rest, and Cancel or Escape returns false.
                if (choice == 0) { // Ignore
                    // ignore just this file, go on with next one
                } else if (choice == 1) { // Ignore All
                    return true;
                } else if (choice == -1 || choice == 2) { // Cancel or Close
                    return false;
                }
            }
        }
        // An empty or all-null losers array returns true without showing a dialog.
        return true;
    }
    
    /**
     * The static utility method for confirming data loss, will return true or false depending on the
     * non-technical user answer.
     * 
     * @param parent Component of the dialog
     * @param helpId inline help context id
     */
    public static boolean confirmDataLoss(Component parent, String helpId) {
        ChoiceDialog dialog = createDataLossDialog(parent, helpId);
        String jobID = "Commons_ShowDataLoss";
        Localizer.registerUnit(jobID, dialog);
        int choice = dialog.showAndGetChoice();
        Localizer.unregisterUnit(jobID);
        return (choice == 0);
    }
    
    /**
     * Creates a prepared dialog for warning of data loss.
     */
    public static ChoiceDialog createDataLossDialog(Component parent, String helpId) {
        ChoiceDialog dialog = createDialog(parent, ChoiceDialog.WARNING_ICON.toString(),
                Localizer.getString(ChoiceDialog.class, "DATA_LOSS"));
        dialog.setMessage(Localizer.getString(ChoiceDialog.class, "ASK_DATA_LOSS"));
        dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(440, 230));
        dialog.setHelpId(helpId);
        dialog.addStandardButton(ChoiceDialog.BUTTON_CONTINUE).setName("BUTTON_CONTINUE");
        dialog.addStandardButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
        // The initial focus is on Cancel, so Enter does not confirm the data loss by default.
        dialog.focusButton(1);
        return dialog;
    }
    
    
    /** Builds the GUI components. */
    private void initComponents() {
        dialogPane = new JPanel();
        decisionPanel = new JPanel();
        panel4 = new JPanel();
        iconLabel = new JLabel();
        messageLabel = new JLabel();
        checkBoxFlag_I18N = new JCheckBox();
        buttonBar = new JPanel();
        urlPanel = new JPanel();
        buttonPanel = new JPanel();
        toolBar = new JToolBar();
        helpButton = new JButton();

        //======== this ========
        setTitle("Choice Dialog");
        // APPLICATION_MODAL blocks input to all windows of the application, not only the owner.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The window close button does nothing until bindCloseKey installs its own handler.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== decisionPanel ========
            {
                decisionPanel.setBorder(new TitledBorder(null, "Please make your decision...", TitledBorder.LEADING, TitledBorder.TOP));
                decisionPanel.setName("panel1");
                decisionPanel.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, TableLayout.FILL},
                    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));

                //======== panel4 ========
                {
                    panel4.setBorder(new EmptyBorder(5, 0, 0, 0));
                    panel4.setName("panel4");
                    panel4.setLayout(new BorderLayout());
                }
                decisionPanel.add(panel4, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                //---- iconLabel ----
                iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/information_32.png")));
                iconLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
                iconLabel.setName("labelIcon");
                decisionPanel.add(iconLabel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                //---- messageLabel ----
                messageLabel.setText("<html><i>Do you like to...</i></html>");
                messageLabel.setVerticalAlignment(SwingConstants.TOP);
                messageLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
                messageLabel.setName("labelHelp");
                decisionPanel.add(messageLabel, new TableLayoutConstraints(1, 1, 1, 2, TableLayout.FULL, TableLayout.FULL));

                //---- checkBoxFlag_I18N ----
                checkBoxFlag_I18N.setText("Do not show again");
                checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
                decisionPanel.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(decisionPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== urlPanel ========
                {
                    urlPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
                    urlPanel.setName("panelURL");
                    urlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                }
                buttonBar.add(urlPanel, BorderLayout.WEST);

                //======== buttonPanel ========
                {
                    buttonPanel.setName("panelButtons");
                    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                }
                buttonBar.add(buttonPanel, BorderLayout.CENTER);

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
                buttonBar.add(toolBar, BorderLayout.EAST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack computes a preferred size. createDialog then overrides it with a fixed size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The handling is deferred to a later event so that a button's own action listeners finish
        // before the dialog hides. The result is whatever selectedIndex holds once
        // setVisible(true) returns in showAndGetChoice.
        SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            // Esc
            if (source == getRootPane()) {
                setVisible(false);
                return;
            }
            if (source == helpButton) {
                Localizer.showHelp(helpId);
                return;
            }
            // action handling in this case!
            Component[] allComponents = buttonPanel.getComponents();
            // search for selected index in array
            for (int i = 0; i < allComponents.length; i++) {
                if (allComponents[i] == source) {
                    selectedIndex = i;
                    break;
                }
            }
            setVisible(false);
        });
    }
    
    
    private JPanel dialogPane;
    private JPanel decisionPanel;
    private JPanel panel4;
    private JLabel iconLabel;
    private JLabel messageLabel;
    private JCheckBox checkBoxFlag_I18N;
    private JPanel buttonBar;
    private JPanel urlPanel;
    private JPanel buttonPanel;
    private JToolBar toolBar;
    private JButton helpButton;
    

    /** Hands the chosen auto-off command on to the combo button that holds the menu item. */
    static class ActionHandler implements java.awt.event.ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // the combo button itself takes up the chosen item's text, icon and command
        }
    }

    /** Ignores the choice of a command that the system does not support. */
    static class NoopHandler implements java.awt.event.ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            ((JComponent) e.getSource()).setEnabled(false);
        }
    }

    public static ChoiceDialog create(Component parent) {
        return showWarning(parent);
    }

    /** Adds the standard button of the BUTTON_xxx type; its position is the index that showChoice returns. */
    public JButton getButton(int buttonType) {
        return addStandardButton(buttonType);
    }

    /** Makes the button at this position the one that Enter presses. */
    public void setDefaultOption(int index) {
        getRootPane().setDefaultButton((JButton) buttonPanel.getComponent(index));
    }

    public int showChoice() {
        return showAndGetChoice();
    }
}

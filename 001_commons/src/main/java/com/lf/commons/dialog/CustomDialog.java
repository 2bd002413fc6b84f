package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.g.webservice.UpdatePanel;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.view.chooser.FormView;
import com.lf.commons.view.chooser.PanelView;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultCaret;

/**
 * Dialog box framework for creating single dialogs at runtime.<br>
 * <br>
 * The framework provides a configurable message area and button panel and an
 * empty center panel that must be filled with content supplied at runtime.<br>
 * <br>
 * There are static create-methods for various standard usages:
 * <ul>
 * <li>{@link #createTextDialog} - for informational text</li>
 * <li>{@link #createMonospaceDialog} - for multi-line output (monospace)</li>
 * <li>{@link #createPanelDialog}  - for a specialized panel editor component</li>
 * <li>{@link #createFormDialog} - for a form component with single records</li>
 * <li>{@link #createListDialog} - for custom views that use JList internally</li>
 * </ul>
 * Other views may be installed with the static method {@link #createDialog}.<br>
 * <br>
 * The {@link #showModal} method is normally used to invoke the dialog, causing
 * it to become visible. After closing, it can be disposed when it is no longer
 * required.<br>
 * <br>
 * Note: The no-argument constructor may only be used at design time.
 * <br>
 */
public class CustomDialog extends JDialog implements ConfigurableUnit, ActionListener {

  /**
   * Result code returned by showModal when the OK button closed the dialog; extra button codes
   * must differ from this and from RESULT_CANCEL.
   */
  public static final int RESULT_OK = 1;
  public static final int RESULT_CANCEL = 2;

  /**
   * Starts as RESULT_CANCEL, so closing the dialog without any button, for example through a close
   * key, reports a cancel.
   */
  protected int result = RESULT_CANCEL;
  protected String helpId = null;

  protected Component content = null;
  protected HierarchyBoundsListener boundsListener = null;
  /**
   * Maps Integer button codes to extra JButtons; created lazily by addButton, so it stays null
   * until the first extra button is added.
   */
  protected Hashtable extraButtons = null;

  private JPanel centerPanel;
  private JPanel messagePanel;
  private JLabel messageLabel;
  private JCheckBox checkBoxFlag_I18N;
  private JPanel buttonBar;
  private JPanel buttonPanel;
  private JButton buttonOK_I18N;
  private JButton buttonCancel_I18N;
  private JButton helpButton;
  private StatusBar statusBar;


  @I18nBundle(
      entries = {
          @I18nEntry(key = "TITLE", value = "Custom Dialog"),
          @I18nEntry(key = "JWS_UPDATE_TITLE", value = "Web Start Update Check"),
          @I18nEntry(key = "JWS_UPDATE", value = "Update"),
          @I18nEntry(key = "JWS_UPDATE_TIP", value = "Install selected versions but keep this version"),
          @I18nEntry(key = "JWS_UPDATE_REMOVE", value = "Update & Remove"),
          @I18nEntry(key = "JWS_UPDATE_REMOVE_TIP", value = "Install selected versions and remove this version (replace)"),
      }
  )
  public CustomDialog() throws InstantiationException {
    // Outside a GUI builder this constructor always throws, because a dialog built here would have
    // no owner and no button listeners.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
    initComponents();
  }


  public CustomDialog(Frame owner) {
    // The owner is handed to the superclass before the null check, so the check only decides
    // whether construction completes.
    super(owner);
    if (owner == null) {
      throw new NullPointerException("Frame owner must not be null");
    }
    super.setModal(true);

    initComponents();
    if (Beans.isDesignTime()) {
      return;
    }
    // Skipped at design time, which leaves the builder preview with the unlocalized title, the
    // sample check box and unwired buttons.
    finishSetup();
  }


  public CustomDialog(Dialog owner) {
    super(owner);
    super.setModal(true);

    initComponents();
    if (Beans.isDesignTime()) {
      return;
    }
    finishSetup();
  }


  private void finishSetup() {
    Localizer.localize(this, CustomDialog.class);
    // The check box stays hidden until setCheckBoxOption adds it back to the panel.
    messagePanel.remove(checkBoxFlag_I18N);
    super.setTitle("");

    // hook up the default buttons
    Vector component = new Vector(0);
    // Every JButton under buttonBar is collected, including the help button in the tool bar, so
    // actionPerformed sees OK, Cancel and Help. Extra buttons added later wire themselves in
    // addButton.
    ComponentUtils.collectComponents(buttonBar, component, JButton.class.getName());
    for (int i=0, n=component.size(); i < n; i++) {
      ((JButton)component.elementAt(i)).addActionListener(this);
    }
    component.removeAllElements();

    // remove the progress bar from the status bar
    ProgressHandle progress = statusBar.getProgressHandle();
    progress.setMaximum(100);
    // The progress component is taken out of its parent panel, so the status bar shows no progress
    // bar inside this dialog.
    progress.getComponent().getParent().remove(progress.getComponent());
  }


  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    if (extraButtons != null) {
      extraButtons.clear();
    }
  }


  /**
   * Sets the visibility of this dialog box. While the dialog box is visible, a
   * hierarchy bounds listener is installed; it is removed again when the
   * dialog is hidden.
   * @param visible True to make the dialog box visible, false to make it
   *   invisible.
   */
  @Override
  public void setVisible(boolean visible) {
    // The flag prevents a second listener from being installed on repeated show calls, and
    // prevents a double removal on repeated hide calls.
    if (visible && boundsListener == null) {
      boundsListener = ComponentUtils.installBoundsListener(statusBar, this);
    }
    else if (!visible && boundsListener != null) {
      ComponentUtils.removeBoundsListener(this, boundsListener);
      boundsListener = null;
    }
    super.setVisible(visible);
  }


  /**
   * Installs a close key for this dialog. If the specified key is pressed when
   * the dialog has the focus, the same code is executed as if the Cancel button
   * had been clicked.
   * @param keycode  as in KeyEvent.VK_...
   * @see KeyEvent
   */
  public void addCloseKey(int keycode) {
    KeyStroke stroke = KeyStroke.getKeyStroke(keycode, 0);
    // Registered on the root pane, so actionPerformed receives the root pane as the event source
    // and treats the key the same as Cancel.
    super.getRootPane().registerKeyboardAction(this, stroke,
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Closing through the window frame is then routed through DialogWindowListener instead of
    // hiding the dialog directly.
    super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    super.addWindowListener(new InputWindowListener(this));
  }


  /**
   * @param title The center panel's title text.
   */
  public void setPanelTitle(String title) {
    // A null title gives an empty titled border rather than removing the border; use
    // setPanelBorderEnabled(false) to remove it.
    centerPanel.setBorder(new TitledBorder((title != null) ? title:""));
  }


  public void setPanelBorderEnabled(boolean enabled) {
    if (!enabled) {
      centerPanel.setBorder(null);
    }
    else {
      centerPanel.setBorder(new TitledBorder(null, "Please enter...",
          TitledBorder.LEADING, TitledBorder.TOP));
    }
  }


  public void setMessage(String message) {
    messageLabel.setText((message != null) ? message:"");
  }


  public void setMessageVisible(boolean visible) {
    messagePanel.setVisible(visible);
  }


  /**
   * Shows the modal dialog. This method only returns after the dialog has been
   * closed.
   * @return The dialog's result for further processing:<br>
   *   1: The OK button was clicked<br>
   *   2: The Cancel button was clicked, or the dialog was closed<br>
   *   other: An additional button with the specified code was clicked<br>
   * @see #addButton
   */
  public int showModal() {
    // make the dialog visible on the event dispatch thread
    Runnable code = () -> setVisible(true);
    // On the event dispatch thread, setVisible on a modal dialog blocks until the dialog is
    // hidden. Elsewhere, invokeAndWait blocks the caller for the same time. In both cases result
    // is read only after the dialog has closed.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(code);
      }
      catch (Exception e) {
        // If showing the dialog fails, only the stack trace is printed, and the current result is
        // returned, which by default is RESULT_CANCEL.
        e.printStackTrace();
      }
    }
    else {
      setVisible(true);
    }
    return result;
  }


  /**
   * Creates a dialog using the specified strings and content panel. The size
   * of the dialog is preset, but may be adjusted by calling
   * {@link #setSize(java.awt.Dimension)} on the result.
   * @param owner The component that owns the dialog.
   * @param title The dialog title to be shown at the top.
   * @param panelTitle Text for a titled border around the center panel, or
   *   null for an empty title.
   * @param message Explanatory text to be shown above the buttons, or null if
   *   none should be shown.
   * @param content The component that occupies the dialog's main content area.
   * @return The newly created dialog view.
   */
  public static CustomDialog createDialog(Component owner, String title,
      String panelTitle, String message, Component content) {
    // A component that is not inside a Frame or a Dialog falls through to the ownerless branch
    // below.
    Window parent = (owner != null) ? WindowUtils.getWindow(owner):null;
    CustomDialog view;
    if (parent instanceof Frame) {
      view = new CustomDialog((Frame)parent);
    }
    else if (parent instanceof Dialog) {
      view = new CustomDialog((Dialog)parent);
    }
    else {
      view = new CustomDialog((Dialog)null);
      Localizer.log("COMMONS-0006", Level.WARNING);
    }

    view.setTitle(title);
    view.setPanelTitle(panelTitle);
    view.setMessage(message);
    // The fixed 500x290 size replaces the packed size. Centering below uses this size, so a later
    // setSize call leaves the dialog off-centre.
    view.setSize(500, 290);
    Dimension dim = view.getSize();
    if (parent != null) {
      Point location = WindowUtils.centerLocation(parent, dim.width, dim.height);
      view.setLocation(location);
    }

    // install the panel that will provide user interactivity
    view.centerPanel.add(content, BorderLayout.CENTER);
    view.content = content;
    // The component name becomes its simple class name, for example "JScrollPane", which is
    // presumably what the UnitConfigs calls match on.
    content.setName(content.getClass().getSimpleName());

    return view;
  }


  /**
   * Creates a dialog that can be used to view plain text.
   */
  public static CustomDialog createTextDialog(Component owner, String title,
      String panelTitle, String message) {
    JEditorPane area = new JEditorPane();
    area.setEditable(false);

    return createDialog(owner, title, panelTitle, message, new JScrollPane(area));
  }


  /**
   * Creates a dialog that displays a text area.
   */
  public static CustomDialog createMonospaceDialog(Component owner, String title,
      String panelTitle, String message) {
    JTextArea area = new JTextArea();
    area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    area.setEditable(false);
    DefaultCaret caret = (DefaultCaret)area.getCaret();
    // With NEVER_UPDATE the caret does not follow appended text, so the view does not jump to the
    // end while output is added.
    caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

    return createDialog(owner, title, panelTitle, message, new JScrollPane(area));
  }


  /**
   * Creates a dialog using a panel display.
   */
  public static CustomDialog createPanelDialog(Component owner, String title,
      String panelTitle, String message) {
    PanelView view = new PanelView();
    return createDialog(owner, title, panelTitle, message, view);
  }


  /**
   * Creates a dialog using a form panel display.
   */
  public static CustomDialog createFormDialog(Component owner, String title,
      String panelTitle, String message) {
    FormView view = new FormView();
    return createDialog(owner, title, panelTitle, message, view);
  }


  /**
   * Creates a dialog which uses a view that is based on a list (JList).
   */
  public static CustomDialog createListDialog(Component owner, String title,
      String panelTitle, String message) {
    JList view = new JList();
    CustomDialog dialog = createDialog(owner, title, panelTitle, message,
        new JScrollPane(view));
    // link the list to the OK button
    ComponentUtils.installListDefaults(dialog.getOkButton(), new JList[] {view});
    return dialog;
  }


  /**
   * Creates a dialog preconfigured to display version information for a Web
   * Start application and allows updating to newer versions.
   */
  public static CustomDialog createUpdateDialog(Component owner,
      DeployConfig config) {
    UpdatePanel panel = new UpdatePanel();
    CustomDialog dialog = createDialog(owner, Localizer.getString(CustomDialog.class,
        "JWS_UPDATE_TITLE"), null, null, panel);

    dialog.getOkButton().setText(Localizer.getString(CustomDialog.class,
        "JWS_UPDATE"));
    dialog.getOkButton().setToolTipText(Localizer.getString(CustomDialog.class,
        "JWS_UPDATE_TIP"));

    dialog.addButton(
        Localizer.getString(CustomDialog.class, "JWS_UPDATE_REMOVE"),
        Localizer.getString(CustomDialog.class, "JWS_UPDATE_REMOVE_TIP"),
        3, 1);
    dialog.setMessageVisible(false);

    Dimension size = new Dimension(800, 450);
    dialog.setSize(size);
    // Centering happens only when the owner is itself a Window. For any other owner, the location
    // set by createDialog for the 500x290 size is kept.
    if (owner instanceof Window) {
      Window win = (Window)owner;
      dialog.setLocation(WindowUtils.centerLocation(win, size.width, size.height));
    }
    panel.setHost(dialog);
    panel.setAppInfo(config);
    dialog.addCloseKey(KeyEvent.VK_ESCAPE);
    Localizer.getHelpBroker().enableHelpKey((JDialog)dialog);

    return dialog;
  }


  //---  ConfigurableUnit  ------------------------------------------------

  @Override
public void configureUnit(String unit, Configuration config) {
    UnitConfigs.configure(unit, config, this, "this");
    // Uses the key "checkBoxFlag" for the check box, which differs from its component name
    // "checkBoxFlag_I18N". This must match storeUnit so the stored state is read back.
    UnitConfigs.configure(unit, config, checkBoxFlag_I18N, "checkBoxFlag");

    // Content that is a ConfigurableUnit gets the same unit and config, so its settings share the
    // dialog's configuration.
    if (content instanceof ConfigurableUnit) {
      ((ConfigurableUnit)content).configureUnit(unit, config);
    }
  }


  @Override
public void storeUnit(String unit, Configuration config) {
    UnitConfigs.store(unit, config, this, "this");
    UnitConfigs.store(unit, config, checkBoxFlag_I18N, "checkBoxFlag");

    if (content instanceof ConfigurableUnit) {
      ((ConfigurableUnit)content).storeUnit(unit, config);
    }
  }


  @Override
public void unitRegistered(UnitRegistry registry, String unit) {}


  @Override
public void unitUnregistered(UnitRegistry registry, String unit) {}


  //------  Custom Code  --------------------------------------------------

  /**
   * Sets the topic reference to be used when the Help button is clicked.
   * @param topic Reference string used to locate the help topic.
   * A <code>null</code> value disables the help button.
   */
  public void setHelpId(String topic) {
    this.helpId = topic;
    helpButton.setEnabled(this.helpId != null);
  }

  /**
   * Gets the OK button.
   * @return The button that can be clicked to confirm the input.
   */
  public JButton getOkButton() {
    return buttonOK_I18N;
  }

  /**
   * Gets the Cancel button.
   * @return The button that can be clicked to cancel the operation.
   */
  public JButton getCancelButton() {
    return buttonCancel_I18N;
  }

  /**
   * Gets an additional button.
   * @param code The code the button was added with.
   * @return The button registered for the code.
   */
  public JButton getButton(int code) {
    // Before any addButton call, extraButtons is null and this call throws NullPointerException.
    // An unknown code returns null.
    return (JButton)extraButtons.get(code);
  }

  /**
   * Gets the dialog's main content component.
   * @return The content component.
   */
  public Component getContent() {
    return content;
  }

  /**
   * Gets the status bar located at the bottom of the dialog.
   * @return The status bar.
   */
  public StatusBar getStatusBar() {
    return statusBar;
  }

  /**
   * Sets a dialog option, shown as a labeled check box.
   * @param text Text to be shown for the checkbox; null is shown as empty text.
   * @param selected The display state for the check box.
   */
  public void setCheckBoxOption(String text, boolean selected) {
    // Whether the check box is re-added or removed depends on its own visible flag. After
    // finishSetup it has no parent, so a visible check box is re-added in row 1 spanning both
    // columns.
    if (checkBoxFlag_I18N.isVisible()) {
      TableLayoutConstraints tlc = new TableLayoutConstraints(0, 1, 1, 1,
          TableLayout.LEFT, TableLayoutConstraints.FULL);
      messagePanel.add(checkBoxFlag_I18N, tlc);
    }
    else {
      messagePanel.remove(checkBoxFlag_I18N);
    }
    checkBoxFlag_I18N.setText((text != null) ? text:"");
    checkBoxFlag_I18N.setSelected(selected);
  }

  /**
   * Tests whether the check box has been selected.
   * @return <code>true</code> if the check box is selected,
   *   <code>false</code> otherwise.
   */
  public boolean isCheckBoxSelected() {
    return checkBoxFlag_I18N.isSelected();
  }

  /**
   * Adds an "extra" button with the specified name and tooltip text, located in
   * the button panel.<br>
   * When a button is pressed, the dialog closes and the button code is returned
   * from the modal invocation, see {@link #showModal()}.
   * @param name The button label.
   * @param tip The button tooltip.
   * @param code An integer other than RESULT_OK and RESULT_CANCEL, used to
   *   identify the button.
   * @param pos Position in the list, 0-based. If an invalid value is given,
   *   the button is simply appended.
   * @return The created button.
   */
  public JButton addButton(String name, String tip, int code, int pos) {
    // OK, Cancel and duplicate codes are rejected, and the exception message reports all three
    // cases as "already used".
    if (code != CustomDialog.RESULT_OK && code != CustomDialog.RESULT_CANCEL
        && (extraButtons == null || !extraButtons.containsKey(code))) {
      if (extraButtons == null) {
        extraButtons = new Hashtable(0);
      }
      JButton button = new JButton();
      button.setText(name);
      button.setToolTipText(tip);
      button.addActionListener(this);

      extraButtons.put(code, button);
      // Counts the tool bar holding the help button as a child, so with OK, Cancel and Help a pos
      // of 3 appends after the help button.
      if (pos < 0 || pos >= buttonPanel.getComponentCount()) {
        buttonPanel.add(button);
      }
      else {
        buttonPanel.add(button, pos);
      }
      return button;
    }
    throw new IllegalArgumentException("Button code "+code+" is already used");
  }


  //------  Form Setup  ---------------------------------------------------

  private void initComponents() {
    JPanel dialogPane = new JPanel();
    centerPanel = new JPanel();
    messagePanel = new JPanel();
    messageLabel = new JLabel();
    checkBoxFlag_I18N = new JCheckBox();
    buttonBar = new JPanel();
    JPanel panel3 = new JPanel();
    buttonPanel = new JPanel();
    buttonOK_I18N = new JButton();
    buttonCancel_I18N = new JButton();
    JToolBar toolBar = new JToolBar();
    helpButton = new JButton();
    statusBar = new StatusBar();

    //======== this ========
    setTitle("Custom Dialog");
    // Both constructors call setModal(true) before this, and then this line sets
    // APPLICATION_MODAL, so the dialog blocks every window of the application.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    // Closing through the window frame does nothing unless addCloseKey installs a window listener.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      dialogPane.setName("dialogPane");
      dialogPane.setLayout(new BorderLayout());

      //======== centerPanel ========
      {
        centerPanel.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
        centerPanel.setName("panelCenter");
        centerPanel.setLayout(new BorderLayout());

        //======== messagePanel ========
        {
          messagePanel.setBorder(new EmptyBorder(0, 5, 0, 5));
          messagePanel.setName("panel5");
          // Column 0 is a 5-pixel indent, column 1 takes the remaining width. Row 0 holds the
          // message, row 1 holds the optional check box.
          messagePanel.setLayout(new TableLayout(new double[][] {
            {5, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
          ((TableLayout)messagePanel.getLayout()).setVGap(5);

          //---- messageLabel ----
          messageLabel.setText("<html><i>This is not allowed...</i></html>");
          messageLabel.setVerticalAlignment(SwingConstants.TOP);
          messageLabel.setName("labelHelp");
          messagePanel.add(messageLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

          //---- checkBoxFlag_I18N ----
          checkBoxFlag_I18N.setText("Do not show again");
          checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
          messagePanel.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
        }
        centerPanel.add(messagePanel, BorderLayout.SOUTH);
      }
      dialogPane.add(centerPanel, BorderLayout.CENTER);

      //======== buttonBar ========
      {
        buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
        buttonBar.setName("buttonBar");
        // The status bar fills the left column and the buttons take their preferred width in the
        // right column.
        buttonBar.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, TableLayout.PREFERRED},
          {TableLayout.FILL}}));
        ((TableLayout)buttonBar.getLayout()).setHGap(10);

        //======== panel3 ========
        {
          panel3.setName("panel3");
          panel3.setLayout(new FlowLayout());

          //======== buttonPanel ========
          {
            buttonPanel.setName("panelButtons");
            buttonPanel.setLayout(new FlowLayout());

            //---- buttonOK_I18N ----
            buttonOK_I18N.setText("OK");
            buttonOK_I18N.setName("buttonOK_I18N");
            buttonPanel.add(buttonOK_I18N);

            //---- buttonCancel_I18N ----
            buttonCancel_I18N.setText("Cancel");
            buttonCancel_I18N.setName("buttonCancel_I18N");
            buttonPanel.add(buttonCancel_I18N);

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
            buttonPanel.add(toolBar);
          }
          panel3.add(buttonPanel);
        }
        buttonBar.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

        //---- statusBar ----
        statusBar.setProgressVisible(false);
        statusBar.setMessageVisible(false);
        statusBar.setName("statusBar");
        buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // The packed size and location are only a default; createDialog replaces both.
    pack();
    setLocationRelativeTo(getOwner());
  }


  @Override
public void actionPerformed(java.awt.event.ActionEvent e) {
    // The action is deferred so that setVisible(false) runs after the current event finishes. With
    // a modal dialog, this is what releases the blocked showModal call.
    SwingUtilities.invokeLater(() -> {
      Object source = e.getSource();
      if (source == getRootPane() || source == buttonCancel_I18N) {
        result = RESULT_CANCEL;
        setVisible(false);
      }
      else if (source == buttonOK_I18N) {
        result = RESULT_OK;
        setVisible(false);
      }
      else if (source == helpButton) {
        Localizer.openHelp(helpId);
      }
      else if (source instanceof JButton && extraButtons != null
          && extraButtons.containsValue((JButton)source)) {
        for (Enumeration e1 = extraButtons.keys(); e1.hasMoreElements(); ) {
          // The keys were stored by autoboxing an int code, so the unboxing cast always succeeds.
          int code = (Integer)e1.nextElement();
          if (extraButtons.get(code) == source) {
            result = code;
            setVisible(false);
            break;
          }
        }
      }
    });
  }

  public Component getContentComponent() {
    return getContent();
  }

  public int showDialog() {
    return showModal();
  }
}

/*
 * Presents a modal Swing dialog in which the user edits a list of VFSConnection objects. The list
 * sits on the left; on the right are a name field, a protocol combo box and two tabs, one holding
 * a protocol-specific ConnectionPanel and one holding expert settings (retry wait, keep-alive,
 * display flag, encoding). Callers build it with an owner and a VFSFileSystemManager, pass
 * connections to setConnections (stored as clones), call showDialog, then read getResult and
 * getConnections (cloned again). Each handled selection change first writes the controls back into
 * the previously shown connection through saveCurrentSettings, and only then loads the new one in
 * updateDetailPanel. Button, check box and combo events go through actionPerformed into ActionTask
 * on the event dispatch thread, while updateControlStates, updateButtons and updateStatusMessage
 * recompute enablement, highlights and warnings from the selection and the text fields.
 */
package com.lf.commons.dialog;

import com.jgoodies.forms.factories.Borders;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.dropbox.ConnectionPanel;
import com.lf.commons.dropbox.DropboxAuthPanel;
import com.lf.commons.dialog.dropbox.FtpConnectionPanel;
import com.lf.commons.dropbox.GDriveConnectionPanel;
import com.lf.commons.dialog.dropbox.GenericConnectionPanel;
import com.lf.commons.dropbox.S3ConnectionPanel;
import com.lf.commons.dropbox.SftpConnectionPanel;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.PasswordFieldWrapper;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Dialog to manage a list of virtual file system network connections.
 */
public class NetworkConnectionDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener, ListSelectionListener {
  //----- Static definitions -----

  public static URL clientNetworkIcon = NetworkConnectionDialog.class.getResource("/com/lf/commons/resource/client_network_16.png");
  /**
   * Drawn in front of every connection name by ConnectionCellRenderer; clientNetworkIcon above
   * supplies the window icon in initialize.
   */
  public static URL plugIcon = NetworkConnectionDialog.class.getResource("/com/lf/commons/resource/plug_16.png");

  /**
   * Values stored in result; setVisible(true) resets it to RESULT_ABORT, so a dialog closed
   * without OK or Connect reports abort.
   */
  public static final int RESULT_OK = 1;
  public static final int RESULT_CANCEL = 2;
  public static final int RESULT_ABORT = 3;

  //----- Instance definitions -----

  protected ConnectionPanel currentPanel = null;
  /**
   * Set by valueChanged to the connection found by name when exactly one row is selected,
   * otherwise null; the name uniqueness checks and NameDocumentListener act on it.
   */
  protected VFSConnection selectedConnection = null;
  /**
   * Cache keyed by protocol string and filled lazily by getProtocolPanel, so one panel instance
   * per protocol is reused for every connection of that protocol.
   */
  protected Hashtable protocolPanels = null;
  /**
   * Working list that the JList shows and the cell renderer validates against; replacing it
   * requires a new renderer, as setConnections does.
   */
  protected Vector connections = null;
  protected String helpTopic = null;
  protected int result = RESULT_ABORT;
  /**
   * While this is null the Check and Browse buttons stay disabled in updateButtons.
   */
  protected DockingPanel fileBrowser = null;
  /**
   * Installed when the dialog is shown and removed when it is hidden, so at most one is active.
   */
  protected HierarchyBoundsListener hierarchyListener = null;
  /**
   * Blank first entry of the protocol combo box with key "", selected when zero or several
   * connections are selected.
   */
  protected ComboItem emptyProtocolItem = null;
  protected VFSFileSystemManager vfsManager = null;
  /**
   * Wrapper taken from the current panel by prepareWaitCursor and applied on the next
   * setVisible(true); hiding resets it to null so it is used for one opening only.
   */
  protected PasswordFieldWrapper waitCursor = null;
  /**
   * Non-null only while a connection check runs; updateButtons disables Check and Browse during
   * that time.
   */
  protected TaskMonitor runningTask = null;

  /**
   * Its divider state is saved and restored under the key "splitPane" by storeUnit and
   * configureUnit.
   */
  private JSplitPane splitPane;

  /**
   * Its list data is the connections Vector itself, so every selected value is cast straight back
   * to VFSConnection.
   */
  JList listConnections_I18N;
  protected JButton buttonAdd_I18N;
  protected JButton buttonRemove_I18N;
  protected JButton buttonClone_I18N;
  /**
   * When selected, refreshList sorts connections by name and the up and down buttons are disabled;
   * the state is persisted through configureUnit and storeUnit.
   */
  JToggleButton toggleButtonSort_I18N;

  protected JButton buttonUp_I18N;
  protected JButton buttonDown_I18N;

  JButton buttonCheck_I18N;
  JButton buttonBrowse_I18N;

  private JLabel labelName_I18N;
  JTextField textFieldName_I18N;
  private JLabel labelProtocol_I18N;
  /**
   * Items are ComboItem objects whose key is the scheme; getSelectedProtocol and selectProtocol
   * work on that key.
   */
  JComboBox comboBoxProtocols_I18N;
  /**
   * Tab 0 is the server tab and tab 1 the expert tab, in the order buildComponents adds them.
   */
  private JTabbedPane tabbedPane;
  /**
   * Its viewport shows the current protocol panel's component, or nothing when no single
   * connection is selected.
   */
  private JScrollPane serverScroll;
  /**
   * Shows expertPanel only while a protocol panel is shown; otherwise its viewport is empty.
   */
  private JScrollPane expertScroll;
  private JPanel expertPanel;
  private JPanel panelVirtual_I18N;
  JCheckBox checkBoxMaxWait_I18N;
  private JTextField textFieldMaxWait_I18N;
  private JLabel labelSeconds2_I18N;
  JCheckBox checkBoxKeepAlive_I18N;
  private JTextField textFieldKeepAlive_I18N;
  private JLabel labelSeconds1_I18N;
  private JRadioButton radioButtonPing_I18N;
  private JRadioButton radioButtonResolve_I18N;
  private JPanel miscPanel;
  private JCheckBox checkBoxDisplay_I18N;
  private JLabel checkBoxEncoding_I18N;
  /**
   * The value of its selected ComboItem becomes the encoding written by saveCurrentSettings.
   */
  JComboBox comboBoxEncoding_I18N;
  private JPanel buttonBarInner;
  JButton buttonOK_I18N;
  JButton buttonConnect_I18N;
  JButton buttonCancel_I18N;
  JButton buttonHelp;
  /**
   * Shows status and warning messages; initialize removes its progress component.
   */
  StatusBar statusBar;

  //----- Constructors -----

  /**
   * Constructs a NetworkConnectionDialog for use in the visual builder.
   *
   * @throws InstantiationException
   *   If the runtime environment is not the visual builder.
   */
  @I18nBundle(entries = {
          @I18nEntry(key = "TITLE", value = "Network Connection Dialog"),
          @I18nEntry(key = "MESSAGE_INITIAL", value = "You are ready to create a new connection now"),
          @I18nEntry(key = "NAME_INITIAL", value = "New connection"),
          @I18nEntry(key = "TOOLTIP_CHECK_OK", value = "Click here to check the selected connection"),
          @I18nEntry(key = "TOOLTIP_CHECK_NOT_AVAILABLE", value = "Sorry, the protocol type is not available"),
          @I18nEntry(key = "TOOLTIP_BROWSE_OK", value = "Click here to browse the selected connection"),
          @I18nEntry(key = "TOOLTIP_BROWSE_NOT_AVAILABLE", value = "Sorry, the protocol type is not available"),
          @I18nEntry(key = "MESSAGE_CHECK_OK", value = "Connection %name% is OK"),
          @I18nEntry(key = "MESSAGE_CHECK_CANCELLED", value = "Connection check has been cancelled"),
          @I18nEntry(key = "MESSAGE_CHECK_FAILED", value = "Sorry, the connection could not be established"),
          @I18nEntry(key = "ADD_CHOOSER_TITLE", value = "Network Connection Browser"),
          @I18nEntry(key = "TAB_SERVER", value = "Server"),
          @I18nEntry(key = "TAB_EXPERT", value = "Expert"),
          @I18nEntry(key = "BORDER_VIRTUAL", value = "Virtual Networks"),
          @I18nEntry(key = "BORDER_MISC", value = "Miscellaneous"),
          @I18nEntry(key = "INVALID_NOT_AVAILABLE", value = "Connection driver is not available")
  })
  public NetworkConnectionDialog() throws InstantiationException {
    // Used only by a visual builder; outside design time it throws before any component is
    // created.
    super();
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
    // Builds the bare layout without listeners, localization or a file system manager.
    buildComponents();
  }

  /**
   * Creates a new modal dialog with a frame owner.
   *
   * @param _owner A frame
   */
  public NetworkConnectionDialog(Frame _owner, VFSFileSystemManager _vfsManager) {
    // The owner is required and the dialog is made modal before the components are built.
    super(_owner);
    if (_owner == null) throw new NullPointerException("Frame owner must not be null");
    super.setModal(true);
    buildComponents();
    // In a visual builder the runtime wiring is skipped, so a missing manager is tolerated there.
    if (Beans.isDesignTime()) return;

    // Outside design time the manager is mandatory, because the protocol combo box and new
    // connections are built from it.
    if (_vfsManager == null) {
      throw new NullPointerException();
    }

    // Wires listeners and localized texts onto the components just built by buildComponents.
    initialize(_vfsManager);
  }

  /**
   * Creates a new modal dialog with a dialog owner.
   *
   * @param _owner A dialog
   */
  public NetworkConnectionDialog(Dialog _owner, VFSFileSystemManager _vfsManager) {
    // Same steps as the Frame constructor, for a dialog owner.
    super(_owner);
    if (_owner == null) throw new NullPointerException("Dialog owner must not be null");
    super.setModal(true);
    buildComponents();
    if (Beans.isDesignTime()) return;

    if (_vfsManager == null) {
      throw new NullPointerException();
    }

    initialize(_vfsManager);
  }

  /**
   * Initializes the instance.
   */
  private void initialize(VFSFileSystemManager _vfsManager) {
    // Kept for addConnection, which creates new connections with this manager.
    vfsManager = _vfsManager;

    // Translation
    Localizer.localize(this, NetworkConnectionDialog.class);
    // Tab titles are set by index, so they depend on buildComponents adding Server before Expert.
    tabbedPane.setTitleAt(0, Localizer.getText(getClass(), "TAB_SERVER"));
    tabbedPane.setTitleAt(1, Localizer.getText(getClass(), "TAB_EXPERT"));
    I18nBorders.setTitle(panelVirtual_I18N, Localizer.getText(getClass(), "BORDER_VIRTUAL"));
    I18nBorders.setTitle(miscPanel, Localizer.getText(getClass(), "BORDER_MISC"));
    super.setTitle(Localizer.getText(NetworkConnectionDialog.class, "TITLE"));

    // The cast assumes IconLoader returns an ImageIcon for this resource string.
    super.setIconImage(((ImageIcon)IconLoader.getInstance().getIcon(clientNetworkIcon.toString())).getImage());

    // Both collections start empty; setConnections later replaces connections with clones of the
    // caller's list.
    protocolPanels = new Hashtable(0);
    connections = new Vector(0);

    // Button actions
    buttonAdd_I18N.addActionListener(this);
    buttonRemove_I18N.addActionListener(this);
    buttonClone_I18N.addActionListener(this);
    buttonUp_I18N.addActionListener(this);
    buttonDown_I18N.addActionListener(this);
    buttonCheck_I18N.addActionListener(this);
    buttonBrowse_I18N.addActionListener(this);
    buttonOK_I18N.addActionListener(this);
    buttonConnect_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    // Every button reports to actionPerformed, which hands the event to ActionTask to dispatch by
    // its source.
    buttonHelp.addActionListener(this);

    // List
    listConnections_I18N.setCellRenderer(new ConnectionCellRenderer(connections));
    // Selection changes drive valueChanged, which saves the old connection and loads the new one.
    listConnections_I18N.addListSelectionListener(this);

    // Numeric text fields
    ComponentUtils.setOptional(textFieldMaxWait_I18N, false);
    // Both seconds fields are required; an empty field is highlighted in updateControlStates and a
    // non-positive or non-numeric value disables OK in updateButtons.
    ComponentUtils.setOptional(textFieldKeepAlive_I18N, false);

    // Max wait & keep alive check boxes
    checkBoxMaxWait_I18N.addActionListener(this);
    // Toggling either check box runs refreshAll through ActionTask, which enables or disables the
    // matching fields.
    checkBoxKeepAlive_I18N.addActionListener(this);

    // Max wait & keep alive listeners
    textFieldMaxWait_I18N.getDocument().addDocumentListener(this);
    // Typing in either seconds field calls changedUpdate and therefore refreshAll, so highlights
    // and the OK button follow each keystroke.
    textFieldKeepAlive_I18N.getDocument().addDocumentListener(this);

    // Disabled detail panel
    textFieldName_I18N.setEnabled(false);
    // Until a single connection is selected the name and protocol controls stay disabled and the
    // expert tab stays empty.
    comboBoxProtocols_I18N.setEnabled(false);
    expertScroll.setViewportView(null);

    // Re-sort and keep the selection, or just refresh the controls if the list is not sorted
    Runnable action = () -> {
      // When the list is sorted, a renamed connection may have to move, so the list is rebuilt and
      // the previous selection restored; otherwise only the states are refreshed later on the
      // event dispatch thread.
      if (toggleButtonSort_I18N.isSelected()) {
        // Captured before refreshList because setListData drops the current selection.
        Object[] values = listConnections_I18N.getSelectedValues();
        refreshList();
        if (values != null && values.length >= 1) {
          // Restores the selection by looking the saved values up again in the re-sorted
          // connections.
          ComponentUtils.restoreSelection(listConnections_I18N, connections, values);
        }
      }
      else {
        // Deferred so the refresh runs after the pending focus or text events have been handled.
        SwingUtilities.invokeLater(() -> {
          updateControlStates();
          updateStatusMessage();
          updateButtons();
        });
      }
    };

    // Name field listeners
    textFieldName_I18N.addFocusListener(new NameFocusListener(this, action));
    // Writes each keystroke straight into the selected connection's name, which the list shows at
    // once.
    textFieldName_I18N.getDocument().addDocumentListener(new NameDocumentListener(this));
    ComponentUtils.addChangeAction(textFieldName_I18N, action);

    // All three text fields select their whole content when focused, so typing replaces the old
    // value.
    ComponentUtils.enableSelectAllOnFocus((JTextComponent)textFieldName_I18N);
    ComponentUtils.enableSelectAllOnFocus((JTextComponent)textFieldMaxWait_I18N);
    ComponentUtils.enableSelectAllOnFocus((JTextComponent)textFieldKeepAlive_I18N);

    // Toggle sort
    toggleButtonSort_I18N.addActionListener(this);

    // Connection list key bindings
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    // The Delete key on the focused list sends the remove button's action command; ActionTask
    // matches it by that command because the event source is the list, not the button.
    listConnections_I18N.registerKeyboardAction(this, buttonRemove_I18N.getActionCommand(), stroke, JComponent.WHEN_FOCUSED);

    // Progress bar / handle
    ProgressHandle progressHandle = statusBar.getProgressHandle();
    // The progress is set to 100 and then its component is removed from its parent, leaving the
    // status bar to show messages only.
    progressHandle.setProgress(100);
    progressHandle.getComponent().getParent().remove(progressHandle.getComponent());

    // Show supported schemes in protocol combo box
    String[] selectedSchemes = {"sftp", "ftp", "smb", "http"};

    // The scheme filter and the manager go to ComboBoxes.addSchemeItems, which decides which items
    // the combo box receives.
    ComboBoxes.addSchemeItems(comboBoxProtocols_I18N, vfsManager, selectedSchemes);
    // A blank entry with key "" is put first and selected, so no protocol shows until a connection
    // is selected.
    emptyProtocolItem = new ComboItem("", "");
    comboBoxProtocols_I18N.insertItemAt(emptyProtocolItem, 0);
    comboBoxProtocols_I18N.setSelectedIndex(0);
    // Added after the initial selection, so filling and selecting the combo box does not raise a
    // protocol change.
    comboBoxProtocols_I18N.addActionListener(this);

    // Character encoding choice
    ComboBoxes.addCharsetItems(comboBoxEncoding_I18N, "", true);

    // Initial update of all controls
    updateControlStates();
    // With the list still empty, this computes the states for no selection and leaves the detail
    // panel blank.
    updateButtons();
    updateDetailPanel();
  }

  // See javadoc of java.lang.Object#finalize()
  @Override
  protected void finalize() throws Throwable {
    // Releases the cached panels and connections; the null guards cover the design-time
    // constructor, which never runs initialize.
    super.finalize();

    if (protocolPanels != null) {
      protocolPanels.clear();
    }

    if (connections != null) {
      connections.removeAllElements();
    }
  }

  //----- Public methods -----

  /**
   * Registers a key (like escape) that triggers this dialog's action handling.
   *
   * @param _keyCode
   *   An integer constant like {@link KeyEvent#VK_ESCAPE}
   *
   * @see KeyEvent
   */
  public void registerEscapeKey(int _keyCode) {
    // Bound on the root pane, so the event source is the root pane; ActionTask treats that source
    // like Cancel and sets RESULT_ABORT.
    KeyStroke escapeKey = KeyStroke.getKeyStroke(_keyCode, 0);
    super.getRootPane().registerKeyboardAction(this, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Window closing is handled by a window listener
    super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    super.addWindowListener(new CloseWindowListener(this));
  }

  @Override
  public void configureUnit(String _name, Configuration _configuration) {
    // Restores the dialog, split pane and sort toggle from the configuration under the keys
    // "this", "splitPane" and "toggleButtonSort".
    UnitConfigs.load(_name, _configuration, this, "this");
    UnitConfigs.load(_name, _configuration, splitPane, "splitPane");
    UnitConfigs.load(_name, _configuration, toggleButtonSort_I18N, "toggleButtonSort");

    // Update UI state
    updateButtons();
  }

  @Override
  public void storeUnit(String _name, Configuration _configuration) {
    // Uses the same three keys as configureUnit, which must stay in step for a later load to find
    // them.
    UnitConfigs.store(_name, _configuration, this, "this");
    UnitConfigs.store(_name, _configuration, splitPane, "splitPane");
    UnitConfigs.store(_name, _configuration, toggleButtonSort_I18N, "toggleButtonSort");
  }

  @Override
  public void unitRegistered(UnitRegistry _registry, String _name) {
    // Intentionally empty
  }

  @Override
  public void unitUnregistered(UnitRegistry _registry, String _name) {
    // Intentionally empty
  }

  /**
   * Sets the help topic so that the help button will be enabled.
   *
   * @param _helpTopic
   *   A string or <code>null</code> to disable the help button.
   */
  public void setHelpTopic(String _helpTopic) {
    helpTopic = _helpTopic;
    // A null topic disables the help button; otherwise ActionTask passes the topic to
    // Localizer.openHelp.
    buttonHelp.setEnabled(helpTopic != null);
  }

  /**
   * Enables or disables controls according to the current settings.
   */
  public void updateControlStates() {
    // Max wait
    boolean selected = checkBoxMaxWait_I18N.isSelected();
    // The wait field is editable only while its check box is ticked.
    textFieldMaxWait_I18N.setEnabled(selected);

    // Keep-alive
    selected = checkBoxKeepAlive_I18N.isSelected();
    // The keep-alive check box governs the seconds field and both radio buttons together.
    textFieldKeepAlive_I18N.setEnabled(selected);
    radioButtonPing_I18N.setEnabled(selected);
    radioButtonResolve_I18N.setEnabled(selected);

    // Unique name
    boolean validName = true;
    // With nothing selected the name is never flagged; otherwise the selected connection checks
    // its name against the whole list.
    if (selectedConnection != null && !selectedConnection.checkUniqueName(connections)) {
      validName = false;
    }
    ComponentUtils.setErrorHighlight(textFieldName_I18N, !validName);
    // Only empty fields are highlighted here; a zero or non-numeric value is not highlighted, but
    // it disables OK in updateButtons.
    ComponentUtils.setErrorHighlight(textFieldMaxWait_I18N, textFieldMaxWait_I18N.getText().isEmpty());
    ComponentUtils.setErrorHighlight(textFieldKeepAlive_I18N, textFieldKeepAlive_I18N.getText().isEmpty());
    // Repainting lets the cell renderer recolor rows whose validity changed, for example after a
    // rename.
    listConnections_I18N.invalidate();
    listConnections_I18N.repaint();

    // Status message
    SwingUtilities.invokeLater(() -> updateStatusMessage());
  }

  /**
   * Shows a warning in the status bar if the single selected connection is invalid or not available.
   */
  protected void updateStatusMessage() {
    // The current text is kept so that an identical warning is not shown again and restarted on
    // every keystroke.
    String text = statusBar.getMessage();

    Object[] values = listConnections_I18N.getSelectedValues();
    // Warnings only appear for a single selection; with zero or several selected rows nothing is
    // shown or cleared.
    if (values.length == 1) {
      VFSConnection connection = (VFSConnection)values[0];

      // isValid returns null for a valid connection and a message otherwise; a valid but
      // unavailable connection gets the INVALID_NOT_AVAILABLE text instead.
      String s = connection.isValid(connections);
      if (s == null) {
        if (!connection.isAvailable()) {
          s = Localizer.getText(getClass(), "INVALID_NOT_AVAILABLE");
        }
      }

      // Only update if the message differs from the current one
      if (s != null) {
        // When s is null nothing is shown or cleared here.
        if (text == null || !text.equals(s)) {
          statusBar.showMessage(s, MessageType.WARNING, 15000);
        }
      }
    }
  }

  /**
   * Enables or disables buttons according to number of connections etc.
   */
  protected void updateButtons() {
    // Max wait
    int maxWaitSeconds = -1;
    // A failed parse leaves -1, so "", "abc" and "0" all count as invalid while "30" is valid;
    // "-3" parses but fails the check against 1.
    try {maxWaitSeconds = Integer.parseInt(textFieldMaxWait_I18N.getText());}
    catch (Exception e) {}
    boolean validMaxWait = maxWaitSeconds >= 1;

    // Keep-alive
    int keepAliveSeconds = -1;
    try {keepAliveSeconds = Integer.parseInt(textFieldKeepAlive_I18N.getText());}
    catch (Exception e) {}
    boolean validKeepAlive = keepAliveSeconds >= 1;

    // Check availability and validity of the selected connections
    Object[] values = listConnections_I18N.getSelectedValues();

    boolean selectionAvailable = true;
    boolean selectionValid = true;
    boolean sort = toggleButtonSort_I18N.isSelected();
    int length = connections.size();
    // getSelectedIndex gives the lowest selected index or -1; with 5 connections, index 0 cannot
    // move up and index 4 cannot move down.
    boolean canMoveUp = listConnections_I18N.getSelectedIndex() >= 1;
    // With no selection the index is -1 and this is true, but the single-selection condition below
    // still keeps the buttons off.
    boolean canMoveDown = listConnections_I18N.getSelectedIndex() < length - 1;

    // A single unavailable or invalid connection clears the flag for the whole selection; an empty
    // selection leaves both flags true.
    for (Object value : values) {
      VFSConnection connection = (VFSConnection)value;
      if (!connection.isAvailable()) {
        selectionAvailable = false;
      }
      if (connection.isValid(connections) != null) selectionValid = false;
    }

    // Buttons - available anytime
    buttonAdd_I18N.setEnabled(true);

    // Buttons - available if one or more are selected
    buttonRemove_I18N.setEnabled(values.length >= 1);
    // Cloning needs exactly one template, matching the guard in cloneSelected.
    buttonClone_I18N.setEnabled(values.length == 1);

    // Moving is only available for unsorted lists and a single selected connection
    buttonUp_I18N.setEnabled(values.length == 1 && !sort && canMoveUp);
    // Moving rows makes sense only in manual order, because refreshList would re-sort a sorted
    // list right away.
    buttonDown_I18N.setEnabled(values.length == 1 && !sort && canMoveDown);

    // Check and browse only for a single available connection while no task is running
    buttonCheck_I18N.setEnabled(values.length == 1 && selectionAvailable && fileBrowser != null && runningTask == null);
    buttonBrowse_I18N.setEnabled(buttonCheck_I18N.isEnabled());

    String s = Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_CHECK_OK");
    // The not-available tooltips apply only when exactly one unavailable connection is selected;
    // otherwise the OK tooltips stay.
    if (values.length == 1 && !selectionAvailable) {
      s = Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_CHECK_NOT_AVAILABLE");
    }
    buttonCheck_I18N.setToolTipText(s);

    s = Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_BROWSE_OK");
    if (values.length == 1 && !selectionAvailable) {
      s = Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_BROWSE_NOT_AVAILABLE");
    }
    buttonBrowse_I18N.setToolTipText(s);

    // a) OK enabled if the expert values are valid and the name is unique
    // b) Connect enabled if all selected connections are valid and available
    boolean validName = true;
    // The name rule here is the same one updateControlStates uses for the red highlight.
    if (selectedConnection != null && !selectedConnection.checkUniqueName(connections)) {
      validName = false;
    }

    // OK ignores the selection: with the default 30 and 60 seconds and no name conflict it stays
    // enabled even for an empty list.
    buttonOK_I18N.setEnabled(validKeepAlive && validMaxWait && validName);
    // Connect needs at least one selected connection, and every selected one must be available and
    // valid.
    buttonConnect_I18N.setEnabled(values.length >= 1 && selectionAvailable && selectionValid && validName);
  }

  /**
   * Shows the detail panel of the selected connection, if exactly one is selected.
   */
  protected void updateDetailPanel() {
    // Clearing currentPanel makes saveCurrentSettings a no-op until a new panel is set, so callers
    // must save before calling this, as valueChanged does.
    if (currentPanel != null) {
      serverScroll.setViewportView(null);
      currentPanel = null;
    }
    expertScroll.setViewportView(null);

    ConnectionPanel panel = null;
    VFSConnection connection = null;

    // Connection selection
    Object[] values = listConnections_I18N.getSelectedValues();
    // Only an exact single selection gets a detail panel; zero or several selections leave both
    // tabs empty.
    if (values.length == 1) {
      connection = (VFSConnection)values[0];
      // getProtocolPanel returns a cached instance, so loadConnection has to overwrite every field
      // left by the previously shown connection.
      if (connection != null) panel = getProtocolPanel(connection);
    }

    if (panel != null) {
      // Detail panel
      serverScroll.setViewportView(panel.getComponent());

      // Non-protocol-dependent details
      currentPanel = panel;
      expertScroll.setViewportView(expertPanel);
      panel.loadConnection(connection, this);

      // Expert settings
      boolean maxWait = connection.getMaxWait(false);
      int maxWaitSeconds = connection.getMaxWaitSeconds(30);
      boolean keepAlive = connection.getKeepAlive(false);
      int keepAliveSeconds = connection.getKeepAliveSeconds(60);
      boolean keepAlivePing = connection.getKeepAlivePing(false);
      boolean keepAliveResolve = connection.getKeepAliveResolve(false);
      // When neither keep-alive mode is stored, Ping is chosen so the button group always has a
      // selection; a fresh connection therefore shows Ping.
      if (!keepAlivePing && !keepAliveResolve) {
        keepAlivePing = true;
      }

      boolean displayBefore = connection.getDisplayBefore(false);
      String encoding = connection.getEncoding("");

      checkBoxMaxWait_I18N.setSelected(maxWait);
      // Setting the seconds texts fires the document listener and thus refreshAll while loading.
      textFieldMaxWait_I18N.setText(String.valueOf(maxWaitSeconds));
      checkBoxKeepAlive_I18N.setSelected(keepAlive);
      textFieldKeepAlive_I18N.setText(String.valueOf(keepAliveSeconds));
      radioButtonPing_I18N.setSelected(keepAlivePing);
      radioButtonResolve_I18N.setSelected(keepAliveResolve);

      checkBoxDisplay_I18N.setSelected(displayBefore);

      ComboBoxes.selectItemByText(comboBoxEncoding_I18N, encoding);

      // Name and protocol become editable for the single selected connection.
      textFieldName_I18N.setEnabled(true);
      comboBoxProtocols_I18N.setEnabled(true);

      // Enable panels
      currentPanel.setFieldsEnabled(true);
      // Everything in the expert panel is enabled first; updateControlStates then disables the
      // fields whose check box is off, so this order matters.
      ComponentUtils.setEnabledRecursively(expertPanel, true);
      updateControlStates();
    }
    else {
      // No or multiple selection
      textFieldName_I18N.setEnabled(values.length == 1);
      comboBoxProtocols_I18N.setEnabled(values.length == 1);
    }

    // The tab content changed, so the tabbed pane is laid out and repainted.
    tabbedPane.doLayout();
    tabbedPane.repaint();
  }
  
  /**
   * Returns the protocol panel for the protocol of the provided connection, creating and caching it on first use.
   * @param _connection A virtual file system connection
   * @return A protocol panel
   */
  protected ConnectionPanel getProtocolPanel(VFSConnection _connection) {
    // A connection without a protocol maps to "", which falls through to a GenericConnectionPanel
    // cached under "".
    String protocol = _connection.getProtocol("");

    if (!protocolPanels.containsKey(protocol)) {
      // ftp and ftps use the same panel class but are cached under their own keys, so each gets
      // its own instance.
      if (protocol.equals("ftp") || protocol.equals("ftps")) {
        protocolPanels.put(protocol, new FtpConnectionPanel());
      }
      else if (protocol.equals("sftp")) {
        protocolPanels.put(protocol, new SftpConnectionPanel());
      }
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeDropbox())) {
        protocolPanels.put(protocol, new DropboxAuthPanel());
      }
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeGoogleDrive())) {
        protocolPanels.put(protocol, new GDriveConnectionPanel());
      }
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeAmazonS3())) {
        protocolPanels.put(protocol, new S3ConnectionPanel());
      }
      else protocolPanels.put(protocol, new GenericConnectionPanel());
    }

    // Always present here, because the branch above stored a panel for any missing key.
    return (ConnectionPanel)protocolPanels.get(protocol);
  }

  /**
   * Shows the dialog on the event dispatch thread and returns the result afterwards.
   *
   * @return An integer denoting the result.
   */
  public int showDialog() {
    // A modal setVisible(true) blocks until the dialog is hidden, so the result is read only after
    // the user closed it.
    Runnable running = () -> setVisible(true);

    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        // Off the event dispatch thread the caller waits through invokeAndWait until the modal
        // dialog returns.
        SwingUtilities.invokeAndWait(running);
      }
      catch (Exception e) {
        // On failure the trace is printed and result is returned as it stands.
        e.printStackTrace();
      }
    }
    else {
      setVisible(true);
    }

    return result;
  }

  /**
   * Performs all tasks in addition to showing or hiding the dialog.
   *
   * @param _visible
   *   <code>true</code> for visible, <code>false</code> for invisible.
   */
  @Override
  public void setVisible(boolean _visible) {
    // Back to abort if opened
    if (_visible) {
      // Each opening starts from abort, so a result from an earlier opening cannot leak into this
      // one.
      result = RESULT_ABORT;

      if (waitCursor == null) {
        new PasswordFieldWrapper(buttonOK_I18N);
      }
      else {
        // A wrapper stored by prepareWaitCursor is applied instead of creating one for the OK
        // button.
        waitCursor.apply();
      }
    }
    else {
      // Hiding drops the stored wrapper so it applies to one opening only.
      waitCursor = null;
    }

    // Status bar message
    if (_visible && connections.isEmpty()) {
      String text = Localizer.getText(NetworkConnectionDialog.class, "MESSAGE_INITIAL");
      statusBar.showMessage(text, MessageType.INFO, 10000);
    }
    else {
      statusBar.showMessage("", MessageType.INFO);
    }

    // The dialog always opens, and closes, on the server tab.
    tabbedPane.setSelectedIndex(0);
    
    // Bounds listener
    if (_visible && hierarchyListener == null) {
      hierarchyListener = ComponentUtils.installBoundsListener(statusBar, this);
    }
    else if (!_visible && hierarchyListener != null) {
      ComponentUtils.removeBoundsListener(this, hierarchyListener);
      hierarchyListener = null;
    }

    // Called last because a modal show blocks here; every preparation above has to be done before
    // it.
    super.setVisible(_visible);
  }

  /**
   * Adds a new connection to the list, selects it and updates the UI (status bar message).
   */
  protected void addConnection() {
    // Add a new connection (make the name unique)
    String name = Localizer.getText(NetworkConnectionDialog.class, "NAME_INITIAL");
    Hashtable table = getConnectionNames();

    if (table.containsKey(name)) {
      name = ArrayUtil.uniqueName(name, table);
    }
    // The table served only this check and is emptied once the name is settled.
    table.clear();

    // Takes whatever protocol the combo box shows, which is the previously selected connection's
    // protocol, or "" with no selection.
    String protocol = getSelectedProtocol();
    // The ID is made unique against the existing list before the connection is created.
    String id = VFSConnection.getUniqueConnectionID(connections);

    VFSConnection connection = VFSConnection.createConnection(vfsManager, protocol, id);
    // createConnection can return null, in which case nothing is added and the list stays
    // unchanged.
    if (connection == null) return;
    connection.setName(name);
    connections.add(connection);

    // Update list and select connection
    refreshList();
    listConnections_I18N.setSelectedValue(connection, true);
    SwingUtilities.invokeLater(() -> updateStatusMessage());
    textFieldName_I18N.setEnabled(true);
    comboBoxProtocols_I18N.setEnabled(true);

    // Select all text in name field and focus it 
    textFieldName_I18N.selectAll();
    new PasswordFieldWrapper(textFieldName_I18N);
  }
  
  /**
   * Returns a hash table with all current connection names as keys and values.
   * @return A hash table
   */
  protected Hashtable getConnectionNames() {
    // Names serve as both key and value; duplicate names collapse into one entry.
    Hashtable table = new Hashtable(0);
    for (Object object : connections) {
      VFSConnection connection = (VFSConnection)object;
      String s = connection.getName(null);
      table.put(s, s);
    }
    return table;
  }

  /**
   * Updates the list box contents, sorted by name if sorting is enabled.
   */
  protected void refreshList() {
    // The listener is removed so resetting the list data does not run valueChanged, which would
    // save and load settings in the middle of the rebuild; finally restores it even after an
    // exception.
    listConnections_I18N.removeListSelectionListener(this);
    try {
      listConnections_I18N.removeAll();

      if (toggleButtonSort_I18N.isSelected()) {
        // Compares with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
        // because uppercase letters come first.
        Comparator comparator = (first, second) -> {
          VFSConnection firstConnection = (VFSConnection)first;
          VFSConnection secondConnection = (VFSConnection)second;

          return firstConnection.getName("").compareTo(secondConnection.getName(""));
        };

        // Sort list by connection names
        connections.sort(comparator);
      }
      // The list shows the connections in their current Vector order.
      listConnections_I18N.setListData(connections);
    }
    catch (Exception _e) {}
    finally {
      listConnections_I18N.addListSelectionListener(this);
    }
  }

  /**
   * Removes the selected connections from the list and the list box and updates the UI.
   */
  protected void removeSelected() {
    Object[] values = listConnections_I18N.getSelectedValues();
    int length = values.length;

    // Each selected value is removed from the Vector by equality, taking the first matching
    // element.
    for (int i = 0; i < length; i++) {
      VFSConnection connection = (VFSConnection)values[i];
      connections.remove(connection);
    }

    // Update list and selection state
    refreshList();
    // refreshList suppressed the selection events, so a synthetic non-adjusting event lets
    // valueChanged update the name field, detail panel and buttons.
    valueChanged(new ListSelectionEvent(listConnections_I18N, 0, 0, false));
  }

  /**
   * Creates a copy of the selected connection and selects its name for editing.
   */
  protected void cloneSelected() {
    // Get selected connection
    Object[] values = listConnections_I18N.getSelectedValues();
    // Exactly one template is required; any other selection does nothing.
    if (values.length != 1) return;

    VFSConnection template = (VFSConnection)values[0];
    String name = template.getName(null);
    Hashtable table = getConnectionNames();

    // The template's own name is always in the table, so the copy gets a name derived by
    // ArrayUtil.uniqueName.
    if (table.containsKey(name)) {
      name = ArrayUtil.uniqueName(name, table);
    }
    table.clear();

    // Create new configuration
    Properties p = new Properties();
    // The settings are copied into fresh Properties, so later edits to the copy leave the template
    // untouched.
    ConfigurationHelper.copyProperties(template.getSettings(), p);

    FileSystemOptions fsoTemplate = template.getFileSystemOptions();
    // The copy gets its own cloned options when the template has any, and keeps null otherwise.
    FileSystemOptions fso = fsoTemplate != null ? (FileSystemOptions)fsoTemplate.clone() : null;

    // The protocol comes from the combo box, not from the template.
    String protocol = getSelectedProtocol();
    String id = VFSConnection.getUniqueConnectionID(connections);

    // The copy uses the template's file system manager rather than the dialog's vfsManager.
    VFSConnection clone = VFSConnection.createConnection(template.getFileSystemManager(), protocol, id, p, fso);
    // On a null result nothing is added.
    if (clone == null) return;
    clone.setName(name);
    connections.add(clone);

    // Update list and select the copy
    refreshList();
    // Selecting the copy fires valueChanged, which shows it in the detail panel.
    listConnections_I18N.setSelectedValue(clone, true);
    SwingUtilities.invokeLater(() -> updateStatusMessage());
    textFieldName_I18N.selectAll();

    // Focus to edit name
    new PasswordFieldWrapper(textFieldName_I18N);
  }
  
  /**
   * Searches for a connection with the specified name and returns it if found.
   * @param _name Name of a connection
   * @return Found connection or null
   */
  protected VFSConnection findConnectionByName(String _name) {
    // Returns the first match in list order, so with duplicate names every lookup resolves to the
    // earlier connection.
    for (Object object : connections) {
      VFSConnection connection = (VFSConnection) object;
      String s = connection.getName("");
      if (s.equals(_name)) return connection;
    }
    return null;
  }

  /**
   * Searches for a connection with the specified ID and returns it if found.
   * @param _id ID of a connection
   * @return Found connection or null
   */
  protected VFSConnection findConnectionById(String _id) {
    // Same linear search as findConnectionByName, keyed by ID; connections without an ID compare
    // as "".
    for (Object object : connections) {
      VFSConnection connection = (VFSConnection) object;
      String s = connection.getID("");
      if (s.equals(_id)) return connection;
    }
    return null;
  }

  /**
   * Stores the settings of the current controls in the selected connection.
   */
  public void saveCurrentSettings() {
    // With zero or several selected rows there is no panel and nothing is saved.
    if (currentPanel == null) return;
    // The panel's connection is the one shown before the current selection change, because
    // valueChanged calls this before updateDetailPanel.
    VFSConnection connection = currentPanel.getConnection();
    if (connection == null) return;

    // Name and protocol
    connection.setName(textFieldName_I18N.getText());
    // The protocol shown in the combo box is written back together with the name.
    connection.setProtocol(getSelectedProtocol());

    // File system encoding
    String encoding = ((ComboItem)comboBoxEncoding_I18N.getSelectedItem()).getValue().toString();

    // Protocol / expert settings
    Properties properties = connection.getSettings();
    // Panel values are merged into the connection's own settings object, and the file system
    // options are rebuilt with the chosen encoding.
    ConfigurationHelper.copyProperties(currentPanel.getProperties(), properties);
    connection.setFileSystemOptions(currentPanel.createFileSystemOptions(encoding));

    properties.setProperty("VAR_EXPERT_MAX_WAIT", String.valueOf(checkBoxMaxWait_I18N.isSelected()));

    // Falls back to 30 only when parsing fails: "abc" stores "30", while "0" and "-5" parse and
    // are stored as typed.
    int value = 30;
    try { value = Integer.parseInt(textFieldMaxWait_I18N.getText());}
    catch(Exception _e) {}
    properties.setProperty("VAR_EXPERT_MAX_WAIT_SECONDS", String.valueOf(value));

    properties.setProperty("VAR_EXPERT_KEEP_ALIVE", String.valueOf(checkBoxKeepAlive_I18N.isSelected()));

    // Same rule with a fallback of 60 for the keep-alive interval.
    value = 60;
    try { value = Integer.parseInt(textFieldKeepAlive_I18N.getText());}
    catch(Exception _e) {}
    properties.setProperty("VAR_EXPERT_KEEP_ALIVE_SECONDS", String.valueOf(value));

    properties.setProperty("VAR_EXPERT_KEEP_ALIVE_PING", String.valueOf(radioButtonPing_I18N.isSelected()));
    // Both radio states are stored; the button group keeps at most one of them true.
    properties.setProperty("VAR_EXPERT_KEEP_ALIVE_RESOLVE", String.valueOf(radioButtonResolve_I18N.isSelected()));

    properties.setProperty("VAR_EXPERT_DISPLAY_BEFORE", String.valueOf(checkBoxDisplay_I18N.isSelected()));
    // These VAR_EXPERT properties feed the getters that updateDetailPanel reads when the
    // connection is shown again.
    properties.setProperty("VAR_EXPERT_ENCODING", encoding);
  }

  /**
   * Returns the result of the dialog.
   *
   * @return An integer denoting the result.
   */
  public int getResult() {
    return result;
  }

  /**
   * Returns the list of connections, each connection provided as a clone, so the
   * dialog's own collection is not referenced.
   * @return Vector of connections
   */
  public Vector getConnections() {
    // Returns fresh clones on each call, so callers never hold the dialog's working objects.
    return cloneConnections(connections);
  }
  
  /**
   * Assigns the list of connections, each connection stored as a clone, so the
   * passed collection is not referenced.
   * @param _connections Vector of connections
   */
  public void setConnections(Vector _connections) {
    // A null list is rejected before any state changes.
    if (_connections == null) {
      throw new NullPointerException();
    }
    // Stores clones so the dialog's edits do not reach the caller's objects until getConnections
    // is called.
    connections = cloneConnections(_connections);
    // The old renderer still refers to the previous Vector, so a new one bound to the new list is
    // installed.
    listConnections_I18N.setCellRenderer(new ConnectionCellRenderer(connections));
    refreshList();
  }
  
  /**
   * Clones all connections and returns them as a new collection.
   * @param _connections Source connection collection
   * @return Cloned collection
   */
  private Vector cloneConnections(Vector _connections) {
    // Create collection of cloned connections
    int size = _connections.size();
    Vector cloned = new Vector(size);
    for (Object object : _connections) {
      VFSConnection connection = (VFSConnection)object;
      try {
        cloned.addElement(connection.clone());
      }
      catch (Exception _e) {
        _e.printStackTrace();
      }
    }
    return cloned;
  }
  
  /**
   * Selects the connection with the passed ID. If it cannot be found nothing happens.
   * @param _id ID of a connection
   */
  public void selectConnectionById(String _id) {
    // A null ID is rejected; an unknown ID changes nothing.
    if (_id == null) throw new NullPointerException();
    VFSConnection connection = findConnectionById(_id);
    if (connection == null) return;
    // Selecting the row fires valueChanged, which saves the previous connection and loads this
    // one.
    listConnections_I18N.setSelectedValue(connection, true);
    SwingUtilities.invokeLater(() -> updateStatusMessage());
  }

  /**
   * Returns the selected connections in the dialog as an array.
   * @return Array with selected connections or an empty array if there are none.
   */
  public VFSConnection[] getSelectedConnections() {
    // The values come back in list order; an empty selection gives an array of length 0.
    Object[] values = listConnections_I18N.getSelectedValues();
    VFSConnection[] connections = new VFSConnection[0];
    
    for (Object value : values) {
      // Each value is appended to a newly returned array.
      connections = (VFSConnection[])ArrayUtil.append(connections, (VFSConnection) value);
    }
    
    return connections;
  }

  /**
   * Sets the file browser panel used for connection checks or browse actions.
   * @param _fileBrowser File browser or null
   */
  public void setFileBrowser(DockingPanel _fileBrowser) {
    fileBrowser = _fileBrowser;
  }
  
  /**
   * Gets the list sort toggle button.
   * @return Sort order toggle button
   */
  public JToggleButton getSortToggle() {
    // Exposed so callers can place or persist the sort toggle's state.
    return toggleButtonSort_I18N;
  }
  
  /**
   * Returns the currently selected protocol (just the combo box's selected item).
   * @return A protocol
   */
  public String getSelectedProtocol() {
    ComboItem item = (ComboItem)comboBoxProtocols_I18N.getSelectedItem();
    // Returns null only when the combo box has no selection; the blank entry yields "".
    return item != null ? item.getKey() : null;
  }
  
  /**
   * Selects the protocol in the protocol combo box.
   * @param _protocol A protocol
   */
  public void selectProtocol(String _protocol) {
    // The listener is removed so this programmatic selection does not reach ActionTask's protocol
    // branch, which would write the protocol into the selected connection.
    comboBoxProtocols_I18N.removeActionListener(this);
    try {
      int length = comboBoxProtocols_I18N.getItemCount();
      for (int i = 0; i < length; i++) {
        ComboItem item = (ComboItem)comboBoxProtocols_I18N.getItemAt(i);
        if (item.getKey().equals(_protocol)) {
          // The return inside the loop still passes through finally, which adds the listener back;
          // an unknown protocol leaves the combo box unchanged.
          comboBoxProtocols_I18N.setSelectedIndex(i);
          return;
        }
      }
    }
    catch (Exception _e) {}
    finally {
      comboBoxProtocols_I18N.addActionListener(this);
    }
  }

  /**
   * Clears the password of each connection that shall not save its password.
   *
   * @param _connections Vector with VFSConnection objects
   */
  public static void clearUnsavedPasswords(Vector _connections) {
    for (Object object : _connections) {
      VFSConnection connection = (VFSConnection)object;
      // Changes the given connections in place; a connection without a stored save flag counts as
      // false and loses its password.
      if (!connection.getSavePassword(false)) connection.setPassword("");
    }
  }
  
  /**
   * Returns the OK button.
   * @return OK button
   */
  public JButton getOkButton() {
    return buttonOK_I18N;
  }
  
  /**
   * Takes the password wrapper of the current detail panel to be applied when the window becomes visible.
   */
  public void prepareWaitCursor() {
    // With no current panel nothing is stored, and setVisible then creates a wrapper for the OK
    // button.
    if (currentPanel != null) {
      waitCursor = currentPanel.getPasswordWrapper();
    }
  }
  
  /**
   * Returns the status bar for progress indication.
   * @return Status bar
   */
  public StatusBar getStatusBar() {
    // Exposed so callers can show progress or messages in this dialog.
    return statusBar;
  }
  
  //----- GUI definitions -----

  /**
   * Creates and lays out the components.
   */
  private void buildComponents() {
    // Creates the whole component tree with fixed English texts; initialize later applies
    // localized texts and attaches the listeners.
    JPanel dialogPane = new JPanel();
    splitPane = new JSplitPane();
    JPanel listPanel = new JPanel();
    JScrollPane listScroll = new JScrollPane();
    listConnections_I18N = new JList<>();
    JPanel listToolbarPanel = new JPanel();
    JToolBar toolBar = new JToolBar();
    buttonAdd_I18N = new JButton();
    buttonRemove_I18N = new JButton();
    buttonClone_I18N = new JButton();
    JPopupMenu.Separator separator = new JPopupMenu.Separator();
    toggleButtonSort_I18N = new JToggleButton();
    buttonUp_I18N = new JButton();
    buttonDown_I18N = new JButton();
    JPanel checkPanel = new JPanel();
    buttonCheck_I18N = new JButton();
    JToolBar browseToolBar = new JToolBar();
    buttonBrowse_I18N = new JButton();
    JPanel rightPanel = new JPanel();
    JPanel detailPanel = new JPanel();
    labelName_I18N = new JLabel();
    textFieldName_I18N = new JTextField();
    labelProtocol_I18N = new JLabel();
    comboBoxProtocols_I18N = new JComboBox<>();
    tabbedPane = new JTabbedPane();
    serverScroll = new JScrollPane();
    expertScroll = new JScrollPane();
    expertPanel = new JPanel();
    panelVirtual_I18N = new JPanel();
    JPanel maxWaitPanel = new JPanel();
    checkBoxMaxWait_I18N = new JCheckBox();
    textFieldMaxWait_I18N = new JTextField();
    labelSeconds2_I18N = new JLabel();
    JPanel keepAlivePanel = new JPanel();
    checkBoxKeepAlive_I18N = new JCheckBox();
    textFieldKeepAlive_I18N = new JTextField();
    labelSeconds1_I18N = new JLabel();
    radioButtonPing_I18N = new JRadioButton();
    radioButtonResolve_I18N = new JRadioButton();
    miscPanel = new JPanel();
    checkBoxDisplay_I18N = new JCheckBox();
    checkBoxEncoding_I18N = new JLabel();
    comboBoxEncoding_I18N = new JComboBox<>();
    JPanel buttonBar = new JPanel();
    buttonBarInner = new JPanel();
    JPanel dialogButtonsPanel = new JPanel();
    buttonOK_I18N = new JButton();
    buttonConnect_I18N = new JButton();
    buttonCancel_I18N = new JButton();
    JToolBar helpToolBar = new JToolBar();
    buttonHelp = new JButton();
    statusBar = new StatusBar();

    //======== this ========
    setTitle("VFS Connection Dialog");
    // The close box does nothing until registerEscapeKey adds CloseWindowListener.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      dialogPane.setName("dialogPane");
      dialogPane.setLayout(new BorderLayout());

      //======== splitPane ========
      {
        // The list side gets a quarter of any extra width, and the divider starts at 200 pixels.
        splitPane.setResizeWeight(0.25);
        splitPane.setContinuousLayout(true);
        splitPane.setDividerLocation(200);
        splitPane.setLastDividerLocation(180);
        splitPane.setName("splitPane");

        //======== listPanel ========
        {
          listPanel.setName("panel1");
          listPanel.setLayout(new BorderLayout());

          //======== listScroll ========
          {
            listScroll.setName("scrollPane1");

            //---- listConnections_I18N ----
            listConnections_I18N.setFixedCellHeight(20);
            listConnections_I18N.setName("listConnections_I18N");
            listScroll.setViewportView(listConnections_I18N);
          }
          listPanel.add(listScroll, BorderLayout.CENTER);

          //======== listToolbarPanel ========
          {
            listToolbarPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            listToolbarPanel.setName("panel4");
            listToolbarPanel.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.FILL},
              {TableLayout.PREFERRED}}));

            //======== toolBar ========
            {
              toolBar.setFloatable(false);
              toolBar.setName("toolBar2");

              //---- buttonAdd_I18N ----
              buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
              buttonAdd_I18N.setToolTipText("Add new connection");
              // ActionTask dispatches by event source; of these commands only "remove" is
              // compared, for the Delete key binding.
              buttonAdd_I18N.setActionCommand("add");
              buttonAdd_I18N.setName("buttonAdd_I18N");
              toolBar.add(buttonAdd_I18N);

              //---- buttonRemove_I18N ----
              buttonRemove_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
              buttonRemove_I18N.setToolTipText("Remove selected connections");
              buttonRemove_I18N.setActionCommand("remove");
              buttonRemove_I18N.setName("buttonRemove_I18N");
              toolBar.add(buttonRemove_I18N);

              //---- buttonClone_I18N ----
              buttonClone_I18N.setToolTipText("Create a new connection based on the selected connection (copy)");
              buttonClone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
              buttonClone_I18N.setActionCommand("clone");
              buttonClone_I18N.setName("buttonClone_I18N");
              toolBar.add(buttonClone_I18N);

              //---- separator ----
              separator.setName("separator1");
              toolBar.add(separator);

              //---- toggleButtonSort_I18N ----
              toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
              toggleButtonSort_I18N.setToolTipText("Sort the connection list alphabetically (descending), manually sorted otherwise");
              // Sorting is on by default; configureUnit may restore a different stored state.
              toggleButtonSort_I18N.setSelected(true);
              toggleButtonSort_I18N.setActionCommand("sort");
              toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
              toolBar.add(toggleButtonSort_I18N);

              //---- buttonUp_I18N ----
              buttonUp_I18N.setToolTipText("Move selected connection up");
              buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_up_blue_16.png")));
              buttonUp_I18N.setActionCommand("moveup");
              buttonUp_I18N.setName("buttonUp_I18N");
              toolBar.add(buttonUp_I18N);

              //---- buttonDown_I18N ----
              buttonDown_I18N.setToolTipText("Move selected connection down");
              buttonDown_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_down_blue_16.png")));
              buttonDown_I18N.setActionCommand("movedown");
              buttonDown_I18N.setName("buttonDown_I18N");
              toolBar.add(buttonDown_I18N);
            }
            // The toolbar sits in the preferred-width column, and the fill column takes the rest
            // of the row.
            listToolbarPanel.add(toolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
          }
          listPanel.add(listToolbarPanel, BorderLayout.NORTH);

          //======== checkPanel ========
          {
            checkPanel.setBorder(Borders.createEmptyBorder("5dlu, 5dlu, 0dlu, 5dlu"));
            checkPanel.setName("panel7");
            checkPanel.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.PREFERRED},
              {TableLayout.PREFERRED}}));
            ((TableLayout)checkPanel.getLayout()).setHGap(5);
            ((TableLayout)checkPanel.getLayout()).setVGap(5);

            //---- buttonCheck_I18N ----
            buttonCheck_I18N.setText("Check...");
            buttonCheck_I18N.setToolTipText("Checks if the connection can be established");
            buttonCheck_I18N.setName("buttonCheck_I18N");
            // Check and Browse sit side by side below the list.
            checkPanel.add(buttonCheck_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

            //======== browseToolBar ========
            {
              browseToolBar.setFloatable(false);
              browseToolBar.setName("toolbar");

              //---- buttonBrowse_I18N ----
              buttonBrowse_I18N.setSelectedIcon(null);
              buttonBrowse_I18N.setToolTipText("Connect to the server and list the folder contents");
              buttonBrowse_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_16.png")));
              buttonBrowse_I18N.setName("buttonBrowse_I18N");
              browseToolBar.add(buttonBrowse_I18N);
            }
            checkPanel.add(browseToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
          }
          listPanel.add(checkPanel, BorderLayout.SOUTH);
        }
        splitPane.setLeftComponent(listPanel);

        //======== rightPanel ========
        {
          rightPanel.setName("panel5");
          rightPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.FILL}}));
          ((TableLayout)rightPanel.getLayout()).setVGap(10);

          //======== detailPanel ========
          {
            detailPanel.setBorder(new EmptyBorder(10, 5, 0, 5));
            detailPanel.setName("panel6");
            // Columns are a 5-pixel margin, the name label, the name field taking the free width,
            // the protocol label, the combo box and another 5-pixel margin.
            detailPanel.setLayout(new TableLayout(new double[][] {
              {5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, 5},
              {TableLayout.PREFERRED}}));
            ((TableLayout)detailPanel.getLayout()).setHGap(5);
            ((TableLayout)detailPanel.getLayout()).setVGap(5);

            //---- labelName_I18N ----
            labelName_I18N.setText("Name:");
            labelName_I18N.setName("labelName_I18N");
            detailPanel.add(labelName_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

            //---- textFieldName_I18N ----
            textFieldName_I18N.setColumns(20);
            textFieldName_I18N.setToolTipText("Please enter the name of the connection");
            textFieldName_I18N.setName("textFieldName_I18N");
            detailPanel.add(textFieldName_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

            //---- labelProtocol_I18N ----
            labelProtocol_I18N.setText("Protocol:");
            labelProtocol_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
            labelProtocol_I18N.setName("labelProtocol_I18N");
            detailPanel.add(labelProtocol_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

            //---- comboBoxProtocols_I18N ----
            comboBoxProtocols_I18N.setToolTipText("Please choose one of the supported network protocols");
            comboBoxProtocols_I18N.setName("comboBoxProtocols_I18N");
            detailPanel.add(comboBoxProtocols_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));
          }
          rightPanel.add(detailPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

          //======== tabbedPane ========
          {
            tabbedPane.setName("tabbedPaneData");

            //======== serverScroll ========
            {
              serverScroll.setName("tabServer");
            }
            // The server tab is added first and becomes index 0, which initialize and setVisible
            // rely on.
            tabbedPane.addTab("Server", serverScroll);

            //======== expertScroll ========
            {
              expertScroll.setName("tabExpert");

              //======== expertPanel ========
              {
                expertPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
                expertPanel.setName("panelExpert");
                expertPanel.setLayout(new TableLayout(new double[][] {
                  {TableLayout.FILL, TableLayout.PREFERRED},
                  {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
                ((TableLayout)expertPanel.getLayout()).setHGap(5);
                ((TableLayout)expertPanel.getLayout()).setVGap(5);

                //======== panelVirtual_I18N ========
                {
                  panelVirtual_I18N.setBorder(new TitledBorder(null, "Virtual Networks", TitledBorder.LEADING, TitledBorder.TOP));
                  panelVirtual_I18N.setName("panelVirtual_I18N");
                  panelVirtual_I18N.setLayout(new TableLayout(new double[][] {
                    {10, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                  ((TableLayout)panelVirtual_I18N.getLayout()).setHGap(5);
                  ((TableLayout)panelVirtual_I18N.getLayout()).setVGap(5);

                  //======== maxWaitPanel ========
                  {
                    maxWaitPanel.setName("panel8");
                    maxWaitPanel.setLayout(new TableLayout(new double[][] {
                      {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                      {TableLayout.PREFERRED}}));
                    ((TableLayout)maxWaitPanel.getLayout()).setHGap(5);
                    ((TableLayout)maxWaitPanel.getLayout()).setVGap(5);

                    //---- checkBoxMaxWait_I18N ----
                    checkBoxMaxWait_I18N.setText("Retry to connect for max.");
                    checkBoxMaxWait_I18N.setToolTipText("Retry to connect for on-demand connections like ISDN or VPN?");
                    checkBoxMaxWait_I18N.setName("checkBoxMaxWait_I18N");
                    maxWaitPanel.add(checkBoxMaxWait_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- textFieldMaxWait_I18N ----
                    textFieldMaxWait_I18N.setColumns(5);
                    textFieldMaxWait_I18N.setToolTipText("Please enter a time period measured in seconds to wait for connection");
                    // Starts at 30, the same value the code falls back to when reading or saving.
                    textFieldMaxWait_I18N.setText("30");
                    textFieldMaxWait_I18N.setName("textFieldMaxWait_I18N");
                    maxWaitPanel.add(textFieldMaxWait_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelSeconds2_I18N ----
                    labelSeconds2_I18N.setText("seconds");
                    labelSeconds2_I18N.setName("labelSeconds2_I18N");
                    maxWaitPanel.add(labelSeconds2_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
                  }
                  panelVirtual_I18N.add(maxWaitPanel, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                  //======== keepAlivePanel ========
                  {
                    keepAlivePanel.setName("panel9");
                    keepAlivePanel.setLayout(new TableLayout(new double[][] {
                      {10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                      {TableLayout.PREFERRED}}));
                    ((TableLayout)keepAlivePanel.getLayout()).setHGap(5);
                    ((TableLayout)keepAlivePanel.getLayout()).setVGap(5);

                    //---- checkBoxKeepAlive_I18N ----
                    checkBoxKeepAlive_I18N.setText("Keep connection alive every");
                    checkBoxKeepAlive_I18N.setToolTipText("Keep connections over physical connections with timeout automatically (ISDN/VPN)?");
                    checkBoxKeepAlive_I18N.setName("checkBoxKeepAlive_I18N");
                    keepAlivePanel.add(checkBoxKeepAlive_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- textFieldKeepAlive_I18N ----
                    textFieldKeepAlive_I18N.setColumns(5);
                    textFieldKeepAlive_I18N.setToolTipText("Please enter an interval measured in seconds to send a keep-alive signal");
                    // Starts at 60, matching the keep-alive fallbacks elsewhere.
                    textFieldKeepAlive_I18N.setText("60");
                    textFieldKeepAlive_I18N.setName("textFieldKeepAlive_I18N");
                    keepAlivePanel.add(textFieldKeepAlive_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelSeconds1_I18N ----
                    labelSeconds1_I18N.setText("seconds");
                    labelSeconds1_I18N.setName("labelSeconds1_I18N");
                    keepAlivePanel.add(labelSeconds1_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
                  }
                  panelVirtual_I18N.add(keepAlivePanel, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                  //---- radioButtonPing_I18N ----
                  radioButtonPing_I18N.setText("Send PING");
                  // Ping starts selected, matching updateDetailPanel choosing Ping when neither
                  // mode is stored.
                  radioButtonPing_I18N.setSelected(true);
                  radioButtonPing_I18N.setName("radioButtonPing_I18N");
                  panelVirtual_I18N.add(radioButtonPing_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                  //---- radioButtonResolve_I18N ----
                  radioButtonResolve_I18N.setText("Resolve server URI");
                  radioButtonResolve_I18N.setName("radioButtonResolve_I18N");
                  panelVirtual_I18N.add(radioButtonResolve_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
                }
                expertPanel.add(panelVirtual_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //======== miscPanel ========
                {
                  miscPanel.setBorder(new TitledBorder(null, "Miscellaneous", TitledBorder.LEADING, TitledBorder.TOP));
                  miscPanel.setName("panelMisc");
                  miscPanel.setLayout(new TableLayout(new double[][] {
                    {0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                  ((TableLayout)miscPanel.getLayout()).setHGap(5);
                  ((TableLayout)miscPanel.getLayout()).setVGap(5);

                  //---- checkBoxDisplay_I18N ----
                  checkBoxDisplay_I18N.setText("Display settings before connection is established");
                  checkBoxDisplay_I18N.setToolTipText("Shall the settings be displayed everytime a connection is established?");
                  checkBoxDisplay_I18N.setName("checkBoxDisplay_I18N");
                  miscPanel.add(checkBoxDisplay_I18N, new TableLayoutConstraints(0, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

                  //---- checkBoxEncoding_I18N ----
                  checkBoxEncoding_I18N.setText("File system encoding:");
                  checkBoxEncoding_I18N.setToolTipText("The virtual file system may use a special encoding/charset for the entry names");
                  checkBoxEncoding_I18N.setName("checkBoxEncoding_I18N");
                  miscPanel.add(checkBoxEncoding_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

                  //---- comboBoxEncoding_I18N ----
                  comboBoxEncoding_I18N.setToolTipText("The virtual file system may use a special encoding/charset for the entry names");
                  comboBoxEncoding_I18N.setName("comboBoxEncoding_I18N");
                  miscPanel.add(comboBoxEncoding_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));
                }
                expertPanel.add(miscPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
              }
              // The expert panel is attached here, but initialize detaches it again until a single
              // connection is shown.
              expertScroll.setViewportView(expertPanel);
            }
            tabbedPane.addTab("Expert", expertScroll);
          }
          rightPanel.add(tabbedPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
        }
        splitPane.setRightComponent(rightPanel);
      }
      dialogPane.add(splitPane, BorderLayout.CENTER);

      //======== buttonBar ========
      {
        buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
        buttonBar.setName("buttonBar");
        // The status bar fills the left column, a 20-pixel gap follows, and the dialog buttons
        // take their preferred width on the right.
        buttonBar.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, 20, TableLayout.PREFERRED},
          {TableLayout.FILL}}));

        //======== buttonBarInner ========
        {
          buttonBarInner.setName("panel3");
          buttonBarInner.setLayout(new FlowLayout());

          //======== dialogButtonsPanel ========
          {
            dialogButtonsPanel.setName("panel2");
            dialogButtonsPanel.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
              {TableLayout.PREFERRED}}));
            ((TableLayout)dialogButtonsPanel.getLayout()).setHGap(5);

            //---- buttonOK_I18N ----
            buttonOK_I18N.setText("OK");
            buttonOK_I18N.setName("buttonOK_I18N");
            dialogButtonsPanel.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

            //---- buttonConnect_I18N ----
            buttonConnect_I18N.setText("Connect");
            buttonConnect_I18N.setToolTipText("Close this dialog and open new sessions for the selected servers");
            buttonConnect_I18N.setName("buttonConnect_I18N");
            dialogButtonsPanel.add(buttonConnect_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

            //---- buttonCancel_I18N ----
            buttonCancel_I18N.setText("Cancel");
            buttonCancel_I18N.setName("buttonCancel_I18N");
            dialogButtonsPanel.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

            //======== helpToolBar ========
            {
              helpToolBar.setFloatable(false);
              helpToolBar.setName("toolBar");

              //---- buttonHelp ----
              buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              // Stays disabled until setHelpTopic receives a non-null topic.
              buttonHelp.setEnabled(false);
              buttonHelp.setName("buttonHelp");
              helpToolBar.add(buttonHelp);
            }
            dialogButtonsPanel.add(helpToolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));
          }
          buttonBarInner.add(dialogButtonsPanel);
        }
        buttonBar.add(buttonBarInner, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

        //---- statusBar ----
        statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
        statusBar.setProgressVisible(false);
        // Progress and message areas start hidden.
        statusBar.setMessageVisible(false);
        statusBar.setName("statusBar");
        buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // With a null owner, as in the design-time constructor, setLocationRelativeTo centers the
    // dialog on the screen.
    setSize(695, 555);
    setLocationRelativeTo(getOwner());

    //---- radio button group ----
    ButtonGroup sendAliveExclusive = new ButtonGroup();
    // Makes Ping and Resolve mutually exclusive.
    sendAliveExclusive.add(radioButtonPing_I18N);
    sendAliveExclusive.add(radioButtonResolve_I18N);
  }

  //----- ActionListener method overrides -----

  /**
   * Actions API method, handled later on the event dispatch thread.
   *
   * @param _e
   *   The action event.
   */
  @Override
  public void actionPerformed(ActionEvent _e) {
    // Handling is deferred so it runs after the current event completes, for example with a check
    // box already showing its new state; CloseWindowListener also comes through here.
    SwingUtilities.invokeLater(new ActionTask(this, _e));
  }
  
  //----- DocumentListener method overrides -----

  @Override
  public void insertUpdate(DocumentEvent _e) {
    // Insertions and removals are handled like any change.
    changedUpdate(_e);
  }

  @Override
  public void removeUpdate(DocumentEvent _e) {
    changedUpdate(_e);
  }

  @Override
  public void changedUpdate(DocumentEvent _e) {
    // Used for both seconds fields, and for the name field once valueChanged has added this
    // listener there.
    refreshAll();
  }
  
  /**
   * Refreshes all controls by updating states as controls or data have changed (name, max wait, keep alive).
   */
  public void refreshAll() {
    // Control states and the status message update now, while the buttons update later on the
    // event dispatch thread.
    updateControlStates();
    updateStatusMessage();
    SwingUtilities.invokeLater(() -> updateButtons());
  }
  
  //----- ListSelectionListener method overrides -----

  /**
   * Prepares the dialog for selected/deselected connections.
   *
   * @param _e
   *   The list event to handle.
   */
  @Override
  public void valueChanged(ListSelectionEvent _e) {
    // Only the final event of a selection gesture is handled.
    if (_e.getValueIsAdjusting()) return;

    // Also receives the synthetic event from removeSelected, whose source is the list.
    if (_e.getSource() == listConnections_I18N) {
      Object[] values = listConnections_I18N.getSelectedValues();
      boolean singleValue = values.length == 1;

      // Store the field contents in the previously shown connection
      saveCurrentSettings();

      if (singleValue) {
        String name = ((VFSConnection)values[0]).getName("");
        // The connection is looked up by name rather than taken from values[0]; with duplicate
        // names that gives the first one in list order.
        selectedConnection = findConnectionByName(name);
        // Only a connection with settings switches the combo box; otherwise the previous protocol
        // stays shown.
        if (selectedConnection.hasSettings()) {
          selectProtocol(selectedConnection.getProtocol(""));
        }

        // Show current name in name field without triggering the document listener
        textFieldName_I18N.getDocument().removeDocumentListener(this);
        // selectedConnection is already set, so NameDocumentListener writes this same name back
        // into it.
        textFieldName_I18N.setText(name);
        textFieldName_I18N.getDocument().addDocumentListener(this);

        refreshAll();
        updateControlStates();
      }
      else {
        // No or multiple selection
        selectedConnection = null;
        textFieldName_I18N.setText("");
        // Shows the blank protocol entry without raising a protocol change.
        selectProtocol(emptyProtocolItem.getKey());
      }

      // *After* having stored the settings make the new one current
      updateDetailPanel();
      updateButtons();
      updateStatusMessage();
    }
  }

  /**
   * Runs one action of the dialog on the event dispatch thread: the list's tool buttons, check and
   * browse, the protocol choice and expert check boxes, and the dialog buttons (OK gives
   * RESULT_OK, Connect 2 (approved and connect), Cancel and the escape key RESULT_ABORT).
   */
  static class ActionTask implements Runnable {
    /**
     * run() reads the dialog's state at execution time, which can differ from the state when the
     * event was raised.
     */
    final NetworkConnectionDialog dialog;
    final ActionEvent event;

    ActionTask(NetworkConnectionDialog dialog, ActionEvent event) {
      this.dialog = dialog;
      this.event = event;
    }

    @Override
    public void run() {
      Object source = event.getSource();
      NetworkConnectionDialog d = dialog;
      if (source == d.buttonAdd_I18N) {
        // The shown connection is saved before the new one is added and selected.
        d.saveCurrentSettings();
        d.addConnection();
      }
      else if (source == d.buttonRemove_I18N || d.buttonRemove_I18N.getActionCommand().equals(event.getActionCommand())) {
        d.removeSelected();
      }
      else if (source == d.buttonClone_I18N) {
        d.saveCurrentSettings();
        d.cloneSelected();
      }
      else if (source == d.toggleButtonSort_I18N) {
        // The selection is captured before refreshList and restored afterwards; turning sorting
        // off keeps the current order as it is.
        Object[] values = d.listConnections_I18N.getSelectedValues();
        d.refreshList();
        ComponentUtils.restoreSelection(d.listConnections_I18N, d.connections, values);
        d.updateButtons();
      }
      else if (source == d.buttonUp_I18N || source == d.buttonDown_I18N) {
        int index = d.listConnections_I18N.getSelectedIndex();
        // Example: with 4 connections, index 3 moved down gives target 4, which is out of range,
        // so nothing happens; index 1 moved up gives target 0.
        int target = index + (source == d.buttonUp_I18N ? -1 : 1);
        if (index < 0 || target < 0 || target >= d.connections.size()) return;
        // Remove then insert moves the element by one place without disturbing the others.
        Object connection = d.connections.remove(index);
        d.connections.add(target, connection);
        d.refreshList();
        // Selecting the moved row fires valueChanged, which reloads the detail panel.
        d.listConnections_I18N.setSelectedIndex(target);
      }
      else if (source == d.buttonCheck_I18N) {
        check();
      }
      else if (source == d.buttonBrowse_I18N) {
        // Saves first so the browser uses the current field values.
        d.saveCurrentSettings();
        VFSConnection[] selected = d.getSelectedConnections();
        if (selected.length == 1) {
          // Opens NetworkFileDialog on the single selected connection, using the file browser set
          // through setFileBrowser.
          NetworkFileDialog.showNetworkFileDialog(d, Localizer.getText(NetworkConnectionDialog.class, "ADD_CHOOSER_TITLE"), null, null, false, null,
              JFileChooser.FILES_AND_DIRECTORIES, false, null, null, null, FileChooser.DEFAULT_OPTIONS, null, null, null, null, selected[0], d.fileBrowser, false);
        }
      }
      else if (source == d.comboBoxProtocols_I18N) {
        // Without a selected connection the change only alters what the combo box shows.
        if (d.selectedConnection != null) {
          d.saveCurrentSettings();
          d.selectedConnection.setProtocol(d.getSelectedProtocol());
          // The detail panel is rebuilt so that it shows the panel for the new protocol.
          d.updateDetailPanel();
          d.refreshAll();
        }
      }
      else if (source == d.checkBoxMaxWait_I18N || source == d.checkBoxKeepAlive_I18N) {
        // The check boxes decide which expert fields are enabled, so every state is recomputed.
        d.refreshAll();
      }
      else if (source == d.buttonOK_I18N || source == d.buttonConnect_I18N) {
        // The shown connection is saved first so its last edits are part of getConnections; hiding
        // then ends showDialog.
        d.saveCurrentSettings();
        d.result = source == d.buttonOK_I18N ? RESULT_OK : RESULT_CANCEL;
        d.setVisible(false);
      }
      else if (source == d.buttonCancel_I18N || source == d.getRootPane()) {
        d.result = RESULT_ABORT;
        d.setVisible(false);
      }
      else if (source == d.buttonHelp) {
        // Only reachable when setHelpTopic has enabled the help button.
        Localizer.openHelp(d.helpTopic);
      }
    }

    /** Opens the selected connection's folder in the background and tells in the status bar whether it is there. */
    void check() {
      NetworkConnectionDialog d = dialog;
      // Saves first so the check uses the values currently in the fields.
      d.saveCurrentSettings();
      VFSConnection[] selected = d.getSelectedConnections();
      if (selected.length != 1) return;
      VFSConnection connection = selected[0];
      // A one-element array lets the task body reach its own monitor to ask whether it was
      // cancelled.
      TaskMonitor[] monitor = new TaskMonitor[1];
      monitor[0] = new TaskMonitor(() -> {
        String message;
        URL type;
        try {
          // A folder that resolves but does not exist is turned into an exception, so it reports
          // as failed.
          FileObject folder = connection.getFileSystemManager().resolveFile(connection.getURI(), connection.getFileSystemOptions());
          if (!folder.exists()) throw new java.io.FileNotFoundException(folder.getName().getFriendlyURI());
          message = Localizer.getReplacedText(NetworkConnectionDialog.class, "MESSAGE_CHECK_OK", new String[] {"%name%"}, new String[] {connection.getName("")});
          type = MessageType.SUCCESS;
        }
        catch (Exception e) {
          // Any exception yields the cancelled text if the monitor was cancelled and the failed
          // text otherwise.
          message = Localizer.getText(NetworkConnectionDialog.class, monitor[0].isCancelled() ? "MESSAGE_CHECK_CANCELLED" : "MESSAGE_CHECK_FAILED");
          type = MessageType.ERROR;
        }
        // Copied into variables assigned once, because message and type are assigned in two
        // branches and the lambda below can only capture effectively final values.
        String text = message;
        URL icon = type;
        // The outcome is applied on the event dispatch thread, where runningTask is cleared so
        // Check and Browse can be enabled again.
        SwingUtilities.invokeLater(() -> {
          d.runningTask = null;
          d.statusBar.showMessage(text, icon, 15000);
          d.updateButtons();
        });
      }, Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_CHECK_OK"), true, false, true);
      // runningTask is set and the buttons updated before the task starts, so no second check can
      // begin meanwhile.
      d.runningTask = monitor[0];
      d.updateButtons();
      d.statusBar.showMessage(Localizer.getText(NetworkConnectionDialog.class, "TOOLTIP_CHECK_OK"), MessageType.BUSY);
      d.runningTask.start();
    }
  }

  /** Closing the window cancels the dialog like the escape key. */
  static class CloseWindowListener extends WindowAdapter {
    final NetworkConnectionDialog dialog;

    CloseWindowListener(NetworkConnectionDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
      // A synthetic event with the Cancel button as source takes ActionTask's cancel branch,
      // giving RESULT_ABORT.
      dialog.actionPerformed(new ActionEvent(dialog.buttonCancel_I18N, ActionEvent.ACTION_PERFORMED, "cancel"));
    }
  }

  /** The name typed is the selected connection's name at once, so the list and the name check follow it. */
  static class NameDocumentListener implements DocumentListener {
    final NetworkConnectionDialog dialog;

    NameDocumentListener(NetworkConnectionDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
      changedUpdate(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
      changedUpdate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
      // With no selected connection typing renames nothing; re-sorting is left to the focus and
      // change action.
      if (dialog.selectedConnection != null) {
        dialog.selectedConnection.setName(dialog.textFieldName_I18N.getText());
        dialog.listConnections_I18N.repaint();
      }
    }
  }

  /** Leaving the name field runs the action (the list is sorted again). */
  static class NameFocusListener extends FocusAdapter {
    final NetworkConnectionDialog dialog;
    final Runnable action;

    NameFocusListener(NetworkConnectionDialog dialog, Runnable action) {
      this.dialog = dialog;
      this.action = action;
    }

    @Override
    public void focusLost(FocusEvent e) {
      // Runs the shared action from initialize, which re-sorts the list if sorting is on.
      action.run();
    }
  }

  /** Shows a connection by its name, with the network icon, in red where it is not valid. */
  static class ConnectionCellRenderer extends DefaultListCellRenderer {
    /**
     * The same Vector as the dialog's connections, so the rows are validated against the current
     * list.
     */
    final Vector connections;

    ConnectionCellRenderer(Vector connections) {
      this.connections = connections;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      VFSConnection connection = (VFSConnection)value;
      // The connection's name is passed as the value, so the default label shows the name text.
      super.getListCellRendererComponent(list, connection.getName(""), index, isSelected, cellHasFocus);
      setIcon(IconLoader.getInstance().getIcon(plugIcon.toString()));
      // Set after the super call, which resets the colors, so invalid connections stay red.
      if (connection.isValid(connections) != null) setForeground(Color.RED);
      return this;
    }
  }
}

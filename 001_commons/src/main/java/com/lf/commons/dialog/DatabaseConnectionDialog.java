/*
 * Runs a modal Swing dialog for editing a list of database connection descriptors. The left side
 * holds the list, and the right side holds a name field, a connector combo box, a
 * connector-specific editor panel and an expert tab. The caller supplies the database with
 * setDatabase before any connection is selected, hands over connections with setConnections (which
 * works on copies), opens the dialog with showDialog and then reads getResult and getConnections.
 * Selecting an entry first writes the form back into the previously current connection through
 * saveConfiguration2, then loads the new one through loadSelectedConnection, which picks a cached
 * editor by connector class. Field edits funnel through refreshAll, and every button action is
 * handed to an ActionHandler2 that runs later on the event thread.
 */
package com.lf.commons.dialog;

import com.jgoodies.forms.factories.Borders;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.DatabaseInfo;
import com.lf.commons.db.derby.DerbyDatabase;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.db.mariadb.MariaDbDialect;
import com.lf.commons.db.mysql.MySqlDriver;
import com.lf.commons.db.oracle.OracleDatabase;
import com.lf.commons.db.postgresql.PostgreSqlDatabase;
import com.lf.commons.db.sqlserver.SqlServerDatabase;
import com.lf.commons.database.ui.DatabaseConfigPanel;
import com.lf.commons.database.ui.DatabaseConnectionPanel;
import com.lf.commons.database.ui.DatabaseConnectionPanel2;
import com.lf.commons.database.ui.DatabaseConnectionPanel3;
import com.lf.commons.database.ui.DatabaseSettingsPanel;
import com.lf.commons.database.ui.OracleConnectionPanel;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.ConnectorComboBox;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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

/**
 * <P>This class encapsulates a dialog for editing/entering database connections.
 */

public class DatabaseConnectionDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener, ListSelectionListener {
  /** OK result. */
  public final static int RESULT_OK = 1;
  /** Connect result. */
  public final static int RESULT_CONNECT = 2;
  /** Cancel result. */
  public final static int RESULT_CANCEL = 3;

  /** Data icon URL. */
  public static URL DATA_ICON_URL = DatabaseConnectionDialog.class.getResource("/com/lf/commons/resource/data_16.png");
  /** Data connection icon URL. */
  public static URL DATA_CONNECTION_ICON_URL = DatabaseConnectionDialog.class.getResource("/com/lf/commons/resource/data_connection_16.png");

  /** Current database. */
  protected DatabaseDialect database = null;
  /** Current context. */
  protected com.lf.commons.ui.Context context = null;
  /** Current editor. */
  protected ConfigurablePanel currentEditor = null;
  /** Current connection. */
  protected ConnectionDescriptor currentConnection = null;
  /** Editor cache. */
  protected Hashtable editorCache = null;
  /** Connections. */
  protected Vector connections = null;
  /** The help topic. */
  protected String helpTopic = null;
  /** The result to be returned to the caller. */
  protected int result = 3; // RESULT_CANCEL
  /** Connection checker. */
  protected DockingPanel connectionChecker = null;
  /** The hierarchy bounds listener of the status bar. */
  protected HierarchyBoundsListener boundsListener = null;
  /** Keep alive monitor. */
  protected com.lf.commons.ui.PasswordFieldWrapper keepAliveMonitor = null;
  /** Current task. */
  protected com.lf.commons.printing2.TaskMonitor checkTask = null;
  /**
   * Splits the connection list on the left from the editor area on the right; storeUnit and
   * configureUnit save and restore its state under the key splitPane.
   */
  private JSplitPane splitPane;
  /**
   * Displays the connections vector, whose data refreshConnectionList replaces; its selection
   * decides currentConnection through valueChanged.
   */
  JList listConnections_I18N;
  protected JButton buttonAdd_I18N;
  protected JButton buttonRemove_I18N;
  protected JButton buttonClone_I18N;
  protected JButton buttonLoad_I18N;
  protected JButton buttonStore_I18N;
  /**
   * While selected, refreshConnectionList sorts the connections by name and the up and down
   * buttons stay disabled; its state is stored with the unit configuration.
   */
  JToggleButton toggleButtonSort_I18N;
  protected JButton buttonUp_I18N;
  protected JButton buttonDown_I18N;
  /**
   * Enabled only for a single available selection, while a connection checker is set and no check
   * task is running.
   */
  JButton buttonCheck_I18N;
  JTextField textFieldName_I18N;
  /**
   * Lists the connectors of the database given to setDatabase; valueChanged selects the chosen
   * connection's connector class here, or clears it when the class is absent or unknown.
   */
  ConnectorComboBox comboBoxConnectorDefs_I18N;
  private JTabbedPane tabbedPane;
  /**
   * Viewport for the editor panel returned by getEditor; it is empty unless exactly one connection
   * with a known connector class is selected.
   */
  private JScrollPane databasePane;
  /**
   * Shows expertPanel only while an editor is loaded; otherwise its viewport is emptied.
   */
  private JScrollPane expertPane;
  private JPanel expertPanel;
  private JPanel panelVirtual_I18N;
  JCheckBox checkBoxMaxWait_I18N;
  /**
   * Holds the retry period in seconds; an empty field is marked invalid, and any value below 1 or
   * unparsable text disables OK.
   */
  private JTextField textFieldMaxWait_I18N;
  private JLabel labelSeconds2_I18N;
  private JCheckBox checkBoxAutoReconnect_I18N;
  JCheckBox checkBoxKeepAlive_I18N;
  /**
   * Holds the keep-alive interval in seconds, under the same rules as the max-wait field: empty is
   * marked, and below 1 or unparsable disables OK.
   */
  private JTextField textFieldKeepAlive_I18N;
  private JLabel labelSeconds1_I18N;
  /**
   * Its selected state is stored as VAR_EXPERT_KEEP_ALIVE_PING by saveConfiguration2, next to the
   * query button's state.
   */
  private JRadioButton radioButtonPing_I18N;
  private JRadioButton radioButtonQuery_I18N;
  private JPanel miscPanel;
  private JCheckBox checkBoxDisplay_I18N;
  private JPanel buttonBarPanel;
  JButton buttonOK_I18N;
  JButton buttonConnect_I18N;
  JButton buttonCancel_I18N;
  JButton helpButton;
  /**
   * Shows the dialog's messages with a timeout; initialize takes its progress component out of the
   * layout.
   */
  com.lf.commons.ui.StatusBar statusBar;

  /**
   * Creates a new database connection dialog.
   */

  @I18nBundle({
    // These defaults are looked up through Localizer.getString with this class, for example TITLE
    // in initialize, MESSAGE_INITIAL in setVisible and the MESSAGE_LOAD_ keys in importConnection.
    @I18nEntry(key="TITLE", text="Database Connection Dialog"),
    @I18nEntry(key="MESSAGE_INITIAL", text="You are ready to create a new connection now"),
    @I18nEntry(key="NAME_INITIAL", text="New connection"),
    @I18nEntry(key="TOOLTIP_CHECK_OK", text="Click here to check the selected connection"),
    @I18nEntry(key="TOOLTIP_CHECK_NOT_AVAILABLE", text="Sorry, the DBMS type is not available"),
    @I18nEntry(key="MESSAGE_CHECK_OK", text="Connection %name% is OK"),
    @I18nEntry(key="MESSAGE_CHECK_CANCELLED", text="Connection check has been cancelled"),
    @I18nEntry(key="MESSAGE_CHECK_FAILED", text="Sorry, the connection could not be established"),
    @I18nEntry(key="TAB_SERVER", text="Server"),
    @I18nEntry(key="TAB_EXPERT", text="Expert"),
    @I18nEntry(key="BORDER_VIRTUAL", text="Virtual Networks"),
    @I18nEntry(key="BORDER_MISC", text="Miscellaneous"),
    @I18nEntry(key="INVALID_NOT_AVAILABLE", text="Connection driver is not available"),
    @I18nEntry(key="INVALID_NOT_SUPPORTED", text="Connection type is not supported"),
    @I18nEntry(key="INVALID_CONNECTION", text="Connection is invalid"),
    @I18nEntry(key="DBCONN_XML_SUFFIX", text="Database Connection XML File"),
    @I18nEntry(key="DIALOG_TITLE_TARGET", text="Please choose a target file"),
    @I18nEntry(key="MESSAGE_STORE_OK", text="Database connection successfully stored"),
    @I18nEntry(key="MESSAGE_STORE_FAILED", text="Error: database connection could not be stored!"),
    @I18nEntry(key="MESSAGE_LOAD_OK", text="Database connection successfully imported"),
    @I18nEntry(key="MESSAGE_LOAD_FAILED", text="Error: database connection could not be imported!"),
    @I18nEntry(key="MESSAGE_LOAD_EXISTS", text="Database connection already exists")
  })

  public DatabaseConnectionDialog()
    throws InstantiationException
  {
    // Only bean builder tools may use the no-argument form; at run time it throws, since there is
    // no owner and no initialize step.
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
    
    // At design time only the component tree is built, with no listeners and no localization.
    createComponents();
  }

  /** Creates the dialog for a frame owner. @param owner the owner. */
  public DatabaseConnectionDialog(Frame owner) {
    // JDialog accepts a null owner, so the null check is made explicitly after the super call.
    super(owner);

    if (owner == null)
      throw new NullPointerException("Frame owner must not be null");

    // Modal, so the setVisible(true) in showDialog blocks until the dialog is hidden, and result
    // can be read afterwards.
    super.setModal(true);

    createComponents();

    // Design-time instances stop here, without listeners or localization.
    if (Beans.isDesignTime())
      return;

    initialize();
  }

  /** Creates the dialog for a dialog owner. @param owner the owner. */
  public DatabaseConnectionDialog(Dialog owner) {
    super(owner);

    // Same path as the Frame owner constructor: a null owner is rejected, the dialog is made
    // modal, and it is built and then initialized.
    if (owner == null)
      throw new NullPointerException("Dialog owner must not be null");

    super.setModal(true);

    createComponents();

    if (Beans.isDesignTime())
      return;
    
    initialize();
  }

  /**
   * Wires all listeners and localizes the component tree once, after createComponents has built
   * it. It depends on the tab order set up there and ends by loading the empty selection.
   */
  private void initialize() {
    // I18n support
    Localizer.localize(this, DatabaseConnectionDialog.class);
    // Index 0 is databasePane and index 1 expertPane, in the order in which createComponents adds
    // the tabs.
    tabbedPane.setTitleAt(0, Localizer.getString(getClass(), "TAB_SERVER"));
    tabbedPane.setTitleAt(1, Localizer.getString(getClass(), "TAB_EXPERT"));
    
    I18nBorders.setBorderTitle(panelVirtual_I18N, Localizer.getString(getClass(), "BORDER_VIRTUAL"));
    I18nBorders.setBorderTitle(miscPanel, Localizer.getString(getClass(), "BORDER_MISC"));
    
    super.setTitle(Localizer.getString(DatabaseConnectionDialog.class, "TITLE"));
    // The cast requires IconLoader to hand back an ImageIcon for this URL.
    super.setIconImage(((ImageIcon)IconLoader.getInstance().getIcon(DATA_ICON_URL.toString())).getImage());

    // Both start empty; setConnections later installs a new vector rather than filling this one.
    this.editorCache = new Hashtable(0);
    this.connections = new Vector(0);

    // Every button reports to actionPerformed, which defers the event to an ActionHandler2 on the
    // event thread.
    this.buttonAdd_I18N.addActionListener(this);
    this.buttonRemove_I18N.addActionListener(this);
    this.buttonClone_I18N.addActionListener(this);
    buttonLoad_I18N.addActionListener(this);
    buttonStore_I18N.addActionListener(this);
    this.buttonUp_I18N.addActionListener(this);
    this.buttonDown_I18N.addActionListener(this);
    this.buttonCheck_I18N.addActionListener(this);
    this.buttonOK_I18N.addActionListener(this);
    this.buttonConnect_I18N.addActionListener(this);
    this.buttonCancel_I18N.addActionListener(this);
    this.helpButton.addActionListener(this);

    // The renderer shows each connection's name and DBMS icon, in red when invalid; selection
    // changes are handled by valueChanged.
    this.listConnections_I18N.setCellRenderer(new ConnectionCellRenderer(this));
    this.listConnections_I18N.addListSelectionListener(this);

    // A number filter is put on both seconds fields; an empty field is still possible and
    // updateControlStates marks it.
    com.lf.commons.ui.ComponentUtils.installNumberFilter(this.textFieldMaxWait_I18N, false);
    com.lf.commons.ui.ComponentUtils.installNumberFilter(this.textFieldKeepAlive_I18N, false);

    // Checkbox clicks go through actionPerformed in the same way as the buttons.
    this.checkBoxMaxWait_I18N.addActionListener(this);
    this.checkBoxAutoReconnect_I18N.addActionListener(this);
    this.checkBoxKeepAlive_I18N.addActionListener(this);

    // Typing in either seconds field reaches changedUpdate and so refreshAll, which re-evaluates
    // invalid marks and the OK button.
    this.textFieldMaxWait_I18N.getDocument().addDocumentListener(this);
    this.textFieldKeepAlive_I18N.getDocument().addDocumentListener(this);

    // Name and connector start disabled; loadSelectedConnection and addConnection enable them.
    this.textFieldName_I18N.setEnabled(false);
    this.comboBoxConnectorDefs_I18N.setEnabled(false);

    // The expert tab stays empty until a connection with a known connector editor is loaded.
    this.expertPane.setViewportView(null);

    // With sorting on, a finished name edit can move the entry, so the list is rebuilt and the
    // previous selection restored. With sorting off the order cannot change, and only the states
    // are refreshed, later on the event thread.
    Runnable refreshConnectionList_with_updateStates = () -> {
      if (this.toggleButtonSort_I18N.isSelected()) {
        // Taken before the refresh because replacing the list data clears the selection.
        Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
        refreshConnectionList();
        // An empty or absent selection has nothing to restore.
        if (selectedValues != null && selectedValues.length >= 1)
          com.lf.commons.ui.ComponentUtils.reselectValues(this.listConnections_I18N, connections, (Object[])selectedValues);
      }
      else SwingUtilities.invokeLater(() -> {
        updateControlStates();
        updateConnectionStatus();
        updateButtonStates();
      });
    };

    // Leaving the name field runs the re-sort action, while NameDocumentListener renames the
    // current connection on every keystroke without re-sorting.
    this.textFieldName_I18N.addFocusListener(new NameFocusListener(this, refreshConnectionList_with_updateStates));
    this.textFieldName_I18N.getDocument().addDocumentListener(new NameDocumentListener(this));
    com.lf.commons.ui.ComponentUtils.addEnterAction(refreshConnectionList_with_updateStates, new JTextComponent[0]);
    com.lf.commons.ui.ComponentUtils.installContextMenu(this.textFieldName_I18N);
    com.lf.commons.ui.ComponentUtils.installContextMenu(this.textFieldMaxWait_I18N);
    com.lf.commons.ui.ComponentUtils.installContextMenu(this.textFieldKeepAlive_I18N);

    // The sort toggle also reports to actionPerformed.
    this.toggleButtonSort_I18N.addActionListener(this);

    KeyStroke eventKeyStroke;
    eventKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    // Delete sends the remove button's action command (remove) to actionPerformed; condition 0 is
    // WHEN_FOCUSED, so it works only while the list has focus.
    this.listConnections_I18N.registerKeyboardAction(this, this.buttonRemove_I18N.getActionCommand(), eventKeyStroke, 0);

    // The maximum of 100 is set on the handle before its component is taken out of its parent, so
    // the status bar carries only messages.
    com.lf.commons.ui.ProgressHandle progressHandle = this.statusBar.getProgressHandle();
    progressHandle.setMaximum(100);
    progressHandle.getComponent().getParent().remove(progressHandle.getComponent());

    // Initial pass with nothing selected: the seconds fields follow their checkboxes, and the
    // buttons that need a selection are disabled.
    updateControlStates();
    updateButtonStates();
    // With no selection this takes the else branch of loadSelectedConnection, which empties both
    // panes and enables the name field and connector combo.
    loadSelectedConnection();
  }

  /** Finalizes the object. */

  protected void finalize()
    throws Throwable
  {
    // When the dialog is finalized, the editor cache and the connection vector are emptied after
    // the base finalizer.
    super.finalize();

    if (this.editorCache != null)
      this.editorCache.clear();

    if (this.connections != null)
      this.connections.removeAllElements();
  }

  /**
   * Sets the database.
   *
   * @param database The database to set.
   */

  public void setDatabase(DatabaseDialect database) {
    // The combo box gets the same database so it can list its connectors. This must be set before
    // a connection is selected or added, because updateButtonStates and addConnection use
    // this.database without a null check.
    this.database = database;
    this.comboBoxConnectorDefs_I18N.setDatabase(this.database);
  }

  /**
   * Sets the context.
   *
   * @param context The context to set.
   */

  public void setContext(com.lf.commons.ui.Context context) {
    // Used only as the second argument of checkDriver in updateButtonStates.
    this.context = context;
  }

  /**
   * Registers a key for closing.
   *
   * @param keyId the key id.
   */

  public void registerEscapeKey(int keyId) {
    // Any key code can be given. The key is bound with condition 2 (WHEN_IN_FOCUSED_WINDOW), so it
    // fires anywhere in the dialog and reaches actionPerformed with no action command.
    KeyStroke eventKeyStroke = KeyStroke.getKeyStroke(keyId, 0);
    super.getRootPane().registerKeyboardAction(this, eventKeyStroke, 2);
    // 0 is DO_NOTHING_ON_CLOSE; closing the window is turned into a cancel action by
    // WindowCloseListener instead of hiding the dialog directly.
    super.setDefaultCloseOperation(0);
    super.addWindowListener(new WindowCloseListener(this));
  }

  /**
   * Configures this unit.
   *
   * @param id the ID.
   * @param configuration the configuration.
   */

  public void configureUnit(String id, com.lf.commons.codec.Configuration configuration) {
    // Restores the dialog's own state, the split pane and the sort toggle under the same keys that
    // storeUnit writes. Button states are recomputed because the sort toggle gates the up and down
    // buttons.
    com.lf.commons.unit.UnitConfigs.restore(id, configuration, this, "this");
    com.lf.commons.unit.UnitConfigs.restore(id, configuration, this.splitPane, "splitPane");
    com.lf.commons.unit.UnitConfigs.restore(id, configuration, this.toggleButtonSort_I18N, "toggleButtonSort");
    updateButtonStates();
  }

  /**
   * Stores this unit.
   *
   * @param id the ID.
   * @param configuration the configuration.
   */

  public void storeUnit(String id, com.lf.commons.codec.Configuration configuration) {
    // Keys must match those read in configureUnit.
    com.lf.commons.unit.UnitConfigs.store(id, configuration, this, "this");
    com.lf.commons.unit.UnitConfigs.store(id, configuration, this.splitPane, "splitPane");
    com.lf.commons.unit.UnitConfigs.store(id, configuration, this.toggleButtonSort_I18N, "toggleButtonSort");
  }

  /**
   * Signals registering of a unit.
   *
   * @param registry the unit registry.
   * @param id the unit ID.
   */

  public void unitRegistered(com.lf.commons.unit.UnitRegistry registry, String id) {
    // nothing to do
  }

  /**
   * Signals unregistering of a unit.
   *
   * @param registry the unit registry.
   * @param id the unit ID.
   */

  public void unitUnregistered(com.lf.commons.unit.UnitRegistry registry, String id) {
    // nothing to do
  }

  /**
   * Sets the help topic.
   *
   * @param helpTopic The helpTopic to set.
   */

  public void setHelpTopic(String helpTopic) {
    // Help is usable only while a topic is set; passing null disables the button again.
    this.helpTopic = helpTopic;
    this.helpButton.setEnabled(this.helpTopic != null);
  }

  /**
   * Updates the control states.
   */

  protected void updateControlStates() {
    // Enables the seconds fields and the keep-alive method only under their checkboxes and marks
    // invalid entries. The list is repainted so the renderer re-evaluates its red marks, and the
    // status message is refreshed later on the event thread.
    boolean enable = false;

    // max wait

    enable = this.checkBoxMaxWait_I18N.isSelected();
    this.textFieldMaxWait_I18N.setEnabled(enable);

    // keep alive

    enable = this.checkBoxKeepAlive_I18N.isSelected();
    this.textFieldKeepAlive_I18N.setEnabled(enable);
    this.radioButtonPing_I18N.setEnabled(enable);
    this.radioButtonQuery_I18N.setEnabled(enable);

    // mark invalid fields

    boolean valid = (this.currentConnection == null) || this.currentConnection.isValidName(this.connections);

    // With no current connection the name counts as valid; otherwise isValidName judges it against
    // every connection in the vector, the connection itself included.
    com.lf.commons.ui.ComponentUtils.markInvalid(this.textFieldName_I18N, !valid);
    // Only emptiness is marked; a value such as 0 is not marked here but still disables OK in
    // updateButtonStates.
    com.lf.commons.ui.ComponentUtils.markInvalid(this.textFieldMaxWait_I18N, this.textFieldMaxWait_I18N.getText().isEmpty());
    com.lf.commons.ui.ComponentUtils.markInvalid(this.textFieldKeepAlive_I18N, this.textFieldKeepAlive_I18N.getText().isEmpty());

    this.listConnections_I18N.invalidate();
    this.listConnections_I18N.repaint();

    // Deferred, so the status check runs after the list and field changes of the current event
    // have been handled.
    SwingUtilities.invokeLater(() -> updateConnectionStatus());
  }

  /**
   * Updates the connection status.
   */

  protected void updateConnectionStatus() {
    // Reports a problem with the single selected connection in the status bar. With no connector
    // info selected in the combo the message is INVALID_CONNECTION; with info present but the
    // connection unavailable it is INVALID_NOT_AVAILABLE. With zero or several selected, or no
    // problem, the current message is left alone.
    String oldText = this.statusBar.getMessage();
    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
    // The status refers only to a single selection.
    if (selectedValues.length != 1)
      return;
    ConnectionDescriptor connection = (ConnectionDescriptor) selectedValues[0];
    DatabaseInfo info = this.comboBoxConnectorDefs_I18N.getSelectedInfo();
    String message = null;

    // The info check comes first, so an unavailable connection without selected info reports
    // INVALID_CONNECTION.
    if (info != null) {
      if (!connection.isAvailable())
        message = Localizer.getString(getClass(), "INVALID_NOT_AVAILABLE");
    }
    else message = Localizer.getString(getClass(), "INVALID_CONNECTION");

    // The message is posted for 15 seconds, and only when it differs from the text already shown,
    // so the repeated calls from refreshAll and the deferred calls do not post it again.
    if (message != null) {
      if ((oldText == null) || !oldText.equals(message))
        this.statusBar.showMessage(message, MessageType.ERROR, 15000);
      return;
    }
  }

  /**
   * Updates the button states.
   */

  protected void updateButtonStates() {
    // Recomputes every button from the selection, the sort toggle and the seconds fields.
    // Unparsable text keeps -1: an empty field or x gives false, 0 parses but also gives false,
    // and 60 gives true.
    int maxWaitSeconds = -1;
    try {
      maxWaitSeconds = Integer.parseInt(this.textFieldMaxWait_I18N.getText());
    } catch (Exception ignored) {}
    boolean valid1 = (maxWaitSeconds >= 1);

    int keepAliveSeconds = -1;
    try {
      keepAliveSeconds = Integer.parseInt(this.textFieldKeepAlive_I18N.getText());
    } catch (Exception ignored) {}
    boolean valid2 = (keepAliveSeconds >= 1);

    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
    boolean sort = this.toggleButtonSort_I18N.isSelected();
    int size = this.connections.size();

    // Index based: with 3 connections and index 2 selected, allowUp is true and allowDown false
    // because 2 < 2 fails. With nothing selected the index is -1, but the single-selection checks
    // below then disable both buttons.
    boolean allowUp = this.listConnections_I18N.getSelectedIndex() >= 1;
    boolean allowDown = this.listConnections_I18N.getSelectedIndex() < (size - 1);

    // check selected connection

    boolean avail = false;
    boolean allowConnect = false;

    // avail and allowConnect are computed for a single selection only, so with several entries
    // selected both stay false and Connect is disabled.
    if (selectedValues.length == 1) {
      ConnectionDescriptor connection = (ConnectionDescriptor) selectedValues[0];
      avail = connection.isAvailable();

      // Connect requires checkDriver to return null for the selected connection; this.database
      // must be set at this point.
      allowConnect = connection.checkDriver(this.database.getDrivers(), this.context) == null;
    }

    // disable remove button if selected connection is in use

    AtomicInteger usageCount = new AtomicInteger();
    Arrays.stream(selectedValues).forEach(value -> {
      ConnectionDescriptor connection = (ConnectionDescriptor) value;
      Arrays.stream(this.database.findUsages(connection.getId(""))).forEach(usage -> usageCount.getAndIncrement());
    });

    this.buttonRemove_I18N.setEnabled((selectedValues.length >= 1) && (usageCount.get() == 0));
    this.buttonClone_I18N.setEnabled(selectedValues.length == 1);

    // Import is always possible; export needs exactly one selection.
    this.buttonLoad_I18N.setEnabled(true);
    this.buttonStore_I18N.setEnabled(selectedValues.length == 1);

    // Manual reordering is offered only with sorting off.
    this.buttonUp_I18N.setEnabled((selectedValues.length == 1) && !sort && allowUp);
    this.buttonDown_I18N.setEnabled((selectedValues.length == 1) && !sort && allowDown);
    // Check also waits until no check task is running (checkTask is null) and needs a connection
    // checker from setConnectionChecker.
    this.buttonCheck_I18N.setEnabled((selectedValues.length == 1) && avail && (this.connectionChecker != null) && (this.checkTask == null));

    // The tooltip explains the disabled check button only when the single selected connection is
    // unavailable.
    String checkMessage = Localizer.getString(DatabaseConnectionDialog.class, "TOOLTIP_CHECK_OK");
    if (selectedValues.length == 1 && !avail)
      checkMessage = Localizer.getString(DatabaseConnectionDialog.class, "TOOLTIP_CHECK_NOT_AVAILABLE");

    this.buttonCheck_I18N.setToolTipText(checkMessage);

    // The same name rule as in updateControlStates; a null current connection passes.
    boolean truncatedName = (this.currentConnection == null) || this.currentConnection.isValidName(this.connections);
    // OK ignores the selection but needs both seconds fields to hold at least 1, whether or not
    // their checkboxes are ticked, and a valid name.
    this.buttonOK_I18N.setEnabled(valid2 && valid1 && truncatedName);
    // Although the test is length >= 1, Connect is effectively single-selection, since avail is
    // only set for one entry.
    this.buttonConnect_I18N.setEnabled((selectedValues.length >= 1) && avail && allowConnect && truncatedName);
  }

  /**
   * Loads the current connection.
   */

  protected void loadSelectedConnection() {
    // Rebuilds the right side for the current selection. The old editor is removed first. Then,
    // for exactly one selection whose connector class has an editor, that editor and the expert
    // tab are shown and filled from the connection's stored values.
    if (this.currentEditor != null) {
      this.databasePane.setViewportView(null);
      this.currentEditor = null;
    }

    this.expertPane.setViewportView(null);

    ConfigurablePanel configurablePanelToLoad = null;
    ConnectionDescriptor connection = null;

    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
    if (selectedValues.length == 1) {
      connection = (ConnectionDescriptor) selectedValues[0];

      String connectionId = null;
      if (connection != null) {
        // A connection without a connector class gets no editor, and both panes stay empty.
        connectionId = connection.getConnectorClass((String)null);
        if (connectionId != null)
          configurablePanelToLoad = getEditor(connectionId);
      }
    }

    if (configurablePanelToLoad != null) {
      this.databasePane.setViewportView(configurablePanelToLoad.getComponent());
      this.currentEditor = configurablePanelToLoad;
      this.expertPane.setViewportView(this.expertPanel);

      // get configuration

      configurablePanelToLoad.loadConfiguration(connection.getConfiguration());
      boolean useDefaults = connection.isUseDefaults(true);
      boolean useMaxWait = connection.isMaxWait(false);
      int maxWaitSeconds = connection.getMaxWaitSeconds(60);
      boolean useAutoReconnect = connection.isAutoReconnect(false);
      boolean useKeepAlive = connection.isKeepAlive(false);
      int keepAliveSeconds = connection.getKeepAliveSeconds(60);
      boolean keepAlivePing = connection.isKeepAlivePing(false);
      boolean keepAliveQuery = connection.isKeepAliveQuery(false);
      boolean keepAliveOff = !keepAlivePing && !keepAliveQuery;

      // When neither ping nor query is stored, ping is shown selected so the radio group always
      // shows a method; saveConfiguration2 then stores ping as true.
      if (keepAliveOff)
        keepAlivePing = true;

      boolean displaySettings = connection.isDisplayBefore(false);

      // display settings

      this.checkBoxMaxWait_I18N.setSelected(useMaxWait);
      this.textFieldMaxWait_I18N.setText(String.valueOf(maxWaitSeconds));
      this.checkBoxAutoReconnect_I18N.setSelected(useAutoReconnect);
      this.checkBoxKeepAlive_I18N.setSelected(useKeepAlive);
      this.textFieldKeepAlive_I18N.setText(String.valueOf(keepAliveSeconds));
      this.radioButtonPing_I18N.setSelected(keepAlivePing);
      this.radioButtonQuery_I18N.setSelected(keepAliveQuery);
      this.checkBoxDisplay_I18N.setSelected(displaySettings);
      this.textFieldName_I18N.setEnabled(true);
      this.comboBoxConnectorDefs_I18N.setEnabled(true);

      // set visual state

      this.currentEditor.setUseDefaults(useDefaults);

      com.lf.commons.ui.ComponentUtils.setEnabledRecursively(this.expertPanel, !useDefaults);
      if (!useDefaults) {
        updateControlStates();
        if (this.currentEditor != null)
          this.currentEditor.refresh();
      }
    }
    else {
      // With no editor to load, name and connector stay editable so a connector can still be
      // chosen.
      this.textFieldName_I18N.setEnabled(true);
      this.comboBoxConnectorDefs_I18N.setEnabled(true);
    }

    // Layout and repaint are needed because viewports were swapped while the dialog may be
    // showing.
    this.tabbedPane.doLayout();
    this.tabbedPane.repaint();
  }

  /**
   * Returns the cached editor for a connector class name and creates it on the first request. Each
   * new panel is given this dialog through setDialog. Unknown class names put nothing in the
   * cache, so they yield null every time. MariaDB and MySQL get separate DatabaseConnectionPanel
   * instances under their own keys.
   */
  protected ConfigurablePanel getEditor(String connectionId) {
    // Hashtable rejects a null key, so the id must not be null; loadSelectedConnection checks this
    // before calling.
    if (!this.editorCache.containsKey(connectionId)) {
      // editors are created on demand and cached per connector class

      if (connectionId.equals(DerbyDatabase.class.getName())) {
        DatabaseSettingsPanel theDatabaseSettingsPanel = new DatabaseSettingsPanel();
        theDatabaseSettingsPanel.setDialog(this);
        this.editorCache.put(DerbyDatabase.class.getName(), theDatabaseSettingsPanel);
      }else if (connectionId.equals(SequenceSql.class.getName())) {
    	  DatabaseConfigPanel theDatabaseConfigPanel = new DatabaseConfigPanel();
          theDatabaseConfigPanel.setDialog(this);
          this.editorCache.put(SequenceSql.class.getName(), theDatabaseConfigPanel);
      } else if (connectionId.equals(MariaDbDialect.class.getName())) {
        DatabaseConnectionPanel theDatabaseConnectionPanel = new DatabaseConnectionPanel();
        theDatabaseConnectionPanel.setDialog(this);
        this.editorCache.put(MariaDbDialect.class.getName(), theDatabaseConnectionPanel);
      } else if (connectionId.equals(MySqlDriver.class.getName())) {
        DatabaseConnectionPanel theDatabaseConnectionPanel = new DatabaseConnectionPanel();
        theDatabaseConnectionPanel.setDialog(this);
        this.editorCache.put(MySqlDriver.class.getName(), theDatabaseConnectionPanel);
      } else if (connectionId.equals(OracleDatabase.class.getName())) {
        OracleConnectionPanel theOracleConnectionPanel = new OracleConnectionPanel();
        theOracleConnectionPanel.setDialog(this);
        this.editorCache.put(OracleDatabase.class.getName(), theOracleConnectionPanel);
      } else if (connectionId.equals(PostgreSqlDatabase.class.getName())) {
        DatabaseConnectionPanel2 theDatabaseConnectionPanel = new DatabaseConnectionPanel2();
        theDatabaseConnectionPanel.setDialog(this);
        this.editorCache.put(PostgreSqlDatabase.class.getName(), theDatabaseConnectionPanel);
      } else if (connectionId.equals(SqlServerDatabase.class.getName())) {
        DatabaseConnectionPanel3 theDatabaseConnectionPanel = new DatabaseConnectionPanel3();
        theDatabaseConnectionPanel.setDialog(this);
        this.editorCache.put(SqlServerDatabase.class.getName(), theDatabaseConnectionPanel);
      }
    }

    // Every cached panel must be a ConfigurablePanel for this cast to hold.
    return (ConfigurablePanel) this.editorCache.get(connectionId);
  }

  /**
   * Shows the dialog.
   *
   * @return the dialog result.
   */

  public int showDialog() {
    // Can be called from any thread; off the event thread it waits through invokeAndWait. Because
    // the dialog is modal, setVisible(true) returns only after it is hidden, so result then holds
    // what was set while it was open, RESULT_CANCEL unless changed.
    Runnable run = () -> setVisible(true);

    if (SwingUtilities.isEventDispatchThread())
      setVisible(true);
    else try {
      SwingUtilities.invokeAndWait(run);
    } catch (Exception e) {
      // If invokeAndWait fails or is interrupted, the trace is printed and result is returned as
      // it stands.
      e.printStackTrace();
    }

    return this.result;
  }

  /**
   * Makes the dialog visible (or invisible).
   *
   * @param visible whether the dialog is shown.
   */

  public void setVisible(boolean visible) {
    // Each show resets result to RESULT_CANCEL and refreshes all states before the window appears;
    // hiding drops the wrapper taken by captureKeepAlive.
    if (visible) {
      this.result = RESULT_CANCEL;

      refreshAll();
      this.comboBoxConnectorDefs_I18N.addActionListener(this);

      // A wrapper taken by captureKeepAlive is applied again; otherwise a new wrapper is built
      // around the OK button.
      if (this.keepAliveMonitor == null)
        new com.lf.commons.ui.PasswordFieldWrapper(this.buttonOK_I18N);
      else
        this.keepAliveMonitor.apply();
    }
    else this.keepAliveMonitor = null;

    // An empty list greets the user with MESSAGE_INITIAL for 10 seconds; otherwise, and on hide,
    // the status message is cleared.
    if (visible && this.connections.isEmpty()) {
      String message = Localizer.getString(DatabaseConnectionDialog.class, "MESSAGE_INITIAL");
      this.statusBar.showMessage(message, MessageType.INFO, 10000);
    }
    else this.statusBar.showMessage("", MessageType.INFO);

    // The dialog always opens on the first tab.
    this.tabbedPane.setSelectedIndex(0);

    // Resize tracking of the status bar is installed on show and removed on hide; the null checks
    // keep a second listener from being added.
    if (visible && (this.boundsListener == null))
      this.boundsListener = com.lf.commons.ui.ComponentUtils.trackResizing(this.statusBar, this);
    else if (!visible && (this.boundsListener != null)) {
      com.lf.commons.ui.ComponentUtils.untrackResizing(this, this.boundsListener);
      this.boundsListener = null;
    }

    // Only after all of this does the base class show the window, blocking because the dialog is
    // modal, or hide it.
    super.setVisible(visible);
  }

  /**
   * Adds another connection to the list.
   */

  protected void addConnection() {
    // Appends a new connection with an empty configuration and a new id from the database. It is
    // named NAME_INITIAL, or a unique variant when that name is taken. It is then selected, which
    // through valueChanged saves the previously current connection first, and its name text is
    // selected for overtyping.
    String name = Localizer.getString(DatabaseConnectionDialog.class, "NAME_INITIAL");
    Hashtable<String, String> collectConnectionNames = collectConnectionNames();
    if (collectConnectionNames.containsKey(name))
      name = com.lf.commons.util.ArrayUtil.makeUnique(name, collectConnectionNames);

    collectConnectionNames.clear();

    Configuration configuration = new Configuration();
    String connectionId = this.database.createConnectionId();

    ConnectionDescriptor connection = new ConnectionDescriptor(connectionId, configuration, this.database);
    connection.setName(name);
    connection.setReadOnly(false);
    this.connections.add(connection);

    // Sorting, if on, happens before the selection, so setSelectedValue scrolls to wherever the
    // new entry ended up.
    refreshConnectionList();

    this.listConnections_I18N.setSelectedValue(connection, true);
    SwingUtilities.invokeLater(() -> updateConnectionStatus());

    this.textFieldName_I18N.setEnabled(true);
    this.comboBoxConnectorDefs_I18N.setEnabled(true);
    this.textFieldName_I18N.selectAll();

    // Same wrapper handling as in setVisible, here around the name field.
    if (this.keepAliveMonitor == null)
      new com.lf.commons.ui.PasswordFieldWrapper(this.textFieldName_I18N);
  }

  /**
   * Collects all connection names.
   *
   * @return a hash table.
   */

  protected Hashtable collectConnectionNames() {
    // Each name is both key and value, so the table serves as a set for containsKey and
    // makeUnique; duplicate names collapse into one entry. Hashtable rejects null keys, so every
    // connection must yield a non-null name here.
    String name;
    Hashtable<String, String> result = new Hashtable<>(0);
    for (ConnectionDescriptor connection: (Vector<ConnectionDescriptor>) this.connections) {
      name = connection.getName(null);
      result.put(name, name);
    }

    return result;
  }

  /**
   * Refreshes the connection list.
   */

  protected void refreshConnectionList() {
    // The selection listener is detached while the data is replaced, so the change does not run
    // valueChanged, which would save and reload the editor. It is attached again in the finally
    // block even when sorting or setListData throws, and such exceptions are swallowed.
    this.listConnections_I18N.removeListSelectionListener(this);
    try {
      this.listConnections_I18N.removeAll();
      if (this.toggleButtonSort_I18N.isSelected())
        Collections.sort(this.connections, new ConnectionNameComparator(this));
      this.listConnections_I18N.setListData(this.connections);
    }
    catch (Exception ignored) {}
    finally {
      this.listConnections_I18N.addListSelectionListener(this);
    }
  }

  /**
   * Removes the selected connections from the list.
   */

  protected void removeSelectedConnections() {
    // Removes each selected descriptor from the vector; Vector.remove drops the first equal
    // element.
    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();

    int n = selectedValues.length;
    ConnectionDescriptor connection;

    for (int i = 0; i < n; i++) {
      connection = (ConnectionDescriptor) selectedValues[i];
      this.connections.remove(connection);
    }

    // After the refresh, which runs with the listener detached, a selection event is sent by hand
    // so that valueChanged clears the current connection and the editor. It first saves the form
    // into the removed connection, which is no longer in the vector.
    refreshConnectionList();
    valueChanged(new ListSelectionEvent(this.listConnections_I18N, 0, 0, false));
  }

  /**
   * Clones a database connection.
   */

  protected void cloneSelectedConnection() {
    // Clones only a single selection. The copy gets a new id and a new Configuration filled
    // through ConfigurationHelper.copy, so later edits are written into that configuration rather
    // than the original's.
    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
    if (selectedValues.length != 1)
      return;

    ConnectionDescriptor original = (ConnectionDescriptor) selectedValues[0];
    String connectionName = original.getName(null);
    Hashtable<String, String> collectConnectionNames = collectConnectionNames();
    // The original is itself in the vector, so its name is always found here when not null, and
    // makeUnique provides the copy's name.
    if (collectConnectionNames.containsKey(connectionName))
      connectionName = com.lf.commons.util.ArrayUtil.makeUnique(connectionName, collectConnectionNames);

    collectConnectionNames.clear();

    Configuration newConfiguration = new Configuration();
    ConfigurationHelper.copy(original.getConfiguration(), newConfiguration);

    String connectionId = this.database.createConnectionId();

    ConnectionDescriptor created = new ConnectionDescriptor(connectionId, newConfiguration, this.database);
    created.setName(connectionName);
    created.setReadOnly(false);
    this.connections.add(created);

    refreshConnectionList();

    this.listConnections_I18N.setSelectedValue(created, true);
    SwingUtilities.invokeLater(() -> updateConnectionStatus());

    this.textFieldName_I18N.selectAll();

    if (this.keepAliveMonitor == null)
      new com.lf.commons.ui.PasswordFieldWrapper(this.textFieldName_I18N);
  }

  /**
   * Gets the connection with the specified name.
   *
   * @param name the connection name.
   * @return the connection.
   */

  protected ConnectionDescriptor findConnectionByName(String name) {
    // Linear search in list order that returns the first exact, case-sensitive match; an unknown
    // name gives null.
    for (ConnectionDescriptor connection: (Vector<ConnectionDescriptor>) this.connections)
      if (connection.getName("").equals(name))
        return connection;

    return null;
  }

  /**
   * Saves the current configuration.
   */

  protected void saveConfiguration2() {
    // Writes the form into currentConnection: its name, the editor's configuration copied into the
    // connection's configuration, and the expert values under the VAR_EXPERT_ keys. Nothing
    // happens without a current connection.
    if (this.currentConnection == null)
      return;

    // Traces the id of the connection being saved on standard output.
    System.out.println("saveConfiguration() currentConnection=" + this.currentConnection.getId("?"));

    this.currentConnection.setName(this.textFieldName_I18N.getText());

    Configuration configuration = this.currentConnection.getConfiguration();
    // The copy runs from the editor into the connection, so keys the editor holds overwrite those
    // in the stored configuration.
    if (this.currentEditor != null)
      ConfigurationHelper.copy(this.currentEditor.getConfiguration(), configuration);

    configuration.setBoolean("VAR_EXPERT_MAX_WAIT", this.checkBoxMaxWait_I18N.isSelected());

    // Unparsable seconds fall back to 60; for example, an empty max-wait field stores 60 even
    // though OK stays disabled.
    int maxWaitSeconds = 60;
    try {
      maxWaitSeconds = Integer.parseInt(this.textFieldMaxWait_I18N.getText());
    } catch (Exception ignored) {}
    configuration.setInt("VAR_EXPERT_MAX_WAIT_SECONDS", maxWaitSeconds);

    configuration.setBoolean("VAR_EXPERT_AUTO_RECONNECT", this.checkBoxAutoReconnect_I18N.isSelected());
    configuration.setBoolean("VAR_EXPERT_KEEP_ALIVE", this.checkBoxKeepAlive_I18N.isSelected());

    int keepAliveSeconds = 60;
    try {
      keepAliveSeconds = Integer.parseInt(this.textFieldKeepAlive_I18N.getText());
    } catch (Exception ignored) {}
    configuration.setInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", keepAliveSeconds);

    configuration.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", this.radioButtonPing_I18N.isSelected());
    configuration.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", this.radioButtonQuery_I18N.isSelected());
    configuration.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", this.checkBoxDisplay_I18N.isSelected());
  }

  /**
   * Gets the result.
   *
   * @return a result.
   */

  public int getResult() {
    return this.result;
  }

  /**
   * Gets the connections.
   *
   * @return a vector.
   */

  public Vector getConnections() {
    // Returns the dialog's own vector, not a copy, so changes made in the dialog, including
    // re-sorting, show through it.
    return this.connections;
  }

  /**
   * Sets copies of the connections.
   *
   * @param connections a vector.
   */

  public void setConnections(Vector connections) {
    // Null is rejected. Each descriptor is rebuilt around a copied configuration with the same id
    // and this dialog's database, so dialog edits do not touch the caller's objects. A descriptor
    // that fails to build is printed and left out.
    if (connections == null)
      throw new NullPointerException();

    int n = connections.size();
    ConnectionDescriptor clone;
    Vector collection = new Vector<>(n);

    for (ConnectionDescriptor connection: (Vector<ConnectionDescriptor>) connections) {
      Configuration configuration = new Configuration();
      ConfigurationHelper.copy(connection.getConfiguration(), configuration);
      try {
        clone = new ConnectionDescriptor(connection.getId((String)null), configuration, this.database);
        collection.addElement(clone);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    this.connections = collection;
    // The new vector replaces the old one, and the list is refreshed without a selection event.
    refreshConnectionList();
  }

  /**
   * Selects a connection by name.
   *
   * @param name the name.
   */

  public void selectConnectionByName(String name) {
    // Null is rejected up front and an unknown name is ignored. Selecting the connection runs
    // valueChanged, which saves the previously current connection.
    if (name == null)
      throw new NullPointerException();

    ConnectionDescriptor connection = findConnectionByName(name);
    if (connection == null)
      return;

    this.listConnections_I18N.setSelectedValue(connection, true);
    SwingUtilities.invokeLater(() -> updateConnectionStatus());
  }

  /**
   * Returns all selected connections.
   *
   * @return the selected connections.
   */

  public ConnectionDescriptor[] getSelectedConnections() {
    // Copies the selection into a typed array in increasing list-index order; with no selection
    // the result is empty.
    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();

    ConnectionDescriptor[] result = new ConnectionDescriptor[0];
    for (Object value : selectedValues)
      result = (ConnectionDescriptor[]) com.lf.commons.util.ArrayUtil.append(result, (ConnectionDescriptor) value);

    return result;
  }

  /**
   * Sets the connection checker.
   *
   * @param connectionChecker the docking panel of the connection checker.
   */

  public void setConnectionChecker(DockingPanel connectionChecker) {
    // While this is null the check button stays disabled.
    this.connectionChecker = connectionChecker;
  }

  /**
   * Gets the sort toggle.
   *
   * @return the toggle button.
   */

  public JToggleButton getSortToggle() {
    return this.toggleButtonSort_I18N;
  }

  /**
   * Resets the dialog values.
   */

  public void reset() {
    // Clears the current connection before blanking the name text, so NameDocumentListener does
    // not rename the connection that was current. An empty connection list is then installed and
    // all states are recomputed.
    this.databasePane.setViewportView(null);
    this.expertPane.setViewportView(null);

    this.currentConnection = null;
    this.currentEditor = null;

    this.textFieldName_I18N.setText(null);
    this.textFieldName_I18N.setEnabled(false);

    this.comboBoxConnectorDefs_I18N.clearSelection(false);
    this.comboBoxConnectorDefs_I18N.setEnabled(false);

    setConnections(new Vector(0));

    refreshConnectionList();
    loadSelectedConnection();
    updateButtonStates();
    updateConnectionStatus();
  }

  /**
   * Clears the passwords.
   *
   * @param connections the connections.
   */

  public static void clearPasswords(Vector connections) {
    // Every connection not marked to save its password gets an empty password; the others keep
    // theirs. The descriptors in the given vector are changed in place.
    for (ConnectionDescriptor connection: (Vector<ConnectionDescriptor>) connections)
      if (!connection.isSavePassword(false))
        connection.setPassword("");
  }

  /**
   * Returns the OK button.
   *
   * @return the OK button.
   */

  public JButton getOkButton() {
    return this.buttonOK_I18N;
  }

  /**
   * Takes over the wrapper of the current editor, if any.
   */

  public void captureKeepAlive() {
    // Takes the editor's password wrapper so that setVisible can apply it on the next show.
    // Without a current editor the field keeps its value; hiding the dialog clears it.
    if (this.currentEditor != null)
      this.keepAliveMonitor = this.currentEditor.getPasswordFieldWrapper();
  }

  /**
   * Exports the current connection into a file.
   */

  protected void exportConnection() {
    // Writes the single selected connection's configuration to an XML file the user picks, asking
    // first when the file exists. Comment, sorting and encoding are switched for the write and
    // restored in the finally block, so the connection keeps its own settings.
    Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
    if (selectedValues.length != 1)
      return;

    ConnectionDescriptor theConnection = (ConnectionDescriptor) selectedValues[0];
    String description = Localizer.getString(getClass(), "DBCONN_XML_SUFFIX");
    FileEntry filterXml = (FileEntry) Localizer.getSharedObject("FilterDBConnXML", new FileEntry(new String[]{"xml"}, description, true, "xml"));
    UnitRegistry registry = Localizer.getApplication().getUnitManager().getRegistry();
    // The default file name is the connection name plus .xml, for example Sales.xml; getName is
    // given dbconnection as its default.
    String defaultName = theConnection.getName("dbconnection") + "." + "xml";

    File[] target = FileChooser.chooseFiles(this, Localizer.getString(getClass(), "DIALOG_TITLE_TARGET"), Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SAVE_DBCONN"),
    new com.lf.commons.io.FileEntry[] {
      filterXml
    },
    true, filterXml, 0, false, null, registry, "Commons_FileSystemSaveDBConn", FileChooser.MODE_SAVE, defaultName, null, null, null);

    // Only a single chosen file is written; a cancelled chooser (null) or several files do
    // nothing.
    if (target != null && target.length == 1) {
      File file = target[0];
      String id = Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");

      // check whether file exists ...

      if (!file.exists() || ChoiceDialog.confirmOverwrite(this, file, id))  {
        Localizer.log(Level.INFO, "Writing selected database connection into file " + file);

        boolean ok = true;
        Configuration configuration = theConnection.getConfiguration();
        String comment = configuration.getComment();
        boolean sorted = configuration.isSorted();
        String encoding = configuration.getEncoding();

        try {
          String version = null;
          try {
            // Failures in looking up the version are ignored, and without a version the comment is
            // left unchanged.
            version = Localizer.getApplication().getUnitManager().getRegistry().getProduct().getVersion();
          }
          catch (Exception ignored) {}
          if (version != null)
            configuration.setComment("Created with " + version);

          // Sorted output is switched on only for this write.
          configuration.setSorted(true);

          try {
            configuration.setEncoding(StandardCharsets.UTF_8.toString());
          } catch (Exception ignored) {}

          configuration.setCompression("UNCOMPRESSED");
          configuration.saveXml(file);
        }
        catch (Exception e) {
          // Any failure while writing only changes the status message to MESSAGE_STORE_FAILED.
          ok = false;
          e.printStackTrace();
        }
        finally {
          // Restored even after a failure.
          configuration.setComment(comment);
          configuration.setSorted(sorted);
          try {
            configuration.setEncoding(encoding);
          } catch (Exception ignored) {}
        }

        // Success is shown for 5 seconds and failure for 10.
        if (ok) {
          String message = Localizer.getString(getClass(), "MESSAGE_STORE_OK");
          this.statusBar.showMessage(message, MessageType.INFO, 5000);
        }
        else {
          String message = Localizer.getString(getClass(), "MESSAGE_STORE_FAILED");
          this.statusBar.showMessage(message, MessageType.ERROR, 10000);
        }
      }
    }
  }

  /**
   * Imports a connection from a file.
   */

  protected void importConnection() {
    // Reads one XML file and adds it as a connection under the id stored at VAR_CONNECTION_ID. A
    // missing id, or an id the database already knows, gives MESSAGE_LOAD_EXISTS; read errors give
    // MESSAGE_LOAD_FAILED.
    String description = Localizer.getString(getClass(), "DBCONN_XML_SUFFIX");
    FileEntry filterXml = (FileEntry) Localizer.getSharedObject("FilterDBConnXML", new FileEntry(new String[]{"xml"}, description, true, "xml"));
    UnitRegistry registry = Localizer.getApplication().getUnitManager().getRegistry();

    // Same chooser setup as for export, opened in MODE_OPEN and with no default name.
    File[] target = FileChooser.chooseFiles(this, Localizer.getString(getClass(), "DIALOG_TITLE_TARGET"), Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SAVE_DBCONN"),
    new com.lf.commons.io.FileEntry[] {
      filterXml
    },
    true, filterXml, 0, false, null, registry, "Commons_FileSystemSaveDBConn", FileChooser.MODE_OPEN, null, null, null, null);

    if (target != null && target.length == 1) {
      ConnectionDescriptor theConnection = null;
      Configuration configuration = new Configuration();
      Localizer.log(Level.INFO, "Loading new database connection from file " + target[0]);

      try {
        configuration.loadXml(target[0]);
        String id = (String) configuration.getObject("VAR_CONNECTION_ID", String.class, null);

        // Only the database is asked whether the id exists, through getConnection.
        if (id != null && this.database.getConnection(id) == null) {
          theConnection = new ConnectionDescriptor(id, configuration, this.database);
          theConnection.setReadOnly(false);
          this.connections.add(theConnection);

          String message = Localizer.getString(getClass(), "MESSAGE_LOAD_OK");
          this.statusBar.showMessage(message, MessageType.INFO, 5000);
        }
        else {
          String message = Localizer.getString(getClass(), "MESSAGE_LOAD_EXISTS");
          this.statusBar.showMessage(message, MessageType.ERROR, 10000);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        String message = Localizer.getString(getClass(), "MESSAGE_LOAD_FAILED");
        this.statusBar.showMessage(message, MessageType.ERROR, 10000);
      }

      // Runs after success and failure alike, selecting the imported connection when there is one.
      refreshConnectionList();

      this.listConnections_I18N.setSelectedValue(theConnection, true);
      SwingUtilities.invokeLater(() -> updateConnectionStatus());

      this.textFieldName_I18N.selectAll();
      if (this.keepAliveMonitor == null)
        new com.lf.commons.ui.PasswordFieldWrapper(this.textFieldName_I18N);
    }
  }

  /**
   * Builds the whole component tree with English default texts, which initialize then passes to
   * Localizer. The left side holds the list, its toolbar and the check button; the right side
   * holds the name and DBMS row above the tabs. The bottom holds the status bar and the OK,
   * Connect, Cancel and Help buttons.
   */
  private void createComponents() {
    JPanel dialogPane = new JPanel();
    this.splitPane = new JSplitPane();
    JPanel panel1 = new JPanel();
    JScrollPane scrollPane1 = new JScrollPane();
    this.listConnections_I18N = new JList<>();
    JPanel panel4 = new JPanel();
    JToolBar toolBar2 = new JToolBar();
    this.buttonAdd_I18N = new JButton();
    this.buttonRemove_I18N = new JButton();
    this.buttonClone_I18N = new JButton();
    JPopupMenu.Separator separator1 = new JPopupMenu.Separator();
    this.buttonLoad_I18N = new JButton();
    this.buttonStore_I18N = new JButton();
    this.toggleButtonSort_I18N = new JToggleButton();
    this.buttonUp_I18N = new JButton();
    this.buttonDown_I18N = new JButton();
    JPanel panel7 = new JPanel();
    this.buttonCheck_I18N = new JButton();
    JPanel panel5 = new JPanel();
    JPanel panel6 = new JPanel();
    JLabel label1 = new JLabel();
    this.textFieldName_I18N = new JTextField();
    JLabel label2 = new JLabel();
    this.comboBoxConnectorDefs_I18N = new ConnectorComboBox();
    this.tabbedPane = new JTabbedPane();
    this.databasePane = new JScrollPane();
    this.expertPane = new JScrollPane();
    this.expertPanel = new JPanel();
    this.panelVirtual_I18N = new JPanel();
    JPanel panel8 = new JPanel();
    this.checkBoxMaxWait_I18N = new JCheckBox();
    this.textFieldMaxWait_I18N = new JTextField();
    this.labelSeconds2_I18N = new JLabel();
    this.checkBoxAutoReconnect_I18N = new JCheckBox();
    JPanel panel9 = new JPanel();
    this.checkBoxKeepAlive_I18N = new JCheckBox();
    this.textFieldKeepAlive_I18N = new JTextField();
    this.labelSeconds1_I18N = new JLabel();
    this.radioButtonPing_I18N = new JRadioButton();
    this.radioButtonQuery_I18N = new JRadioButton();
    this.miscPanel = new JPanel();
    this.checkBoxDisplay_I18N = new JCheckBox();
    JPanel buttonBar = new JPanel();
    this.buttonBarPanel = new JPanel();
    JPanel panel2 = new JPanel();
    this.buttonOK_I18N = new JButton();
    this.buttonConnect_I18N = new JButton();
    this.buttonCancel_I18N = new JButton();
    JToolBar toolBar1 = new JToolBar();
    this.helpButton = new JButton();
    this.statusBar = new StatusBar();

    //======== this ========
    setTitle("Database Connection Dialog");
    // Closing from the title bar does nothing by itself; registerEscapeKey adds
    // WindowCloseListener to turn it into a cancel.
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
        // The list side receives 25% of any extra width, and the divider starts at 200 pixels.
        this.splitPane.setResizeWeight(0.25);
        this.splitPane.setContinuousLayout(true);
        this.splitPane.setDividerLocation(200);
        this.splitPane.setLastDividerLocation(150);
        this.splitPane.setName("splitPane");

        //======== panel1 ========
        {
          panel1.setName("panel1");
          panel1.setLayout(new BorderLayout());

          //======== scrollPane1 ========
          {
            scrollPane1.setName("scrollPane1");

            //---- listConnections_I18N ----
            this.listConnections_I18N.setToolTipText("Here you can see the list of database connections currently configured");
            this.listConnections_I18N.setFixedCellHeight(20);
            this.listConnections_I18N.setName("listConnections_I18N");
            scrollPane1.setViewportView(this.listConnections_I18N);
          }
          panel1.add(scrollPane1, BorderLayout.CENTER);

          //======== panel4 ========
          {
            panel4.setBorder(new EmptyBorder(5, 5, 5, 5));
            panel4.setName("panel4");
            panel4.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.FILL},
              {TableLayout.PREFERRED}}));

            //======== toolBar2 ========
            {
              toolBar2.setFloatable(false);
              toolBar2.setName("toolBar2");

              //---- buttonAdd_I18N ----
              this.buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
              this.buttonAdd_I18N.setToolTipText("Add new connection");
              this.buttonAdd_I18N.setActionCommand("add");
              this.buttonAdd_I18N.setName("buttonAdd_I18N");
              toolBar2.add(this.buttonAdd_I18N);

              //---- buttonRemove_I18N ----
              this.buttonRemove_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
              this.buttonRemove_I18N.setToolTipText("Remove selected connections, only if the connections are not currently in use");
              this.buttonRemove_I18N.setActionCommand("remove");
              this.buttonRemove_I18N.setName("buttonRemove_I18N");
              toolBar2.add(this.buttonRemove_I18N);

              //---- buttonClone_I18N ----
              this.buttonClone_I18N.setToolTipText("Create a new connection based on the selected connection (copy)");
              this.buttonClone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
              this.buttonClone_I18N.setActionCommand("clone");
              this.buttonClone_I18N.setName("buttonClone_I18N");
              toolBar2.add(this.buttonClone_I18N);

              //---- separator1 ----
              separator1.setName("separator1");
              toolBar2.add(separator1);

              //---- buttonLoad_I18N ----
              this.buttonLoad_I18N.setToolTipText("Import database connection definitions from files");
              this.buttonLoad_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
              this.buttonLoad_I18N.setActionCommand("load");
              this.buttonLoad_I18N.setName("buttonLoad_I18N");
              toolBar2.add(this.buttonLoad_I18N);

              //---- buttonStore_I18N ----
              this.buttonStore_I18N.setToolTipText("Store selected database connection definition into file");
              this.buttonStore_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png")));
              this.buttonStore_I18N.setActionCommand("store");
              this.buttonStore_I18N.setName("buttonStore_I18N");
              toolBar2.add(this.buttonStore_I18N);

              //---- toggleButtonSort_I18N ----
              this.toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
              this.toggleButtonSort_I18N.setToolTipText("Sort the connection list alphabetically (descending), manually sorted otherwise");
              // Sorting is on by default, so up and down stay disabled until the user switches it
              // off.
              this.toggleButtonSort_I18N.setSelected(true);
              this.toggleButtonSort_I18N.setActionCommand("sort");
              this.toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
              toolBar2.add(this.toggleButtonSort_I18N);

              //---- buttonUp_I18N ----
              this.buttonUp_I18N.setToolTipText("Move selected connection up");
              this.buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_up_blue_16.png")));
              this.buttonUp_I18N.setActionCommand("moveup");
              this.buttonUp_I18N.setName("buttonUp_I18N");
              toolBar2.add(this.buttonUp_I18N);

              //---- buttonDown_I18N ----
              this.buttonDown_I18N.setToolTipText("Move selected connection down");
              this.buttonDown_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_down_blue_16.png")));
              this.buttonDown_I18N.setActionCommand("movedown");
              this.buttonDown_I18N.setName("buttonDown_I18N");
              toolBar2.add(this.buttonDown_I18N);
            }
            panel4.add(toolBar2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
          }
          panel1.add(panel4, BorderLayout.NORTH);

          //======== panel7 ========
          {
            panel7.setBorder(Borders.createEmptyBorder("5dlu, 5dlu, 0dlu, 5dlu"));
            panel7.setName("panel7");
            panel7.setLayout(new BorderLayout());

            //---- buttonCheck_I18N ----
            this.buttonCheck_I18N.setText("Check connection...");
            this.buttonCheck_I18N.setName("buttonCheck_I18N");
            panel7.add(this.buttonCheck_I18N, BorderLayout.CENTER);
          }
          panel1.add(panel7, BorderLayout.SOUTH);
        }
        this.splitPane.setLeftComponent(panel1);

        //======== panel5 ========
        {
          panel5.setName("panel5");
          panel5.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.FILL}}));
          ((TableLayout) panel5.getLayout()).setVGap(10);

          //======== panel6 ========
          {
            panel6.setBorder(new EmptyBorder(10, 5, 0, 5));
            panel6.setName("panel6");
            // Columns: a 5-pixel margin, label, name field taking the remaining width, DBMS label,
            // combo and a 5-pixel margin; the constraints below use indices 1 to 4.
            panel6.setLayout(new TableLayout(new double[][] {
              {5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, 5},
              {TableLayout.PREFERRED}}));
            ((TableLayout) panel6.getLayout()).setHGap(5);
            ((TableLayout) panel6.getLayout()).setVGap(5);

            //---- label1 ----
            label1.setText("Name:");
            label1.setName("label1");
            panel6.add(label1, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- textFieldName_I18N ----
            this.textFieldName_I18N.setColumns(20);
            this.textFieldName_I18N.setToolTipText("Please enter the name of the connection");
            this.textFieldName_I18N.setName("textFieldName_I18N");
            panel6.add(this.textFieldName_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- label2 ----
            label2.setText("DBMS:");
            label2.setBorder(new EmptyBorder(0, 5, 0, 0));
            label2.setName("label2");
            panel6.add(label2, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //---- comboBoxConnectorDefs_I18N ----
            this.comboBoxConnectorDefs_I18N.setToolTipText("Please choose a connector for a concrete database");
            this.comboBoxConnectorDefs_I18N.setName("comboBoxConnectorDefs_I18N");
            panel6.add(this.comboBoxConnectorDefs_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
          }
          panel5.add(panel6, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

          //======== tabbedPane ========
          {
            this.tabbedPane.setName("tabbedPaneData");

            //======== databasePane ========
            {
              this.databasePane.setName("tabDatabase");
            }
            // Tab order matters, because initialize retitles index 0 and 1.
            this.tabbedPane.addTab("Database", this.databasePane);

            //======== expertPane ========
            {
              this.expertPane.setName("tabExpert");

              //======== expertPanel ========
              {
                this.expertPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
                this.expertPanel.setName("panelExpert");
                this.expertPanel.setLayout(new TableLayout(new double[][] {
                  {TableLayout.FILL, TableLayout.PREFERRED},
                  {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
                ((TableLayout) this.expertPanel.getLayout()).setHGap(5);
                ((TableLayout) this.expertPanel.getLayout()).setVGap(5);

                //======== panelVirtual_I18N ========
                {
                  this.panelVirtual_I18N.setBorder(new TitledBorder(null, "Virtual Networks", TitledBorder.LEADING, TitledBorder.TOP));
                  this.panelVirtual_I18N.setName("panelVirtual_I18N");
                  // The first column is a 10-pixel indent under the radio buttons in column 1. The
                  // rows hold max wait, auto reconnect, keep alive and the two radio buttons.
                  this.panelVirtual_I18N.setLayout(new TableLayout(new double[][] {
                    {10, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                  ((TableLayout) this.panelVirtual_I18N.getLayout()).setHGap(5);
                  ((TableLayout) this.panelVirtual_I18N.getLayout()).setVGap(5);

                  //======== panel8 ========
                  {
                    panel8.setName("panel8");
                    panel8.setLayout(new TableLayout(new double[][] {
                      {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                      {TableLayout.PREFERRED}}));
                    ((TableLayout) panel8.getLayout()).setHGap(5);
                    ((TableLayout) panel8.getLayout()).setVGap(5);

                    //---- checkBoxMaxWait_I18N ----
                    this.checkBoxMaxWait_I18N.setText("Retry to connect for max.");
                    this.checkBoxMaxWait_I18N.setToolTipText("Retry to connect for on-demand connections like ISDN or VPN?");
                    this.checkBoxMaxWait_I18N.setName("checkBoxMaxWait_I18N");
                    panel8.add(this.checkBoxMaxWait_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textFieldMaxWait_I18N ----
                    this.textFieldMaxWait_I18N.setColumns(5);
                    this.textFieldMaxWait_I18N.setToolTipText("Please enter a time period measured in seconds to wait for connection");
                    // Both seconds fields start at 60, the same default used by
                    // loadSelectedConnection and saveConfiguration2.
                    this.textFieldMaxWait_I18N.setText("60");
                    this.textFieldMaxWait_I18N.setName("textFieldMaxWait_I18N");
                    panel8.add(this.textFieldMaxWait_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelSeconds2_I18N ----
                    this.labelSeconds2_I18N.setText("seconds");
                    this.labelSeconds2_I18N.setName("labelSeconds2_I18N");
                    panel8.add(this.labelSeconds2_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                  }
                  this.panelVirtual_I18N.add(panel8, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                  //---- checkBoxAutoReconnect_I18N ----
                  this.checkBoxAutoReconnect_I18N.setText("Automatically reconnect to dead peers");
                  this.checkBoxAutoReconnect_I18N.setToolTipText("Shall the database be reconnected automatically if the peer dies?");
                  this.checkBoxAutoReconnect_I18N.setName("checkBoxAutoReconnect_I18N");
                  this.panelVirtual_I18N.add(this.checkBoxAutoReconnect_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                  //======== panel9 ========
                  {
                    panel9.setName("panel9");
                    panel9.setLayout(new TableLayout(new double[][] {
                      {10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                      {TableLayout.PREFERRED}}));
                    ((TableLayout) panel9.getLayout()).setHGap(5);
                    ((TableLayout) panel9.getLayout()).setVGap(5);

                    //---- checkBoxKeepAlive_I18N ----
                    this.checkBoxKeepAlive_I18N.setText("Keep connection alive every");
                    this.checkBoxKeepAlive_I18N.setToolTipText("Keep connections over physical connections with timeout automatically (ISDN/VPN)?");
                    this.checkBoxKeepAlive_I18N.setName("checkBoxKeepAlive_I18N");
                    panel9.add(this.checkBoxKeepAlive_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- textFieldKeepAlive_I18N ----
                    this.textFieldKeepAlive_I18N.setColumns(5);
                    this.textFieldKeepAlive_I18N.setToolTipText("Please enter an interval measured in seconds to send a keep-alive signal");
                    this.textFieldKeepAlive_I18N.setText("60");
                    this.textFieldKeepAlive_I18N.setName("textFieldKeepAlive_I18N");
                    panel9.add(this.textFieldKeepAlive_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //---- labelSeconds1_I18N ----
                    this.labelSeconds1_I18N.setText("seconds");
                    this.labelSeconds1_I18N.setName("labelSeconds1_I18N");
                    panel9.add(this.labelSeconds1_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                  }
                  this.panelVirtual_I18N.add(panel9, new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                  //---- radioButtonPing_I18N ----
                  this.radioButtonPing_I18N.setText("Send PING");
                  this.radioButtonPing_I18N.setSelected(true);
                  this.radioButtonPing_I18N.setName("radioButtonPing_I18N");
                  this.panelVirtual_I18N.add(this.radioButtonPing_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                  //---- radioButtonQuery_I18N ----
                  this.radioButtonQuery_I18N.setText("Send SQL query");
                  this.radioButtonQuery_I18N.setName("radioButtonQuery_I18N");
                  this.panelVirtual_I18N.add(this.radioButtonQuery_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                this.expertPanel.add(this.panelVirtual_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //======== miscPanel ========
                {
                  this.miscPanel.setBorder(new TitledBorder(null, "Miscellaneous", TitledBorder.LEADING, TitledBorder.TOP));
                  this.miscPanel.setName("panelMisc");
                  this.miscPanel.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}}));
                  ((TableLayout) this.miscPanel.getLayout()).setHGap(5);
                  ((TableLayout) this.miscPanel.getLayout()).setVGap(5);

                  //---- checkBoxDisplay_I18N ----
                  this.checkBoxDisplay_I18N.setText("Display settings before connection is established");
                  this.checkBoxDisplay_I18N.setToolTipText("Shall the settings be displayed everytime a connection is established?");
                  this.checkBoxDisplay_I18N.setName("checkBoxDisplay_I18N");
                  this.miscPanel.add(this.checkBoxDisplay_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                this.expertPanel.add(this.miscPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
              }
              // Present at design time; initialize empties the viewport again until a connection
              // is loaded.
              this.expertPane.setViewportView(this.expertPanel);
            }
            this.tabbedPane.addTab("Expert", this.expertPane);
          }
          panel5.add(this.tabbedPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        this.splitPane.setRightComponent(panel5);
      }
      dialogPane.add(this.splitPane, BorderLayout.CENTER);

      //======== buttonBar ========
      {
        buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
        buttonBar.setName("buttonBar");
        // The status bar fills column 0; after a 20-pixel gap, the buttons take their preferred
        // width in column 2.
        buttonBar.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, 20, TableLayout.PREFERRED},
          {TableLayout.FILL}}));

        //======== buttonBarPanel ========
        {
          this.buttonBarPanel.setName("panel3");
          this.buttonBarPanel.setLayout(new FlowLayout());

          //======== panel2 ========
          {
            panel2.setName("panel2");
            panel2.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
              {TableLayout.PREFERRED}}));
            ((TableLayout) panel2.getLayout()).setHGap(5);

            //---- buttonOK_I18N ----
            this.buttonOK_I18N.setText("OK");
            this.buttonOK_I18N.setName("buttonOK_I18N");
            panel2.add(this.buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            //---- buttonConnect_I18N ----
            this.buttonConnect_I18N.setText("Connect");
            this.buttonConnect_I18N.setToolTipText("Close this dialog and open new sessions for the selected servers");
            this.buttonConnect_I18N.setName("buttonConnect_I18N");
            panel2.add(this.buttonConnect_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            //---- buttonCancel_I18N ----
            this.buttonCancel_I18N.setText("Cancel");
            this.buttonCancel_I18N.setName("buttonCancel_I18N");
            panel2.add(this.buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            //======== toolBar1 ========
            {
              toolBar1.setFloatable(false);
              toolBar1.setName("toolBar");

              //---- helpButton ----
              this.helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              // Help stays disabled until setHelpTopic receives a topic.
              this.helpButton.setEnabled(false);
              this.helpButton.setName("buttonHelp");
              toolBar1.add(this.helpButton);
            }
            panel2.add(toolBar1, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
          }
          this.buttonBarPanel.add(panel2);
        }
        buttonBar.add(this.buttonBarPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- statusBar ----
        this.statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
        this.statusBar.setProgressVisible(false);
        this.statusBar.setIconVisible(false);
        this.statusBar.setName("statusBar");
        buttonBar.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
      }
      dialogPane.add(buttonBar, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    setSize(695, 555);
    setLocationRelativeTo(getOwner());

    //---- buttonGroup1 ----
    ButtonGroup buttonGroup1 = new ButtonGroup();
    // The group makes ping and query mutually exclusive.
    buttonGroup1.add(this.radioButtonPing_I18N);
    buttonGroup1.add(this.radioButtonQuery_I18N);
  }

  /**
   * Performs an action.
   *
   * @param event the event.
   */

  public void actionPerformed(ActionEvent event) {
    // Every action, including those from the window-close listener and the Delete key, is wrapped
    // in an ActionHandler2 with this dialog and the event, and runs later on the event thread,
    // after the current event finishes.
    SwingUtilities.invokeLater(new ActionHandler2(this, event));
  }

  /**
   * Document update.
   *
   * @param event the event.
   */

  public void insertUpdate(DocumentEvent event) {
    // Insertions and removals are handled like changes.
    changedUpdate(event);
  }

  /**
   * Document update.
   *
   * @param event the event.
   */

  public void removeUpdate(DocumentEvent event) {
    changedUpdate(event);
  }

  /**
   * Document update.
   *
   * @param event the event.
   */

  public void changedUpdate(DocumentEvent event) {
    // Any edit of the seconds fields re-evaluates all states.
    refreshAll();
  }

  /**
   * Refreshes all.
   */

  public void refreshAll() {
    // Field enabling and marks come first, then the status message (updateControlStates also
    // queues a second status update). The buttons are computed last on the event thread, after
    // already queued tasks.
    updateControlStates();
    updateConnectionStatus();
    SwingUtilities.invokeLater(() -> updateButtonStates());
  }

  /**
   * Signals changing a value in the list.
   *
   * @param event the event.
   */

  public void valueChanged(ListSelectionEvent event) {
    // Adjusting events during a drag are skipped; only the final selection is handled.
    if (event.getValueIsAdjusting())
      return;

    // Only events from the connection list are handled; removeSelectedConnections builds one with
    // that source.
    if (event.getSource() == this.listConnections_I18N) {
      Object[] selectedValues = this.listConnections_I18N.getSelectedValues();
      boolean oneSelected = selectedValues.length == 1;

      // Must run before currentConnection changes, because it writes the form into the connection
      // that was current until now.
      saveConfiguration2();

      if (oneSelected) {
        ConnectionDescriptor connection = (ConnectionDescriptor)selectedValues[0];

        String connectionName = connection.getName("");
        // The selected entry itself becomes the current connection.
        this.currentConnection = connection;

        String connectorClass = connection.getConnectorClass(null);

        if (connectorClass != null) {
          if (this.database.hasConnector(connectorClass))
            this.comboBoxConnectorDefs_I18N.selectConnector(connectorClass, false);
          else if (!this.comboBoxConnectorDefs_I18N.isSelectionEmpty())
            this.comboBoxConnectorDefs_I18N.clearSelection(false);
        }
        else if (!this.comboBoxConnectorDefs_I18N.isSelectionEmpty())
          this.comboBoxConnectorDefs_I18N.clearSelection(false);

        // The dialog's own document listener is detached while the name is filled in, so setText
        // does not trigger refreshAll. NameDocumentListener still runs and writes the same name
        // onto the connection that has just become current.
        this.textFieldName_I18N.getDocument().removeDocumentListener(this);
        this.textFieldName_I18N.setText(connectionName);
        this.textFieldName_I18N.getDocument().addDocumentListener(this);
        refreshAll();
        updateControlStates();
      }
      else {
        // Cleared before the name text, so NameDocumentListener renames nothing.
        this.currentConnection = null;
        this.textFieldName_I18N.setText("");
        this.comboBoxConnectorDefs_I18N.clearSelection(true);
      }

      // The editor is reloaded only after the save above.
      loadSelectedConnection();
      updateButtonStates();
      updateConnectionStatus();
    }
  }

  /** Closing the window cancels the dialog. */
  static class WindowCloseListener extends java.awt.event.WindowAdapter {
    final DatabaseConnectionDialog dialog;

    WindowCloseListener(DatabaseConnectionDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent e) {
      // Turns window closing into an ActionEvent from the Cancel button with the command cancel,
      // passed through actionPerformed like the button actions.
      dialog.actionPerformed(new ActionEvent(dialog.buttonCancel_I18N, ActionEvent.ACTION_PERFORMED, "cancel"));
    }
  }

  /** The name typed is the selected connection's name at once, so the list and the name check follow it. */
  static class NameDocumentListener implements DocumentListener {
    final DatabaseConnectionDialog dialog;

    NameDocumentListener(DatabaseConnectionDialog dialog) {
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
      // Applies every keystroke at once, so the renderer and isValidName see the typed name. The
      // list is only repainted; re-sorting waits for focus loss.
      if (dialog.currentConnection != null) {
        dialog.currentConnection.setName(dialog.textFieldName_I18N.getText());
        dialog.listConnections_I18N.repaint();
      }
    }
  }

  /** Leaving the name field runs the action (the list is sorted again). */
  static class NameFocusListener extends java.awt.event.FocusAdapter {
    final DatabaseConnectionDialog dialog;
    final Runnable action;

    NameFocusListener(DatabaseConnectionDialog dialog, Runnable action) {
      this.dialog = dialog;
      this.action = action;
    }

    @Override
    public void focusLost(java.awt.event.FocusEvent e) {
      // Runs the action given in initialize on every focus loss, wherever the focus goes.
      action.run();
    }
  }

  /** Orders connections by name, ignoring case; names that differ only in case by their case. */
  static class ConnectionNameComparator implements java.util.Comparator<ConnectionDescriptor> {
    final DatabaseConnectionDialog dialog;

    ConnectionNameComparator(DatabaseConnectionDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public int compare(ConnectionDescriptor c1, ConnectionDescriptor c2) {
      // Case-insensitive first; for example, beta, Alpha and alpha sort as Alpha, alpha, beta,
      // since Alpha and alpha tie here.
      int order = c1.getName("").compareToIgnoreCase(c2.getName(""));
      // The tie is broken by case-sensitive order, where A (65) precedes a (97), so the order
      // never depends on the input order.
      return order != 0 ? order : c1.getName("").compareTo(c2.getName(""));
    }
  }

  /** Shows a connection by its name and the logo of its DBMS, in red where it is not valid or its driver is missing. */
  static class ConnectionCellRenderer extends javax.swing.DefaultListCellRenderer {
    final DatabaseConnectionDialog dialog;

    ConnectionCellRenderer(DatabaseConnectionDialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public java.awt.Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      ConnectionDescriptor connection = (ConnectionDescriptor) value;
      // The name, not the descriptor, is passed to the base renderer, so the text shown is the
      // name; the base call also resets the foreground for each cell, so red does not carry over
      // to the next cell.
      super.getListCellRendererComponent(list, connection.getName(""), index, isSelected, cellHasFocus);
      // The icon is looked up by the connection's type; without a database, info or icon, the
      // generic connection icon is used.
      DatabaseInfo info = dialog.database != null ? dialog.database.getConfigByName(connection.getType("")) : null;
      setIcon(info != null && info.getIcon() != null ? info.getIcon() : IconLoader.getInstance().getIcon(DATA_CONNECTION_ICON_URL.toString()));
      // Red marks a name that isValidName rejects or a connection that is unavailable, and it
      // applies to selected cells as well.
      if (!connection.isValidName(dialog.connections) || !connection.isAvailable()) setForeground(java.awt.Color.RED);
      return this;
    }
  }
}

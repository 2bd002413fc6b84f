package com.lf.commons.wizard.database;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.derby.DerbyDatabaseAdmin;
import com.lf.commons.db.derby.DerbyDatabaseCreator;
import com.lf.commons.db.derby.SequenceSql;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardStep;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The last page of the database set-up: it shows the connection chosen on the pages before, the
 * program's embedded database or an external one. When the wizard is finished it registers the
 * connection with its dialect, and the embedded database is created through
 * {@link DerbyDatabaseCreator}, as a task in the program's task dialog (the service
 * "DockingManager"); a database that exists already is kept.
 */
public class ConnectionPage extends JPanel implements WizardStep {
  /**
   * Set by enter; it stays null until the page has been entered, which hidden checks.
   */
  private WizardDialog host = null;
  private ConnectionDescriptor connection = null;
  private TaskMonitor creation = null;
  private final JTextArea summary = new JTextArea();

  @I18nBundle({
    @I18nEntry(key = "TITLE", text = "Your database connection"),
    @I18nEntry(key = "OVERVIEW_TEXT", text = "Connection"),
    @I18nEntry(key = "SUMMARY", text = "Name: %name%\nDatabase: %dbms%\nURL: %url%\n\nClick Finish to use this database.")
  })
  public ConnectionPage() {
    super(new BorderLayout());
    summary.setEditable(false);
    summary.setBorder(new EmptyBorder(15, 15, 15, 15));
    add(summary, BorderLayout.CENTER);
  }

  public void reset() {
    // With no connection, prepare keeps Finish disabled until setConnection is called again.
    connection = null;
    summary.setText("");
  }

  public void setConnection(ConnectionDescriptor connection) {
    this.connection = connection;
    // Needs a non-null connection. %name%, %dbms% and %url% are replaced by the name, the
    // description of the connector found by the type's class name, and the URL.
    summary.setText(Localizer.getString(ConnectionPage.class, "SUMMARY", new String[] { "%name%", "%dbms%", "%url%" },
        new String[] { connection.getName(""), DBUtils.getConnectorByClassName(connection.getType("")).getDescription(), connection.getUrl("") }));
  }

  public ConnectionDescriptor getConnection() {
    return connection;
  }

  /** @return the task that created the embedded database, or null */
  public TaskMonitor getCreationTask() {
    return creation;
  }

  @Override
  public String getTitle() {
    return Localizer.getString(ConnectionPage.class, "TITLE");
  }

  @Override
  public String getStepTitle() {
    return Localizer.getString(ConnectionPage.class, "OVERVIEW_TEXT");
  }

  @Override
  public ImageIcon getIcon() {
    return IconLoader.getInstance().getIcon(String.valueOf(DatabaseTypePanel.iconUrl));
  }

  @Override
  public Component getComponent() {
    return this;
  }

  @Override
  public void enter(WizardDialog wizard) {
    this.host = wizard;
  }

  @Override
  public void prepare() {
    host.setBackEnabled(true);
    host.setNextEnabled(false);
    // Finish only once a connection is set; Next stays off because nothing follows this page.
    host.setFinishEnabled(connection != null);
  }

  @Override
  public void shown() {
  }

  /** Finish registers the connection and creates the embedded database, once the wizard has closed. */
  @Override
  public void hidden() {
    // Acts only after Finish on an entered page with a connection; any other result leaves
    // everything as it was.
    if (host == null || host.getResult() != WizardDialog.FINISH_BUTTON_CODE || connection == null) return;
    DatabaseDialect dialect = connection.getDialect();
    // An id that is already registered keeps its existing connection, so finishing again does not
    // replace it.
    if (dialect.getConnection(connection.getId("")) == null) dialect.addConnection(connection.getId(""), connection);
    // Only a connection whose type is SequenceSql's class name goes on to have its database
    // created.
    if (!connection.getType("").equals(SequenceSql.class.getName())) return;
    DerbyDatabaseAdmin admin = new DerbyDatabaseAdmin();
    admin.setDatabase(dialect.createConnector(connection, true));
    ImageIcon icon = IconLoader.getInstance().getIcon(String.valueOf(DerbyDatabaseCreator.iconUrl));
    // Kept so that callers can follow the creation through getCreationTask.
    creation = DerbyDatabaseCreator.createTask(icon, null, admin, true);
    ((DockingPanel) Localizer.getDialog("DockingManager")).showTaskDialog(creation, icon, "Commons_DerbyCreatorTaskDialog", null);
  }

  @Override
  public void hiding() {
  }

  @Override
  public WizardStep getNextPage() {
    // null marks this as the last page.
    return null;
  }

  @Override
  public WizardStep[] getPossibleNextPages() {
    return null;
  }

  @Override
  public void setNextStep(WizardStep next) {
  }

  @Override
  public Configuration getState() {
    Configuration state = new Configuration();
    // With no connection the state is empty, rather than holding an entry without an id.
    if (connection != null) state.putEntry("connection", connection.getId(""));
    return state;
  }
}

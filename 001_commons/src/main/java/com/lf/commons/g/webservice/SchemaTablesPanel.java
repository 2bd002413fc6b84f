/*
 * Swing panel that shows a database connection's type, host and product, and a five-column table
 * of its tables with default schema, used schema and row count. setConnection fills the labels and
 * starts ScanTablesTask. That task fills the shared tables and rows fields, and SchemaTableModel
 * reads them live. The clear button confirms in a ChoiceDialog and runs ClearTablesTask, which
 * deletes every table's rows and then rescans. The clipboard button copies the rows as text.
 * setConnection must be called before a scan or clear can run, because both use the connection
 * field.
 */
package com.lf.commons.g.webservice;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.export.SequenceInfo;
import com.lf.commons.ui.BackgroundTask;
import java.sql.Connection;
import java.sql.Statement;
import javax.swing.table.AbstractTableModel;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.QueryConfig;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel listing the tables of a database connection with their schemas and row counts.
 */
@SqlStatements(statements = @QueryConfig(name = "DELETE", sql = "delete from %table%"))
public class SchemaTablesPanel extends JPanel implements ConfigurableUnit, ActionListener {
	protected AbstractDatabase connection = null;
	protected StatusBar messenger = null;
	protected String[] columnNames = null;
	/**
	 * One type per column: index, table, default schema, used schema, row count; its length also
	 * sizes every row array.
	 */
	protected Class[] columnTypes = new Class[] {Integer.class, String.class, String.class, String.class, Integer.class};
	/**
	 * Starts with zero rows; each scan replaces it and grows it one row at a time.
	 */
	protected Object[][] rows = new Object[0][columnTypes.length];
	protected DefaultTreeModel treeModel = null;
	/**
	 * SequenceInfo entries filled by ScanTablesTask; ClearTablesTask walks them in reverse to
	 * order its deletes.
	 */
	protected Vector tables = null;
	protected DatabaseExporter tableCollector = null;
	private JPanel mainPanel;
	private JPanel connectionPanel;
	private JLabel labelConnection_I18N;
	private JLabel labelDbType;
	private JLabel labelDBHost_I18N;
	private JLabel labelServerValue;
	private JLabel labelDB_I18N;
	private JLabel labelDbValue;
	JTable schemaTable;
	@I18nBundle(entries = {@I18nEntry(key = "COLUMN_INDEX", text = "#"),
		@I18nEntry(key = "COLUMN_TABLE", text = "Table"),
		@I18nEntry(key = "COLUMN_DEFAULT_SCHEMA", text = "Default Schema"),
		@I18nEntry(key = "COLUMN_USED_SCHEMA", text = "Used Schema"),
		@I18nEntry(key = "COLUMN_ROWS", text = "Datasets"),
		@I18nEntry(key = "SCANNING", text = "Analyzing database schema..."),
		@I18nEntry(key = "FOUND_TABLES", text = "Found %count% tables"),
		@I18nEntry(key = "NO_TABLES", text = "No tables available"),
		@I18nEntry(key = "DELETING", text = "Deleting datasets..."),
		@I18nEntry(key = "DELETE_SUCCESS", text = "Tables successfully cleared"),
		@I18nEntry(key = "DELETE_ERROR", text = "Error: Datasets could not be removed"),
		@I18nEntry(key = "DIALOG_TEXT", text = "<html>All datasets in the database will be deleted now.<br>Make sure to create a backup of this database first.<br>Otherwise you will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
		@I18nEntry(key = "BUTTON_DELETE", text = "Delete Now"),
		@I18nEntry(key = "BUTTON_NOT_DELETE", text = "No"),
		@I18nEntry(key = "DELETE_ABORTED", text = "Deleting datasets aborted"),
		@I18nEntry(key = "ON_CLIPBOARD", text = "List copied to clipboard")})
	public SchemaTablesPanel() {
		super();
		initComponents();
		// In a GUI designer the constructor stops here, so the placeholder texts from
		// initComponents stay visible.
		if (Beans.isDesignTime()) {
			return;
		}
		Localizer.localizeComponent(this, this.getClass());
		this.columnNames = new String[] {
		Localizer.getString(SchemaTablesPanel.class, "COLUMN_INDEX"),
		Localizer.getString(SchemaTablesPanel.class, "COLUMN_TABLE"),
		Localizer.getString(SchemaTablesPanel.class, "COLUMN_DEFAULT_SCHEMA"),
		Localizer.getString(SchemaTablesPanel.class, "COLUMN_USED_SCHEMA"),
		Localizer.getString(SchemaTablesPanel.class, "COLUMN_ROWS")};
		// The model reads columnNames and rows from this panel, so columnNames must be set before
		// it is installed.
		SchemaTableModel model = new SchemaTableModel(this);
		try {
		// The model is set on the event dispatch thread, directly if already there, otherwise by
		// waiting for it.
		Runnable runnable = () -> this.schemaTable.setModel(model);
		if (SwingUtilities.isEventDispatchThread()) {
		runnable.run();
		} else {
		SwingUtilities.invokeAndWait(runnable);
		}
		} catch (Exception e) {
		}
		// setModel rebuilds the table's columns, so these widths are set afterwards and assume the
		// model's five columns.
		this.schemaTable.getColumnModel().getColumn(0).setPreferredWidth(30);
		this.schemaTable.getColumnModel().getColumn(1).setPreferredWidth(150);
		this.schemaTable.getColumnModel().getColumn(2).setPreferredWidth(150);
		this.schemaTable.getColumnModel().getColumn(3).setPreferredWidth(150);
		this.schemaTable.getColumnModel().getColumn(4).setPreferredWidth(70);
		this.schemaTable.setShowGrid(true);
		this.schemaTable.getTableHeader().setReorderingAllowed(false);
		this.schemaTable.setRowSelectionAllowed(false);
		this.buttonClear_I18N.addActionListener(this);
		// Disabled until a scan finds at least one table; ScanTablesTask.done enables both
		// buttons.
		this.buttonClear_I18N.setEnabled(false);
		this.buttonClipboard_I18N.addActionListener(this);
		this.buttonClipboard_I18N.setEnabled(false);
		// Clears the designer placeholders until setConnection supplies real values.
		this.labelDbType.setText("");
		this.labelServerValue.setText("");
		this.labelDbValue.setText("");
	}
	public void setConnection(AbstractDatabase connection) {
		if (connection == null) {
			// A null connection is rejected before any label changes.
			throw new NullPointerException();
		}
		this.connection = connection;
		ConnectionDescriptor descriptor = connection.getDialect().getDescriptor(connection);
		this.labelDbType.setText(descriptor.getDisplayName(""));
		this.labelServerValue.setText(connection.getHost());
		String first = connection.getProductName();
		if (first == null) {
			first = "";
		}
		String second = connection.getProductVersion();
		if (second == null) {
			second = "";
		}
		String label;
		// The version text often repeats the product name already
		if (!second.toLowerCase().startsWith(first.toLowerCase())) {
			label = first + " " + second;
		} else {
			label = second;
		}
		this.labelDbValue.setText(label);
		this.labelDbValue.setToolTipText(label);
		// Passing true lets the scan show its progress and found-tables messages.
		this.refreshTables(true);
	}
	public void setMessenger(StatusBar messenger) {
		this.messenger = messenger;
	}
	/**
	 * Empties the table and starts a new scan of the database tables.
	 */
	private void refreshTables(boolean refresh) {
		// The old rows are dropped and the empty table is redrawn before the scan starts, so stale
		// counts are not shown while it runs.
		this.rows = new Object[0][this.columnTypes.length];
		((AbstractTableModel)this.schemaTable.getModel()).fireTableDataChanged();
		this.schemaTable.invalidate();
		this.schemaTable.repaint();
		(new ScanTablesTask(this, 1, refresh)).start();
	}
	/**
	 * @param tableName
	 * @param rows
	 * @param defaultSchema
	 * @param usedSchema
	 */
	final void addTableRow(String tableName, int rows, String defaultSchema, String usedSchema) {
		// The array returned by ArrayUtil.append replaces rows, so readers always see a fully
		// sized row array.
		this.rows = (Object[][])ArrayUtil.append(this.rows, new Object[this.columnTypes.length]);
		final int last = this.rows.length - 1;
		// The index column is 1-based: the third appended row gets 3.
		this.rows[last][0] = Integer.valueOf(this.rows.length);
		this.rows[last][1] = tableName;
		this.rows[last][2] = defaultSchema;
		this.rows[last][3] = usedSchema;
		// Column 4 holds the row count as an Integer, matching columnTypes.
		this.rows[last][4] = Integer.valueOf(rows);
	}
	/**
	 * Asks for confirmation and then deletes all datasets of all tables.
	 */
	private void clearTables() {
		ChoiceDialog dialog = ChoiceDialog.create(WindowUtils.getOwnerWindow(this));
		// The help ID ties the dialog to its help page.
		dialog.setHelpId(Localizer.getCommonString("COMMONS_HELP_ID_CHOICE_DIALOG_MANAGE_TABLES"));
		// button 3: delete, 4: keep, 2: cancel
		JButton button = dialog.getButton(3);
		button.setText(Localizer.getString(this.getClass(), "BUTTON_DELETE"));
		button.setName("BUTTON_DELETE");
		button = dialog.getButton(4);
		button.setText(Localizer.getString(this.getClass(), "BUTTON_NOT_DELETE"));
		button.setName("BUTTON_NOT_DELETE");
		button = dialog.getButton(2);
		button.setName("BUTTON_CANCEL");
		dialog.setMessage(Localizer.getString(this.getClass(), "DIALOG_TEXT"));
		// Option 2 is the cancel button, so the default path leads to abort.
		dialog.setDefaultOption(2);
		dialog.setSize(450, 220);
		String dialogId = "Commons_ChoiceDialogManageTables";
		// The dialog is registered under this ID only while it is shown.
		Localizer.registerWindow(dialogId, dialog);
		int choice = dialog.showChoice();
		Localizer.unregisterWindow(dialogId);
		// Choices 1 and 2 stop here with an info message; any other choice starts the deletion
		// task.
		if (choice == 1 || choice == 2) {
			if (this.messenger != null) {
				String message = Localizer.getString(SchemaTablesPanel.class, "DELETE_ABORTED");
				this.messenger.showTimedMessage(message, MessageType.INFO, 15000);
			}
			return;
		}
		(new ClearTablesTask(this, 1)).start();
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.codec.Configuration)
	 */
	@Override
	public void configureUnit(String prefix, Configuration configuration) {
		// Uses the same key as storeUnit, so stored table settings are restored onto the same
		// JTable.
		UnitConfigs.restoreTable(prefix, configuration, this.schemaTable, "tableSchema");
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.codec.Configuration)
	 */
	@Override
	public void storeUnit(String prefix, Configuration configuration) {
		UnitConfigs.storeTable(prefix, configuration, this.schemaTable, "tableSchema");
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitRegistry, java.lang.String)
	 */
	@Override
	public void unitRegistered(UnitRegistry registry, String prefix) {
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitRegistry, java.lang.String)
	 */
	@Override
	public void unitUnregistered(UnitRegistry registry, String prefix) {
	}
	/**
	 * Component initialization.
	 */
	private void initComponents() {
		// Builds the layout: mainPanel stacks the connection labels, the scrolling table and the
		// button row in one column.
		this.mainPanel = new JPanel();
		this.connectionPanel = new JPanel();
		this.labelConnection_I18N = new JLabel();
		this.labelDbType = new JLabel();
		this.labelDBHost_I18N = new JLabel();
		this.labelServerValue = new JLabel();
		this.labelDB_I18N = new JLabel();
		this.labelDbValue = new JLabel();
		JScrollPane pane = new JScrollPane();
		this.schemaTable = new JTable();
		JPanel panel = new JPanel();
		JPanel buttonPanel = new JPanel();
		this.buttonClipboard_I18N = new JButton();
		this.buttonClear_I18N = new JButton();
		//======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new BorderLayout());
		//======== mainPanel ========
		this.mainPanel.setName("panel1");
		// One filled column and three rows: the middle row takes the free height, so the table
		// grows with the panel.
		this.mainPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)this.mainPanel.getLayout()).setHGap(5);
		//======== connectionPanel ========
		this.connectionPanel.setBorder(new EmptyBorder(5, 10, 20, 10));
		this.connectionPanel.setName("panel2");
		// A label column at preferred width and a value column that takes the rest, with three
		// rows: type, server and database.
		this.connectionPanel.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)this.connectionPanel.getLayout()).setHGap(15);
		((TableLayout)this.connectionPanel.getLayout()).setVGap(5);
		//---- labelConnection_I18N ----
		this.labelConnection_I18N.setText("Connection");
		this.labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.labelConnection_I18N.setName("labelConnection_I18N");
		this.connectionPanel.add(this.labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//---- labelDbType ----
		this.labelDbType.setText("Oracle");
		this.labelDbType.setHorizontalTextPosition(SwingConstants.LEADING);
		this.labelDbType.setIconTextGap(10);
		this.labelDbType.setName("labelConnection");
		this.connectionPanel.add(this.labelDbType, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//---- labelDBHost_I18N ----
		this.labelDBHost_I18N.setText("Server");
		this.labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.labelDBHost_I18N.setName("labelDBHost_I18N");
		this.connectionPanel.add(this.labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//---- labelServerValue ----
		this.labelServerValue.setText("db-server.example");
		this.labelServerValue.setHorizontalTextPosition(SwingConstants.LEADING);
		this.labelServerValue.setIconTextGap(10);
		this.labelServerValue.setName("labelDBHost");
		this.connectionPanel.add(this.labelServerValue, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//---- labelDB_I18N ----
		this.labelDB_I18N.setText("Database");
		this.labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.labelDB_I18N.setName("labelDB_I18N");
		this.connectionPanel.add(this.labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//---- labelDbValue ----
		this.labelDbValue.setText("Oracle Database 11g");
		this.labelDbValue.setHorizontalTextPosition(SwingConstants.LEADING);
		this.labelDbValue.setIconTextGap(10);
		this.labelDbValue.setName("labelDB");
		this.connectionPanel.add(this.labelDbValue, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		this.mainPanel.add(this.connectionPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//======== scrollPane ========
		pane.setName("scrollPane");
		//---- tableSchema ----
		this.schemaTable.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
			"#", "Table", "Default Schema", "Used Schema", "Datasets"
			}
		));
		this.schemaTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With auto-resize off, the preferred widths set in the constructor are kept and the
		// scroll pane scrolls sideways.
		this.schemaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.schemaTable.setName("tableSchema");
		pane.setViewportView(this.schemaTable);
		this.mainPanel.add(pane, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		//======== panel5 ========
		panel.setBorder(new EmptyBorder(5, 5, 0, 5));
		panel.setName("panel5");
		// The filled first column pushes the button panel in the second column to the right edge.
		panel.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		((TableLayout)panel.getLayout()).setHGap(5);
		//======== panel4 ========
		buttonPanel.setName("panel4");
		buttonPanel.setLayout(new FlowLayout());
		//---- buttonClipboard_I18N ----
		this.buttonClipboard_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/clipboard_16.png")));
		this.buttonClipboard_I18N.setToolTipText("Copy overview to clipboard (tabular plain text)");
		this.buttonClipboard_I18N.setName("buttonClipboard_I18N");
		buttonPanel.add(this.buttonClipboard_I18N);
		//---- buttonClear_I18N ----
		this.buttonClear_I18N.setText("Clear Tables");
		this.buttonClear_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		this.buttonClear_I18N.setToolTipText("Delete all datasets in all tables of the current database e.g. to restore from backup ");
		this.buttonClear_I18N.setName("buttonClear_I18N");
		buttonPanel.add(this.buttonClear_I18N);
		panel.add(buttonPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		this.mainPanel.add(panel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		this.add(this.mainPanel, BorderLayout.CENTER);
	}
	/**
	 * Package-visible so ScanTablesTask can enable both buttons after a scan.
	 */
	JButton buttonClipboard_I18N;
	JButton buttonClear_I18N;
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent _evt) {
		// The work is deferred with invokeLater, so the dialog or clipboard copy runs after this
		// event returns.
		SwingUtilities.invokeLater(() -> {
			Object source = _evt.getSource();
			if (source == this.buttonClear_I18N) {
				this.clearTables();
			} else if (source == this.buttonClipboard_I18N) {
				try {
					// The current rows are formatted as plain tabular text for the clipboard.
					ComponentUtils.copyToClipboard(StringUtils.formatTable(this.rows, 5, null));
					String message = Localizer.getString(SchemaTablesPanel.class, "ON_CLIPBOARD");
					this.messenger.showTimedMessage(message, MessageType.INFO, 5000);
				} catch (Exception e) {
					
				}
			}
		});
	}
	/**
	 * Shows the rows that the scan collected.
	 */
	static class SchemaTableModel extends AbstractTableModel {
		/**
		 * Reads the owner's arrays on every call, so replacing owner.rows and firing
		 * fireTableDataChanged is how new data reaches the view.
		 */
		final SchemaTablesPanel owner;
		SchemaTableModel(SchemaTablesPanel owner) {
			this.owner = owner;
		}
		@Override
		public int getRowCount() {
			// Zero while a scan is starting, because refreshTables empties rows first.
			return this.owner.rows.length;
		}
		@Override
		public int getColumnCount() {
			return this.owner.columnNames.length;
		}
		@Override
		public String getColumnName(int column) {
			return this.owner.columnNames[column];
		}
		@Override
		public Class getColumnClass(int column) {
			return this.owner.columnTypes[column];
		}
		@Override
		public Object getValueAt(int row, int column) {
			// No setValueAt is defined, so cells stay read-only under AbstractTableModel defaults.
			return this.owner.rows[row][column];
		}
	}
	/**
	 * Deletes the datasets of all scanned tables, the referencing tables first, and scans again.
	 */
	static class ClearTablesTask extends BackgroundTask {
		final SchemaTablesPanel owner;
		/**
		 * Set only after every delete has returned without an exception.
		 */
		boolean success = false;
		ClearTablesTask(SchemaTablesPanel owner, int parameter) {
			super(parameter);
			this.owner = owner;
		}
		@Override
		public Object doInBackground() {
			if (this.owner.messenger != null) {
				this.owner.messenger.showMessage(Localizer.getString(SchemaTablesPanel.class, "DELETING"), MessageType.PROGRESS);
			}
			Connection connection = null;
			try {
				// A new JDBC connection is opened for the deletes and closed in finally.
				connection = this.owner.connection.openConnection();
				// The exporter lists the tables in foreign-key order, so they are emptied backwards.
				for (int i = this.owner.tables.size() - 1; i >= 0; i--) {
					SequenceInfo table = (SequenceInfo)this.owner.tables.elementAt(i);
					// The DELETE statement is taken from the class's SqlStatements annotation for
					// this connection, and %table% is replaced with schema, separator and name,
					// for example "S" and "T" with separator "." give "S.T".
					String sql = Localizer.getStatement(SchemaTablesPanel.class, "DELETE", this.owner.connection)
							.replace("%table%", table.getSchema() + this.owner.connection.getSchemaSeparator() + table.getName());
					// Each statement is closed before the next table; an exception on any table
					// skips the rest and leaves success false.
					try (Statement statement = connection.createStatement()) {
						statement.executeUpdate(sql);
					}
				}
				this.success = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBUtils.close(connection);
			}
			return null;
		}
		@Override
		public void done() {
			if (this.owner.messenger != null) {
				// The message type follows success: info on success, error otherwise.
				String key = this.success ? "DELETE_SUCCESS" : "DELETE_ERROR";
				this.owner.messenger.showTimedMessage(Localizer.getString(SchemaTablesPanel.class, key),
						this.success ? MessageType.INFO : MessageType.ERROR, 10000);
			}
			// Rescans with messages off, so the table shows the counts after the deletes whether
			// or not they all succeeded.
			this.owner.refreshTables(false);
		}
	}
}

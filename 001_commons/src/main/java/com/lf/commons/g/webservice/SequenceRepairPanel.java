package com.lf.commons.g.webservice;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.SqlStatements;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.swing.renderer.HighlightCondition;
import com.lf.commons.swing.renderer.HighlightRenderer;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.NumberUtils;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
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
 * Panel zur Prüfung und ggf. Korrektur der Datenbanksequenzen, damit diese auf
 * Werte größer als die maximalen IDs der jeweils zugehörigen Tabelle gestellt
 * werden können.
 */
@SqlStatements(value=
{
})
public class SequenceRepairPanel extends JPanel implements ConfigurableUnit, ActionListener
{

    /* Models
     * ---------------------------------------------------- */

    /** The current connection. */
    protected AbstractDatabase connection = null;

    /** The status bar to use for message. */
    protected StatusBar messenger = null;


    /* Table Data
     * ---------------------------------------------------- */

    /** The names of the table columns to show. */
    protected String[] columnNames = null;

    /** The class types of the columns to show. */
    protected Class[] columnClasses =
    {
        Integer.class,      // 0
        String.class,       // 1
        String.class,       // 2
        String.class,       // 3
		Integer.class,      // 4
		Integer.class       // 5
    };

    /** The data for the table rows (2-dimensional). */
    protected Object[][] rows = new Object[0][columnClasses.length];

    /** The tree model for this panel. */
    protected DefaultTreeModel treeModel = null;

    /** List of existing sequences. */
    protected Vector sequences = null;

    /** The database exporter to check the sequences. */
    protected DatabaseExporter sequenceChecker = null;


    /* GUI Components
     * ---------------------------------------------------- */

    private JPanel mainPanel;
    private JPanel connectionPanel;
    private JLabel labelConnection_I18N;
    private JLabel labelDbType;
    private JLabel labelDBHost_I18N;
    private JLabel labelDbHostValue;
    private JLabel labelDB_I18N;
    private JLabel labelDbValue;
    JTable table;
    JButton buttonClipboard_I18N;
    JButton buttonRepair_I18N;



    /**
     * Konstruktor.
     */
    @I18nBundle(entries=
    {
        @I18nEntry(key="COLUMN_INDEX", value="#"),
        @I18nEntry(key="COLUMN_SEQUENCE", value="Sequence"),
        @I18nEntry(key="COLUMN_DEFAULT_SCHEMA", value="Default Schema"),
        @I18nEntry(key="COLUMN_USED_SCHEMA", value="Used Schema"),
        @I18nEntry(key="COLUMN_CURRVAL", value="Current Value"),
        @I18nEntry(key="COLUMN_MAXVAL", value="Max. Value"),
        @I18nEntry(key="SCANNING", value="Analyzing database schema..."),
        @I18nEntry(key="FOUND_SEQUENCES_OK", value="Found %count% sequences, all OK"),
        @I18nEntry(key="FOUND_SEQUENCES_ERROR", value="Found %count% sequences, %errors% to be repaired"),
        @I18nEntry(key="NO_SEQUENCES", value="No sequences available"),
        @I18nEntry(key="REPAIRING", value="Repairing sequences..."),
        @I18nEntry(key="REPAIR_SUCCESS", value="Sequences successfully repaired"),
        @I18nEntry(key="REPAIR_ERROR", value="Error: Sequences could not be repaired"),
        @I18nEntry(key="DIALOG_TEXT", value="<html>All sequences in the database will be repaired now.<br>It is recommended to create a backup of this database first.<br>&nbsp;<br></html>"),
        @I18nEntry(key="BUTTON_REPAIR", value="Repair Now"),
        @I18nEntry(key="BUTTON_NOT_REPAIR", value="No"),
        @I18nEntry(key="REPAIR_ABORTED", value="Repairing sequences aborted")
    })
    public SequenceRepairPanel()
    {
        // The components are created before the design-time check, so a GUI builder still sees the
        // full layout even though localization, the model and listeners are skipped.
        initComponents();

        // Do not go any further at design time!
        if (Beans.isDesignTime())
            return;

        // Localize the panel and all its children.
        Localizer.register(this, getClass());

        // Prepare the table columns.
        columnNames = new String[]
        {
            Localizer.getString(SequenceRepairPanel.class, "COLUMN_INDEX"),
            Localizer.getString(SequenceRepairPanel.class, "COLUMN_SEQUENCE"),
			Localizer.getString(SequenceRepairPanel.class, "COLUMN_DEFAULT_SCHEMA"),
			Localizer.getString(SequenceRepairPanel.class, "COLUMN_USED_SCHEMA"),
			Localizer.getString(SequenceRepairPanel.class, "COLUMN_CURRVAL"),
			Localizer.getString(SequenceRepairPanel.class, "COLUMN_MAXVAL"),
        };

        // Create the table model.
        final SequenceTableModel model = new SequenceTableModel(this);

        // Any failure while installing the model is swallowed, so the table may keep the
        // placeholder DefaultTableModel from initComponents; later casts of the model to
        // AbstractTableModel rely on that model being a subclass of it.
        try
        {
            Runnable runnable = () ->
            {
                table.setModel(model);
            };

            // Set the table model within the Swing thread.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                // invokeAndWait is needed off the event thread because the column widths below are
                // set right after and need the new model's columns to exist; calling invokeAndWait
                // on the event thread itself would throw, hence the isEventDispatchThread check.
                SwingUtilities.invokeAndWait(runnable);
            }
        }
        catch (Exception ignored)
        {
            // Sorry could not initialize the table model!
        }

        // Preset the table column widths.
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        // Column indexes 0 to 5 follow columnClasses and columnNames; reordering them requires
        // changing addRow, the highlight condition and these widths together.
        table.getColumnModel().getColumn(1).setPreferredWidth(160);
        table.getColumnModel().getColumn(2).setPreferredWidth(130);
        table.getColumnModel().getColumn(3).setPreferredWidth(130);
        table.getColumnModel().getColumn(4).setPreferredWidth(80);
        table.getColumnModel().getColumn(5).setPreferredWidth(80);

        // Configure the table.
        table.setShowGrid(true);
        // Column reordering is off, so view column 5 always matches model column 5, which the
        // highlight condition tests by index.
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);


        /* Find out which rows to highlight.
         * -------------------------------------------------------------- */

        HighlightCondition condition = (component, row, column) ->
        {
            // Only mark error values in the maximum values column!
            if (column == 5)
            {
                // Values are parsed from their string form with -1 as fallback, so a null maximum
                // (stored when the maximum was -1) becomes "null" and yields -1, which suppresses
                // highlighting.
                int currentValue = NumberUtils.parseInt(String.valueOf(rows[row][4]), -1);
                int maxValue = NumberUtils.parseInt(String.valueOf(rows[row][5]), -1);
                // A row is in error when the table's highest ID exceeds the sequence's current
                // value, e.g. current 120 and max 150 is marked, while current 150 and max 150 is
                // not. The same rule counts errors in RepairTask.
                return (maxValue != -1) && (currentValue != -1) && (maxValue > currentValue);
            }

            // That's not the column we are looking for!
            else
            {
                return false;
            }
        };


        /* Highlight the maximum values exceeding the current values.
         * -------------------------------------------------------------- */

        // Configure the renderer for color highlighting.
        HighlightRenderer renderer = new HighlightRenderer(condition, Color.PINK, Color.BLACK);
        // Only columns whose class is Integer use this renderer, i.e. columns 0, 4 and 5; the
        // condition limits the color to column 5.
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // Use the highlighting renderer for all integer columns.
        table.setDefaultRenderer(Integer.class, renderer);


        /* Add the listeners to the buttons.
         * -------------------------------------------------------------- */

        buttonRepair_I18N.addActionListener(this);
        // Both buttons stay disabled until a scan finishes; RepairTask.done enables them based on
        // the error and row counts.
        buttonRepair_I18N.setEnabled(false);

        buttonClipboard_I18N.addActionListener(this);
        buttonClipboard_I18N.setEnabled(false);


        /* Reset the connection labels.
         * -------------------------------------------------------------- */

        // Set the default values for the server and database names.
        labelDbType.setText("");
        labelDbHostValue.setText("");
        labelDbValue.setText("");
    }

    /**
     * Sets the connection for this panel.
     *
     * @param connection
     *      The connection to use for all operations in this panel.
     */
    public void setConnection(AbstractDatabase connection)
    {
        // The connection is dereferenced immediately and by the background task, so null is
        // rejected up front.
        if (connection == null)
            throw new NullPointerException();

        // Store the new connection in our member.
        this.connection = connection;

        // Get the connection descriptor associated with the connection.
        ConnectionDescriptor descriptor = connection.getDialect().getConnectionDescriptor(connection);

        // Just set the server and database name if possible to the panel.
        labelDbType.setText(descriptor.getDisplayName(""));
        labelDbHostValue.setText(connection.getHostName());

        String dbName1 = connection.getProductName();
        if (dbName1 == null)
            dbName1 = "";

        String dbName2 = connection.getProductVersion();
        if (dbName2 == null)
            dbName2 = "";

        // Remove one of the database names if equal.
        String dbName;
        // When the version text already begins with the product name (case-insensitive), only the
        // version is shown, e.g. product "Oracle" and version "Oracle Database 11g" give "Oracle
        // Database 11g" instead of the doubled name. An empty product name always matches, so only
        // the version is shown then.
        if (dbName2.toLowerCase().startsWith(dbName1.toLowerCase()))
            dbName = dbName2;
        else
            dbName = dbName1 + " " + dbName2;

        labelDbValue.setText(dbName);
        labelDbValue.setToolTipText(dbName);

        // Refresh the table after changing the connection.
        refresh(true);
    }

    /**
     * Sets the messenger to use.
     *
     * @param messenger
     *      The messenger to use; this may be <code>null</code> to disable
     *      messages.
     */
    public void setMessenger(StatusBar messenger)
    {
        this.messenger = messenger;
    }

    /**
     * Refreshes the table contents.
     *
     * @param showProgress
     *      True to show the progress in the status bar; false otherwise.
     */
    private void refresh(boolean showProgress)
    {
        // Clear the table rows and refresh the table.
        rows = new Object[0][columnClasses.length];
        ((AbstractTableModel)table.getModel()).fireTableDataChanged();
        // The rows are emptied before the task starts so the old rows disappear at once; the task
        // refills the array from a background thread via addRow.
        table.invalidate();
        table.repaint();

        // Spawn a background task to fetch data.
        RepairTask task = new RepairTask(this, 1, showProgress);
        // The task runs with mode 1; the meaning of the mode value lies in BackgroundTask.
        task.execute();
    }

    /**
     * Adds a new sequence row to the shown rows.
     *
     * @param sequence -
     *      The name of the sequence.
     * @param currentValue -
     *      The current value of the sequence.
     * @param defaultSchema -
     *      The default schema of the sequence.
     * @param usedSchema -
     *      The used schema.
     * @param maxValue -
     *      The maximum value for this sequence.
     */
    final void addRow(String sequence, int currentValue, String defaultSchema, String usedSchema, int maxValue)
    {
        // Resize the rows and allocate space for n+1 rows.
        rows = (Object[][])ArrayUtil.append(rows, new Object[columnClasses.length]);

        // Store the new entry to the last row.
        int last = rows.length - 1;

        // The index column is 1-based: after appending, the array length equals the new row's
        // position, so the first row gets 1.
        rows[last][0] = Integer.valueOf(rows.length);
        rows[last][1] = sequence;
        rows[last][2] = defaultSchema;
        rows[last][3] = usedSchema;
        rows[last][4] = currentValue;
        // A maximum of -1 is stored as null so the cell stays empty instead of showing -1.
        rows[last][5] = maxValue != -1 ? Integer.valueOf(maxValue) : null;
    }

    /**
     * Displays a security confirmation, whether the user really wants to
     * repair all sequences.
     */
    private void confirmRepair()
    {
        // Create the choice dialog.
        ChoiceDialog dialog = ChoiceDialog.showQuestion(WindowUtils.getOwnerWindow(this));
        dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_MANAGE_SEQUENCES"));

        // Add the buttons to the dialog and set their names into the properties.
        JButton btn = dialog.addStandardButton(3);
        btn.setText(Localizer.getString(getClass(), "BUTTON_REPAIR"));
        btn.setName("BUTTON_REPAIR");

        btn = dialog.addStandardButton(4);
        btn.setText(Localizer.getString(getClass(), "BUTTON_NOT_REPAIR"));
        btn.setName("BUTTON_NOT_REPAIR");

        btn = dialog.addStandardButton(2);
        btn.setName("BUTTON_CANCEL");

        dialog.setMessage(Localizer.getString(getClass(), "DIALOG_TEXT"));
        // The cancel button gets the focus so that pressing Enter does not start the repair by
        // accident.
        dialog.focusButton(2);
        dialog.setSize(450, 220);

        String diagId = "Commons_ChoiceDialogManageSequences";
        // The dialog is registered only while it is shown so it is localized under this id, and it
        // is unregistered right after it closes.
        Localizer.registerDialog(diagId, dialog);
        int choice = dialog.showAndGetChoice();
        Localizer.unregisterDialog(diagId);

        // Show an abort message if the user declined the dialog.
        if ((choice == 1) ||
            (choice == 2))
        {
            // messenger may be null, in which case the abort is silent.
            if (messenger != null)
            {
                String message = Localizer.getString(SequenceRepairPanel.class, "REPAIR_ABORTED");
                messenger.showMessage(message, MessageType.INFO, 15000);
            }
            return;
        }

        // Spawn a background task to repair the sequences.
        SequenceRepairTask task = new SequenceRepairTask(this, 1);
        task.execute();
    }

    @Override
    public void configureUnit(String unitName, Configuration config)
    {
        UnitConfigs.configure(unitName, config, table, "table");
    }

    @Override
    public void storeUnit(String unitName, Configuration config)
    {
        UnitConfigs.store(unitName, config, table, "table");
    }

    @Override
    public void unitRegistered(UnitRegistry registry, String unitName)
    {
        // Ignore!
    }

    @Override
    public void unitUnregistered(UnitRegistry registry, String unitName)
    {
        // Ignore!
    }


    /**
     * Dies ist die Methode zum Initialisieren der G.U.I.-Elemente.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        connectionPanel = new JPanel();
        labelConnection_I18N = new JLabel();
        labelDbType = new JLabel();
        labelDBHost_I18N = new JLabel();
        labelDbHostValue = new JLabel();
        labelDB_I18N = new JLabel();
        labelDbValue = new JLabel();
        JScrollPane scrollPane = new JScrollPane();
        table = new JTable();
        JPanel panel5 = new JPanel();
        JPanel panel4 = new JPanel();
        buttonClipboard_I18N = new JButton();
        buttonRepair_I18N = new JButton();

        setBorder(
        		BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout());

        mainPanel.setName("panel1");
        // In the TableLayout size arrays, -1.0 means fill and -2.0 means preferred size, so the
        // sequence table takes all the vertical space between the connection header and the button
        // bar.
        mainPanel.setLayout(new TableLayout(new double[][] {{-1.0}, {-2.0, -1.0, -2.0}}));
        ((TableLayout)mainPanel.getLayout()).setHGap(5);

        connectionPanel.setBorder(
		new EmptyBorder(5, 10, 20, 10));
        connectionPanel.setName("panel2");
        connectionPanel.setLayout(new TableLayout(new double[][] {{-2.0, -1.0}, {-2.0, -2.0, -2.0}}));
        ((TableLayout)connectionPanel.getLayout()).setHGap(15);
        ((TableLayout)connectionPanel.getLayout()).setVGap(5);

        labelConnection_I18N.setText("Connection");
        labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelConnection_I18N.setName("labelConnection_I18N");
        connectionPanel.add(labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

        labelDbType.setText("Oracle");
        labelDbType.setHorizontalTextPosition(SwingConstants.LEADING);
        labelDbType.setIconTextGap(10);
        labelDbType.setName("labelConnection");
        connectionPanel.add(labelDbType, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));

        labelDBHost_I18N.setText("Server");
        labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelDBHost_I18N.setName("labelDBHost_I18N");
        connectionPanel.add(labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

        labelDbHostValue.setText("teiresias");
        labelDbHostValue.setHorizontalTextPosition(SwingConstants.LEADING);
        labelDbHostValue.setIconTextGap(10);
        labelDbHostValue.setName("labelDBHost");
        connectionPanel.add(labelDbHostValue, new TableLayoutConstraints(1, 1, 1, 1, 2, 2));

        labelDB_I18N.setText("Database");
        labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelDB_I18N.setName("labelDB_I18N");
        connectionPanel.add(labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

        labelDbValue.setText("Oracle Database 11g");
        labelDbValue.setHorizontalTextPosition(SwingConstants.LEADING);
        labelDbValue.setIconTextGap(10);
        labelDbValue.setName("labelDB");
        connectionPanel.add(labelDbValue, new TableLayoutConstraints(1, 2, 1, 2, 2, 2));

        mainPanel.add(connectionPanel, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

        scrollPane.setName("scrollPane");

        // This placeholder model lets the design-time view show the column headers; the
        // constructor replaces it with SequenceTableModel at runtime.
        table.setModel(new DefaultTableModel(
        		new Object[0][], new String[]{"#", "Sequence", "Default Schema", "Used Schema", "Current Value", "Max. Value"}));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setName("table");
        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

        panel5.setBorder(
        		new EmptyBorder(5, 5, 0, 5));
        panel5.setName("panel5");
        panel5.setLayout(new TableLayout(new double[][] {{-1.0, -2.0}, {-2.0}}));
        ((TableLayout)panel5.getLayout()).setHGap(5);

        panel4.setName("panel4");
        panel4.setLayout(new FlowLayout());

        buttonClipboard_I18N.setIcon(
        		new ImageIcon(getClass().getResource("/com/lf/commons/resource/clipboard_16.png")));
        buttonClipboard_I18N.setToolTipText("Copy overview to clipboard (tabular plain text)");
        buttonClipboard_I18N.setName("buttonClipboard_I18N");
        panel4.add(buttonClipboard_I18N);

        buttonRepair_I18N.setText("Repair Sequences");
        buttonRepair_I18N.setIcon(
        		new ImageIcon(getClass().getResource("/com/lf/commons/resource/wrench_16.png")));
        buttonRepair_I18N.setToolTipText("Reset the sequences to proper values for the database tables");
        buttonRepair_I18N.setName("buttonRepair_I18N");
        panel4.add(buttonRepair_I18N);

        panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));

        mainPanel.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

        add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // The handling is deferred to a later event-queue pass, so the dialog or clipboard work
        // starts after the current button event has finished.
        SwingUtilities.invokeLater(() ->
        {
            Object source = event.getSource();
            if (source == buttonRepair_I18N)
            {
                confirmRepair();
            }
            else if (source == buttonClipboard_I18N)
            {
                try
                {
                    // The rows are formatted as a plain-text table for the clipboard, with 5
                    // passed as the formatting parameter.
                    String data = StringUtils.formatTable(rows, 5, null);
                    ComponentUtils.copyToClipboard(data);

                    String message = Localizer.getString(SchemaTablesPanel.class, "ON_CLIPBOARD");
                    // Unlike confirmRepair, this call does not check messenger for null; a null
                    // messenger makes it throw, and the catch below swallows that, so the copy
                    // still happens but no message is shown.
                    messenger.showMessage(message, MessageType.INFO, 5000);
                }
                catch (Exception ignored)
                {
                    // Sorry, but we could not put the data to the clipboard!
                }
            }
        });
    }

    /**
     * Shows the rows that the check collected.
     */
    static class SequenceTableModel extends AbstractTableModel
    {
        final SequenceRepairPanel owner;

        SequenceTableModel(SequenceRepairPanel owner)
        {
            this.owner = owner;
        }

        @Override
        public int getRowCount()
        {
            return owner.rows.length;
        }

        @Override
        public int getColumnCount()
        {
            return owner.columnNames.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return owner.columnNames[column];
        }

        @Override
        public Class getColumnClass(int column)
        {
            return owner.columnClasses[column];
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            return owner.rows[row][column];
        }
    }

    /**
     * Sets each sequence below its table's maximum to that maximum, then checks again.
     */
    static class SequenceRepairTask extends BackgroundTask
    {
        final SequenceRepairPanel owner;
        boolean success = true;

        SequenceRepairTask(SequenceRepairPanel owner, int parameter)
        {
            super(parameter);
            this.owner = owner;
        }

        @Override
        public Object doInBackground()
        {
            if (owner.messenger != null)
                owner.messenger.showMessage(Localizer.getString(SequenceRepairPanel.class, "REPAIRING"), MessageType.PROGRESS);
            for (Object[] row : owner.rows)
            {
                int currentValue = NumberUtils.parseInt(String.valueOf(row[4]), -1);
                int maxValue = NumberUtils.parseInt(String.valueOf(row[5]), -1);
                if ((maxValue != -1) && (currentValue != -1) && (maxValue > currentValue))
                    success &= owner.connection.resetSequence((String)row[3], ((String)row[1]).substring(4), maxValue);
            }
            return null;
        }

        @Override
        public void done()
        {
            owner.refresh(true);
        }
    }
}

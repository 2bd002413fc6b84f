/*
 * Shows a table of registered dialogs, each with a type, a description and an editable Enabled
 * check box. It stores those flags in a Configuration under numbered keys of the form unitId:N.id
 * and unitId:N.enabled, with N starting at 1. Callers register dialogs with registerDialog, call
 * initialize to build the Swing components and table model, then call configureUnit to merge the
 * registry with the stored flags into tableData. The nested table model, the Enable All and
 * Disable All buttons and storeUnit all read or write that one array. Static helpers read, update
 * or write the same numbered keys without a panel instance, either by scanning from index 1 until
 * no id is found or by enumerating a map.
 */
package com.lf.commons.autooff.ui;

import com.lf.commons.codec.Configuration;
import com.lf.commons.util.ItemMap;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.swing.VectorUtil;
import com.lf.commons.view.renderer.StringCellRenderer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import com.lf.commons.dialog.options.ConfigurablePanel;

public class DisabledDialogsPanel extends JPanel implements ConfigurablePanel, ConfigurableUnit, ActionListener {
	/**
	 * Resource URL of the panel's 16-pixel icon; getIcon loads it by its string form and getIcon32
	 * scales that result.
	 */
	public static URL helpIcon = DisabledDialogsPanel.class.getResource("/com/lf/commons/resource/window_delete_16.png"); //$NON-NLS-1$

	/**
	 * Header texts for the three visible columns, filled from the localizer in initializeTable;
	 * the model takes its column count from this array, so the fourth data column, which holds the
	 * id, is never shown.
	 */
	protected String[] columnNames = null;
	/**
	 * Column types by index; Boolean at index 2 makes JTable render and edit the Enabled cell as a
	 * check box.
	 */
	protected Class[] columnClasses = {String.class, String.class, Boolean.class, String.class};
	/**
	 * Rows of {type, description, enabled flag, id}; starts empty so the model reports zero rows
	 * until configureUnit replaces the array.
	 */
	protected Object[][] tableData = new Object[0][4];
	protected DefaultTreeModel treeModel = null;
	protected boolean initialized = false;
	protected Vector registeredUnits = null;
	/**
	 * Dialog id mapped to a two-element array {type, description}, filled by registerDialog and
	 * read by configureUnit.
	 */
	protected ItemMap dialogRegistry = new ItemMap(1);
	private JTable dialogTable;
	private JButton buttonEnable_I18N;
	private JButton buttonDisable_I18N;

	/**
	 * Default texts for the localization keys; OVERVIEW_TEXT is returned by getTitle and TITLE by
	 * getDescription.
	 */
	@I18nBundle(entries={
			@I18nEntry(key="OVERVIEW_TEXT", text="Disabled Dialogs"),
			@I18nEntry(key="TITLE", text="Reactivate dialogs that have been opted out before"),
			@I18nEntry(key="COLUMN_TYPE", text="Dialog Type"),
			@I18nEntry(key="COLUMN_DESC", text="Description"),
			@I18nEntry(key="COLUMN_ENABLED", text="Enabled"),
		}
	)
	public DisabledDialogsPanel() {
		// Outside design time no child components exist until initializeTable runs. Until then
		// dialogTable and both buttons are null, so initialize must come before
		// configureUnit, storeUnit or getDialogTable is used.
		if (Beans.isDesignTime())
			createComponents();
	}

	protected void initializeTable() {
		// The guard makes repeated initialize calls cheap and prevents a second set of
		// components and duplicate button listeners.
		if (this.initialized)
			return;

		this.initialized = true;
		createComponents();
		// Runs after createComponents so that the named child components exist when they are
		// localized.
		Localizer.localize(this, DisabledDialogsPanel.class);

		// Must be set before the model is installed: setModel makes JTable rebuild its columns
		// from getColumnCount and getColumnName, which read this array.
		this.columnNames = new String[] {
			Localizer.getString(DisabledDialogsPanel.class, "COLUMN_TYPE"),
			Localizer.getString(DisabledDialogsPanel.class, "COLUMN_DESC"),
			Localizer.getString(DisabledDialogsPanel.class, "COLUMN_ENABLED"),
		};
		DisabledDialogsTableModel model = new DisabledDialogsTableModel(this);

		try {
			Runnable runnable = () -> this.dialogTable.setModel(model);

			// Model changes belong on the event dispatch thread; off it, invokeAndWait blocks
			// until the model is in place so the column widths below apply to the new columns. Any
			// failure here is swallowed.
			if (SwingUtilities.isEventDispatchThread())
				runnable.run();
			else
				SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
		}

		// Widths for type, description and enabled; the id column has no view column, so there is
		// nothing to size for it.
		this.dialogTable.getColumnModel().getColumn(0).setPreferredWidth(120);
		this.dialogTable.getColumnModel().getColumn(1).setPreferredWidth(240);
		this.dialogTable.getColumnModel().getColumn(2).setPreferredWidth(50);

		this.dialogTable.setShowGrid(true);
		this.dialogTable.getTableHeader().setReorderingAllowed(false);

		// Set cell renderer
		this.dialogTable.setDefaultRenderer(String.class, new StringCellRenderer());

		// Add listeners
		this.buttonEnable_I18N.addActionListener(this);
		this.buttonDisable_I18N.addActionListener(this);
	}

	/**
	 * Empties the search list and the registry when the panel is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.registeredUnits != null)
			this.registeredUnits.removeAllElements();
		if (this.dialogRegistry != null)
			this.dialogRegistry.clear();
	}

	/**
	 * Stores {type, description} under id; only type and description are checked for null. A
	 * dialog registered after configureUnit appears only when configureUnit runs again, since
	 * tableData is rebuilt only there.
	 */
	public synchronized void registerDialog(String id, String type, String description) {
		if (type == null)
			throw new NullPointerException();
		if (description == null)
			throw new NullPointerException();

		this.dialogRegistry.put(id, new Object[] {type, description});
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.codec.Configuration)
	 */
	@Override
	public void configureUnit(String unitId, Configuration configuration) {
		// Restores the table's stored settings under the tableDialogs name before the rows are
		// rebuilt.
		UnitConfigs.loadTableSettings(unitId, configuration, this.dialogTable, "tableDialogs"); //$NON-NLS-1$

		// Read values from config
		int size = this.dialogRegistry.size();
		ItemMap confMap = new ItemMap(size);
		// Only indices 1 to the registry size are read, and an id is kept only if it is still
		// registered. Example: with 3 registered dialogs, dlg:1.id=save and dlg:1.enabled=false
		// give confMap {save=false}; a missing enabled key counts as true. A read error skips that
		// index.
		for (int i=0; i<size; i++)
			try {
				if (configuration.containsKey(unitId + ":" + (i + 1) + ".id")) { //$NON-NLS-1$ //$NON-NLS-2$
					String tempString = (String) configuration.getObject(unitId + ":" + (i + 1) + ".id", String.class); //$NON-NLS-1$ //$NON-NLS-2$
					boolean tempBool = configuration.getBoolean(unitId + ":" + (i + 1) + ".enabled", true); //$NON-NLS-1$ //$NON-NLS-2$
					if (tempString != null && this.dialogRegistry.containsKey(tempString))
						confMap.put(tempString, tempBool);
				}
			} catch (Exception e) {
			}

		// Transform dialog registry and config values
		this.tableData = new Object[size][4];
		int index = 0;
		// Rows follow the registry's key enumeration order, not the order of the stored indices.
		for (Enumeration e=this.dialogRegistry.keys(); e.hasMoreElements(); index++) {
			String id = (String) e.nextElement();
			Object[] entry = (Object[]) this.dialogRegistry.get(id);
			Boolean isEnabled = (Boolean) confMap.get(id);
			this.tableData[index][0] = entry[0]; // type
			this.tableData[index][1] = entry[1]; // desc
			// A dialog with no stored flag defaults to enabled; in the example above, the two
			// other rows get true.
			this.tableData[index][2] = isEnabled != null ? isEnabled.booleanValue() : true; // enabled
			this.tableData[index][3] = id; // id
		}
		confMap.clear();

		((AbstractTableModel) this.dialogTable.getModel()).fireTableDataChanged();
		// A full data change is fired above because the model reads tableData live and the whole
		// array was replaced.
		this.dialogTable.invalidate();
		this.dialogTable.repaint();

	}

	/* (non-Javadoc)
	 * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.codec.Configuration)
	 */
	@Override
	public void storeUnit(String unitId, Configuration configuration) {
		UnitConfigs.storeTableSettings(unitId, configuration, this.dialogTable, "tableDialogs"); //$NON-NLS-1$

		int count = 0;
		// Row i is written at index i+1, and only when both its id and its flag are set; count is
		// the number of rows written. Example: three rows give dlg:1..3.id and .enabled plus
		// dlg:count=3, and stale removal starts at index 4.
		for (int i=0; i<this.tableData.length; i++)
			if (this.tableData[i][3] != null && this.tableData[i][2] != null) {
				configuration.setObject(unitId + ":" + (i + 1) + ".id", this.tableData[i][3]); //$NON-NLS-1$ //$NON-NLS-2$
				configuration.setBoolean(unitId + ":" + (i + 1) + ".enabled", ((Boolean) this.tableData[i][2]).booleanValue()); //$NON-NLS-1$ //$NON-NLS-2$
				count++;
			}

		configuration.setInt(unitId + ":count", count); //$NON-NLS-1$
		// Drop stale entries beyond the stored ones
		UnitConfigs.removeEntriesFrom(configuration, (count + 1), unitId + ":%index%.id"); //$NON-NLS-1$
		UnitConfigs.removeEntriesFrom(configuration, (count + 1), unitId + ":%index%.enabled"); //$NON-NLS-1$
	}

	/**
	 * Writes each map entry (dialog id to Boolean flag) at indices 1..n in the map's enumeration
	 * order and sets id:count to n. A null flag value fails on unboxing, and keys above n that are
	 * already in the configuration are left as they are.
	 */
	public static void saveDialogs(String id, Configuration configuration, ItemMap confMap) {
		if (id == null)
			throw new NullPointerException();

		int index = 0;
		configuration.setInt(id + ":count", confMap.size()); //$NON-NLS-1$
		for (Enumeration e=confMap.keys(); e.hasMoreElements(); index++) {
			String tempString = (String) e.nextElement();
			boolean tempBool = ((Boolean) confMap.get(tempString)).booleanValue();
			configuration.putEntry(id + ":" + (index + 1) + ".id", tempString); //$NON-NLS-1$ //$NON-NLS-2$
			configuration.setBoolean(id + ":" + (index + 1) + ".enabled", tempBool); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void unitRegistered(UnitRegistry source, String unitId) {
	}

	@Override
	public void unitUnregistered(UnitRegistry source, String unitId) {
	}

	/**
	 * Linear search on the id column; returns -1 when no row matches. Every row must have a
	 * non-null id, or equals throws.
	 */
	protected int indexOfDialog(String id) {
		for (int i=0; i<this.tableData.length; i++)
			if (this.tableData[i][3].equals(id))
				return i;
		return -1;
	}

	/**
	 * Same value as the model's row count: one row per dialog loaded by configureUnit.
	 */
	public int getRowCount() {
		return this.tableData.length;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#getOverviewText()
	 */
	@Override
	public String getTitle() {
		return Localizer.getString(DisabledDialogsPanel.class, "OVERVIEW_TEXT"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#getIcon32()
	 */
	public ImageIcon getIcon32() {
		// Scales the same icon that getIcon loads to 32 pixels.
		return ComponentUtils.scaleIcon(getIcon(), 32);
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#getIcon()
	 */
	@Override
	public ImageIcon getIcon() {
		return (ImageIcon) IconLoader.getInstance().loadIcon(helpIcon.toString());
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#getTitle()
	 */
	@Override
	public String getDescription() {
		return Localizer.getString(DisabledDialogsPanel.class, "TITLE"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#getComponent()
	 */
	@Override
	public Component getPanel() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#attachUnit(java.lang.String)
	 */
	@Override
	public synchronized int search(String unitId) {
		// Replaces any earlier list, so repeated searches do not accumulate components; the
		// returned count is the size of the collected list.
		this.registeredUnits = new Vector(0);
		ComponentUtils.collectComponents(this, this.registeredUnits, null);
		VectorUtil.register(this.registeredUnits, unitId);
		return this.registeredUnits.size();
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#detachUnit(java.lang.String)
	 */
	@Override
	public synchronized void resetSearch(String unitId) {
		// Requires an earlier search. Afterwards the list is null until the next search.
		VectorUtil.unregister(this.registeredUnits, unitId);
		this.registeredUnits.removeAllElements();
		this.registeredUnits = null;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#isInitialized()
	 */
	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.dialog.ui.DialogConfigurator#isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		// The only input is check boxes, so there is nothing to reject.
		return true;
	}

	@Override
	public void addedTo(OptionsDialog parentDialog, String unitId) {
	}

	@Override
	public void removedFrom(OptionsDialog parentDialog, String unitId) {
	}

	@Override
	public void initialize() {
		// Delegates to initializeTable, whose guard makes a second call do nothing.
		initializeTable();
	}

	@Override
	public void activated() {
	}

	@Override
	public void deactivated() {
	}

	@Override
	public void deactivating() {
	}

	public JTable getDialogTable() {
		return this.dialogTable;
	}

	/**
	 * Scans cfgBase:1.id, cfgBase:2.id and so on until an id is missing, ignoring cfgBase:count,
	 * and returns the flag of the first match. Example: with ids a and b stored, looking up b
	 * reads cfgBase:2.enabled, which defaults to false if that key is missing. No match, or any
	 * exception, yields defEnabled.
	 */
	public static boolean readDialogEnabled(String cfgBase, Configuration configuration, String dialogId, boolean defEnabled) {
		try {
			int dialogIndex = 0;
			String id = (String) configuration.getObject(cfgBase + ":" + (dialogIndex + 1) + ".id", String.class, null); //$NON-NLS-1$ //$NON-NLS-2$

			while (id != null) {
				if (id.equals(dialogId))
					return configuration.getBoolean(cfgBase + ":" + (dialogIndex + 1) + ".enabled", false); //$NON-NLS-1$ //$NON-NLS-2$
				dialogIndex++;
				id = (String) configuration.getObject(cfgBase + ":" + (dialogIndex + 1) + ".id", String.class, null); //$NON-NLS-1$ //$NON-NLS-2$
			}

			return defEnabled;
		} catch (Exception e) {
			e.printStackTrace();
			return defEnabled;
		}
	}

	/**
	 * Uses the same scan as readDialogEnabled but keeps going after a match, so every entry with
	 * that id gets the new flag. An id that is not yet stored is not added, and count is not
	 * changed.
	 */
	public static void writeDialogEnabled(String cfgBase, Configuration configuration, String dialogId, boolean enabled) {
		try {
			int dialogIndex = 0;
			String id = (String) configuration.getObject(cfgBase + ":" + (dialogIndex + 1) + ".id", String.class, null); //$NON-NLS-1$ //$NON-NLS-2$

			while (id != null) {
				if (id.equals(dialogId))
					configuration.setBoolean(cfgBase + ":" + (dialogIndex + 1) + ".enabled", enabled); //$NON-NLS-1$ //$NON-NLS-2$
				dialogIndex++;
				id = (String) configuration.getObject(cfgBase + ":" + (dialogIndex + 1) + ".id", String.class, null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the component tree: the panel holds panel1, whose first row fills with the scrolling
	 * table and whose second row, at preferred height, holds the two buttons aligned left.
	 * initializeTable replaces the placeholder model with its fixed English headers.
	 */
	private void createComponents() {
		JPanel panel1 = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		dialogTable = new JTable();
		JPanel panel2 = new JPanel();
		buttonEnable_I18N = new JButton();
		buttonDisable_I18N = new JButton();

		//======== this ========
		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this"); //$NON-NLS-1$
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL}}));
		((TableLayout)getLayout()).setHGap(10);
		((TableLayout)getLayout()).setVGap(5);

		//======== panel1 ========
		{
			panel1.setBorder(new EmptyBorder(5, 0, 0, 0));
			panel1.setName("panel1"); //$NON-NLS-1$
			panel1.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)panel1.getLayout()).setHGap(10);
			((TableLayout)panel1.getLayout()).setVGap(5);

			//======== scrollPane1 ========
			{
				scrollPane1.setName("scrollPane1"); //$NON-NLS-1$

				//---- tableDialogs ----
				dialogTable.setModel(new DefaultTableModel(
					new Object[][] {
					},
					new String[] {
						"Dialog Type", "Description", "Enabled"
					}
				));
				dialogTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// The same name, tableDialogs, is passed to the table settings helpers in
				// configureUnit and storeUnit.
				dialogTable.setName("tableDialogs"); //$NON-NLS-1$
				scrollPane1.setViewportView(dialogTable);
			}
			panel1.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panel2 ========
			{
				panel2.setName("panel2"); //$NON-NLS-1$
				panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

				//---- buttonEnable_I18N ----
				buttonEnable_I18N.setText("Enable All"); //$NON-NLS-1$
				buttonEnable_I18N.setToolTipText("Click here to enable all listed dialogs"); //$NON-NLS-1$
				// The action commands are set, but actionPerformed tells the buttons apart by
				// event source.
				buttonEnable_I18N.setActionCommand("actionEnable"); //$NON-NLS-1$
				buttonEnable_I18N.setName("buttonEnable_I18N"); //$NON-NLS-1$
				panel2.add(buttonEnable_I18N);

				//---- buttonDisable_I18N ----
				buttonDisable_I18N.setText("Disable All"); //$NON-NLS-1$
				buttonDisable_I18N.setToolTipText("Click here to disable all listed dialogs"); //$NON-NLS-1$
				buttonDisable_I18N.setActionCommand("actionDisable"); //$NON-NLS-1$
				buttonDisable_I18N.setName("buttonDisable_I18N"); //$NON-NLS-1$
				panel2.add(buttonDisable_I18N);
			}
			panel1.add(panel2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panel1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Deferred to the event dispatch thread. Only the Enable All button sets true; an event
		// from any other source, including Disable All, sets every row to false. Writing tableData
		// directly bypasses setValueAt, so a full data change is fired afterwards.
		SwingUtilities.invokeLater(() -> {
			boolean enabledStatus = e.getSource() == this.buttonEnable_I18N;

			for (int i=0; i<this.tableData.length; i++)
				this.tableData[i][2] = enabledStatus;

			((AbstractTableModel)this.dialogTable.getModel()).fireTableDataChanged();
			this.dialogTable.invalidate();
			this.dialogTable.repaint();
		});
	}

	/** The table of the dialogs: type, description and whether it is enabled, which can be changed. */
	static class DisabledDialogsTableModel extends AbstractTableModel {
		/**
		 * Reads and writes the panel's fields on each call instead of copying them, so it always
		 * reflects the current tableData array.
		 */
		private final DisabledDialogsPanel panel;

		DisabledDialogsTableModel(DisabledDialogsPanel panel) {
			this.panel = panel;
		}

		@Override
		public int getRowCount() {
			return panel.tableData.length;
		}

		@Override
		public int getColumnCount() {
			return panel.columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return panel.columnNames[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return panel.columnClasses[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the Enabled column can be edited; type and description are read-only.
			return column == 2;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return panel.tableData[row][column];
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Edits land straight in the panel's tableData, which storeUnit later writes out.
			panel.tableData[row][column] = value;
			fireTableCellUpdated(row, column);
		}
	}
}

/*
 * A modal Swing dialog that lists remote files in a table with a tick column, so the user can
 * choose which ones to download. Rows live in one Object[][] array owned by the dialog. The nested
 * table model reads and writes that array directly, and every change elsewhere is followed by
 * fireTableDataChanged. Callers build the dialog with create, fill it through addFiles/addFile or
 * checkUrls, then call showDialog, which blocks until OK, Cancel or the escape key sets the
 * result. configureUnit and storeUnit persist dialog and table settings under the component names
 * set in initComponents.
 */
package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileInfoProvider;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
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
import java.awt.event.HierarchyBoundsListener;
import java.beans.Beans;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Implements ActionListener so one handler serves all buttons and the escape key binding, and
 * ConfigurableUnit so a unit registry can load and store its layout.
 */
public class DownloadDialog extends JDialog implements ConfigurableUnit, ActionListener {
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 2;

	/**
	 * Stays null until initialize runs. Its length (four) is the column count the table model
	 * reports, so the fifth entry of columnClasses and rows (the icon) is stored but never shown
	 * as a column.
	 */
	protected String[] columnNames = null;
	protected Class[] columnClasses = new Class[] { Boolean.class, FileObject.class, Long.class, String.class, Icon.class };
	/**
	 * Each row has five cells in the order of columnClasses: tick, file, size, type description,
	 * icon.
	 */
	protected Object[][] rows = new Object[0][columnClasses.length];
	protected DefaultTreeModel treeModel = null;
	protected HierarchyBoundsListener boundsListener = null;
	protected FileInfoProvider fileInfoSource = null;
	/**
	 * Stays -1 until a button or the escape key sets it, and it is not reset by showDialog, so a
	 * later call returns the previous outcome unless a button is pressed again.
	 */
	protected int result = -1;
	protected Runnable showCallback = null;
	protected String helpId = null;
	private JPanel urlPanel;
	JTable urlTable;
	private JCheckBox checkBoxFlag_I18N;
	private JButton buttonSelectAll_I18N;
	private JButton buttonSelectNone_I18N;
	StatusBar statusBar;
	private JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton helpButton;

	/**
	 * Default texts for the Localizer keys read in initialize and checkUrls; the %index% and
	 * %count% placeholders of CHECKING are filled in per URL.
	 */
	@I18nBundle({
		    @I18nEntry(key = "TITLE", value = "Download Dialog"),
		    @I18nEntry(key = "BORDER_TITLE", value = "Please select URLs to be downloaded"),
		    @I18nEntry(key = "CHECKING", value = "Checking URL (%index%/%count%)..."),
		    @I18nEntry(key = "COLUMN_GET", value = "Get"),
		    @I18nEntry(key = "COLUMN_URL", value = "URL"),
		    @I18nEntry(key = "COLUMN_SIZE", value = "Size"),
		    @I18nEntry(key = "COLUMN_TYPE", value = "Type"),
		    @I18nEntry(key = "DOWNLOAD_NO_FILES", value = "No network resources available") })
	public DownloadDialog() throws InstantiationException {
		// The no-argument form is only allowed inside a GUI builder at design time, where only the
		// bare components are built.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		initComponents();
	}
	public DownloadDialog(Frame parent) {
		super(parent);
		// super(parent) has already run at this point, so a null owner is rejected only after the
		// JDialog is constructed.
		if(parent == null) {
			throw new NullPointerException("Frame owner must not be null");
		}
		// Modality is set before the components are built, so setVisible(true) in showDialog
		// blocks until the dialog is hidden.
		super.setModal(true);
		initComponents();
		// At design time the localized texts and the real table model are skipped, so the table
		// keeps its placeholder model.
		if(Beans.isDesignTime()) {
			return;
		}
		initialize();
	}
	public DownloadDialog(Dialog parent) {
		super(parent);
		if(parent == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}
		super.setModal(true);
		initComponents();
		if(Beans.isDesignTime()) {
			return;
		}
		initialize();
	}
	private void initialize() {
		super.setTitle(Localizer.getString(DownloadDialog.class, "TITLE"));
		setBorderTitle(Localizer.getString(DownloadDialog.class, "BORDER_TITLE"));
		Localizer.localize(this, DownloadDialog.class);

		// columnNames must be filled before the UrlTableModel is installed, because getColumnCount
		// and getColumnName read this array.
		this.columnNames = new String[] { Localizer.getString(DownloadDialog.class, "COLUMN_GET"), Localizer.getString(DownloadDialog.class, "COLUMN_URL"), Localizer.getString(DownloadDialog.class, "COLUMN_SIZE"), Localizer.getString(DownloadDialog.class, "COLUMN_TYPE") };
		UrlTableModel m = new UrlTableModel(this);
		try {
			Runnable r = () -> urlTable.setModel(m);
			if(SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch(Exception e) {
			// ignore me
		}
		// set default column widths
		urlTable.getColumnModel().getColumn(0).setPreferredWidth(50);
		// The widths 50+395+65+130 add up to 640 pixels, which fits inside the fixed 680-pixel
		// width that create sets, since auto-resize is off.
		urlTable.getColumnModel().getColumn(1).setPreferredWidth(395);
		urlTable.getColumnModel().getColumn(2).setPreferredWidth(65);
		urlTable.getColumnModel().getColumn(3).setPreferredWidth(130);
		// add cell renderer
		FileTableCellRenderer cr = new FileTableCellRenderer();
		// Renderers are registered by class, so skipping column 0 leaves Boolean with the default
		// check-box renderer while FileObject, Long and String share the file renderer.
		for(int i = 0; i < urlTable.getColumnCount(); i++) {
			if(i != 0) {
				urlTable.setDefaultRenderer(urlTable.getColumnClass(i), cr);
			}
		}
		// date and time cell renderer
		Locale countryLocale = new Locale(Localizer.getString(StatusBar.class, "DATE_TIME_LOCALE"));
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, countryLocale);
		DateCellRenderer dtcr = new DateCellRenderer(simpleFormat, dateFormat);
		urlTable.setDefaultRenderer(Date.class, dtcr);
		// show grid between cells
		urlTable.setShowGrid(true);
		// disable column reordering
		urlTable.getTableHeader().setReorderingAllowed(false);
		// disable row selection
		urlTable.setRowSelectionAllowed(false);
		// The tick column uses the table's default Boolean editor, so this listener re-checks the
		// button states after each tick is changed or the edit is abandoned.
		urlTable.getDefaultEditor(Boolean.class).addCellEditorListener(new EditorListener(this));
		// register events
		buttonSelectAll_I18N.addActionListener(this);
		buttonSelectNone_I18N.addActionListener(this);
		buttonOK_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		helpButton.addActionListener(this);
		// reset progress
		ProgressHandle ph = statusBar.getProgressHandle();
		// The progress handle is set to 100 and its component is taken out of the status bar's
		// container.
		ph.setProgress(100);
		ph.getComponent().getParent().remove(ph.getComponent());
		buttonOK_I18N.requestFocus();

		// The help button stays disabled from initComponents even though an id is loaded here;
		// only setHelpId enables it.
		this.helpId = Localizer.getString("COMMONS_HELP_ID_DOWNLOAD_DIALOG");
	}
	/**
	 * The given key code is bound without modifiers. Its action event comes from the root pane,
	 * which actionPerformed handles as Cancel, and the window close box is routed to
	 * InputWindowListener instead of closing directly.
	 */
	public void setKeyBindings(int escapeKey) {
		KeyStroke stroke = KeyStroke.getKeyStroke(escapeKey, 0);
		super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new InputWindowListener(this));
	}
	public void setBorderTitle(String t) {
		// A null title gives an empty border title rather than no border.
		urlPanel.setBorder(new TitledBorder(t != null ? t : ""));
	}
	public void setCheckBoxOption(String text, boolean selected) {
		// A null text hides the check box; the selected state is still applied.
		checkBoxFlag_I18N.setVisible(text != null);
		checkBoxFlag_I18N.setText(text != null ? text : "");
		checkBoxFlag_I18N.setSelected(selected);
	}
	public void setCheckBoxSelected(boolean b) {
		checkBoxFlag_I18N.setSelected(b);
	}
	public boolean isCheckBoxSelected() {
		return checkBoxFlag_I18N.isSelected();
	}
	/**
	 * Returns only after the modal dialog is hidden. From any thread other than the event thread,
	 * invokeAndWait runs the show on the event thread and waits for it to finish.
	 */
	public int showDialog() {
		// initialize runnable
		Runnable runnable = () -> {
			// When a show callback is set, the rows are cleared before the DownloadTask starts, so
			// files added earlier through addFiles are discarded.
			rows = new Object[0][columnClasses.length];
			((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
			urlTable.invalidate();
			urlTable.repaint();
			new DownloadTask(DownloadDialog.this, 1).execute();
		};
		// initialize show tasks
		Runnable showTask = () -> {
			if(showCallback != null) {
				// Queued before setVisible(true), so it runs from the modal event loop once the
				// dialog is showing rather than before it appears.
				SwingUtilities.invokeLater(runnable);
			}
			setVisible(true);
		};
		// show dialog and start the runnable if a callback is set
		if(!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(showTask);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			if(showCallback != null) {
				SwingUtilities.invokeLater(runnable);
			}
			setVisible(true);
		}
		return this.result;
	}
	@Override
	public void setVisible(boolean show) {
		// The null checks keep the bounds listener from being attached twice on repeated shows, or
		// removed when it was never added.
		if(show && boundsListener == null) {
			this.boundsListener = ComponentUtils.addBoundsListener(statusBar, this);
		} else if(!show && boundsListener != null) {
			ComponentUtils.removeBoundsListener(this, boundsListener);
			boundsListener = null;
		}
		super.setVisible(show);
	}
	/**
	 * Replaces all rows, for example three files give exactly three rows, and notifies the table
	 * once at the end because addFile itself fires no change.
	 */
	public void addFiles(FileObject[] fo, boolean selected) {
		this.rows = new Object[0][columnClasses.length];
		for(FileObject f : fo) {
			addFile(f, selected);
		}
		((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
		urlTable.invalidate();
		urlTable.repaint();
	}
	/**
	 * Only stores a callback; nothing is resolved until showDialog runs. URLs that fail to
	 * resolve, are not files or are not readable are skipped without a message.
	 */
	public void checkUrls(String[] urls, boolean selected) {
		this.setShowCallback((Runnable)() -> {
			try {
				VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
				for(int i = 0; i < urls.length; i++) {
					// show status message
					String message = Localizer.getString(DownloadDialog.class, "CHECKING", new String[] { "%index%", "%count%" }, new String[] { String.valueOf(i + 1), String.valueOf(urls.length) });
					statusBar.setMessage(message, MessageType.PROGRESS);
					Localizer.log(Level.CONFIG, "Checking URL " + urls[i]);
					try {
						FileObject f = manager.resolveFile(urls[i]);
						if(VFSUtils.isFile(f, false) && f.isReadable()) {
							// Rows are shared with the table model, so each found file is appended
							// on the event thread, one URL at a time.
							SwingUtilities.invokeLater(() -> {
								addFile(f, selected);
								((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
								urlTable.invalidate();
								urlTable.repaint();
					        });
						}
					} catch(Exception e) {
						// skip URLs that cannot be resolved
					}
					// Checked after each URL, so hiding the dialog stops the loop before the next
					// URL is resolved.
					if(!isVisible()) {
						break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
        });
	}
	public void setShowCallback(Runnable runnable) {
		this.showCallback = runnable;
	}
	/**
	 * Appends one row but does not notify the table; callers must fire the change and repaint
	 * themselves.
	 */
	public void addFile(FileObject fo, boolean selected) {
		rows = (Object[][])ArrayUtil.append(rows, new Object[columnClasses.length]);
		// determine file type
		Icon icon = null;
		String type = null;
		try {
			// If no info source is set or the lookup fails, the exception is swallowed and the
			// fallbacks below supply an empty type and a blank icon.
			Hashtable info = fileInfoSource.getFileInfo(fo);
			icon = (Icon)info.get("KEY_ICON");
			type = (String)info.get("KEY_TYPE_DESCRIPTION");
		} catch(Exception e) {
			// ignore me
		}
		if(type == null) {
			type = "";
		}
		if(icon == null) {
			icon = IconLoader.load(String.valueOf(getClass().getResource("/com/lf/commons/resource/empty_16.png")));
		}
		// add row
		int row = rows.length - 1;
		rows[row][0] = selected;
		rows[row][1] = fo;
		try {
			// A size that cannot be read leaves the cell null, which the next step turns into 0.
			rows[row][2] = fo.getContent().getSize();
		} catch(Exception e) {
			// ignore me
		}
		if(rows[row][2] == null) {
			rows[row][2] = Long.valueOf(0);
		}
		rows[row][3] = type;
		rows[row][4] = icon;
	}
	public void setFileInfoSource(FileInfoProvider source) {
		this.fileInfoSource = source;
	}
	public void setSelectedFiles(FileObject[] files) {
		for(int i = 0; i < rows.length; i++) {
			// Each row is ticked exactly when its file is found in the given array; every other
			// row is unticked, so an empty array clears every tick.
			rows[i][0] = ArrayUtil.contains(rows[i][1], files);
		}
		((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
		urlTable.invalidate();
		urlTable.repaint();
		updateButtons();
	}
	/**
	 * Returns the ticked files in row order, or an empty array when nothing is ticked.
	 */
	public FileObject[] getSelectedFiles() {
		FileObject[] files = FileObject.EMPTY_ARRAY;
		for(Object[] row : rows) {
			// Relies on addFile always storing a Boolean in cell 0.
			if((Boolean)row[0] == true) {
				files = (FileObject[])ArrayUtil.append(files, row[1]);
			}
		}
		return files;
	}
	/**
	 * Size and centering are fixed here, after the constructor's pack, so they override the packed
	 * bounds.
	 */
	public static DownloadDialog create(Component windowOwner, String title, String borderTitle) {
		// When no owner window is found, the dialog is owned by the shared root frame and a
		// warning is logged.
		Window wo = windowOwner != null ? WindowUtils.getWindow(windowOwner) : null;
		DownloadDialog dd;
		if(wo instanceof Frame) {
			dd = new DownloadDialog((Frame)wo);
		} else if(wo instanceof Dialog) {
			dd = new DownloadDialog((Dialog)wo);
		} else {
			// With no owner window found, the shared root frame from JOptionPane becomes the
			// owner, and the dialog stays where initComponents placed it because wo is null.
			dd = new DownloadDialog(JOptionPane.getRootFrame());
			Localizer.log("COMMONS-0006", Level.WARNING);
		}
		if(title != null) {
			// A given title replaces the localized TITLE set during construction; null keeps it.
			dd.setTitle(title);
		}
		if(borderTitle != null) {
			dd.setBorderTitle(borderTitle);
		}
		// set fixed dialog size
		dd.setSize(680, 440);
		// center dialog on owner window
		Dimension d = dd.getSize();
		if(wo != null) {
			dd.setLocation(WindowUtils.centerOn(wo, d.width, d.height));
		}
		return dd;
	}
	@Override
	public void configureUnit(String registeredName, Configuration config) {
		// load panel configuration
		UnitConfigs.apply(registeredName, config, this, "this");
		// The keys "this" and "tableURLs" are the component names set in initComponents, so stored
		// settings stay matched to the same components.
		UnitConfigs.apply(registeredName, config, urlTable, "tableURLs");
	}
	@Override
	public void storeUnit(String registeredName, Configuration config) {
		// store configuration for panel
		UnitConfigs.store(registeredName, config, this, "this");
		UnitConfigs.store(registeredName, config, urlTable, "tableURLs");
	}
	@Override
	public void unitRegistered(UnitRegistry registry, String unitName) {
		// intentionally blank
	}
	@Override
	public void unitUnregistered(UnitRegistry registry, String unitName) {
		// intentionally blank
	}
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		// A null id disables the help button, so the help action only runs when an id is present.
		this.helpButton.setEnabled(this.helpId != null);
	}
	public JButton getOkButton() {
		return buttonOK_I18N;
	}
	public JButton getCancelButton() {
		return buttonCancel_I18N;
	}
	protected void updateButtons() {
		// check whether a task is in progress
		boolean downloading = statusBar.getProgressHandle().getProgressBar().isIndeterminate();
		// get selected files
		boolean enabledOk = getSelectedFiles().length >= 1 && !downloading;
		// set button states
		buttonOK_I18N.setEnabled(enabledOk);
		buttonSelectAll_I18N.setEnabled(!downloading);
		buttonSelectNone_I18N.setEnabled(!downloading);
	}
	public JTable getUrlTable() {
		return this.urlTable;
	}
	public StatusBar getStatusBar() {
		return this.statusBar;
	}
	public boolean isFileSelected(FileObject fo) {
		for(int i = 0; i < rows.length; i++) {
			// Reads through the JTable, which uses view column indices; column reordering is
			// disabled in initialize, so view columns 0 and 1 stay the tick and the file.
			FileObject rowObject = (FileObject)urlTable.getValueAt(i, 1);
			if(rowObject != null && rowObject.equals(fo)) {
				return (Boolean)urlTable.getValueAt(i, 0);
			}
		}
		// Also returned when the file is not in any row.
		return false;
	}
	public int getRowCount() {
		return this.rows.length;
	}
	public int getResult() {
		return this.result;
	}

	private void initComponents() {
		JPanel dialogPane = new JPanel();
		urlPanel = new JPanel();
		JScrollPane scrollPane3 = new JScrollPane();
		urlTable = new JTable();
		JPanel panel5 = new JPanel();
		checkBoxFlag_I18N = new JCheckBox();
		JPanel panel4 = new JPanel();
		buttonSelectAll_I18N = new JButton();
		buttonSelectNone_I18N = new JButton();
		JPanel panelBottom = new JPanel();
		statusBar = new StatusBar();
		buttonOK_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		helpButton = new JButton();

		setTitle("Download Dialog");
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

			//======== urlPanel ========
			{
				urlPanel.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
				urlPanel.setName("panel1");
				// In TableLayout, -1 is FILL and -2 is PREFERRED, so the table takes all spare
				// height and the option row keeps its preferred height.
				urlPanel.setLayout(new TableLayout(new double[][] {{-1},{-1, -2}}));
				((TableLayout)urlPanel.getLayout()).setHGap(5);

				//======== scrollPane3 ========
				{
					scrollPane3.setName("scrollPane");

					//---- tableURLs ----
					urlTable.setModel(new DefaultTableModel(
						new Object[0][],
						new String[] {
							"Get", "URL", "Size", "Type"
						}
					));
					urlTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					urlTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					urlTable.setName("tableURLs");
					scrollPane3.setViewportView(urlTable);
				}
				urlPanel.add(scrollPane3, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//======== panel5 ========
				{
					panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
					panel5.setName("panel5");
					panel5.setLayout(new TableLayout(new double[][] {{-1, -2},{-2}}));
					((TableLayout)panel5.getLayout()).setHGap(5);

					//---- checkBoxFlag_I18N ----
					checkBoxFlag_I18N.setText("Do not show again");
					checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
					panel5.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

					//======== panel4 ========
					{
						panel4.setName("panel4");
						panel4.setLayout(new FlowLayout());

						//---- buttonSelectAll_I18N ----
						buttonSelectAll_I18N.setText("Select All");
						buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
						panel4.add(buttonSelectAll_I18N);

						//---- buttonSelectNone_I18N ----
						buttonSelectNone_I18N.setText("Select None");
						buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
						panel4.add(buttonSelectNone_I18N);
					}
					panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
				}
				urlPanel.add(panel5, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
			}
			dialogPane.add(urlPanel, BorderLayout.CENTER);

			//======== panelBottom ========
			{
				panelBottom.setBorder(new EmptyBorder(10, 0, 5, 0));
				panelBottom.setName("panelBottom");
				// Columns: status bar filling the width, a 20-pixel gap, then OK, Cancel and the
				// help tool bar at their preferred widths.
				panelBottom.setLayout(new TableLayout(new double[][] {{-1, 20, -2, -2, -2},{-2}}));
				((TableLayout)panelBottom.getLayout()).setHGap(5);

				//---- statusBar ----
				statusBar.setProgressVisible(false);
				statusBar.setIconVisible(false);
				statusBar.setName("statusBar");
				panelBottom.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//---- buttonOK_I18N ----
				buttonOK_I18N.setText("Download");
				buttonOK_I18N.setName("buttonOK_I18N");
				panelBottom.add(buttonOK_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

				//---- buttonCancel_I18N ----
				buttonCancel_I18N.setText("Cancel");
				buttonCancel_I18N.setName("buttonCancel_I18N");
				panelBottom.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

				//======== toolBar ========
				{
					toolBar.setFloatable(false);
					toolBar.setName("toolBar");

					//---- helpButton ----
					helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
					// Disabled until setHelpId supplies a non-null id.
					helpButton.setEnabled(false);
					helpButton.setName("buttonHelp");
					toolBar.add(helpButton);
				}
				panelBottom.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));
			}
			dialogPane.add(panelBottom, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		// Centers on the owner after packing; create then overrides both size and position.
		setLocationRelativeTo(getOwner());
	}
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Work is deferred to the event thread so that rows, the table and the result are changed
		// only there.
		SwingUtilities.invokeLater(() -> {
			Object source = actionEvent.getSource();
			if(source == buttonSelectAll_I18N) {
				for(int i = 0; i < rows.length; i++) {
					// Every row's tick is rewritten, and updateButtons then enables OK if any row
					// exists.
					rows[i][0] = true;
				}
				((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
				urlTable.invalidate();
				urlTable.repaint();
				updateButtons();
			} else if(source == buttonSelectNone_I18N) {
				for(int i = 0; i < rows.length; i++) {
					rows[i][0] = false;
				}
				((AbstractTableModel)urlTable.getModel()).fireTableDataChanged();
				urlTable.invalidate();
				urlTable.repaint();
				updateButtons();
			} else if(source == getRootPane() || source == buttonCancel_I18N) {
				result = RESULT_CANCEL;
				// Hiding ends the modal setVisible(true) in showDialog, which then returns the
				// result just set.
				setVisible(false);
			} else if(source == buttonOK_I18N) {
				result = RESULT_OK;
				setVisible(false);
			} else if(source == helpButton) {
				Localizer.showHelp(helpId);
			}
		});
	}

	/** Enables the buttons by the ticked rows whenever a tick is set or taken off. */
	static class EditorListener implements javax.swing.event.CellEditorListener {
		private final DownloadDialog dialog;

		EditorListener(DownloadDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void editingStopped(javax.swing.event.ChangeEvent e) {
			dialog.updateButtons();
		}

		@Override
		public void editingCanceled(javax.swing.event.ChangeEvent e) {
			dialog.updateButtons();
		}
	}

	/** The dialog's rows under its column names; only the tick of a row can be edited. */
	static class UrlTableModel extends AbstractTableModel {
		private final DownloadDialog dialog;

		UrlTableModel(DownloadDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public int getRowCount() {
			return dialog.rows.length;
		}

		@Override
		public int getColumnCount() {
			// Four visible columns, taken from the names rather than from the five column classes.
			return dialog.columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return dialog.columnNames[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return dialog.columnClasses[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the tick cell is editable, so the Boolean editor is the only editor the
			// EditorListener has to watch.
			return column == 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return dialog.rows[row][column];
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Writes straight into the dialog's rows, so a tick edited in the table is seen at
			// once by getSelectedFiles and updateButtons.
			dialog.rows[row][column] = value;
		}
	}
}

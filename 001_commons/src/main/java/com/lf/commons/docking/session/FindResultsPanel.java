/*
 * Shows the entries found by a file search as a six-column table with a vertical toolbar, a status
 * strip and a context menu for opening, editing, deleting, renaming, copying or revealing the
 * selected entries. The shared Vector of FileObjects is the source: reloadRows turns it into the
 * rowData array that FileTableModel reads, on a BackgroundTask. updateDetails and
 * updateActionStates then read the table selection to fill the labels and enable buttons and
 * docking actions. Each is handed the task before it and waits for it, which keeps rows, labels
 * and states in order.
 */
package com.lf.commons.docking.session;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.filecopy.FileSystemActions;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;
import com.lf.commons.filebrowser.FileCellRenderer;
import com.lf.commons.vfs.session.FileBrowserActions;
import com.lf.commons.vfs.session.VFSSessionTab;
import com.lf.commons.docking.vfs.VFSSession;

/**
 * A tab item that is also its own action target, configurable unit and listener for buttons,
 * selection and popup events; the nested model, mouse listener and key actions all call back into
 * it.
 */
public class FindResultsPanel extends JPanel implements TabItem, Actionable, ConfigurableUnit, ActionListener, ListSelectionListener, PopupMenuListener
{
	/**
	 * Returned both as the tab title and as its tooltip.
	 */
	protected String title = null;
	protected Icon icon = null;
	/**
	 * Returned by getState.
	 */
	protected Context owner = null;
	/**
	 * Set by attach; Close Tab, Hide Window and Help read it, and Close Tab needs attach to have
	 * run.
	 */
	protected TabbedPanel currentView = null;
	protected boolean active = true;
	
	/**
	 * Built by the constructor from localized strings; its length, six, sets the width of each
	 * rowData row and the model's column count.
	 */
	protected String[] columnNames = null;
	
	/**
	 * Column types reported by FileTableModel; renderers are installed per class, so the order
	 * must match the six cells each row of rowData holds.
	 */
	protected Class[] columnClasses =
	{ 
		FileObject.class,		// FileObject, basically only provide name
		FileObject.class,		// parent FileObject
		String.class,		// drwx
		Long.class,			// size
		String.class,		// type
		Date.class			// modified
	};
	/**
	 * Replaced as a whole by each reload task; FileTableModel reads it, and getSelectedFiles reads
	 * column 0 through the table.
	 */
	protected Object[][] rowData = null;
	
	/**
	 * The found entries in finding order; the constructor stores the caller's Vector itself, and
	 * reload, delete and rename remove entries from it while dispose empties it.
	 */
	protected Vector files = null;
	
	protected JPopupMenu popupMenu;
	/** The last task of updateActionStates, whose button states the context menu follows. */
	private volatile BackgroundTask stateTask;
	/**
	 * Written only by a sorted reload, where it holds the sorted copy of files; the real selection
	 * comes from getSelectedFiles.
	 */
	protected FileObject[] selectedFiles = null;
	/**
	 * Copy of the sort toggle's state as last read by a reload task.
	 */
	protected boolean sortAlphabetically = false;
	
	/**
	 * Names offered to the docking framework; setActions and handleAction match them by these
	 * exact strings.
	 */
	protected String[] toolActionNames = new String[]
	{
		"Close Tab",
		"Delete",
		"Cut",
		"Copy",
		"Refresh",
		"Rename",
		"Hide Window",
		"Help"
	};
	
	/**
	 * Holders given by setActions; null before that and after clearActions, and every use checks
	 * for null.
	 */
	protected ActionHolder[] actions = null;
	/**
	 * Notified by the tab callbacks in the order the listeners were added.
	 */
	protected Vector listeners;
	
	/**
	 * Preferred help topic; Help falls back to the view's help id only when this is null.
	 */
	protected String helpTopicId = null;
	
	/** Needed for connection, path.. */
	protected VFSSessionTab environment = null;
	
	private JScrollPane tableScroll;
	protected JTable fileTable;
	private JToggleButton toggleButtonSort_I18N;
	private JButton buttonOpen_I18N;
	private JButton buttonEdit_I18N;
	private JButton buttonHexEdit_I18N;
	private JButton buttonDelete_I18N;
	private JButton buttonRename_I18N;
	private JButton buttonShow_I18N;
	protected JLabel selectionLabel;
	protected JLabel sizeLabel;
	
	/**
	 * For GUI builders only: outside design time it throws, so real instances must come from the
	 * five-argument constructor.
	 */
	public FindResultsPanel() throws InstantiationException
	{
		// !!! IMPORTANT !!!
		// Check for bean design mode
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
		
		// Initialize user interface
		initComponents();
	}
	
	/**
	 * environment supplies the connection for renderers, cells and display paths and must be
	 * non-null; the design-time return below leaves every field after initComponents unset.
	 */
	public FindResultsPanel(Vector files, String title, Icon icon, Context owner, VFSSessionTab environment)
	{
		// Initialize user interface
		initComponents();
		
		// !!! IMPORTANT !!!
		// Check for bean design mode
		if(Beans.isDesignTime()) return;
		
		Localizer.localize(this, FindResultsPanel.class);
		
		// Not reached at design time, so listeners stays null there.
		this.listeners = new Vector(0);
		
		this.files = files;
		this.title = title;
		this.icon = icon;
		this.owner = owner;
		this.environment = environment;
		
		// Create the array of column names
		columnNames = new String[]
		{ 
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_NAME"),
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_DIR"),
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_DRWX"),
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_SIZE"),
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_TYPE"),
			Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COLUMN_MODIFIED")
		};
		
		// The reload task is passed on so the follow-up detail and state updates wait for it when
		// they run.
		BackgroundTask task = this.reloadRows(null);
		// updateDetails waits on the reload task before it reads the selection.
		this.updateDetails(task);
		// The model keeps the panel, not the rows, so each reload's new rowData array is what the
		// table reads on its next data-changed event.
		final FileTableModel model = new FileTableModel(this);
		
		// Make sure that the table is updated in the Swing thread
		try
		{
			// invokeAndWait blocks until the event thread has set the model, so the column model
			// used below already has the six columns, not the placeholder's five.
			Runnable updater = () -> 
			{
				fileTable.setModel(model);
			};
			
			// Are we in the Swing EDT?
			if(SwingUtilities.isEventDispatchThread())
			{
				updater.run();
			}
			else
			{
				// Wait until the table model was set
				SwingUtilities.invokeAndWait(updater);
			}
		}
		catch(Exception e) { }	// ignore any exception...
		
		// Resize table columns
		double scale = 1.28;
		// Each width is scaled and cut down by the int cast: 140 × 1.28 = 179.2 gives 179, 45 ×
		// 1.28 = 57.6 gives 57, 150 × 1.28 gives 192.
		fileTable.getColumnModel().getColumn(0).setPreferredWidth((int)(140*scale));
		fileTable.getColumnModel().getColumn(1).setPreferredWidth((int)(135*scale));
		fileTable.getColumnModel().getColumn(2).setPreferredWidth((int)(45*scale));
		fileTable.getColumnModel().getColumn(3).setPreferredWidth((int)(80*scale));
		fileTable.getColumnModel().getColumn(4).setPreferredWidth((int)(100*scale));
		fileTable.getColumnModel().getColumn(5).setPreferredWidth((int)(150*scale));
		
		// Renderer to format data correctly
		FileCellRenderer renderer = new FileCellRenderer();
		// Every cell shares this renderer and the session's one connection.
		renderer.setConnection(this.environment.getConnection());
		
		// Set default renderer for all columns
		for(int i = 0; i < fileTable.getColumnCount(); i++)
		{
			// Renderers are registered per column class, so the four distinct classes FileObject,
			// String, Long and Date each get this renderer.
			fileTable.setDefaultRenderer(fileTable.getColumnClass(i), renderer);
		}
		
		
		// Locale for date/time formatting
		Locale locale = new Locale(Localizer.getString(StatusBar.class,"DATE_TIME_LOCALE"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
		// Registered after the loop above, so it replaces the file renderer for Date; swapping the
		// two steps would leave dates with the file renderer.
		DateCellRenderer dateRenderer =	new DateCellRenderer(format, dateTimeInstance);
		
		// Set a renderer for dates
		fileTable.setDefaultRenderer(Date.class, dateRenderer);
		
		fileTable.setShowGrid(false);
		fileTable.setIntercellSpacing(new Dimension(0,0));
		
		// Each finished selection change reaches valueChanged, which refreshes the labels and the
		// button states.
		fileTable.getSelectionModel().addListSelectionListener(this);
		
		// Do not allow column resorting
		fileTable.getTableHeader().setReorderingAllowed(false);
		
		
		// Starts empty; buildPopupMenu fills it again each time it is about to show.
		this.popupMenu = new JPopupMenu();
		this.popupMenu.addPopupMenuListener(this);
		
		// Handles double-click open and the popup trigger.
		FileTableMouseListener mouseListener = new FileTableMouseListener(this);
		fileTable.addMouseListener(mouseListener);
		
		
		// All toolbar buttons go to actionPerformed, which tells them apart by action command.
		this.toggleButtonSort_I18N.addActionListener(this);
		this.buttonOpen_I18N.addActionListener(this);
		this.buttonEdit_I18N.addActionListener(this);
		this.buttonHexEdit_I18N.addActionListener(this);
		this.buttonDelete_I18N.addActionListener(this);
		this.buttonRename_I18N.addActionListener(this);
		this.buttonShow_I18N.addActionListener(this);
		
		
		// Stored under the names the table's standard cut and copy key bindings look up, so those
		// keys run deleteSelected and copySelected instead of the default transfer.
		CutAction cutAction = new CutAction(this, "cut");
		fileTable.getActionMap().put("cut", cutAction);
		CopyAction copyAction = new CopyAction(this, "copy");
		fileTable.getActionMap().put("copy", copyAction);
		
		
		// Waits on the same reload task as updateDetails, so both read the selection after the
		// rows are built.
		this.updateActionStates(task);
		
		this.helpTopicId = Localizer.getHelpId("COMMONS_HELP_ID_URL_FIND_RESULTS_TAB");
	}
	
	/**
	 * Empties the shared file list and the listeners when the panel is collected; both are
	 * null-checked because a design-time instance leaves them unset.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		
		if(files != null) files.removeAllElements();
		
		if(listeners != null) listeners.removeAllElements();
	}
	
	
	@Override
	public String getTitle() { return this.title; }
	
	@Override
	public String getTooltip() { return this.title; }
	
	@Override
	public Icon getIcon() { return this.icon; }
	
	@Override
	public Component getComponent() { return this; }
	
	@Override
	public Context getState() { return this.owner; }
	
	public boolean isActive() { return this.active; }
	@Override
	public boolean isCloseable() { return true; }
	/** The tab is closed: its list of found entries is emptied. */
	@Override
	public void dispose() { files.removeAllElements(); }

	/**
	 * Stores the view for later actions, then passes the view and the error text on to each
	 * listener.
	 */
	@Override
	public void attach(TabbedPanel view, String lastError)
	{
		this.currentView = view;
		
		// Notify
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onItemAdded(view, lastError, this));
	}

	/**
	 * The tab callbacks here only forward to each listener in turn; onHide maps to onItemRemoving
	 * and onDetach to onItemRemoved.
	 */
	@Override
	public void onClose()
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onClose(this));
	}

	@Override
	public void onDetach(TabbedPanel view, String reason)
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onItemRemoved(view, reason, this));
	}

	@Override
	public void onOpen()
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onOpen(this));
	}

	@Override
	public void onFocus()
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onFocus(this));
	}

	@Override
	public void onBlur()
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onBlur(this));
	}

	@Override
	public void onHide()
	{
		for(Iterator i = listeners.iterator(); i.hasNext(); ((TabListener) i.next()).onItemRemoving(this));
	}

	/**
	 * Null until attach.
	 */
	public TabbedPanel getCurrentView()
	{
		return this.currentView;
	}
	
	
	/**
	 * Runs three steps in order: prune the list, rebuild rows from it, then fill details and
	 * states. Example: three entries, one deleted elsewhere, end as a table of two rows.
	 */
	@Override
	public void reload()
	{
		// Non-existent entries are pruned on a background task; the reload started next is handed
		// this task and waits for it.
		BackgroundTask task = BackgroundTask.create(1, null, () ->
		{
			// Remove non-existent files now
			for(int i = files.size()-1; i >= 0; i--)
			{
				// Walks backwards so removing index i leaves the indices still to visit unchanged.
				if(!VFSUtils.exists((FileObject) files.elementAt(i), false))
					files.removeElementAt(i);
			}
		}, () -> { });
		task.start();
		
		BackgroundTask task2 = this.reloadRows(task);
		this.updateDetails(task2);
		this.updateActionStates(task2);
	}
	
	
	@Override
	public Actionable getActionable()
	{
		return this;
	}
	
	@Override
	public String[] getActionNames()
	{
		return this.toolActionNames;
	}
	
	/**
	 * Enables the actions that need no selection; the selection-dependent ones are settled by
	 * updateActionStates at the end.
	 */
	@Override
	public void setActions(ActionHolder[] actions)
	{
		this.actions = actions;
		
		if(this.actions == null) return;
		
		// Enable items
		ActionHolder holder = ActionHolder.find(actions, "Close Tab");
		if(holder != null) holder.setEnabled(true);
		
		holder = ActionHolder.find(actions, "Refresh");
		if(holder != null) holder.setEnabled(true);
		
		holder = ActionHolder.find(actions, "Hide Window");
		if(holder != null) holder.setEnabled(true);
		
		// Check if help id exists
		holder = ActionHolder.find(actions, "Help");
		String viewId = currentView != null ? currentView.getHelpId() : null;
		// Help is enabled when the panel's topic or the view's help id exists; otherwise its
		// holder is left as it was.
		if(holder != null && (helpTopicId != null || viewId != null)) holder.setEnabled(true);
		
		// null makes the state pass start without waiting for any task.
		this.updateActionStates(null);
	}
	
	/**
	 * After this, state passes change only the buttons, not docking actions.
	 */
	@Override	
	public void clearActions()
	{
		this.actions = null;
	}
	
	/**
	 * Dispatches on the names in toolActionNames; unknown names do nothing.
	 */
	@Override
	public void handleAction(ActionHolder holder)
	{
		switch(holder.getName())
		{
			case "Close Tab":
				// Needs currentView, which attach sets.
				currentView.closeSelectedTab();
				break;
				 
			case "Delete":
			// Cut shares the delete path: the selection is deleted, not placed on the clipboard.
			case "Cut":
				this.deleteSelected();
				break;
			
			case "Copy":
				this.copySelected();
				break;
				
			case "Rename":
				this.renameSelected();
				break;
			
			case "Refresh":
				this.reload();
				break;
				
			case "Hide Window":
				// Minimizes the view that holds this tab; nothing happens when no docking panel
				// encloses the panel.
				DockingPanel dockingPanel = Dialogs.findDockingPanel(this);
				if(dockingPanel != null) dockingPanel.minimizeItem((Dockable) currentView);
				break;
				
			case "Help":
				// The panel's topic wins over the view's id; with neither, Help does nothing.
				String viewId = currentView != null ? currentView.getHelpId() : null;
				if(helpTopicId != null)
					ArrayUtil.showHelp(helpTopicId);
				else
				if(viewId != null)
					ArrayUtil.showHelp(viewId);
				break;
				
			default:
				break;
		}
	}
	
	
	/**
	 * Rebuilds rowData from files on a background task and refreshes the table when it is done.
	 * The previous task passed is waited for, so two rebuilds do not run side by side and the
	 * table is told of the rows once they are read.
	 */
	protected synchronized BackgroundTask reloadRows(BackgroundTask oldTask)
	{
		// Scroll offsets are read now, on the calling thread, so the finish step can put the view
		// back where it was before the rows changed.
		final int scrollV = tableScroll.getVerticalScrollBar().getValue();
		final int scrollH = tableScroll.getHorizontalScrollBar().getValue();
		
		// synchronized covers only creating and starting the task; the rows are built inside the
		// task, after the lock is released.
		BackgroundTask task = BackgroundTask.create(1, null, () ->
		{
			// Was there a previous task running?
			// Wait for the other task so that it does not run in parallel
			if(oldTask != null)
				oldTask.waitFor();
			
			// Has the user selected a different sort order?
			sortAlphabetically = toggleButtonSort_I18N.isSelected();
			
			// Both branches fill rowData the same way; the sorted one first copies files into
			// selectedFiles and sorts that copy, so files keeps finding order.
			if(sortAlphabetically)
			{
				// Prepare files to sort alphabetically
				int count = files.size();
				selectedFiles = new FileObject[count];
				for(int i = 0; i < count; i++)
					selectedFiles[i] = (FileObject) files.elementAt(i);
				
				// Sort alphabetically
				selectedFiles = FileUtils.sortEntries(selectedFiles, true);
				
				// Puzzle together table
				rowData = new Object[count][columnNames.length];
				
				for(int i = 0; i < count; i++)
				{
					FileObject file = selectedFiles[i];
					FileObject parent = VFSUtils.getParent(file);
					Date modified = new Date(VFSUtils.lastModified(file, 0));
					String type = FileBrowserActions.getEntryTypeName(file);
					
					// Column 0 must hold a FileRow: getSelectedFiles casts it and reads its
					// userObject to map rows back to FileObjects.
					rowData[i][0] = FileRow.create(file, environment.getConnection());
					rowData[i][1] = FileRow.pathOf(parent, environment.getConnection());
					rowData[i][2] = VFSUtils.getDRWX(file);
					rowData[i][3] = VFSUtils.getLength(file, 0);
					rowData[i][4] = type;
					rowData[i][5] = modified;
				}
			}
			else // unsorted
			{
				// Same cells as the sorted branch, taken straight from files in finding order.
				int count = files.size();
				rowData = new Object[count][columnNames.length];
				
				for(int i = 0; i < count; i++)
				{
					FileObject file = (FileObject) files.elementAt(i);
					FileObject parent = VFSUtils.getParent(file);
					Date modified = new Date(VFSUtils.lastModified(file, 0));
					String type = FileBrowserActions.getEntryTypeName(file);
					
					rowData[i][0] = FileRow.create(file, environment.getConnection());
					rowData[i][1] = FileRow.pathOf(parent, environment.getConnection());
					rowData[i][2] = VFSUtils.getDRWX(file);
					rowData[i][3] = VFSUtils.getLength(file, 0);
					rowData[i][4] = type;
					rowData[i][5] = modified;
				}
			}
		
		}, () -> 
		{
			// Update UI
			((AbstractTableModel) this.fileTable.getModel()).fireTableDataChanged();
			fileTable.invalidate();
			fileTable.repaint();
			
			// Scroll table back to its original position?
			if(!"false".equals(Localizer.getValue("GUIUnitScrollRestore")))
			{
				// Queued behind events already waiting on the event thread; the reset is skipped
				// only when GUIUnitScrollRestore is the text false.
				SwingUtilities.invokeLater(() -> 
				{
					tableScroll.getVerticalScrollBar().setValue(scrollV);
					tableScroll.getHorizontalScrollBar().setValue(scrollH);
				});
			}
		});
		task.start();
		
		// Callers chain updateDetails and updateActionStates onto this task.
		return task;
	}
	
	/**
	 * One pass decides two flags: canDelete turns false if any entry is unwritable or is the
	 * parent placeholder, openable if any is a folder. Example: a writable file plus a folder
	 * leaves Delete, Cut and Copy on, while Open, Edit, Hex Edit, Rename and Show go off.
	 */
	protected void updateActionStates(BackgroundTask oldTask)
	{
		BackgroundTask task = BackgroundTask.create(1, null, () ->
		{
			// If there already was a task running, wait for it (the rows it reads)
			if(oldTask != null)
				oldTask.waitFor();
			
			FileObject[] files = getSelectedFiles();
			// An empty selection sets both flags false, so every selection-dependent control is
			// turned off.
			boolean canDelete = files.length != 0;
			boolean openable = files.length != 0;
			
			for(int i = 0; i < files.length; i++)
			{
				if(!VFSUtils.canWrite(files[i], false) ||
					files[i].equals(VFSSessionTab.parentPlaceholder))
					canDelete = false;
				if(VFSUtils.isDirectory(files[i], false))
					openable = false;
			}
			
			// Can only show one at a time!
			buttonShow_I18N.setEnabled(files.length == 1);
			
			buttonDelete_I18N.setEnabled(canDelete);
			
			if(actions != null)
			{
				ActionHolder holder = ActionHolder.find(actions, "Delete");
				if(holder != null) holder.setEnabled(canDelete);
				
				holder = ActionHolder.find(actions, "Cut");
				if(holder != null) holder.setEnabled(canDelete);
				
				holder = ActionHolder.find(actions, "Copy");
				if(holder != null) holder.setEnabled(canDelete);
			}
			
			// Enable button if there is a file associated application
			boolean desktopEx = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
			buttonOpen_I18N.setEnabled(desktopEx && openable && files.length == 1);
			
			// Enable button if file can be edited
			boolean desktopEsEx = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT);
			buttonEdit_I18N.setEnabled(desktopEsEx && openable && files.length == 1);
			
			// Enable button if file can be edited
			buttonHexEdit_I18N.setEnabled(openable && files.length == 1);
			
			// Rename only a single file
			buttonRename_I18N.setEnabled(canDelete && files.length == 1);
			
			if(actions != null)
			{
				ActionHolder holder = ActionHolder.find(actions, "Rename");
				if(holder != null) holder.setEnabled(canDelete && files.length == 1);
			}
		}, () -> { });
		task.start();
		// Stored after start so buildPopupMenu can wait for the latest state pass before copying
		// button states into menu items.
		stateTask = task;
	}
	
	/**
	 * Maps each selected view row to the FileObject in its column 0 FileRow, in row order.
	 * Example: rows 0 and 3 selected give a two-element array.
	 */
	public FileObject[] getSelectedFiles()
	{
		int[] rows = fileTable.getSelectedRows();
		// An empty selection yields an empty result array too, through the loops below.
		if(rows == null) return FileObject.EMPTY_ARRAY;
		
		Vector ret = new Vector(0);
		for(int i : rows)
			ret.addElement(((FileRow) fileTable.getValueAt(i, 0)).userObject);
		
		int size = ret.size();
		FileObject[] files = new FileObject[size];
		for(int i = 0; i < size; i++)
			files[i] = (FileObject) ret.elementAt(i);
		
		ret.removeAllElements();
		
		return files;
	}
	
	/**
	 * On the event thread it starts a worker that calls this again, so the modal dialogs and
	 * deletions below run off the event thread.
	 */
	protected void deleteSelected()
	{
		// Is this the EDT?
		if(SwingUtilities.isEventDispatchThread())
		{
			new Thread(() ->
			{
				deleteSelected();
				
			}, "[commons] VFS Finder").start();
			return;
		}
		
		// Snapshot of the selection at the start; later table changes do not alter what is being
		// deleted.
		FileObject[] deletion = this.getSelectedFiles();
		// yesAll stops the question after Delete All; retry skips it for an entry being tried
		// again.
		boolean yesAll = false;
		boolean retry = false;
		int count = 0;
		
		for(int i = 0; i < deletion.length; i++)
		{
			try
			{
				if(!yesAll && !retry)
				{
					ChoiceDialog dialog = ChoiceDialog.showWarning(FindResultsPanel.this);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					dialog.setMessage(Localizer.formatString(com.lf.commons.filecopy.FindResultsPanel.class, "ASK_DELETE",
						new String[] { "(%entry%)" }, new String[]
						{
							VFSUtils.getDisplayURIUsernameOnly(deletion[i], environment.getConnection())
						}));
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getDialogHost().registerDialog(dialog);
					dialog.setSize(new Dimension(440, 220));
					dialog.addButton(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "BUTTON_DELETE")).
						setName("BUTTON_DELETE");
					JButton allButton = dialog.addButton(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class,
						"BUTTON_DELETE_ALL"));
					allButton.setName("BUTTON_DELETE_ALL");
					// Delete All is offered only when entries remain after this one; for the last
					// of three, i + 1 = 3 is not less than 3.
					allButton.setEnabled(i + 1 < deletion.length);
					dialog.addButton(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class,
						"BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
					dialog.addStandardButton(2).setName("BUTTON_CANCEL");
					dialog.focusButton(2);
					
					String id = "Commons_FileSystemFindFileDelete";
					
					Localizer.registerDialog(id, dialog);
					
					int choice = dialog.showAndGetChoice();
					
					Localizer.unregisterDialog(id);
					
					// Choices follow the order the buttons were added: 0 deletes this entry, 1
					// deletes it and the rest without asking, 2 keeps it, 3 (Cancel) or -1 stops
					// the loop.
					if(choice == 1)
					{
						yesAll = true;
					}
					else
					if(choice == 2)
					{
						// Skips the delete, so the kept entry does not raise count.
						continue;
					}
					else
					if(choice == 3 || choice == -1)
					{
						break;
					}
				}
				
				// Reset so the next entry is asked about again unless yesAll is set.
				retry = false;
				
				// Folders are emptied before the entry itself is deleted.
				if(VFSUtils.isDirectory(deletion[i], false))
					VFSUtils.clearDirectory(deletion[i]);
				
				try { deletion[i].delete(); } catch(Exception e) { e.printStackTrace(); }
				// Existence afterwards decides success, so an exception printed above still leads
				// here when the entry remains.
				if(VFSUtils.exists(deletion[i], false))
				{
					ChoiceDialog dialog = ChoiceDialog.showError(FindResultsPanel.this);
					dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
					dialog.setMessage(Localizer.formatString(com.lf.commons.filecopy.FindResultsPanel.class, "ERROR_DELETE",
						new String[] { "(%entry%)" }, new String[]
						{
							VFSUtils.getDisplayURIUsernameOnly(deletion[i], environment.getConnection())
						}));
					dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
					Localizer.getDialogHost().registerDialog(dialog);
					dialog.addStandardButton(9).setName("BUTTON_RETRY");
					JButton continueButton = dialog.addStandardButton(8);
					continueButton.setName("BUTTON_CONTINUE");
					continueButton.setEnabled(i + 1 < deletion.length);
					dialog.addStandardButton(2).setName("BUTTON_CANCEL");
					dialog.focusButton(0);
					
					String id = "Commons_FileSystemFindDeleteRetry";
					
					Localizer.registerDialog(id, dialog);
					
					int choice = dialog.showAndGetChoice();
					
					Localizer.unregisterDialog(id);
					
					// Retry is button 0: i-- cancels the loop's increment so the same entry runs
					// again, and retry skips the question; Continue (1) moves on uncounted, Cancel
					// (2) or -1 stops.
					if(choice == 0)
					{
						i--;
						retry = true;
					}
					else
					if(choice == 2 || choice == -1)
					{
						break;
					}
				}
				else
				{
					// count holds only entries that were really removed.
					count++;
				}
			}
			catch(Exception e) { e.printStackTrace(); }
		}
		
		// Nothing is refreshed when no entry was deleted.
		if(count > 0)
		{
			// Remove non-existent files now
			for(int i = files.size()-1; i >= 0; i--)
			{
				if(!VFSUtils.exists((FileObject) files.elementAt(i), false))
					files.removeElementAt(i);
			}
			
			String message = count == 1 ? Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class,
				"ENTRY_DELETED_SINGLE") : Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ENTRY_DELETED_MULTI");
			
			// replaceAll takes a regular expression whose parentheses only group, so the %count%
			// text in the message receives the number.
			String statusMessage = message.replaceAll("(%count%)", String.valueOf(count));
			URL statusIconUrl = MessageType.INFO;
			
			// Kept and failed entries both count here. Example: five selected, three deleted gives
			// the message for three plus ", 2 " and the failed text, with the warning icon.
			if(count < deletion.length)
			{
				statusMessage += ", " + (deletion.length - count) + " " + Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "FAILED");
				statusIconUrl = MessageType.WARNING;
			}
			
			DockingPanel dockPanel = Dialogs.findDockingPanel(this);
			if(dockPanel != null)
			{
				dockPanel.getDockingLayout().showMessage(statusMessage, statusIconUrl, 5000);
			}
			
			// Rows are rebuilt from the pruned list; labels and states wait on that rebuild.
			BackgroundTask task = reloadRows((BackgroundTask) null);
			this.updateDetails(task);
			this.updateActionStates(task);
		}
	}
	
	/**
	 * Fills selectionLabel and sizeLabel from the selection once the given task ends.
	 */
	protected void updateDetails(BackgroundTask oldTask)
	{
		BackgroundTask task = BackgroundTask.create(1, null, () ->
		{
			// If there already was a task running, wait for it (the rows it reads)
			if(oldTask != null)
				oldTask.waitFor();
			
			FileObject[] files = getSelectedFiles();
			
			// Single file or folder selection?
			if(files.length == 1)
			{
				// An entry that is neither file nor folder gets no prefix, only its path.
				String plainType = "";
				
				if(VFSUtils.isFile(files[0], false))
					plainType = Localizer.getString(FileBrowserActions.class, "NETWORK_FILE") + " ";
				else
				if(VFSUtils.isDirectory(files[0], false))
					plainType = Localizer.getString(FileBrowserActions.class, "NETWORK_DIRECTORY") + " ";
				
				selectionLabel.setText(plainType + VFSUtils.getDisplayPath(files[0],
					environment.getConnection()));
				
				if(VFSUtils.isFile(files[0], false))
				{
					String plainBytes = Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "BYTES");
					String size = ArrayUtil.formatExact(VFSUtils.getLength(files[0], 0));
					sizeLabel.setText(size + " " + plainBytes);
					sizeLabel.setToolTipText(sizeLabel.getText());
				}
				else
				{
					// Selection is not a file
					sizeLabel.setText(" ");
					sizeLabel.setToolTipText(null);
				}
			}
			else
			if(files.length > 1)
			{
				// -1 marks an unknown total; the first file turns it into 0 before adding.
				long total = -1;
			
				for(FileObject file : files)
				{
					// Size is known for files only
					if(!VFSUtils.isFile(file, false))
					{
						// One non-file makes the whole total unknown. Example: files of 1000 and
						// 2500 bytes give 3500; add a folder and the size label goes blank.
						total = -1;
						break;
					}
					else
					{
						if(total == -1)
							total = 0;
						
						total += VFSUtils.getLength(file, 0);
					}
				}
				
				String plainSelected = Localizer.getString(FileBrowserActions.class, "ENTRIES_SELECTED");
				selectionLabel.setText(files.length + " " + plainSelected);
				
				if(total != -1)
				{
					String plainTotally = Localizer.getString(FileBrowserActions.class, "TOTALLY");
					sizeLabel.setText(plainTotally + " " + ArrayUtil.formatSize(total));
					
					String size = ArrayUtil.formatExact(total);
					String plainBytes = Localizer.getString(getClass(), "BYTES") + " ";
					sizeLabel.setToolTipText(size + " " + plainBytes);
				}
				else
				{
					sizeLabel.setText(" ");
					sizeLabel.setToolTipText(null);
				}
			}
			else
			{
				// No selection
				selectionLabel.setText(" ");
				// No selection blanks both labels.
				sizeLabel.setText(" ");
				sizeLabel.setToolTipText(null);
			}
		}, () -> { });
		task.start();
	}
	
	/**
	 * Runs off the event thread like deleteSelected and acts only when exactly one entry is
	 * selected and it is a file.
	 */
	protected void openSelected()
	{
		// Is this the EDT?
		if(SwingUtilities.isEventDispatchThread())
		{
			new Thread(() ->
			{
				openSelected();
				
			}, "[commons] VFS Finder").start();
			return;
		}
		
		// Get selection and open selected files
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1) return;
		
		if(VFSUtils.isFile(files[0], false))
		{
			// Let the registered filters take the files first
			Vector statusListeners = environment.getStatusListeners();
			for(int j = 0; j < statusListeners.size(); j++)
			{
				// Filter accepts files?
				EntryFilter s = (EntryFilter) statusListeners.elementAt(j);
				
				FileObject[] accepted = s.filterOpen(files, false);
				FileObject[] rest = FileObject.EMPTY_ARRAY;
				
				for(FileObject file : files)
				{
					if(!ArrayUtil.contains(file, accepted))
						rest = (FileObject[]) ArrayUtil.append(rest, file);
				}
				
				files = rest;
			}
			
			// Whatever no filter took is opened by the platform, with the docking layout passed
			// along when one exists.
			for(FileObject file : files)
			{
				DockingPanel dockPanel = Dialogs.findDockingPanel(this);
				ComponentUtils.openWithSystem(file, this, dockPanel != null ?
					dockPanel.getDockingLayout() : null);
			}
		}
	}
	
	/**
	 * Same flow as openSelected, with filterEdit and the system editor.
	 */
	protected void editSelected()
	{
		// Is this the EDT?
		if(SwingUtilities.isEventDispatchThread())
		{
			new Thread(() ->
			{
				editSelected();
				
			}, "[commons] VFS Finder").start();
			return;
		}
		
		// Get selection and edit selected files
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1) return;
		
		if(VFSUtils.isFile(files[0], false))
		{
			// Let the registered filters take the files first
			Vector statusListeners = environment.getStatusListeners();
			for(int j = 0; j < statusListeners.size(); j++)
			{
				// Filter accepts files?
				EntryFilter s = (EntryFilter) statusListeners.elementAt(j);
				
				FileObject[] accepted = s.filterEdit(files, false);
				FileObject[] rest = FileObject.EMPTY_ARRAY;
				
				for(FileObject file : files)
				{
					if(!ArrayUtil.contains(file, accepted))
						rest = (FileObject[]) ArrayUtil.append(rest, file);
				}
				
				files = rest;
			}
			
			for(FileObject file : files)
			{
				DockingPanel dockPanel = Dialogs.findDockingPanel(this);
				ComponentUtils.editWithSystem(file, this, dockPanel != null ?
					dockPanel.getDockingLayout() : null);
			}
		}
	}
	
	/**
	 * Same single-file check and filter chain, using filterHexEdit; accepted files are dropped
	 * from what the next filter sees.
	 */
	protected void hexEditSelected()
	{
		// Is this the EDT?
		if(SwingUtilities.isEventDispatchThread())
		{
			new Thread(() ->
			{
				hexEditSelected();
				
			}, "[commons] VFS Finder").start();
			return;
		}
		
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1) return;
		
		if(VFSUtils.isFile(files[0], false))
		{
			// Let the registered filters take the files first
			Vector statusListeners = environment.getStatusListeners();
			for(int j = 0; j < statusListeners.size(); j++)
			{
				// Filter accepts files?
				EntryFilter s = (EntryFilter) statusListeners.elementAt(j);
				
				FileObject[] accepted = s.filterHexEdit(files);
				FileObject[] rest = FileObject.EMPTY_ARRAY;
				
				for(FileObject file : files)
				{
					if(!ArrayUtil.contains(file, accepted))
						rest = (FileObject[]) ArrayUtil.append(rest, file);
				}
				
				files = rest;
			}
		}
	}
	
	/**
	 * Asks for a new name prefilled with the base name, then moves the entry within its parent
	 * folder, retrying while the user asks.
	 */
	protected void renameSelected()
	{
		// Is this the EDT?
		if(SwingUtilities.isEventDispatchThread())
		{
			new Thread(() ->
			{
				renameSelected();
				
			}, "[commons] VFS Finder").start();
			return;
		}
		
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1) return;
		
		String message = Localizer.getString(FileSystemActions.class, "ASK_ENTER_ENTRY");
		String exception = Localizer.getString(FileSystemActions.class, "UNALLOWED_CHARS");
		InputDialog inputDialog = InputDialog.create(FindResultsPanel.this, buttonRename_I18N.getIcon(),
			message, exception);
		inputDialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		inputDialog.registerCloseKey(KeyEvent.VK_ESCAPE);
		Localizer.getDialogHost().registerDialog(inputDialog);
		
		inputDialog.setInputText(VFSUtils.getDisplayBaseName(files[0], environment.getConnection()), true);
		
		String id = "Commons_FileSystemRename";
		
		Localizer.registerDialog(id, inputDialog);
		
		int choice = inputDialog.showAndGetResult();
		
		Localizer.unregisterDialog(id);
		
		// Only result 1 goes on to rename; any other ends here with nothing changed.
		if(choice != 1) return;
		
		boolean renamed = false;
		boolean finished = false;
		FileObject newFile = null;
		
		// The try is the loop body, so any exception ends the loop with renamed still false.
		while(!finished)
			try
		{
			// New name is the parent's URI, a slash and the typed text. Example: parent .../docs
			// and b.txt resolve .../docs/b.txt on the session connection.
			String newName = files[0].getParent().getName().getURI() + "/" + inputDialog.getInputText();
			newFile = environment.getConnection().getFileSystemManager().resolveFile(newName, environment.getConnection());
			
			// Exceptions from moveTo are only printed; whether the new name exists decides
			// success.
			try { files[0].moveTo(newFile); }
			catch(Exception e) { e.printStackTrace(); }
			
			// Check if file was renamed, i.e. if it exists under its new name
			if(VFSUtils.exists(newFile, false))
			{
				renamed = true;
				finished = true;
				continue;
			}
			
			ChoiceDialog dialog = ChoiceDialog.showError(FindResultsPanel.this);
			dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
			
			// Show error message
			dialog.setMessage(Localizer.formatString(FileSystemActions.class,
				"ERROR_RENAME_ENTRY", new String[]
				{
					"(%entry%)",
					"(%newentry%)"
				}, new String[]
				{
					VFSUtils.getDisplayURIObfuscated(files[0], environment.getConnection()),
					inputDialog.getInputText()
				}));
			
			dialog.bindCloseKey(KeyEvent.VK_ESCAPE);
			Localizer.getDialogHost().registerDialog(dialog);
			dialog.setSize(new Dimension(400, 220));
			dialog.addStandardButton(9).setName("BUTTON_RETRY");
			dialog.addStandardButton(2).setName("BUTTON_CANCEL");
			dialog.focusButton(0);
			
			id = "Commons_FileSystemFindRenameRetry";
			
			Localizer.registerDialog(id, dialog);
			
			choice = dialog.showAndGetChoice();
			
			Localizer.unregisterDialog(id);
			
			// Retry (0) loops with the same typed text, since the input dialog is not shown again;
			// Cancel (1) or -1 ends the loop.
			if(choice == 1 || choice == -1)
			{
				finished = true;
			}
		}
		catch(Exception e2) { e2.printStackTrace(); finished = true; }
		
		if(renamed)
		{
			// The renamed entry takes the old one's index, so its row keeps its place in the
			// unsorted view.
			int index = this.files.indexOf(files[0]);
			this.files.removeElement(files[0]);
			this.files.insertElementAt(newFile, index);
			
			// Remove non-existent files now
			for(int i = this.files.size()-1; i >= 0; i--)
			{
				if(!VFSUtils.exists((FileObject) this.files.elementAt(i), false))
					this.files.removeElementAt(i);
			}
			
			BackgroundTask task = this.reloadRows(null);
			this.updateDetails(task);
			this.updateActionStates(task);
			
			// Show success message
			DockingPanel dockPanel = Dialogs.findDockingPanel(this);
			if(dockPanel != null)
			{
				String text = Localizer.getString(FileSystemActions.class, "RENAME_SUCCESS");
				dockPanel.
					getDockingLayout().showMessage(text, MessageType.INFO, 5000);
			}
		}
	}
	
	/**
	 * Puts the selected FileObjects on the clipboard; on failure the exception is printed and no
	 * message is shown.
	 */
	protected void copySelected()
	{
		try
		{
			ComponentUtils.copyFilesToClipboard(this.getSelectedFiles());
			
			DockingPanel dockPanel = Dialogs.findDockingPanel(this);
			if(dockPanel != null)
			{
				String text = Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "COPIED_SELECTION");
				dockPanel.getDockingLayout().showMessage(text, MessageType.INFO, 5000);
			}
		}
		catch(Exception e2) { e2.printStackTrace(); }
	}
	
	
	/**
	 * Restores the table and toggle from the configuration, then rebuilds rows because the
	 * restored toggle can change the sort order.
	 */
	@Override
	public void configureUnit(String id, Configuration config)
	{
		// Set component sizes etc.
		UnitConfigs.loadComponent(id, config, fileTable, "tableFiles");
		UnitConfigs.loadComponent(id, config, toggleButtonSort_I18N, "toggleButtonSort");
		
		updateDetails(reloadRows(null));
	}
	
	/**
	 * Writes the same two components under the same keys configureUnit reads.
	 */
	@Override
	public void storeUnit(String id, Configuration config)
	{
		UnitConfigs.save(id, config, fileTable, "tableFiles");
		UnitConfigs.save(id, config, toggleButtonSort_I18N, "toggleButtonSort");
	}
	
	@Override
	public void unitRegistered(UnitRegistry registry, String id) { }
	
	
	@Override
	public void unitUnregistered(UnitRegistry registry, String id) { }
	
	
	/**
	 * Duplicates are skipped, so each listener is notified once per event.
	 */
	public void addListener(TabListener listener)
	{
		if(!listeners.contains(listener)) this.listeners.addElement(listener);
	}
	
	
	public void removeListener(TabListener listener)
	{
		this.listeners.remove(listener);
	}
	
	/**
	 * Both setters write the same field.
	 */
	public void setHelpTopic(String helpTopicId)
	{
		this.helpTopicId = helpTopicId;
	}
	
	public void setHelpTopicId(String helpTopicId)
	{
		this.helpTopicId = helpTopicId;
	}
	
	
	/**
	 * Returns false when a filter of the first VFSSession item findItemsInByClass finds accepts
	 * the single selected file in check mode, and true otherwise, including with no such item; a
	 * true result adds the use-system text to Open.
	 */
	private boolean canOpenInternally()
	{
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1 || !VFSUtils.isFile(files[0], false)) return true;
		
		Dockable[] searchTabs = DockingPanel.findItemsInByClass(this, VFSSession.class);
		if(searchTabs.length < 1) return true;
		
		VFSSession searchTab = (VFSSession) searchTabs[0];
		for(EntryFilter s : (Vector<EntryFilter>) searchTab.filters)
		{
			FileObject[] accepted = s.filterOpen(files, true);
			if(accepted != null && accepted.length >= 1) return false;
		}
		
		return true;
	}
	
	/**
	 * Same test as canOpenInternally, using filterEdit; a true result adds the use-system text to
	 * Edit.
	 */
	private boolean canEditInternally()
	{
		FileObject[] files = this.getSelectedFiles();
		if(files == null || files.length != 1 || !VFSUtils.isFile(files[0], false)) return true;
		
		Dockable[] searchTabs = DockingPanel.findItemsInByClass(this, VFSSession.class);
		if(searchTabs.length < 1) return true;
		
		VFSSession searchTab = (VFSSession) searchTabs[0];
		for(EntryFilter s : (Vector<EntryFilter>) searchTab.filters)
		{
			FileObject[] accepted = s.filterEdit(files, true);
			if(accepted != null && accepted.length >= 1) return false;
		}
		
		return true;
	}
	
	
	/**
	 * Builds and lays out the components only; the constructor adds listeners, the real model and
	 * renderers.
	 */
	private void initComponents()
	{
		JPanel panelFiles = new JPanel();
		tableScroll = new JScrollPane();
		fileTable = new JTable();
		JToolBar toolBar = new JToolBar();
		toggleButtonSort_I18N = new JToggleButton();
		buttonOpen_I18N = new JButton();
		buttonEdit_I18N = new JButton();
		buttonHexEdit_I18N = new JButton();
		buttonDelete_I18N = new JButton();
		buttonRename_I18N = new JButton();
		buttonShow_I18N = new JButton();
		JPanel panel3 = new JPanel();
		selectionLabel = new JLabel();
		sizeLabel = new JLabel();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		//======== panelFiles ========
		{
			panelFiles.setName("panelFiles");
			// In TableLayout -1.0 means fill and -2.0 preferred: column 0 takes the spare width
			// and the toolbar column its preferred width; rows 0 and 2 take preferred height, row
			// 1 the rest.
			panelFiles.setLayout(new TableLayout(new double[][] {
				{-1.0, -2.0},
				{-2.0, -1.0, -2.0}}));

			//======== tableScroll ========
			{
				tableScroll.setName("scrollPane");

				//---- fileTable ----
				fileTable.setModel(new PlaceholderTableModel(this, new Object[][] {
					{null, null, null, null, null},
				}, new String[] {
					"Name", "drwx", "Size", "Type", "Modified"
				}));
				fileTable.setShowHorizontalLines(false);
				fileTable.setShowVerticalLines(false);
				fileTable.setFocusTraversalPolicyProvider(true);
				// Keeps the fixed widths set in the constructor and lets the scroll pane scroll
				// sideways.
				fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				fileTable.setName("tableFiles");
				tableScroll.setViewportView(fileTable);
			}
			// The table spans rows 0 and 1 of column 0.
			panelFiles.add(tableScroll, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== toolBar ========
			{
				toolBar.setFloatable(false);
				toolBar.setRollover(true);
				toolBar.setOrientation(SwingConstants.VERTICAL);
				toolBar.setName("toolBar");

				//---- toggleButtonSort_I18N ----
				toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
				toggleButtonSort_I18N.setToolTipText("Sort alphabetically or show in order of finding");
				// Action commands are what actionPerformed and the popup items use to choose a
				// handler.
				toggleButtonSort_I18N.setActionCommand("sort");
				toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
				toolBar.add(toggleButtonSort_I18N);

				//---- buttonOpen_I18N ----
				buttonOpen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
				buttonOpen_I18N.setToolTipText("Let the system open/execute the file if an application is configured");
				buttonOpen_I18N.setActionCommand("open");
				buttonOpen_I18N.setName("buttonOpen_I18N");
				toolBar.add(buttonOpen_I18N);

				//---- buttonEdit_I18N ----
				buttonEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
				buttonEdit_I18N.setToolTipText("Let the system start an editor for the file if configured");
				buttonEdit_I18N.setActionCommand("edit");
				buttonEdit_I18N.setName("buttonEdit_I18N");
				toolBar.add(buttonEdit_I18N);

				//---- buttonHexEdit_I18N ----
				buttonHexEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png")));
				buttonHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the file if configured");
				buttonHexEdit_I18N.setActionCommand("hexedit");
				buttonHexEdit_I18N.setName("buttonHexEdit_I18N");
				toolBar.add(buttonHexEdit_I18N);

				//---- buttonDelete_I18N ----
				buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
				buttonDelete_I18N.setToolTipText("Delete the selected entries");
				buttonDelete_I18N.setActionCommand("delete");
				buttonDelete_I18N.setName("buttonDelete_I18N");
				toolBar.add(buttonDelete_I18N);

				//---- buttonRename_I18N ----
				buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png")));
				buttonRename_I18N.setToolTipText("Renames the selected entry");
				buttonRename_I18N.setActionCommand("rename");
				buttonRename_I18N.setName("buttonRename_I18N");
				toolBar.add(buttonRename_I18N);

				//---- buttonShow_I18N ----
				buttonShow_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_goto_16.png")));
				buttonShow_I18N.setToolTipText("Show entry in network files window");
				buttonShow_I18N.setActionCommand("show");
				buttonShow_I18N.setName("buttonShow_I18N");
				toolBar.add(buttonShow_I18N);
			}
			// The toolbar spans all three rows of column 1.
			panelFiles.add(toolBar, new TableLayoutConstraints(1, 0, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panel3 ========
			{
				panel3.setBorder(new EmptyBorder(3, 5, 3, 5));
				panel3.setName("panel3");
				panel3.setLayout(new BorderLayout(10, 0));

				//---- selectionLabel ----
				selectionLabel.setText("C:\\Temp\\somefile.txt");
				selectionLabel.setName("labelSelection");
				panel3.add(selectionLabel, BorderLayout.CENTER);

				//---- sizeLabel ----
				sizeLabel.setText("203 KB");
				sizeLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
				sizeLabel.setName("labelSize");
				panel3.add(sizeLabel, BorderLayout.EAST);
			}
			// Status strip in row 2 of column 0, below the table; updateDetails overwrites both
			// label texts.
			panelFiles.add(panel3, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelFiles, BorderLayout.CENTER);
	}

	/**
	 * Skips events while a selection is still being dragged, so details and states run once per
	 * finished change, without waiting for a task.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting()) return;
		
		this.updateDetails(null);
		this.updateActionStates(null);
	}

	/**
	 * The menu is filled by buildPopupMenu before it is shown, so the popup listener methods have
	 * nothing to do.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	/**
	 * Builds the menu's items again off the event thread, once the buttons' states follow the
	 * selection, then runs shown (on the event thread), which shows the menu once its items are in.
	 */
	void buildPopupMenu(Runnable shown)
	{
		// Read once into a local so a later state pass replacing stateTask does not change which
		// task this build waits for.
		BackgroundTask states = stateTask;
		// This will change the availability of the "open internally" item
		boolean[] popMenuOpenInternal = new boolean[1];
		
		// This will change the availability of the "edit internally" item
		boolean[] popMenuEditInternal = new boolean[1];
		
		// One-element arrays let the first runnable hand results to the second, since a lambda can
		// capture only effectively final locals.
		BackgroundTask task = BackgroundTask.create(1, null, () ->
		{
			if(states != null)
				states.waitFor();
			popMenuOpenInternal[0] = this.canOpenInternally();
			popMenuEditInternal[0] = this.canEditInternally();
			// Old items go first; filter items are added here and the fixed items in the second
			// step.
			popupMenu.removeAll();
			
			// Let the registered filters add menu items
			FileObject[] files = this.getSelectedFiles();
			Vector statusListeners = environment.getStatusListeners();
			for(int j = 0; j < statusListeners.size(); j++)
			{
				EntryFilter s = (EntryFilter) statusListeners.elementAt(j);
				JMenuItem[] items = s.getMenuItems(files);
				if(items != null)
				{
					for(JMenuItem item : items)
					{
						if(item != null)
							popupMenu.add(item);
						else
							popupMenu.addSeparator();
					}
				}
			}
			
			// Adds a separator whenever any filter is registered, even if none returned items.
			if(!environment.getStatusListeners().isEmpty()) popupMenu.addSeparator();
		}, () ->
		{
			// Add items here
			JMenuItem item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_CUT"));
			// Cut uses the delete command, so choosing it deletes; like Copy and Delete it copies
			// the delete button's enabled state.
			item.setEnabled(buttonDelete_I18N.isEnabled());
			item.setActionCommand(buttonDelete_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_COPY"));
			item.setEnabled(buttonDelete_I18N.isEnabled());
			item.setActionCommand("copy");
			item.addActionListener(this);
			popupMenu.add(item);
			
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_PASTE"));
			// Paste and Move stay disabled; their commands match no branch in actionPerformed.
			item.setEnabled(false);
			item.setActionCommand("paste");
			item.addActionListener(this);
			popupMenu.add(item);
			
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_MOVE"));
			item.setEnabled(false);
			item.setActionCommand("move");
			item.addActionListener(this);
			popupMenu.add(item);
			
			popupMenu.addSeparator();
			
			// A true result from canOpenInternally appends the use-system text to the Open label.
			String usingSystemShort = popMenuOpenInternal[0] ? " " + Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class,
				"ITEM_USE_SYSTEM") : "";
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_OPEN") + usingSystemShort);
			item.setEnabled(buttonOpen_I18N.isEnabled());
			item.setActionCommand(buttonOpen_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			String usingSystemShort2 = popMenuEditInternal[0] ? " " + Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class,
				"ITEM_USE_SYSTEM") : "";
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_EDIT") + usingSystemShort2);
			item.setEnabled(buttonEdit_I18N.isEnabled());
			item.setActionCommand(buttonEdit_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_HEXEDIT"));
			item.setEnabled(buttonHexEdit_I18N.isEnabled());
			item.setActionCommand(buttonHexEdit_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			popupMenu.addSeparator();
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_DELETE"));
			item.setEnabled(buttonDelete_I18N.isEnabled());
			item.setActionCommand(buttonDelete_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_RENAME"));
			item.setEnabled(buttonRename_I18N.isEnabled());
			item.setActionCommand(buttonRename_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			
			popupMenu.addSeparator();
			item = new JMenuItem(Localizer.getString(com.lf.commons.filecopy.FindResultsPanel.class, "ITEM_SHOW_ENTRY"));
			item.setEnabled(buttonShow_I18N.isEnabled());
			item.setActionCommand(buttonShow_I18N.getActionCommand());
			item.addActionListener(this);
			popupMenu.add(item);
			// Called last, so the menu appears only with all items in place.
			shown.run();
		});
		task.start();
	}
	
	/**
	 * task is set only for Show and Sort; after other commands the state pass starts at once.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Deferred so the handler runs after the event finishes; updateActionStates then waits for
		// the show or sort task that was just started.
		SwingUtilities.invokeLater(() ->
		{
			BackgroundTask task = null;
			String command = e.getActionCommand();
			
			// Commands are compared with the buttons' own commands, so popup items that copy a
			// button's command reach the same branch.
			if(command.equals(buttonShow_I18N.getActionCommand()))
			{
				// Show the selected entry in the session view
				FileObject[] selection = getSelectedFiles();
				if(selection.length == 1)
				{
					task = BackgroundTask.create(1, null, () ->
					{
						// Folders open in the session's folder view; other entries go to showFile.
						if(VFSUtils.isDirectory(selection[0], false))
							environment.showFolder(selection[0], true, true);
						else
							environment.showFile(selection[0], true);
						
					}, () -> { });
					task.start();
				}
			}
			else
			if(command.equals(buttonDelete_I18N.getActionCommand()))
			{
				deleteSelected();
			}
			else
			if(command.equals(toggleButtonSort_I18N.getActionCommand()))
			{
				// The toggle's new state is read inside the reload task, which rebuilds rows in
				// that order.
				task = this.reloadRows(null);
				this.updateDetails(task);
			}
			else
			if(command.equals(buttonOpen_I18N.getActionCommand()))
			{
				openSelected();
			}
			else
			if(command.equals(buttonEdit_I18N.getActionCommand()))
			{
				editSelected();
			}
			else
			if(command.equals(buttonHexEdit_I18N.getActionCommand()))
			{
				hexEditSelected();
			}
			else
			if(command.equals(buttonRename_I18N.getActionCommand()))
			{
				renameSelected();
			}
			else
			if(command.equals("copy"))
			{
				copySelected();
			}
			
			// Runs after every command, waiting on the show or sort task when one was started.
			this.updateActionStates(task);
		});
	}

	/** The rows of the file table: the panel's row data. */
	static class FileTableModel extends javax.swing.table.AbstractTableModel
	{
		private final FindResultsPanel panel;

		FileTableModel(FindResultsPanel panel)
		{
			this.panel = panel;
		}

		@Override
		public int getRowCount() { return panel.rowData.length; }

		@Override
		public int getColumnCount() { return panel.columnNames.length; }

		@Override
		public String getColumnName(int column) { return panel.columnNames[column]; }

		@Override
		public Class getColumnClass(int column) { return panel.columnClasses[column]; }

		/**
		 * Indices go straight into the current rowData; after a reload replaces it, the table
		 * reads the new array.
		 */
		@Override
		public Object getValueAt(int row, int column) { return panel.rowData[row][column]; }
	}

	/** The table model shown at design time. */
	static class PlaceholderTableModel extends javax.swing.table.DefaultTableModel
	{
		/**
		 * Hands data and column names to DefaultTableModel; the constructor later replaces this
		 * model with FileTableModel.
		 */
		PlaceholderTableModel(FindResultsPanel panel, Object[][] data, String[] names)
		{
			super(data, names);
		}
	}

	/** A double click opens the entry; the popup trigger shows the context menu. */
	static class FileTableMouseListener extends java.awt.event.MouseAdapter
	{
		private final FindResultsPanel panel;

		FileTableMouseListener(FindResultsPanel panel)
		{
			this.panel = panel;
		}

		@Override
		public void mousePressed(java.awt.event.MouseEvent e)
		{
			// Opens on the press of a double click; doClick runs the Open button's listeners, so
			// this acts only when Open is enabled.
			if(e.getClickCount() == 2 && !e.isPopupTrigger() && panel.buttonOpen_I18N.isEnabled())
				panel.buttonOpen_I18N.doClick();
			// Checked on both press and release because platforms differ on which one is the popup
			// trigger.
			showPopup(e);
		}

		@Override
		public void mouseReleased(java.awt.event.MouseEvent e)
		{
			showPopup(e);
		}

		private void showPopup(java.awt.event.MouseEvent e)
		{
			if(!e.isPopupTrigger()) return;
			int row = panel.fileTable.rowAtPoint(e.getPoint());
			// Right-clicking an unselected row selects only that row; on a selected row the
			// multi-row selection is kept.
			if(row >= 0 && !panel.fileTable.isRowSelected(row))
				panel.fileTable.setRowSelectionInterval(row, row);
			// The menu appears at the click point once buildPopupMenu has filled it.
			panel.buildPopupMenu(() -> panel.popupMenu.show(panel.fileTable, e.getX(), e.getY()));
		}
	}

	/**
	 * Bound under copy in the table's action map; it copies the whole selection and shows a status
	 * message.
	 */
	static class CopyAction extends javax.swing.AbstractAction
	{
		private final FindResultsPanel panel;

		CopyAction(FindResultsPanel panel, String name)
		{
			super(name);
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			panel.copySelected();
		}
	}

	/** Cut deletes the selection, as the Cut action of the panel does. */
	static class CutAction extends javax.swing.AbstractAction
	{
		private final FindResultsPanel panel;

		CutAction(FindResultsPanel panel, String name)
		{
			super(name);
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			panel.deleteSelected();
		}
	}
}

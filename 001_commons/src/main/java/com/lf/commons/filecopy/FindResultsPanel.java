/*
 * Shows found files as a closable tab: a six-column table built from a Vector of File objects,
 * with a vertical toolbar, a selection summary and a context menu for opening, editing, deleting,
 * renaming, copying and showing entries. The files Vector holds all rows; refreshTable rebuilds
 * rowData from it, sorted or in order of finding, and the inner TableModel reads rowData and
 * columnNames live. Selection changes run updateButtonStates and updateSelectionLabels, and the
 * context menu takes each item's enabled state from the matching toolbar button. Button, menu and
 * key actions reach the *Selected methods through actionPerformed or handleAction; after changing
 * the disk, those methods drop missing entries from files and refresh the table. Open, edit and
 * the context menu rely on a FileSystemWindow in the same docking panel and on its registered
 * EntryFilter objects.
 */
package com.lf.commons.filecopy;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.vfs.session.FileBrowserActions;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;

/**
 * Panel to list results of a find operation.
 */
public class FindResultsPanel extends JPanel implements TabItem, Actionable, ConfigurableUnit, ActionListener,
                                                        ListSelectionListener, PopupMenuListener
{

	// title for tab
	protected String title = null;

	/**
	 * Tab icon given at construction, returned by getIcon.
	 */
	protected Icon icon = null;

	/**
	 * Context passed at construction and returned unchanged by getState.
	 */
	protected Context context = null;

	/**
	 * Tab container last passed to attach; Close Tab, Hide Window and the Help fallback read it,
	 * so it is null until attach runs.
	 */
	protected TabbedPanel activeUnit = null;

	/**
	 * Returned by isTabVisible; it starts as true.
	 */
	protected boolean visible = true;

	// column labels
	protected String[] columnNames = null;

	// table values
	protected Class[] columnClasses = new Class[] { FileRow.class, FileRow.class, String.class,
	                                                Long.class, String.class, Date.class };

	/**
	 * One row per listed file, with six cells in the order of columnClasses; refreshTable replaces
	 * it as a whole and TableModel reads it directly, so it must be non-null before TableModel is
	 * installed.
	 */
	protected Object[][] rowData = null;

	/**
	 * Found files in order of finding, the same Vector object the caller passed in; delete, rename
	 * and reload remove entries from it in place and dispose empties it, so the caller sees these
	 * changes too.
	 */
	protected Vector files = null;


	// context menu
	protected JPopupMenu popupMenu;

	// if alphabetically sorted
	protected File[] sortedFiles = null;

	/**
	 * Copy of the sort toggle's state, taken at each refreshTable; when true, rows come from
	 * sortedFiles instead of files.
	 */
	protected boolean sorted = false;

	/**
	 * English action names reported by getActionNames; setActions, updateButtonStates and
	 * handleAction match ActionHolder names against these exact strings, so renaming one here
	 * means changing those lookups as well.
	 */
	protected String[] menuActions = new String[] { "Close Tab", "Delete", "Cut", "Copy", "Refresh", "Rename",
	                                                "Hide Window", "Help" };

	// tool menu
	protected ActionHolder[] toolItems = null;

	/**
	 * TabListener objects notified by the tab lifecycle callbacks; the list is created only in the
	 * runtime constructor, so the callbacks and addListener need that constructor to have run.
	 */
	protected Vector listeners;

	/**
	 * Help topic that the Help action prefers over the tab container's topic; set from a fixed key
	 * in the constructor and replaced by setHelpId or setHelpTopic.
	 */
	protected String helpId = null;

	// initialized via "initComponents"
	private javax.swing.JScrollPane tableScroll;

	/**
	 * Table of found files; its model stays the design-time FileTableModel until the runtime
	 * constructor installs TableModel.
	 */
	protected JTable fileTable;

	/**
	 * Its selected state picks alphabetical order in refreshTable, and configureUnit and storeUnit
	 * persist it under the key toggleButtonSort.
	 */
	private javax.swing.JToggleButton toggleButtonSort_I18N;

	/**
	 * Enabled only for one selected non-directory entry when the desktop supports OPEN; a double
	 * click in the table triggers it.
	 */
	private javax.swing.JButton buttonOpen_I18N;

	/**
	 * Enabled under the same rule as the open button, but checked against the desktop EDIT action.
	 */
	private javax.swing.JButton buttonEdit_I18N;

	/**
	 * Enabled for one selected non-directory entry, with no desktop check.
	 */
	private javax.swing.JButton buttonHexEdit_I18N;

	/**
	 * Its enabled state also decides the Cut, Copy and Delete context menu items.
	 */
	private javax.swing.JButton buttonDelete_I18N;

	/**
	 * Enabled only when exactly one entry is selected and that entry passes the delete checks; its
	 * icon is reused for the rename dialog.
	 */
	private javax.swing.JButton buttonRename_I18N;

	/**
	 * Enabled whenever exactly one row is selected, whatever the entry type.
	 */
	private javax.swing.JButton buttonShow_I18N;

	/**
	 * Shows the type and path of a single selected entry, or the count when several are selected.
	 */
	protected javax.swing.JLabel selectionLabel;

	/**
	 * Shows the exact byte size of the selection when every selected entry is a regular file;
	 * otherwise it shows a single space.
	 */
	protected javax.swing.JLabel sizeLabel;


	/**
	 * Constructor required by GUI builders.
	 * 
	 * @throws InstantiationException if not running via design time.
	 */
	@I18nBundle( { 
		// Default English texts for the keys that Localizer looks up with FindResultsPanel.class;
		// placeholders such as %entry% and %count% are filled in where the texts are used.
		@I18nEntry( key = "COLUMN_NAME", text = "Name" ), 
		@I18nEntry( key = "COLUMN_DIR", text = "Directory" ), 
		@I18nEntry( key = "COLUMN_DRWX", text = "drwx" ), 
		@I18nEntry( key = "COLUMN_SIZE", text = "Size" ), 
		@I18nEntry( key = "COLUMN_TYPE", text = "Type" ), 
		@I18nEntry( key = "COLUMN_MODIFIED", text = "Modified" ), 
		@I18nEntry( key = "ASK_DELETE", text = "<html>Shall the entry and its contents be deleted?<br>"
		                                       + "You will not be able to restore it, the data will be lost!<br>"
		                                       + "&nbsp;<br>%entry%</html>" ),
		@I18nEntry( key = "BUTTON_DELETE", text = "Delete" ),
		@I18nEntry( key = "BUTTON_DELETE_ALL", text = "Delete All" ), 
		@I18nEntry( key = "BUTTON_DELETE_KEEP", text = "Keep" ),
		@I18nEntry( key = "ERROR_DELETE", text = "<html>The following entry could not be deleted:<br>&nbsp;<br>"
		                                         + "%entry%</html>" ),
		@I18nEntry( key = "ENTRY_DELETED_SINGLE", text = "Successfully deleted %count% entry"), 
		@I18nEntry( key = "ENTRY_DELETED_MULTI", text = "Successfully deleted %count% entries"), 
		@I18nEntry( key = "FAILED", text = "failed"),
		@I18nEntry( key = "FILE", text = "File" ),
		@I18nEntry( key = "DIRECTORY", text = "Directory" ),
		@I18nEntry( key = "BYTES", text = "Bytes" ), 
		@I18nEntry( key = "SELECTED_SINGLE", text = "%count% entry selected" ),
	    @I18nEntry( key = "SELECTED_MULTI", text = "%count% entries selected" ),
	    @I18nEntry( key = "TOTAL_LENGTH", text = "Totally %length% Bytes" ), 

		@I18nEntry( key = "ITEM_OPEN", text = "Open" ),
		@I18nEntry( key = "ITEM_EDIT", text = "Edit" ),
		@I18nEntry( key = "ITEM_HEXEDIT", text = "Hexedit" ),
		@I18nEntry( key = "ITEM_RENAME", text = "Rename..." ),
		@I18nEntry( key = "ITEM_SHOW_ENTRY", text = "Show Entry" ),
		
		@I18nEntry( key = "ITEM_CUT", text = "Cut..." ),
		@I18nEntry( key = "ITEM_COPY", text = "Copy" ),
		@I18nEntry( key = "ITEM_PASTE", text = "Paste" ),
		@I18nEntry( key = "ITEM_MOVE", text = "Move" ),
		@I18nEntry( key = "COPIED_SELECTION", text = "Checksum copied to clipboard" ), 
		@I18nEntry( key = "ITEM_DELETE", text = "Delete..."),
		@I18nEntry( key = "ITEM_USE_SYSTEM", text = "(System)"),
		} )
	public FindResultsPanel() throws InstantiationException
	{

		// Only GUI builders may use this no-argument form: outside design time it refuses, because
		// files, listeners and columnNames would stay null without the runtime constructor.
		if ( !Beans.isDesignTime() )
		{
			throw new InstantiationException( "Do not use this constructor!" );
		}

		initComponents();
	}


	/**
	 * @param files found files to list
	 * @param title tab title
	 * @param icon tab icon
	 * @param context context of this panel
	 */
	public FindResultsPanel( Vector files, String title, Icon icon, Context context )
	{

		// The components must exist first, also at design time, where the constructor stops right
		// after so no Localizer or file access happens.
		initComponents();

		if ( Beans.isDesignTime() )
		{
			return;
		}

		Localizer.bind( this, FindResultsPanel.class );

		// Empty listener list; it must exist before attach or any tab callback runs.
		listeners = new Vector(0);

		this.files = files;
		this.title = title;
		this.icon = icon;
		this.context = context;

		// Six localized headers; their count sizes each rowData row, so it must match
		// columnClasses and be set before refreshTable.
		columnNames = new String[] { Localizer.getString( FindResultsPanel.class, "COLUMN_NAME" ),
		                             Localizer.getString( FindResultsPanel.class, "COLUMN_DIR" ),
		                             Localizer.getString( FindResultsPanel.class, "COLUMN_DRWX" ),
		                             Localizer.getString( FindResultsPanel.class, "COLUMN_SIZE" ),
		                             Localizer.getString( FindResultsPanel.class, "COLUMN_TYPE" ),
		                             Localizer.getString( FindResultsPanel.class, "COLUMN_MODIFIED" ) };

		// rowData has to be filled before the new TableModel is installed, because TableModel
		// reads rowData.length and columnNames directly; at this point refreshTable still fires
		// its change event on the design-time model.
		refreshTable();

		// set selection labels
		updateSelectionLabels();

		// The model is set on the event dispatch thread: directly when already there, otherwise by
		// blocking in invokeAndWait until it is done, so the column setup below sees all six
		// columns.
		TableModel tableModel = new TableModel( this );
		try
		{
			Runnable setModelRunner = () -> fileTable.setModel( tableModel );

			if ( SwingUtilities.isEventDispatchThread() )
			{
				setModelRunner.run();
			}
			else
			{
				SwingUtilities.invokeAndWait( setModelRunner );
			}
		}
		catch ( Exception ex )
		{}

		// set column widths
		double d = 1.28;
		// Each preferred width is a base pixel count scaled by 1.28 and truncated by the int cast:
		// 140 * 1.28 = 179.2 gives 179, 45 * 1.28 = 57.6 gives 57; configureUnit may later replace
		// them with stored widths.
		fileTable.getColumnModel().getColumn( 0 ).setPreferredWidth( (int) (140 * d) );
		fileTable.getColumnModel().getColumn( 1 ).setPreferredWidth( (int) (135 * d) );
		fileTable.getColumnModel().getColumn( 2 ).setPreferredWidth( (int) (45 * d) );
		fileTable.getColumnModel().getColumn( 3 ).setPreferredWidth( (int) (80 * d) );
		fileTable.getColumnModel().getColumn( 4 ).setPreferredWidth( (int) (100 * d) );
		fileTable.getColumnModel().getColumn( 5 ).setPreferredWidth( (int) (150 * d) );

		// set column renderer
		FileTableCellRenderer cr = new FileTableCellRenderer();
		// Registers the file renderer for each column class in use (FileRow, String, Long, Date);
		// repeated classes just overwrite the same entry.
		for ( int col = 0; col < fileTable.getColumnCount(); col++ )
		{
			fileTable.setDefaultRenderer( fileTable.getColumnClass( col ), cr );
		}

		// set Date renderer
		Locale locale = new Locale( Localizer.getString( StatusBar.class, "DATE_TIME_LOCALE" ) );
		// Cells use this fixed pattern whatever the locale; only the full date-and-time tooltip
		// follows the locale read from the StatusBar texts.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd  HH:mm" );
		DateFormat tooltipFormat = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL, locale );

		DateCellRenderer dateRenderer = new DateCellRenderer( formatter, tooltipFormat );

		// Set after the loop so it replaces the file renderer registered for Date, giving the
		// Modified column its own format and tooltip.
		fileTable.setDefaultRenderer( java.util.Date.class, dateRenderer );

		// avoid grid lines
		fileTable.setShowGrid( false );
		// Together with setShowGrid(false) this removes the gaps between cells, so cell
		// backgrounds join without lines.
		fileTable.setIntercellSpacing( new Dimension( 0, 0 ) );

		// add listener
		fileTable.getSelectionModel().addListSelectionListener( this );

		// must handle column reordering
		fileTable.getTableHeader().setReorderingAllowed( false );

		// create and attach context menu
		popupMenu = new JPopupMenu();
		// The menu is filled only as it is about to show, in popupMenuWillBecomeVisible, so its
		// items follow the current selection.
		popupMenu.addPopupMenuListener( this );
		// Opens on double click and shows the context menu on the platform's popup trigger.
		MouseHandler mouseHandler = new MouseHandler( this );
		fileTable.addMouseListener( mouseHandler );

		// add ActionListener for components
		toggleButtonSort_I18N.addActionListener( this );
		// The sort toggle and all buttons go to actionPerformed, which tells them apart by action
		// command.
		buttonOpen_I18N.addActionListener( this );
		buttonEdit_I18N.addActionListener( this );
		buttonHexEdit_I18N.addActionListener( this );
		buttonDelete_I18N.addActionListener( this );
		buttonRename_I18N.addActionListener( this );
		buttonShow_I18N.addActionListener( this );

		// redirect default cut
		CutAction cutAction = new CutAction( this, "cut" );
		// Replaces the table's default cut action, so the standard cut key deletes the selected
		// files through deleteSelected.
		fileTable.getActionMap().put( "cut", cutAction );

		// redirect default copy
		CopyAction copyAction = new CopyAction( this, "copy" );
		// In the same way, the standard copy key puts the selected files on the clipboard through
		// copySelected.
		fileTable.getActionMap().put( "copy", copyAction );

		// set the button states
		updateButtonStates();

		// Default help topic for this tab; setHelpId or setHelpTopic can replace it.
		helpId = Localizer.getHelpId( "COMMONS_HELP_ID_FILE_FIND_RESULTS_TAB" );
	}


	/**
	 * ensure cleared vectors.
	 */
	@Override
	@SuppressWarnings( "deprecation" )
	protected void finalize() throws Throwable
	{
		// Empties both Vectors; files is the caller's object, so its contents are gone for the
		// caller as well once this runs.
		super.finalize();

		if ( files != null )
		{
			files.removeAllElements();
		}

		if ( listeners != null )
		{
			listeners.removeAllElements();
		}
	}


	/**
	 * @return panel title for tab label.
	 */
	@Override
	public String getTitle()
	{
		return title;
	}


	/**
	 * @return panel title for tab group.
	 */
	@Override
	public String getTooltip()
	{
		return title;
	}


	/**
	 * @return icon for tab label.
	 */
	@Override
	public Icon getIcon()
	{
		return icon;
	}


	/**
	 * @return this panel.
	 */
	@Override
	public Component getComponent()
	{
		return this;
	}


	/**
	 * @return context given at construction.
	 */
	@Override
	public Context getState()
	{
		return context;
	}


	/**
	 * @return the visibility flag of this tab.
	 */
	public boolean isTabVisible()
	{
		return visible;
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void attach( TabbedPanel tabs, String which )
	{

		// Stored before notifying, so listeners that react to onItemAdded already get the new
		// container from getTabbedPanel.
		activeUnit = tabs;

		// Each tab callback walks the listeners in the order they were added.
		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onItemAdded( tabs, which, this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onOpen()
	{

		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onOpen( this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onDetach( TabbedPanel tabs, String which )
	{

		// Detaching is reported as onItemRemoved; activeUnit still holds the old container
		// afterwards.
		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onItemRemoved( tabs, which, this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onHide()
	{

		// Hiding is reported to listeners as onItemRemoving.
		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onItemRemoving( this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onClose()
	{

		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onClose( this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onBlur()
	{

		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onBlur( this );
		}
	}


	/**
	 * Notify listeners.
	 */
	@Override
	public void onFocus()
	{

		Enumeration en = listeners.elements();
		TabListener l = null;
		while ( en.hasMoreElements() )
		{
			l = (TabListener) en.nextElement();
			l.onFocus( this );
		}
	}


	/**
	 * @return current/last TabbedPanel as reported via activation.
	 */
	public TabbedPanel getTabbedPanel()
	{
		return activeUnit;
	}


	/**
	 * Refresh list.
	 */
	@Override
	public boolean isCloseable()
	{
		// Always closable, so the tab container can offer closing it.
		return true;
	}


	/**
	 * The tab is closed: its list of found files is emptied.
	 */
	@Override
	public void dispose()
	{
		// Empties the Vector passed at construction; a later refreshTable then shows no rows.
		files.removeAllElements();
	}


	/**
	 * Refresh list.
	 */
	@Override
	public void reload()
	{

		// Walks backwards so that removing an entry does not shift the indexes still to be
		// visited: with [a, b, c] and b gone, i = 1 removes b and index 0 is unaffected.
		for ( int i = files.size() - 1; i >= 0; i-- )
		{
			if ( !((File) files.elementAt( i )).exists() )
			{
				files.removeElementAt( i );
			}
		}

		// fireTableDataChanged inside makes JTable clear its selection, so the label and button
		// updates that follow see an empty selection.
		refreshTable();

		// set selection labels
		updateSelectionLabels();

		// set the button states
		updateButtonStates();
	}


	/**
	 * @return this panel.
	 */
	@Override
	public Actionable getActionable()
	{
		return this;
	}


	/**
	 * @return English labels for default menu/toolbar actions.
	 */
	@Override
	public String[] getActionNames()
	{
		return menuActions;
	}


	/**
	 * Set instance icons.
	 */
	@Override
	public void setActions( ActionHolder[] items )
	{

		// Keeps the holders so that updateButtonStates can later set Delete, Cut, Copy and Rename
		// from the selection.
		this.toolItems = items;

		// nothing to enable without items
		if ( toolItems == null )
		{
			return;
		}

		// Close Tab, Refresh and Hide Window need no selection, so they are enabled whenever
		// present.
		ActionHolder item = ActionHolder.findAction( items, "Close Tab" );
		if ( item != null )
		{
			item.setEnabled( true );
		}

		item = ActionHolder.findAction( items, "Refresh" );
		if ( item != null )
		{
			item.setEnabled( true );
		}

		item = ActionHolder.findAction( items, "Hide Window" );
		if ( item != null )
		{
			item.setEnabled( true );
		}

		item = ActionHolder.findAction( items, "Help" );
		// Help is enabled only if this panel or the current tab container has a topic; with
		// neither, the item keeps its previous state.
		String activeTopic = activeUnit != null ? activeUnit.getHelpId() : null;
		if ( item != null && (helpId != null || activeTopic != null) )
		{
			item.setEnabled( true );
		}

		// Applies the selection-dependent states to the new holders at once.
		updateButtonStates();
	}


	/**
	 * Reset toolbar instance icons.
	 */
	@Override
	public void clearActions()
	{
		// From now on updateButtonStates sets only the panel's own buttons.
		toolItems = null;
	}


	/**
	 * Performs the given ActionHolder
	 */
	@Override
	public void handleAction( ActionHolder which )
	{

		// Dispatches on the English names from menuActions; unknown names do nothing.
		String label = which.getName();

		switch ( label )
		{
			case "Close Tab":
				// Relies on attach having set activeUnit.
				activeUnit.closeSelectedTab();
				break;
			// Cut is handled exactly like Delete: the selected entries are deleted after
			// confirmation and nothing goes to the clipboard.
			case "Delete":
			case "Cut":
				deleteSelected();
				break;
			case "Copy":
				copySelected();
				break;
			case "Rename":
				renameSelected();
				break;
			case "Refresh":
				reload();
				break;
			case "Hide Window":
			{
				// Minimizes the tab container inside the enclosing docking panel; activeUnit must
				// also be a Dockable for the cast.
				DockingPanel dp = Dialogs.findDockingPanel( this );
				if ( dp != null )
				{
					dp.minimizeItem( (Dockable) activeUnit );
				}
				break;
			}
			case "Help":
			{
				// The panel's own topic wins; the container's topic is used only when helpId is
				// null.
				String activeTopic = activeUnit != null ? activeUnit.getHelpId() : null;

				if ( helpId != null )
					ArrayUtil.showHelp( helpId );
				else if ( activeTopic != null )
					ArrayUtil.showHelp( activeTopic );
				break;
			}
			default:
				break;
		}
	}


	/**
	 * Populate the file table based on current file list. Re-uses the same TableModel.
	 * UI/system thread.
	 */
	@SuppressWarnings( "deprecation" )
	protected synchronized void refreshTable()
	{

		File file;
		File parent;
		Date date;
		String desc;

		// remember scroll position
		int vertPos = tableScroll.getVerticalScrollBar().getValue();
		int horiPos = tableScroll.getHorizontalScrollBar().getValue();

		// The toggle is read on every call, so the sort click, configureUnit and reload all pick
		// up its current state.
		sorted = toggleButtonSort_I18N.isSelected();

		// sort a copy of the found files if requested
		if ( sorted )
		{
			// Only the array is sorted; files keeps the order of finding, so turning the toggle
			// off brings that order back.
			int size = files.size();
			sortedFiles = new File[size];
			for ( int i = 0; i < size; i++ )
			{
				sortedFiles[i] = (File) files.elementAt( i );
			}
			sortedFiles = FileUtils.sortFiles( sortedFiles, true );

			// Row layout: FileRow of the file, FileRow of its parent directory, access string,
			// length as Long, description, and last-modified Date, matching columnClasses by
			// index.
			rowData = new Object[size][columnNames.length];
			for ( int i = 0; i < size; i++ )
			{
				file = sortedFiles[i];
				parent = file.getParentFile();
				date = new Date( file.lastModified() );
				desc = FileSystemActions.describeFile( file );
				rowData[i][0] = FileRow.of( file );
				rowData[i][1] = FileRow.of( parent );
				rowData[i][2] = FileUtils.getAccess( file ); 
				rowData[i][3] = Long.valueOf( file.length() );
				rowData[i][4] = desc;
				rowData[i][5] = date;
			}
		}
		else
		{
			// Same row layout as the sorted branch, in order of finding.
			int size = files.size();
			rowData = new Object[size][columnNames.length];
			for ( int i = 0; i < size; i++ )
			{
				file = (File) files.elementAt( i );
				parent = file.getParentFile();
				date = new Date( file.lastModified() );
				desc = FileSystemActions.describeFile( file );
				rowData[i][0] = FileRow.of( file );
				rowData[i][1] = FileRow.of( parent );
				rowData[i][2] = FileUtils.getAccess( file );
				rowData[i][3] = Long.valueOf( file.length() );
				rowData[i][4] = desc;
				rowData[i][5] = date;
			}
		}

		// files are set and table structure not changed: fireTableDataChanged()
		((AbstractTableModel) fileTable.getModel()).fireTableDataChanged();

		// Invalidate and repaint after the data event so the table lays itself out again for the
		// new row count.
		fileTable.invalidate();
		fileTable.repaint();

		// Scroll position is restored unless the GUIUnitScrollRestore value is exactly "false"; a
		// missing value also keeps restoring on.
		if ( !"false".equals( Localizer.getValue( "GUIUnitScrollRestore" ) ) )
		{
			// Final copies for the Runnable, which runs later, after the events queued by the data
			// change, and then sets both bars back to their old values.
			final int vertF = vertPos;
			final int horiF = horiPos;
			SwingUtilities.invokeLater( new Runnable()
			{

				@Override
				public void run()
				{
					tableScroll.getVerticalScrollBar().setValue( vertF );
					tableScroll.getHorizontalScrollBar().setValue( horiF );
				}
			} );
		}
	}


	/**
	 * Set enable state of buttons for current selection.
	 */
	protected void updateButtonStates()
	{

		// FileSystemView tells drives, roots and computer nodes apart from ordinary entries.
		FileSystemView view = FileSystemView.getFileSystemView();
		File[] files = getSelectedFiles();

		// Both flags start true only for a non-empty selection, and one failing entry turns a flag
		// off for all: one read-only file among five disables delete.
		boolean delete = (files.length != 0);
		boolean enterable = (files.length != 0);

		for ( File n : files )
		{
			// An entry blocks delete if it is not writable, is a computer node, drive, floppy
			// drive or file system root, is protected according to FileUtils, or is the
			// parent-directory entry of FileSystemWindow.
			if ( !n.canWrite() || view.isComputerNode( n ) || view.isDrive( n ) || view.isFloppyDrive( n )
			     || view.isFileSystemRoot( n ) || FileUtils.isProtected( n ) || n.equals( FileSystemWindow.PARENT_DIRECTORY ) )
			{
				delete = false;
			}

			// Directories block open, edit and hex edit.
			if ( n.isDirectory() )
			{
				enterable = false;
			}
		}

		buttonShow_I18N.setEnabled( files.length == 1 );
		buttonDelete_I18N.setEnabled( delete );
		if ( toolItems != null )
		{
			ActionHolder item = ActionHolder.findAction( toolItems, "Delete" );
			if ( item != null )
			{
				item.setEnabled( delete );
			}

			item = ActionHolder.findAction( toolItems, "Cut" );
			if ( item != null )
			{
				item.setEnabled( delete );
			}

			// Copy shares the delete condition, so an entry that can't be deleted can't be copied
			// from here either.
			item = ActionHolder.findAction( toolItems, "Copy" );
			if ( item != null )
			{
				item.setEnabled( delete );
			}
		}

		// Desktop support is checked per action: OPEN for the open button and EDIT for the edit
		// button.
		boolean desktopSupport = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN );
		buttonOpen_I18N.setEnabled( desktopSupport && enterable && files.length == 1 );

		desktopSupport = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.EDIT );
		buttonEdit_I18N.setEnabled( desktopSupport && enterable && files.length == 1 );

		buttonHexEdit_I18N.setEnabled( enterable && files.length == 1 );

		// Rename needs exactly one entry that passes the delete checks.
		buttonRename_I18N.setEnabled( delete && files.length == 1 );
		if ( toolItems != null )
		{
			ActionHolder item = ActionHolder.findAction( toolItems, "Rename" );
			if ( item != null )
			{
				item.setEnabled( delete && files.length == 1 );
			}
		}
	}


	/**
	 * @return currently selected files.
	 */
	public File[] getSelectedFiles()
	{

		// With no rows selected, the loops below produce an empty array.
		int[] rows = fileTable.getSelectedRows();

		if ( rows == null )
		{
			return new File[0];
		}

		// map row indexes to file table rows
		Vector files = new Vector(0);
		FileRow row;
		// JTable.getValueAt takes view indexes, so column 0 is the Name column only because header
		// reordering is turned off in the constructor; each cell there is a FileRow wrapping the
		// File.
		for ( int r : rows )
		{
			// a FileRow
			row = (FileRow) fileTable.getValueAt( r, 0 );

			// a File:
			files.addElement( (File) row.userObject );
		}

		// Copies the Vector into an array of the same length in ascending row order, which is
		// alphabetical while sorting is on.
		int size = files.size();
		File[] result = new File[size];
		for ( int i = 0; i < size; i++ )
		{
			result[i] = (File) files.elementAt( i );
		}

		files.removeAllElements();

		return result;
	}


	/**
	 * Deletes selected files. UI thread.
	 */
	protected void deleteSelected()
	{

		// The selection is read once at the start; deleting does not change this array, only the
		// files list afterwards.
		File[] selected = getSelectedFiles();

		// skip turns true after Delete All and stops further confirmations; retry turns true when
		// a failed delete is retried, so that entry is tried again without asking first.
		boolean skip = false;
		boolean retry = false;
		int count = 0;

		for ( int i = 0; i < selected.length; i++ )
		{
			try
			{
				if ( !skip && !retry )
				{
					// One confirmation per entry; buttons are numbered in the order added: 0
					// Delete, 1 Delete All, 2 Keep, 3 Cancel, and -1 means the window was closed.
					ChoiceDialog cd = ChoiceDialog.showWarning( this );
					cd.setHelpId( Localizer.getHelpId( "COMMONS_HELP_ID_CHOICE_DIALOG_DELETE" ) );
					cd.setMessage( Localizer.getString( FindResultsPanel.class, "ASK_DELETE",
					                                            new String[] { "(%entry%)" },
					                                            new String[] { FileUtils.getDisplayPath( selected[i] ) } ) );
					cd.bindCloseKey( KeyEvent.VK_ESCAPE );
					Localizer.getDialogHost().registerDialog( (JDialog) cd );
					cd.setSize( new Dimension( 440, 220 ) );

					cd.addButton( Localizer.getString( FindResultsPanel.class, "BUTTON_DELETE" ) ).setName( "BUTTON_DELETE" );
					JButton btn = cd.addButton( Localizer.getString( FindResultsPanel.class, "BUTTON_DELETE_ALL" ) );
					btn.setName( "BUTTON_DELETE_ALL" );
					// Delete All is offered only while entries remain after this one: for the last
					// of three, i + 1 = 3 is not below 3, so it is disabled.
					btn.setEnabled( i + 1 < selected.length );
					cd.addButton( Localizer.getString( FindResultsPanel.class, "BUTTON_DELETE_KEEP" ) ).setName( "BUTTON_DELETE_KEEP" );
					// standard button type 2: cancel
					cd.addStandardButton( 2 ).setName( "BUTTON_CANCEL" );
					// Initial focus goes to the third button, Keep.
					cd.focusButton( 2 );

					String registerId = "Commons_FileSystemFindFileDelete";
					// The dialog is registered under a fixed id only while it is showing.
					Localizer.registerDialog( registerId, cd );
					int choice = cd.showAndGetChoice();
					Localizer.unregisterDialog( registerId );

					// Choice 0 (Delete) falls through to the deletion below, as Delete All does;
					// Keep skips this entry; Cancel or closing ends the whole loop and leaves the
					// remaining entries alone.
					if ( choice == 1 ) // delete all
					{
						skip = true;
					}
					else if ( choice == 2 ) // keep
					{
						continue;
					}
					else if ( choice == 3 || choice == -1 ) // cancel/close
					{
						break;
					}
				}
				// The retry bypass covers one attempt only: the next entry is confirmed again
				// unless Delete All was chosen.
				retry = false;

				// delete
				if ( selected[i].isDirectory() )
				{
					// Directory contents are cleared first because File.delete removes only empty
					// directories; the false argument goes to FileUtils unchanged.
					FileUtils.clearDirectory( selected[i], false );
				}

				// A delete counts as failed if delete returns false or the entry still exists
				// afterwards.
				if ( !selected[i].delete() || selected[i].exists() )
				{
					ChoiceDialog cd = ChoiceDialog.showError( this );
					cd.setHelpId( Localizer.getHelpId( "COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY" ) );
					cd.setMessage( Localizer.getString( FindResultsPanel.class, "ERROR_DELETE",
					                                            new String[] { "(%entry%)" },
					                                            new String[] { FileUtils.getDisplayPath( selected[i] ) } ) );
					cd.bindCloseKey( KeyEvent.VK_ESCAPE );
					Localizer.getDialogHost().registerDialog( (JDialog) cd );

					// standard button types: 9 retry, 8 continue, 2 cancel
					cd.addStandardButton( 9 ).setName( "BUTTON_RETRY" );
					JButton btn = cd.addStandardButton( 8 );
					btn.setName( "BUTTON_CONTINUE" );
					btn.setEnabled( i + 1 < selected.length );
					cd.addStandardButton( 2 ).setName( "BUTTON_CANCEL" );
					cd.focusButton( 0 );

					String registerId = "Commons_FileSystemFindDeleteRetry";
					Localizer.registerDialog( registerId, cd );
					int choice = cd.showAndGetChoice();
					Localizer.unregisterDialog( registerId );

					// Retry steps i back by one so the loop increment returns to the same entry (i
					// = 2 becomes 1, then 2 again), and retry skips the confirmation; Continue (1)
					// moves on, leaving this entry undeleted.
					if ( choice == 0 ) // retry
					{
						i--;
						retry = true;
					}
					else if ( choice == 2 || choice == -1 ) // cancel/close
					{
						break;
					}
				}
				else
				// deleted
				{
					count++;
				}
			}
			catch ( Exception ex )
			{}
		}

		// Nothing is refreshed or reported unless at least one entry was deleted, even if entries
		// were kept or the loop was cancelled.
		if ( count > 0 )
		{
			// ensure file list
			for ( int i = files.size() - 1; i >= 0; i-- )
			{
				if ( !((File) files.elementAt( i )).exists() )
				{
					files.removeElementAt( i );
				}
			}

			// update label
			String label;
			if ( count == 1 )
			{
				label = Localizer.getString( FindResultsPanel.class, "ENTRY_DELETED_SINGLE" );
			}
			else
			{
				label = Localizer.getString( FindResultsPanel.class, "ENTRY_DELETED_MULTI" );
			}
			// replaceAll reads its first argument as a regex in which the parentheses only form a
			// group, so the literal %count% is replaced: count 3 with the default text gives
			// "Successfully deleted 3 entries".
			label = label.replaceAll( "(%count%)", String.valueOf( count ) );
			URL symbol = MessageType.INFO;
			// Every selected entry that was not deleted counts as failed, including kept ones and
			// those left by Cancel: 5 selected and 3 deleted appends ", 2 failed" and switches to
			// the warning symbol.
			if ( count < selected.length )
			{
				label += ", " + (selected.length - count) + " "
				         + Localizer.getString( FindResultsPanel.class, "FAILED" );
				symbol = MessageType.WARNING;
			}

			DockingPanel dp = Dialogs.findDockingPanel( this );
			if ( dp != null )
			{
				dp.getDockingLayout().showMessage( label, symbol, 5000 );
			}

			// refresh table
			refreshTable();

			// set selection labels
			updateSelectionLabels();

			// set the button states
			updateButtonStates();
		} // anything deleted
	}


	/**
	 * Sets the selection labels based on current selection. UI thread.
	 */
	protected void updateSelectionLabels()
	{

		File[] selected = getSelectedFiles();

		// One entry: a type word plus the full path; the size label is set only for a regular
		// file.
		if ( selected.length == 1 )
		{
			// An entry that is neither file nor directory, such as one removed in the meantime,
			// gets no type word.
			String type = "";
			if ( selected[0].isFile() )
			{
				type = Localizer.getString( FindResultsPanel.class, "FILE" ) + " ";
			}
			else if ( selected[0].isDirectory() )
			{
				type = Localizer.getString( FindResultsPanel.class, "DIRECTORY" ) + " ";
			}

			selectionLabel.setText( type + selected[0].toString() );

			if ( selected[0].isFile() )
			{
				String bytes = Localizer.getString( FindResultsPanel.class, "BYTES" );
				// The exact byte count is formatted here and also used as the tooltip.
				String str = ArrayUtil.formatExact( selected[0].length() );
				sizeLabel.setText( str + " " + bytes );
				sizeLabel.setToolTipText( sizeLabel.getText() );
			}
			else
			{
				sizeLabel.setText( " " );
				sizeLabel.setToolTipText( null );
			}
		}
		else if ( selected.length > 1 )
		{
			// total length of all files, -1 if any entry is not a file
			long size = 0L;
			for ( File n : selected )
			{
				if ( !n.isFile() )
				{
					size = -1L;
					break;
				}
				size += n.length();
			}

			String entries;
			// Texts for several selected entries come from the keys of FileBrowserActions, not of
			// this class.
			entries = Localizer.getString( FileBrowserActions.class, "ENTRIES_SELECTED" );
			selectionLabel.setText( selected.length + " " + entries );

			if ( size != -1L )
			{
				String caption;
				String unit;

				caption = Localizer.getString( FileBrowserActions.class, "TOTALLY" );
				sizeLabel.setText( caption + " " + ArrayUtil.formatExact( size ) );

				String str = ArrayUtil.formatExact( size );
				// getClass() means a subclass would look up the BYTES key under its own class.
				unit = Localizer.getString( getClass(), "BYTES" ) + " ";
				sizeLabel.setToolTipText( str + " " + unit );
			}
			else
			{
				sizeLabel.setText( " " );
				sizeLabel.setToolTipText( null );
			}

		}
		else
		{
			// With nothing selected, both labels are blanked and the tooltip is removed.
			selectionLabel.setText( " " );
			sizeLabel.setText( " " );
			sizeLabel.setToolTipText( null );
		}
	}


	/**
	 * Opens selected file via system.
	 */
	protected void openSelected()
	{

		// Acts only on exactly one selected regular file; directories and multiple selections
		// return with no effect.
		File[] selected = getSelectedFiles();
		if ( selected == null || selected.length != 1 )
		{
			return;
		}

		if ( selected[0].isFile() )
		{

			// Uses the first FileSystemWindow found in the docking panel around this one; with
			// none, nothing is opened.
			Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
			if ( panel.length < 1 )
			{
				return;
			}

			FileSystemWindow fsw = (FileSystemWindow) panel[0];

			// drop files handled by registered filters
			Enumeration en = fsw.actionListeners.elements();
			// Each registered EntryFilter gets the remaining files with false as its second
			// argument and returns the files it handles itself; those are removed, so later
			// filters and the system open see only the rest: if a filter returns [a] for [a],
			// nothing is left to open.
			while ( en.hasMoreElements() )
			{
				EntryFilter filter = (EntryFilter) en.nextElement();

				File[] restricted = filter.filterOpen( selected, false );
				File[] altFiles = new File[0];
				for ( File n : selected )
				{
					if ( !ArrayUtil.contains( n, restricted ) )
					{
						altFiles = (File[]) ArrayUtil.append( altFiles, n );
					}
				}
				selected = altFiles;
			}

			for ( File n : selected )
			{
				// The remaining files are opened through ComponentUtils with the window and its
				// docking layout.
				ComponentUtils.openFile( n, fsw, fsw.getDockingPanel().getDockingLayout() );
			}
		}

		return;
	}


	/**
	 * Edits selected file via system.
	 */
	protected void editSelected()
	{

		File[] selected = getSelectedFiles();
		if ( selected == null || selected.length != 1 )
		{
			return;
		}

		// Same flow as openSelected, but with filterEdit and ComponentUtils.editFile.
		if ( selected[0].isFile() )
		{

			Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
			if ( panel.length < 1 )
			{
				return;
			}

			FileSystemWindow fsw = (FileSystemWindow) panel[0];

			// drop files handled by registered filters
			Enumeration en = fsw.actionListeners.elements();
			while ( en.hasMoreElements() )
			{
				EntryFilter filter = (EntryFilter) en.nextElement();

				File[] restricted = filter.filterEdit( selected, false );
				File[] altFiles = new File[0];
				for ( File n : selected )
				{
					if ( !ArrayUtil.contains( n, restricted ) )
					{
						altFiles = (File[]) ArrayUtil.append( altFiles, n );
					}
				}
				selected = altFiles;
			}

			for ( File n : selected )
			{
				ComponentUtils.editFile( n, fsw, fsw.getDockingPanel().getDockingLayout() );
			}
		}

		return;
	}


	/**
	 * Applies the hex edit rules of the registered filters to the selected file.
	 */
	protected void hexEditSelected()
	{

		File[] selected = getSelectedFiles();
		if ( selected == null || selected.length != 1 )
		{
			return;
		}

		// Same selection and window checks as open, then filterHexEdit of each filter is applied
		// to the remaining files.
		if ( selected[0].isFile() )
		{

			Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
			if ( panel.length < 1 )
			{
				return;
			}

			FileSystemWindow fsw = (FileSystemWindow) panel[0];

			// drop files handled by registered filters
			Enumeration en = fsw.actionListeners.elements();
			while ( en.hasMoreElements() )
			{
				EntryFilter filter = (EntryFilter) en.nextElement();

				File[] restricted = filter.filterHexEdit( selected );
				File[] altFiles = new File[0];
				for ( File n : selected )
				{
					if ( !ArrayUtil.contains( n, restricted ) )
					{
						altFiles = (File[]) ArrayUtil.append( altFiles, n );
					}
				}
				selected = altFiles;
			}
		}

		return;
	}


	/**
	 * Displays a dialog to enter a new name for the selected file. UI or system thread.
	 */
	protected void renameSelected()
	{

		File[] selected = getSelectedFiles();

		// Only a single selected entry can be renamed.
		if ( selected == null || selected.length != 1 )
		{
			return;
		}

		String message = Localizer.getString( FileSystemActions.class, "ASK_ENTER_ENTRY" );
		String restrict = Localizer.getString( FileSystemActions.class, "UNALLOWED_CHARS" );
		// Input dialog filled with the current name; the UNALLOWED_CHARS text is passed to the
		// dialog as its restriction.
		InputDialog id = InputDialog.create( this, buttonRename_I18N.getIcon(), message, restrict );
		id.setHelpTopic( Localizer.getHelpId( "COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY" ) );
		id.registerCloseKey( KeyEvent.VK_ESCAPE );
		Localizer.getDialogHost().registerDialog( (JDialog) id );

		id.setInputText( selected[0].getName(), true );

		String registerId = "Commons_FileSystemRename";
		Localizer.registerDialog( registerId, id );
		int choice = id.showAndGetResult();
		Localizer.unregisterDialog( registerId );

		// Any result other than 1 ends the method without renaming.
		if ( choice != 1 )
		{
			return;
		}

		// try rename
		File newFile = null;
		boolean successful = false;
		boolean retry = false;

		// Loops until the rename succeeds (break) or Cancel or closing in the error dialog sets
		// retry to true; Retry repeats with the same entered name.
		while ( !retry )
		{
			try
			{
				// The target is the entered name in the same directory as the original entry.
				newFile = new File( selected[0].getParent() + File.separator + id.getInputText() );
				// Success needs renameTo to report true and the new path to exist.
				if ( selected[0].renameTo( newFile ) && newFile.exists() )
				{
					successful = true;
					break;
				}
				ChoiceDialog dlg = ChoiceDialog.showError( this );
				dlg.setHelpId( Localizer.getHelpId( "COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY" ) );
				dlg.setMessage( Localizer.getString( FileSystemActions.class, "ERROR_RENAME_ENTRY",
				                                              new String[] { "(%entry%)", "(%newentry%)" },
				                                              new String[] { FileUtils.getDisplayPath( selected[0] ),
				                                                             id.getInputText() } ) );
				dlg.bindCloseKey( KeyEvent.VK_ESCAPE );
				Localizer.getDialogHost().registerDialog( (JDialog) dlg );
				dlg.setSize( new Dimension( 400, 220 ) );

				// standard button types: 9 retry, 2 cancel
				dlg.addStandardButton( 9 ).setName( "BUTTON_RETRY" );
				dlg.addStandardButton( 2 ).setName( "BUTTON_CANCEL" );

				// retry if clicked
				dlg.focusButton( 0 );
				String retryId = "Commons_FileSystemFindRenameRetry";
				Localizer.registerDialog( retryId, dlg );
				choice = dlg.showAndGetChoice();
				Localizer.unregisterDialog( retryId );

				// stop on cancel or close
				if ( choice == 1 || choice == -1 )
				{
					retry = true;
				}
			}
			catch ( Exception ex )
			{
				// Exceptions are printed and the loop carries on.
				ex.printStackTrace();
			}
		}

		// update file list
		if ( successful )
		{

			// replace the renamed file in the list
			int row = files.indexOf( selected[0] );
			// The new File takes the old one's position so the order of finding is kept; the index
			// is looked up before the removal.
			files.removeElement( selected[0] );
			files.insertElementAt( newFile, row );

			// ensure file list
			for ( int i = files.size() - 1; i >= 0; i-- )
			{
				if ( !((File) files.elementAt( i )).exists() )
				{
					files.removeElementAt( i );
				}
			}

			// refresh table
			refreshTable();

			// set selection labels
			updateSelectionLabels();

			// set the button states
			updateButtonStates();

			// notify renaming
			DockingPanel dp = Dialogs.findDockingPanel( this );
			if ( dp != null )
			{
				// The success message comes from the FileSystemActions texts.
				String msg = Localizer.getString( FileSystemActions.class, "RENAME_SUCCESS" );
				dp.getDockingLayout().showMessage( msg, MessageType.INFO, 5000 );
			}
		}
	}


	/**
	 * Copies the selected files to the clipboard.
	 */
	protected void copySelected()
	{
		try
		{
			// Puts the selected files on the clipboard; the COPIED_SELECTION message is shown only
			// after the copy call returns.
			ComponentUtils.copyFilesToClipboard( getSelectedFiles() );

			DockingPanel dp = Dialogs.findDockingPanel( this );
			if ( dp != null )
			{
				String message = Localizer.getString( FindResultsPanel.class, "COPIED_SELECTION" );
				dp.getDockingLayout().showMessage( message, MessageType.INFO, 5000 );
			}
		}
		catch ( Exception ex )
		{}
	}


	/**
	 * Implementation via UnitConfigs.
	 * <ul>
	 * <li>table column widths, persisted by key "tableFiles"</li>
	 * </ul>
	 */
	@Override
	public void configureUnit( String group, Configuration configs )
	{

		// set table column widths
		UnitConfigs.load( group, configs, fileTable, "tableFiles" );

		// set toggle button
		UnitConfigs.load( group, configs, toggleButtonSort_I18N, "toggleButtonSort" );

		// set sorted files and file table model
		refreshTable();

		// set selection labels
		updateSelectionLabels();
	}


	/**
	 * Implementation via UnitConfigs.
	 * <ul>
	 * <li>table column widths, under key "tableFiles"</li>
	 * </ul>
	 */
	@Override
	public void storeUnit( String group, Configuration configs )
	{

		// store table column widths
		UnitConfigs.store( group, configs, fileTable, "tableFiles" );

		// store toggle button
		UnitConfigs.store( group, configs, toggleButtonSort_I18N, "toggleButtonSort" );
	}


	/**
	 * No specific action.
	 */
	@Override
	public void unitRegistered( UnitRegistry registry, String unit )
	{
	}


	/**
	 * No specific action.
	 */
	@Override
	public void unitUnregistered( UnitRegistry registry, String unit )
	{
	}


	/**
	 * Adds a listener for this panel.
	 */
	public void addListener( TabListener tl )
	{

		// Duplicates are ignored, so each listener gets each callback once.
		if ( !listeners.contains( tl ) )
		{
			listeners.addElement( tl );
		}
	}


	/**
	 * Removes a listener for this panel.
	 */
	public void removeListener( TabListener tl )
	{

		// Removing a listener that was never added changes nothing.
		listeners.remove( tl );
	}


	/**
	 * @param theId form <code>Localizer.getHelpId(String)</code> for registering an action to start the help with topic.
	 */
	public void setHelpId( String theId )
	{
		// Same effect as setHelpTopic.
		helpId = theId;
	}


	/**
	 * @param theId form <code>Localizer.getHelpId(String)</code> for registering an action to start the help with topic.
	 */
	public void setHelpTopic( String theId )
	{
		helpId = theId;
	}


	/**
	 * @return true if no rules prohibit opening the selected file.
	 */
	protected boolean isOpenAllowed()
	{

		// selection filter
		File[] selected = getSelectedFiles();
		// Anything other than one regular file, or having no FileSystemWindow, counts as allowed;
		// the result only decides whether the context menu adds the (System) suffix.
		if ( selected == null || selected.length != 1 || !selected[0].isFile() )
		{
			return true;
		}

		// file-type viewers to be called
		Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
		if ( panel.length < 1 )
		{
			return true;
		}

		FileSystemWindow fsw = (FileSystemWindow) panel[0];
		Enumeration en = fsw.actionListeners.elements();
		File[] restricted = null;
		while ( en.hasMoreElements() )
		{
			EntryFilter filter = (EntryFilter) en.nextElement();
			// Called with true; the first filter that returns a non-empty array disallows opening
			// through the system.
			restricted = filter.filterOpen( selected, true );
			if ( restricted != null && restricted.length >= 1 )
			{
				return false;
			}
		}

		return true;
	}


	/**
	 * @return true if no rules prohibit editing the selected file.
	 */
	protected boolean isEditAllowed()
	{

		// selection filter
		File[] selected = getSelectedFiles();
		// Mirrors isOpenAllowed, using filterEdit.
		if ( selected == null || selected.length != 1 || !selected[0].isFile() )
		{
			return true;
		}

		// file-type viewers to be called
		Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
		if ( panel.length < 1 )
		{
			return true;
		}

		FileSystemWindow fsw = (FileSystemWindow) panel[0];
		Enumeration en = fsw.actionListeners.elements();
		File[] restricted = null;
		while ( en.hasMoreElements() )
		{
			EntryFilter filter = (EntryFilter) en.nextElement();
			restricted = filter.filterEdit( selected, true );
			if ( restricted != null && restricted.length >= 1 )
			{
				return false;
			}
		}

		return true;
	}


	/**
	 * Creates and lays out the components of this panel.
	 */
	private void initComponents()
	{

		// Builds the components without any data; both constructors call it.
		JPanel panelFiles = new JPanel();
		tableScroll = new javax.swing.JScrollPane();
		fileTable = new JTable();
		JToolBar toolBar = new JToolBar();
		toggleButtonSort_I18N = new javax.swing.JToggleButton();
		buttonOpen_I18N = new javax.swing.JButton();
		buttonEdit_I18N = new javax.swing.JButton();
		buttonHexEdit_I18N = new javax.swing.JButton();
		buttonDelete_I18N = new javax.swing.JButton();
		buttonRename_I18N = new javax.swing.JButton();
		buttonShow_I18N = new javax.swing.JButton();
		JPanel panelSelection = new JPanel();
		selectionLabel = new javax.swing.JLabel();
		sizeLabel = new javax.swing.JLabel();

		setBorder( null );

		setName( "this" ); // NOI18N
		setLayout( new java.awt.BorderLayout() );

		panelFiles.setName( "panelFiles" ); // NOI18N
		// TableLayout grid: column 0 fills and column 1 takes its preferred width; rows 0 and 2
		// are preferred and row 1 fills. The table spans column 0, rows 0 to 1; the toolbar column
		// 1, rows 0 to 2; the selection panel column 0, row 2.
		panelFiles.setLayout( new info.clearthought.layout.TableLayout( new double[][] { { -1, -2 },
		                                                                                 { -2, -1, -2 } } ) );

		tableScroll.setName( "scrollPane" ); // NOI18N

		// Design-time model with one empty row and five headers; the runtime constructor replaces
		// it with TableModel.
		fileTable.setModel( new FileTableModel( this, new Object[][] { { null, null, null, null, null } },
		                                        new String[] { "Name", "drwx", "Size", "Type", "Modified" } ) );
		fileTable.setShowHorizontalLines( false );
		fileTable.setShowVerticalLines( false );
		fileTable.setFocusTraversalPolicyProvider( true );
		// Auto resize off keeps the preferred widths set by the constructor and lets the
		// horizontal scroll bar appear.
		fileTable.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_OFF );
		// The name tableFiles matches the key under which configureUnit and storeUnit keep the
		// column widths.
		fileTable.setName( "tableFiles" ); // NOI18N
		tableScroll.setViewportView( fileTable );

		panelFiles.add( tableScroll, new info.clearthought.layout.TableLayoutConstraints( 0, 0, 0, 1,
		                                                                                  info.clearthought.layout.TableLayoutConstraints.FULL,
		                                                                                  info.clearthought.layout.TableLayoutConstraints.FULL ) );

		toolBar.setFloatable( false );
		toolBar.setRollover( true );
		toolBar.setOrientation( javax.swing.SwingConstants.VERTICAL );
		toolBar.setName( "toolBar" ); // NOI18N

		toggleButtonSort_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/sort_az_descending_16.png" ) ) ); // NOI18N
		toggleButtonSort_I18N.setToolTipText( "Sort alphabetically or show in order of finding" );
		// actionPerformed compares against these action commands, and the popup items copy them
		// from the buttons.
		toggleButtonSort_I18N.setActionCommand( "sort" );
		toggleButtonSort_I18N.setName( "toggleButtonSort_I18N" ); // NOI18N
		toolBar.add( toggleButtonSort_I18N );

		buttonOpen_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/media_play_green_16.png" ) ) ); // NOI18N
		buttonOpen_I18N.setToolTipText( "Let the system open/execute the file if an application is configured" );
		buttonOpen_I18N.setActionCommand( "open" ); // NOI18N
		buttonOpen_I18N.setName( "buttonOpen_I18N" ); // NOI18N
		toolBar.add( buttonOpen_I18N );

		buttonEdit_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/pencil2_16.png" ) ) ); // NOI18N
		buttonEdit_I18N.setToolTipText( "Let the system start an editor for the file if configured" );
		buttonEdit_I18N.setActionCommand( "edit" ); // NOI18N
		buttonEdit_I18N.setName( "buttonEdit_I18N" ); // NOI18N
		toolBar.add( buttonEdit_I18N );

		buttonHexEdit_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/text_binary_16.png" ) ) ); // NOI18N
		buttonHexEdit_I18N.setToolTipText( "Let the system start an hexeditor for the file if configured" );
		buttonHexEdit_I18N.setActionCommand( "hexedit" ); // NOI18N
		buttonHexEdit_I18N.setName( "buttonHexEdit_I18N" ); // NOI18N
		toolBar.add( buttonHexEdit_I18N );

		buttonDelete_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/delete2_16.png" ) ) ); // NOI18N
		buttonDelete_I18N.setToolTipText( "Delete the selected entries" );
		buttonDelete_I18N.setActionCommand( "delete" ); // NOI18N
		buttonDelete_I18N.setName( "buttonDelete_I18N" ); // NOI18N
		toolBar.add( buttonDelete_I18N );

		buttonRename_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/folder_edit_16.png" ) ) ); // NOI18N
		buttonRename_I18N.setToolTipText( "Renames the selected entry" );
		buttonRename_I18N.setActionCommand( "rename" ); // NOI18N
		buttonRename_I18N.setName( "buttonRename_I18N" ); // NOI18N
		toolBar.add( buttonRename_I18N );

		buttonShow_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/folder_goto_16.png" ) ) ); // NOI18N
		buttonShow_I18N.setToolTipText( "Show entry in file system window" );
		buttonShow_I18N.setActionCommand( "show" ); // NOI18N
		buttonShow_I18N.setName( "buttonShow_I18N" ); // NOI18N
		toolBar.add( buttonShow_I18N );

		panelFiles.add( toolBar, new info.clearthought.layout.TableLayoutConstraints( 1, 0, 1, 2,
		                                                                              info.clearthought.layout.TableLayoutConstraints.FULL,
		                                                                              info.clearthought.layout.TableLayoutConstraints.FULL ) );

		panelSelection.setBorder( new javax.swing.border.EmptyBorder( 3, 0, 0, 0 ) );
		panelSelection.setName( "panel3" ); // NOI18N
		panelSelection.setLayout( new java.awt.BorderLayout( 10, 0 ) );

		selectionLabel.setText( "C:\\Temp\\somefile.txt" );
		selectionLabel.setName( "labelSelection" ); // NOI18N
		panelSelection.add( selectionLabel, BorderLayout.CENTER );

		sizeLabel.setText( "203 KB" );
		sizeLabel.setBorder( new javax.swing.border.EmptyBorder( 0, 0, 0, 10 ) );
		sizeLabel.setName( "labelSize" ); // NOI18N
		panelSelection.add( sizeLabel, BorderLayout.EAST );

		panelFiles.add( panelSelection, new info.clearthought.layout.TableLayoutConstraints( 0, 2, 0, 2,
		                                                                                     info.clearthought.layout.TableLayoutConstraints.FULL,
		                                                                                     info.clearthought.layout.TableLayoutConstraints.FULL ) );

		add( panelFiles, java.awt.BorderLayout.CENTER );

	}


	/**
	 * Updates button states and selection labels.
	 */
	@Override
	public void valueChanged( ListSelectionEvent e )
	{

		// Ignores the intermediate events while a selection is dragged, so the updates run once at
		// the end.
		if ( e.getValueIsAdjusting() )
		{
			return;
		}

		// set the button states
		updateButtonStates();

		// set selection labels
		updateSelectionLabels();
	}


	/**
	 * No specific action.
	 */
	@Override
	public void popupMenuCanceled( PopupMenuEvent e )
	{}


	/**
	 * No specific action.
	 */
	@Override
	public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
	{}


	/**
	 * Updates context menu
	 */
	@Override
	public void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
		// Rebuilt from scratch each time it shows; if no FileSystemWindow is found, it stays
		// empty.
		popupMenu.removeAll();

		Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
		if ( panel.length == 0 )
		{
			return;
		}

		FileSystemWindow fsw = (FileSystemWindow) panel[0];

		JMenuItem[] items;
		File[] selected = getSelectedFiles();
		EntryFilter filter;

		// add items handled by registered ActionListeners
		Vector listeners = fsw.getRegisteredListeners();
		// Items from each registered EntryFilter come first, with a null item becoming a
		// separator; one separator follows whenever any filter is registered, even if none
		// supplied items.
		int size = listeners.size();
		for ( int i = 0; i < size; i++ )
		{
			filter = (EntryFilter) listeners.elementAt( i );
			items = filter.getMenuItems( selected );
			if ( items != null )
			{
				for ( JMenuItem n : items )
				{
					if ( n != null )
					{
						popupMenu.add( n );
					}
					else
					{
						popupMenu.addSeparator();
					}
				}
			}
		}
		if ( size > 0 )
		{
			popupMenu.addSeparator();
		}

		// create/add new items if selection
		JMenuItem item;

		// Cut carries the delete command, so it deletes instead of moving anything to the
		// clipboard; it is enabled like the delete button.
		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_CUT" ) );
		item.setEnabled( buttonDelete_I18N.isEnabled() );
		item.setActionCommand( buttonDelete_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_COPY" ) );
		item.setEnabled( buttonDelete_I18N.isEnabled() );
		// Copy uses the literal command "copy", matched by the last branch of actionPerformed.
		item.setActionCommand( "copy" );
		item.addActionListener( this );
		popupMenu.add( item );

		// currently no content from clipboard is allowed
		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_PASTE" ) );
		// Paste and Move are always disabled, and their commands match no branch in
		// actionPerformed.
		item.setEnabled( false );
		item.setActionCommand( "paste" );
		item.addActionListener( this );
		popupMenu.add( item );

		// currently no content from clipboard is allowed
		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_MOVE" ) );
		item.setEnabled( false );
		item.setActionCommand( "move" );
		item.addActionListener( this );
		popupMenu.add( item );

		popupMenu.addSeparator();

		// The (System) suffix appears when no filter claims the single selected file; with no
		// single file selected the suffix also appears, but the item is then disabled along with
		// the open button.
		String systemInfo = isOpenAllowed() ? " " + Localizer.getString( FindResultsPanel.class, "ITEM_USE_SYSTEM" )
		                                    : "";
		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_OPEN" ) + systemInfo );
		item.setEnabled( buttonOpen_I18N.isEnabled() );
		item.setActionCommand( buttonOpen_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		systemInfo = isEditAllowed() ? " " + Localizer.getString( FindResultsPanel.class, "ITEM_USE_SYSTEM" ) : "";
		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_EDIT" ) + systemInfo );
		item.setEnabled( buttonEdit_I18N.isEnabled() );
		item.setActionCommand( buttonEdit_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_HEXEDIT" ) );
		item.setEnabled( buttonHexEdit_I18N.isEnabled() );
		item.setActionCommand( buttonHexEdit_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		popupMenu.addSeparator();

		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_DELETE" ) );
		item.setEnabled( buttonDelete_I18N.isEnabled() );
		item.setActionCommand( buttonDelete_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_RENAME" ) );
		item.setEnabled( buttonRename_I18N.isEnabled() );
		item.setActionCommand( buttonRename_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );

		popupMenu.addSeparator();

		item = new JMenuItem( Localizer.getString( FindResultsPanel.class, "ITEM_SHOW_ENTRY" ) );
		item.setEnabled( buttonShow_I18N.isEnabled() );
		item.setActionCommand( buttonShow_I18N.getActionCommand() );
		item.addActionListener( this );
		popupMenu.add( item );
	}


	/**
	 * Handles button and menu action events later on the event dispatch thread.
	 */
	@Override
	public void actionPerformed( final ActionEvent e )
	{

		// Deferred with invokeLater so the work runs after the current event has been handled;
		// updateButtonStates runs after every command.
		SwingUtilities.invokeLater( () ->
		{
			String cmd = e.getActionCommand();

			if ( cmd.equals( buttonShow_I18N.getActionCommand() ) )
			{

				File[] selected = getSelectedFiles();

				// Show needs exactly one existing entry and a FileSystemWindow.
				if ( selected.length != 1 )
				{
					return;
				}

				if ( !selected[0].exists() )
				{
					return;
				}

				Dockable[] panel = DockingPanel.findItemsInByClass( (Component) this, FileSystemWindow.class );
				if ( panel.length == 0 )
				{
					return;
				}

				FileSystemWindow fsw = (FileSystemWindow) panel[0];
				// Directories go to showFolder and files to showFile.
				if ( selected[0].isDirectory() )
				{
					fsw.showFolder( selected[0], true, true );
				}
				else
				{
					fsw.showFile( selected[0], true );
				}
			}
			else if ( cmd.equals( buttonDelete_I18N.getActionCommand() ) )
			{

				deleteSelected();
			}
			else if ( cmd.equals( toggleButtonSort_I18N.getActionCommand() ) )
			{

				// The sort toggle only rebuilds the rows; the order in files stays untouched.
				refreshTable();

				// set selection labels
				updateSelectionLabels();
			}
			else if ( cmd.equals( buttonOpen_I18N.getActionCommand() ) )
			{

				openSelected();
			}
			else if ( cmd.equals( buttonEdit_I18N.getActionCommand() ) )
			{

				editSelected();
			}
			else if ( cmd.equals( buttonHexEdit_I18N.getActionCommand() ) )
			{

				hexEditSelected();
			}
			else if ( cmd.equals( buttonRename_I18N.getActionCommand() ) )
			{

				renameSelected();
			}
			else if ( cmd.equals( "copy" ) )
			{

				copySelected();
			}

			// set the button states
			updateButtonStates();
		} );
	}


	/**
	 * The rows of the file table: the panel's row data.
	 */
	static class TableModel extends AbstractTableModel
	{
		/**
		 * Holds the panel and reads its arrays on every call, so replacing rowData and firing
		 * fireTableDataChanged is enough to update the view.
		 */
		private final FindResultsPanel panel;


		TableModel( FindResultsPanel panel )
		{
			this.panel = panel;
		}


		@Override
		public int getRowCount()
		{
			// The row count follows rowData, so rowData must be non-null whenever this model is
			// installed.
			return panel.rowData.length;
		}


		@Override
		public int getColumnCount()
		{
			return panel.columnNames.length;
		}


		@Override
		public String getColumnName( int column )
		{
			return panel.columnNames[column];
		}


		@Override
		public Class getColumnClass( int column )
		{
			// The column classes pick the renderers registered in the constructor: FileRow, String
			// and Long cells use the file renderer, Date cells the date renderer.
			return panel.columnClasses[column];
		}


		@Override
		public Object getValueAt( int row, int column )
		{
			return panel.rowData[row][column];
		}
	}


	/**
	 * The table model shown at design time.
	 */
	static class FileTableModel extends javax.swing.table.DefaultTableModel
	{
		FileTableModel( FindResultsPanel panel, Object[][] data, String[] names )
		{
			super( data, names );
		}
	}


	/**
	 * A double click opens the entry; the popup trigger shows the context menu.
	 */
	static class MouseHandler extends java.awt.event.MouseAdapter
	{
		private final FindResultsPanel panel;


		MouseHandler( FindResultsPanel panel )
		{
			this.panel = panel;
		}


		@Override
		public void mousePressed( java.awt.event.MouseEvent e )
		{
			// A second press that is not a popup trigger acts like clicking Open, and only while
			// open is enabled, so a double click never opens a directory.
			if ( e.getClickCount() == 2 && !e.isPopupTrigger() && panel.buttonOpen_I18N.isEnabled() )
			{
				panel.buttonOpen_I18N.doClick();
			}
			// The popup trigger is checked on both press and release because platforms report it
			// on different events.
			showPopup( e );
		}


		@Override
		public void mouseReleased( java.awt.event.MouseEvent e )
		{
			showPopup( e );
		}


		private void showPopup( java.awt.event.MouseEvent e )
		{
			if ( !e.isPopupTrigger() )
			{
				return;
			}
			int row = panel.fileTable.rowAtPoint( e.getPoint() );
			// Right-clicking an unselected row selects only that row so the menu acts on it;
			// clicking inside the current selection keeps it.
			if ( row >= 0 && !panel.fileTable.isRowSelected( row ) )
			{
				panel.fileTable.setRowSelectionInterval( row, row );
			}
			// Shows the menu at the click point in table coordinates; popupMenuWillBecomeVisible
			// fills it first.
			panel.popupMenu.show( panel.fileTable, e.getX(), e.getY() );
		}
	}


	/**
	 * Bound to the table's copy key in the constructor; it hands the current selection to
	 * copySelected.
	 */
	static class CopyAction extends javax.swing.AbstractAction
	{
		private final FindResultsPanel panel;


		CopyAction( FindResultsPanel panel, String name )
		{
			super( name );
			this.panel = panel;
		}


		@Override
		public void actionPerformed( ActionEvent e )
		{
			panel.copySelected();
		}
	}


	/**
	 * Cut deletes the selection, as the Cut action of the panel does.
	 */
	static class CutAction extends javax.swing.AbstractAction
	{
		private final FindResultsPanel panel;


		CutAction( FindResultsPanel panel, String name )
		{
			super( name );
			this.panel = panel;
		}


		@Override
		public void actionPerformed( ActionEvent e )
		{
			panel.deleteSelected();
		}
	}
}

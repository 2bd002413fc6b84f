package com.lf.commons.tasks;

import com.lf.commons.codec.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.WindowUtils;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.FileSystemState;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.printing2.TaskListener;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.TaskMonitor2;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.table.LinkRenderer;
import com.lf.commons.gui.table.LinkValue;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.DurationFormatter;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;

/*
 * The TaskPanel must at least contain a JTable named "tableTasks".
 * This table will show the running and finished background tasks.
 * 
 */

public class TaskPanel extends JPanel implements Dockable, Actionable, ConfigurableUnit, 
TaskListener, ActionListener, ListSelectionListener, PopupMenuListener {

	protected FileSystemState settings = null;

	protected String[] columnNames = null; 

	/**
	 * Column order here must match the row layout built in refreshTasks: 0 monitor, 1 priority, 2
	 * duration, 3 progress, 4 ETA, 5 message, 6 details link. The renderer loop in the constructor
	 * treats index 3 as the progress column.
	 */
	protected Class[] columnTypes = new Class[] { 
			TaskMonitor.class, 		// The task object
			String.class,			// The priority
			String.class,			// The total duration
			Integer.class,			// The progress bar
			String.class,			// The estimated time of arrival
			String.class,			// A unique message from the task
			LinkValue.class	// A link to the detailed messages of the task
	};

	// Cannot be initialized at this point in time, as the DockingPanel is not available
	protected Object[][] rowData = null;
	/**
	 * rowMessages and lastUpdated are parallel to rowData: the same row index addresses the same
	 * task in all three, and refreshTasks reallocates all three together.
	 */
	protected String[] rowMessages = null; // The messages displayed for each task
	/**
	 * Used by formatEta to recompute the ETA text at most once per second for each row.
	 */
	protected Date[] lastUpdated = null; // The last update point for each message ...
	protected Runnable refresher = null;

	protected JPopupMenu popupMenu = null;

	protected String helpId = null;

	
	// The panel
	private JToggleButton toggleButtonSortAsc_I18N;
	private JButton buttonDeleteFinished_I18N;
	private JButton buttonStop_I18N;
	private JButton buttonRestart_I18N;
	private JButton buttonDelete_I18N;
	private JButton buttonReset_I18N;
	private JTable taskTable;

	/**
	 * Creates new form TaskPanel
	 */

	@I18nBundle(i18nEntries={
			@I18nEntry( name="TITLE", defaultValue="Tasks" ),
			@I18nEntry( name="TOOLTIP", defaultValue="Displays the current background tasks" ),
			@I18nEntry( name="COLUMN_TASK", defaultValue="Task" ),
			@I18nEntry( name="COLUMN_PRIO", defaultValue="Prio" ),
			@I18nEntry( name="COLUMN_DURATION", defaultValue="Duration" ),
			@I18nEntry( name="COLUMN_STATUS", defaultValue="Status" ),
			@I18nEntry( name="COLUMN_ETA", defaultValue="ETA" ),
			@I18nEntry( name="COLUMN_MESSAGE", defaultValue="Message" ),
			@I18nEntry( name="COLUMN_DETAILS", defaultValue="" ),
			@I18nEntry( name="ITEM_STOP_TASKS", defaultValue="Stop Task" ),
			@I18nEntry( name="ITEM_RESTART_TASKS", defaultValue="Execute Again" ),
			@I18nEntry( name="ITEM_DELETE_TASKS", defaultValue="Delete Task" ),
			@I18nEntry( name="ITEM_DELETE_FINISHED_TASKS", defaultValue="Clear List" ),
			@I18nEntry( name="MESSAGE_EMPTY_LIST", defaultValue="No tasks available" ),
			@I18nEntry( name="ITEM_RESET_AUTO_MODE", defaultValue="Reset Auto Mode" ),
			@I18nEntry( name="LINK_TEXT", defaultValue="All messages" ),
			@I18nEntry( name="LINK_TOOLTIP", defaultValue="Show all messages generated by the task" ),
			@I18nEntry( name="DETAILS_TITLE", defaultValue="Task Messages" ),
			@I18nEntry( name="DETAILS_CLOSE", defaultValue="Close" )
	}
			)

	public TaskPanel() {
		initComponents();

		if( Beans.isDesignTime() ) {
			return;
		}
		
		// Set the header information from the I18N Bundle
		Localizer.localize( this, TaskPanel.class );

		// Internal use of the Dockable item
		this.settings = new FileSystemState();

		// Configure the right defaults for the dockable item
		this.settings.title = Localizer.getString( TaskPanel.class, "TITLE" );
		this.settings.tooltip = Localizer.getString( TaskPanel.class, "TOOLTIP" );
		this.settings.iconUrl = TaskPanel.class.getResource("/com/lf/commons/resource/media_play_green_16.png");
		this.settings.minWidth = 190;
		this.settings.preferredHeight = 190;
		this.settings.dockPosition = 2;

		this.settings.autoHide = true;
		this.settings.floatable = false;

		this.settings.verticalStretch = true;
		this.settings.horizontalStretch = false;
		this.settings.verticalJump = false;
		this.settings.floatingCloseable = false;

		this.settings.floatX = -1; // float X
		this.settings.floatY = -1; // float Y
		this.settings.floatWidth = -1; // float width
		this.settings.floatHeight = -1; // float height
		this.settings.floatDock = -1; // Not existent float dock

		this.settings.dockingPanel = null;

		// Define the default menu items and strings (will be shown in menu and status bar)
		this.settings.actionCommands = new String[] { "Delete", "Hide Window", "Help" };
		this.settings.actions = null;
		// Set the task name for the dockable item
		this.settings.taskName = TaskPanel.class.getSimpleName();
		
		// Initialize the column names of the table
		this.columnNames = new String[] { 
				Localizer.getString( TaskPanel.class, "COLUMN_TASK" ),
				Localizer.getString( TaskPanel.class, "COLUMN_PRIO" ),
				Localizer.getString( TaskPanel.class, "COLUMN_DURATION" ),
				Localizer.getString( TaskPanel.class, "COLUMN_STATUS" ),
				Localizer.getString( TaskPanel.class, "COLUMN_ETA" ),
				Localizer.getString( TaskPanel.class, "COLUMN_MESSAGE" ),
				Localizer.getString( TaskPanel.class, "COLUMN_DETAILS" )
		};
		// Starts with zero rows so the table model and formatEta see consistent, empty arrays
		// before the first refreshTasks.
		this.rowData = new Object[0][ this.columnNames.length ];
		this.rowMessages = new String[0];
		this.lastUpdated = new Date[0];
		// Create the table
		final TaskTableModel model = new TaskTableModel( this );
		// The model has to be installed on the EventDispatchThread. invokeAndWait waits for it, so
		// the column setup below sees the new model's columns. Failures are swallowed.
		try {
			Runnable runner = () -> taskTable.setModel( model );
			if( SwingUtilities.isEventDispatchThread() ) {
				runner.run();
			} else
				SwingUtilities.invokeAndWait( runner );
		} catch(Exception ex) {}
		// Every preferred width is scaled by the same factor, for example 170 * 1.28 = 217 pixels
		// for the task column.
		double sizeMultiplier = 1.28; // wir lassen hier breitere Spalten, als eigentlich notwendig
		taskTable.getColumnModel().getColumn(0).setPreferredWidth((int)( 170 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(1).setPreferredWidth((int)( 35 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(2).setPreferredWidth((int)( 70 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(3).setPreferredWidth((int)( 100 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(4).setPreferredWidth((int)( 70 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(5).setPreferredWidth((int)( 250 * sizeMultiplier ));
		taskTable.getColumnModel().getColumn(6).setPreferredWidth((int)( 120 * sizeMultiplier ));
		// for our table, apply a specific cell renderer
		TaskCellRenderer taskRenderer = new TaskCellRenderer( this );
		// Renderers are registered per column class. Column 3 is the only Integer column, so it
		// gets the progress renderer and every other class gets the task renderer.
		for(int i=0;i<taskTable.getColumnCount();++i) {
			if( i != 3 )
				taskTable.setDefaultRenderer( taskTable.getColumnClass(i), taskRenderer );
			else
				taskTable.setDefaultRenderer( taskTable.getColumnClass(i), new ProgressCellRenderer( this ) );
		}

		// Registered after the loop, so the link renderer replaces the task renderer set there for
		// column 6's LinkValue class.
		LinkRenderer linkRenderer = new LinkRenderer();
		taskTable.setDefaultRenderer( LinkValue.class, linkRenderer );

		taskTable.setShowGrid(false);
		taskTable.setIntercellSpacing( new Dimension( 0, 0 ) );

		// Add the selection listener
		taskTable.getSelectionModel().addListSelectionListener( this );

		// Column reordering is switched off because cell rendering and refreshTasks use fixed
		// column indexes.
		taskTable.getTableHeader().setReorderingAllowed( false );  

		this.popupMenu = new JPopupMenu();
		this.popupMenu.addPopupMenuListener( this );

		TaskMouseListener mouseListener = new TaskMouseListener(this);
		taskTable.addMouseListener( mouseListener );

		// Called as a layout listener. It asks the registry to update its tasks, then repaints. A
		// missing docking panel or a registry failure is swallowed so the repaint still happens.
		this.refresher = () -> {
			// Update the engines tasks for the runner thread
			try {  
				this.settings.dockingPanel.getTaskRegistry().updateTasks();
			} catch(Exception ex) {}
			// Refresh the table
			taskTable.invalidate();
			taskTable.repaint();
			updateButtonStates();
		};

		// Add the action listeners
		this.buttonStop_I18N.addActionListener( this );
		this.buttonRestart_I18N.addActionListener( this );
		this.buttonDelete_I18N.addActionListener( this );
		this.buttonDeleteFinished_I18N.addActionListener( this );
		this.buttonReset_I18N.addActionListener( this );
		this.toggleButtonSortAsc_I18N.addActionListener( this );

		// This is a second mouse listener on the table, separate from TaskMouseListener above, and
		// it handles the popup.
		TaskPopupListener popupListener = new TaskPopupListener(this);
		taskTable.addMouseListener( popupListener );
		
		// Use generic help ID
		this.helpId = Localizer.getGlobalString( "COMMONS_HELP_ID_TASK_WINDOW" );
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	// Name of the task for settings storage
	@Override
	public String getId() {
		return this.settings.taskName;
	}
	
	// Sets the name of the task for settings storage
	public void setTaskName( String name ) {
		this.settings.taskName = name;
	}

	// The title (header) of the item
	@Override
	public String getTitle() {
		return this.settings.title;
	}

	// The tooltip of the item
	@Override
	public String getToolTip() {
		return this.settings.tooltip;
	}

	// The icon of the item
	@Override
	public ImageIcon getIcon() {
		return (ImageIcon)IconLoader.getInstance().getIcon( this.settings.iconUrl.toString() );
	}

	// The component to be docked
	@Override
	public Component getComponent() {
		return this;
	}

	// The minimum width
	@Override
	public int getMinWidth() {
		return this.settings.minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.settings.minWidth = minWidth;
	}

	// The preferred height
	@Override
	public int getPreferredHeight() {
		return this.settings.preferredHeight;
	}

	public void setPreferredHeight(int prefHeight) {
		this.settings.preferredHeight = prefHeight;
	}

	// The default dock
	public int getDockPosition() {
		return this.settings.dockPosition;
	}

	public void setDockPosition(int dockPosition) {
		this.settings.dockPosition = dockPosition;
	}

	// Hide the panel automatically when no task is running any more
	public boolean isAutoHide() {
		return this.settings.autoHide;
	}

	public void setAutoHide(boolean isAutoHide) {
		this.settings.autoHide = isAutoHide;
	}

	// Is floatable
	@Override
	public boolean isFloatable() {
		return this.settings.floatable;
	}

	public void setFloatable(boolean isFloatable) {
		this.settings.floatable = isFloatable;
	}

	// Is Vertically stretchable
	public boolean isVerticalStretch() {
		return this.settings.verticalStretch;
	}

	public void setVerticalStretch(boolean isVerticalStretch) {
		this.settings.verticalStretch = isVerticalStretch;
	}

	// Is Horizontal stretchable
	public boolean isHorizontalStretch() {
		return this.settings.horizontalStretch;
	}

	public void setHorizontalStretch(boolean isHorizontalStretch) {
		this.settings.horizontalStretch = isHorizontalStretch;
	}

	// Is Vertically jumpable
	public boolean isVerticalJump() {
		return this.settings.verticalJump;
	}

	public void setVerticalJump(boolean isVerticalJump) {
		this.settings.verticalJump = isVerticalJump;
	}

	// X-coordinate of floating
	public int getFloatX() {
		return this.settings.floatX;
	}

	public void setFloatX(int x) {
		this.settings.floatX = x;
	}

	// Y-coordinate of floating
	public int getFloatY() {
		return this.settings.floatY;
	}

	public void setFloatY(int y) {
		this.settings.floatY = y;
	}

	// Width of floating
	public int getFloatWidth() {
		return this.settings.floatWidth;
	}

	public void setFloatWidth(int floatingWidth) {
		this.settings.floatWidth = floatingWidth;
	}

	// Height of floating
	public int getFloatHeight() {
		return this.settings.floatHeight;
	}

	public void setFloatHeight(int floatingHeight) {
		this.settings.floatHeight = floatingHeight;
	}

	// The dock on floating
	public int getFloatDock() {
		return this.settings.floatDock;
	}

	public void setFloatDock(int floatingDock) {
		this.settings.floatDock = floatingDock;
	}

	// Is floating dialog closeable
	public boolean isFloatingCloseable() {
		return this.settings.floatingCloseable;
	}

	public void setFloatingCloseable(boolean isFloatingCloseable) {
		this.settings.floatingCloseable = isFloatingCloseable;
	}

	/**
	 * Registration order is: store the panel first, because the listeners added next, and
	 * refreshTasks, read settings.dockingPanel.
	 */
	@Override
	public void onAdded(DockingPanel appl, int location) {
		// Add the registry to the dockable
		this.settings.dockingPanel = appl;
		// Add the task monitor to the appl
		this.settings.dockingPanel.getTaskRegistry().addTaskListener( this );
		// Add the layout monitor to the appl
		this.settings.dockingPanel.getDockingLayout().addLayoutListener( this.refresher );
	}

	/**
	 * Listeners are removed before the panel reference is cleared, because both removals go
	 * through settings.dockingPanel.
	 */
	@Override
	public void onRemoved(DockingPanel appl, int location) {
		this.settings.dockingPanel.getTaskRegistry().removeTaskListener( this );
		this.settings.dockingPanel.getDockingLayout().removeLayoutListener( this.refresher );
		this.settings.dockingPanel = null;
	}

	@Override
	public void notifyDeselecting(int option) {
	}

	@Override
	public void notifySelecting(int option) {
		refresh();
	}

	@Override
	public void notifyDeactivated(int option) {
	}

	@Override
	public void notifyActivated(int option) {
		// The info line and empty-list message are only available while docked. The focus requests
		// below run either way.
		if( this.settings.dockingPanel != null ) {
			// Clear any message of the info line
			this.settings.dockingPanel.getDockingLayout().setInfoText("");
			// Show an info message on an empty registry
			if( this.settings.dockingPanel.getTaskRegistry().getTaskIds().length == 0 ) {
				// Get a message to be shown and cleared in the layout area
				String message = Localizer.getString( TaskPanel.class, "MESSAGE_EMPTY_LIST" );
				// Show an information in the layout area for 2 seconds
				ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconInformation.toString() );
				// The empty-list notice is shown for 2000 ms, that is 2 seconds.
				this.settings.dockingPanel.getDockingLayout().showInfo( message, icon, 2000 );
			}
		}
		this.taskTable.requestFocus(true);
		this.toggleButtonSortAsc_I18N.requestFocus(true);
	}

	@Override
	public void notifyFocused(int option) {
	}

	@Override
	public void notifyBlurred(int option) {
	}

	@Override
	public void notifyClosed(int option) {
	}	

	@Override
	public DockingPanel getDockingPanel() {
		return this.settings.dockingPanel;
	}

	/**
	 * Synchronized because task callbacks, layout changes and button actions can all call it, and
	 * each call replaces the three row arrays together.
	 */
	@Override
	public synchronized void refresh() {

		// Create the action that opens the details dialog
		DetailsLinkAction runner = new DetailsLinkAction(this);

		// The link action is created before this check, but nothing happens without a docking
		// panel.
		if( this.settings.dockingPanel == null )
			return;

		// Get the engines tasks
		TaskMonitor2 registry = this.settings.dockingPanel.getTaskRegistry();
		String[] taskIds = registry.getTaskIds();
		// Reinitialize the row data
		this.rowData = new Object[ taskIds.length ][ this.columnNames.length ];
		this.rowMessages = new String[ taskIds.length ];
		this.lastUpdated = new Date[ taskIds.length ];

		// Rows for ids whose monitor is null stay all null. Cell renderers and getSelectedTasks
		// can therefore see a null monitor in column 0.
		for(int i=0;i<taskIds.length;++i) {
			TaskMonitor monitor = registry.getTask( taskIds[i] );
			if( monitor == null )
				continue;

			// when sorting in ascending order, the row data destination index must be
			// changed
			int row = i;
			// When ascending order is selected, the rows are mirrored. With 5 ids, id index 0 goes
			// to row 4 and index 4 goes to row 0.
			if( this.toggleButtonSortAsc_I18N.isSelected() )
				row = taskIds.length - i - 1;

			// A task without a message vector gets an empty link with no action and no tooltip, so
			// it cannot open the details dialog.
			Vector messages = monitor.getMessages();
			String label = messages != null ? Localizer.getString( getClass(), "LINK_TEXT" ) : "";
			String tooltip = messages != null ? Localizer.getString( getClass(), "LINK_TOOLTIP" ) : null;
			LinkValue linkValue = new LinkValue( label, messages != null ? runner : null, tooltip );
			linkValue.setData( monitor );

			// Enter the data in the row data
			this.rowData[ row ][0] = monitor;
			this.rowData[ row ][1] = monitor.getPriority();
			// Enter default data for the task visualization
			this.rowData[ row ][2] = "";
			// Columns 2 to 5 start empty. The renderers fill in duration, progress, ETA and
			// message while painting.
			this.rowData[ row ][3] = (int)0;
			this.rowData[ row ][4] = "";
			this.rowData[ row ][5] = "";
			this.rowData[ row ][6] = linkValue;

			// Enter empty messages for the runner loop
			this.rowMessages[ row ] = "";
			// Initialize the last update
			this.lastUpdated[ row ] = new Date();
		}
		// Update the visualization
		((AbstractTableModel)this.taskTable.getModel()).fireTableDataChanged();
		// Selection is cleared because row indexes may now refer to different tasks, for example
		// after the sort order changed.
		this.taskTable.clearSelection();
		this.taskTable.invalidate();
		this.taskTable.repaint();
		updateButtonStates();
	}

	/**
	 * Opens a dialog that shows a task's messages and keeps appending new ones until the task
	 * terminates or the dialog is closed. It blocks until the dialog closes.
	 */
	private void showTaskDetails( TaskMonitor monitor ) {
		CustomDialog dialog = CustomDialog.createMonospaceDialog( this, monitor.getName(),
				monitor.getName(), null );
		// Relies on the monospace dialog's content being a JScrollPane whose view is a JTextArea.
		JTextArea textArea = (JTextArea)((JScrollPane)dialog.getContentComponent()).getViewport().getView();
		dialog.setSize( 720, 480 );
		// Center the dialog on the window of this panel
		Dimension d = dialog.getSize();
		Window w = WindowUtils.getWindow(this);
		if( w != null )
			dialog.setLocation( WindowUtils.getCenteredLocation( w, d.width, d.height ) );
		dialog.setTitle( Localizer.getString( TaskPanel.class, "DETAILS_TITLE" ) );
		// Only the cancel button is kept, relabeled as the close button.
		dialog.getOkButton().getParent().remove( dialog.getOkButton() );
		dialog.getCancelButton().setText( Localizer.getString( TaskPanel.class, "DETAILS_CLOSE" ) );
		dialog.setHelpId( Localizer.getGlobalString( "COMMONS_HELP_ID_CUSTOM_DIALOG_TASK_DETAILS" ) );
		dialog.addCloseKey( KeyEvent.VK_ESCAPE );
		// Register the dialog with the application
		Localizer.getContext().registerDialog( (JDialog) dialog );
		// Add automatic refresh of the view by messages from the monitor
		textArea.setEditable( false );
		// Polls every 250 ms. Only entries from listIndex up to the current size are appended, so
		// each message is inserted once. Each entry is a String array, and only element 0 is
		// shown.
		Thread textUpdater = new Thread( () -> {
			try {
				int listIndex = 0; 
				// Retrieve the message strings from the monitor
				Vector monitorMessages = monitor.getMessages();
				// While the monitor did not yet terminate; the state is read before the messages,
				// so those added just before the end are still appended
				boolean terminated;
				do {
					terminated = monitor.isTerminated();
					// Assumes getMessages returned non-null. A null vector throws here and the
					// updater silently ends.
					int messageSize = monitorMessages.size();
					// Only update if new messages are available ...
					if( messageSize >= 1 && listIndex != messageSize ) {
						Document doc = textArea.getDocument();
						boolean advance = false;
						String line = null;
						// Append all new messages
						for(int i=listIndex;i<messageSize;++i) {
							line = ((String[])monitorMessages.elementAt(i))[0];
							String 	txtAdd = line;
							Runnable updater = () -> {
								try {
									// The insert offset is the end offset minus 1 because a
									// Document's end position lies one past the last character.
									doc.insertString( doc.getEndPosition().getOffset()-1, txtAdd, null );
								} catch( Exception dex ) {}
							};
							// Document changes are queued to the EventDispatchThread. Queued order
							// keeps the message order.
							SwingUtilities.invokeLater( updater );
							advance = true;
						}
						// Update the list index
						if( advance )
							listIndex = messageSize;
					} 
					// The loop runs at least once, so messages of an already terminated task are
					// still shown.
					Thread.sleep( 250 );
				} while( ! terminated );
				Localizer.log( Level.CONFIG, "Task Messages Updater terminated" );
			} catch( Exception ie ) {
				// Windows closed
			}
		}, "[commons] Task Messages Updater" );

		// Make the updater low priority
		textUpdater.setPriority( Thread.MIN_PRIORITY );

		// Get the dialog, call it with a unique id to collect the textArea configuration
		String uniqueName = "Commons_TaskDetails";
		// The autoscroll choice is stored under "Commons_TaskDetails:autoscroll" and defaults to
		// false when there is no registry.
		UnitRegistry rc = Localizer.getContext().getUnitManager().getRegistry();
		Configuration configUnit = rc != null ? rc.getConfiguration() : null;
		// Call the utility method to scroll down to the last text
		Configuration autoscrollConfig = ComponentUtils.installAutoScroll(textArea, configUnit != null && configUnit.getBoolean(uniqueName +":autoscroll", false), true, true, true );
		Localizer.addWindow( uniqueName, dialog );

		// Now show the dialog, start the updater
		textUpdater.start();
		// This call blocks until the dialog closes. Only then is the updater interrupted, which
		// ends its sleep with an exception.
		dialog.showDialog();
		
		// interrupt the text updater
		textUpdater.interrupt();

		Localizer.removeWindow( uniqueName );

		// The autoscroll state is read back from the configuration that installAutoScroll
		// returned, and saved only when a registry configuration exists.
		if( configUnit != null ) {
			boolean autoScroll = autoscrollConfig.getBoolean("autoscroll", false);
			configUnit.setBoolean(uniqueName +":autoscroll", autoScroll );
		}
	}

	@Override
	public Actionable getActionable() {
		return this;
	}

	public int getDockIndex() {
		if( this.settings.dockingPanel != null )
			return this.settings.dockingPanel.getItemIndex( this );
		return -1;
	}

	@Override
	public String[] getActionNames() {
		return this.settings.actionCommands;
	}

	/**
	 * A null array clears the actions and nothing else. Otherwise Hide Window is always enabled,
	 * Help only with a help id, and Delete follows updateButtonStates.
	 */
	@Override
	public void setActions(ActionHolder[] actions) {
		this.settings.actions = actions;
		if( this.settings.actions == null )
			return;

		// Hide window must always be enabled
		ActionHolder action2 = ActionHolder.find( actions, "Hide Window" );
		if( action2 != null ) {
			action2.setEnabled( true );
		}
		// The help option too, if a help ID is available
		action2 = ActionHolder.find( actions, "Help" );
		if( action2 != null && this.helpId != null ) {
			action2.setEnabled( true );
		}
		// And update the other fields
		updateButtonStates();
	}

	@Override
	public void clearActions() {
		this.settings.actions = null;
	}

	@Override
	public void handleAction(final ActionHolder source) {
		// Retrieve the source command string
		String action = source.getCommand();
		// The case strings must match the entries of settings.actionCommands set in the
		// constructor.
		switch( action ) {
		// Delete the selected tasks
		case "Delete": {
			deleteSelectedTasks();
			break;
		}
		// Minimize the panel ...
		case "Hide Window": {
			if( this.settings.dockingPanel != null )
				this.settings.dockingPanel.minimizeItem( this );
			break;
		}
		// Add the help option
		case "Help":
			if( this.helpId != null )
				ArrayUtil.showHelp( this.helpId );

			break;
		}
	}

	/**
	 * Each flag starts true only when something is selected, and any selected task can turn it
	 * off. Stop needs every selected task to be interruptible and none to be active. Delete needs
	 * every selected task to be inactive. Restart needs every task to be restartable and inactive.
	 * Clear-all needs at least one inactive task anywhere in the registry.
	 */
	protected void updateButtonStates() {
		// A registry for updating
		if( this.settings.dockingPanel == null )
			return;
		TaskMonitor2 monitorRegistry = this.settings.dockingPanel.getTaskRegistry();
		TaskMonitor[] monitors = getSelectedTasks();
		boolean canStop = monitors.length != 0;
		boolean canDelete = monitors.length != 0;
		boolean canClear = monitors.length != 0;
		boolean canReset = monitors.length != 0;
		boolean canRestart = monitors.length != 0;
		boolean canClearFull = false;
		// Go through the selected monitors
		for(TaskMonitor monitor: monitors) {
			if( ! monitor.isInterruptible() )
				canStop = false;
			// canDelete stays true only if no selected task is active, and canClear stays true
			// only if every selected task is active. The names are reversed from what the buttons
			// do.
			if( monitorRegistry.isActive( monitor ) )
				canDelete = false;
			else
				canClear = false;
			// Reset needs every selected task to be backgroundable and in auto-background or
			// auto-foreground mode.
			if( ( ! monitor.isAutoBackground() && ! monitor.isAutoForeground() ) || ! monitor.isBackgroundable() )
				canReset = false;
			if( ! monitor.isRestartable() )
				canRestart = false;
		}
		// And the complete registry
		String[] ids = monitorRegistry.getTaskIds();
		for(String id: ids) {
			if( ! monitorRegistry.isActive( monitorRegistry.getTask(id) ) ) {
				canClearFull = true;
				break;
			}
		}
		// Stop is enabled only when every selected task is interruptible and still active.
		this.buttonStop_I18N.setEnabled( canStop && canClear );
		this.buttonDelete_I18N.setEnabled( canDelete );
		if( this.settings.actions != null ) {
			ActionHolder action = ActionHolder.find( this.settings.actions, "Delete" );
			if( action != null )
				action.setEnabled( canDelete );
		}
		this.buttonDeleteFinished_I18N.setEnabled( canClearFull );
		// Restart is enabled only when every selected task is restartable and already inactive.
		this.buttonRestart_I18N.setEnabled( canRestart && canDelete );
		this.buttonReset_I18N.setEnabled( canReset );
	}

	// Gives an array of the selected tasks
	public TaskMonitor[] getSelectedTasks() {
		// Rows are view indexes, and the monitor is read back from column 0. A row with a null
		// monitor yields a null entry in the result.
		int rows[] = this.taskTable.getSelectedRows();
		if( rows == null )
			return new TaskMonitor[0];

		Vector monitors = new Vector( 0 );
		for(int index: rows) {
			// Add the task monitor
			monitors.addElement( (TaskMonitor)this.taskTable.getValueAt( index, 0 ) );
		}

		int length = monitors.size();
		TaskMonitor[] taskMonitors = new TaskMonitor[ length ];
		for(int i=0;i<length;++i) {
			taskMonitors[i] = (TaskMonitor)monitors.elementAt(i);
		}
		monitors.removeAllElements();
		return taskMonitors;
	}

	/**
	 * Returns the cached ETA text for the row. It is recomputed at most once per 1000 ms and only
	 * when progress is above 0. Otherwise the previous text, initially "", is kept. Any exception,
	 * such as a row beyond the arrays after a refresh, returns null.
	 */
	public String formatEta( TaskMonitor monitor, int row ) {
		String eta = null;
		try {  
			Date now = new Date();
			Date start = monitor.getStartTime();
			float estimatedPercentage = monitor.getProgress();
			if( now.getTime() - this.lastUpdated[row].getTime() >= 1000 ) {
				if( estimatedPercentage > (float)0.0 )
					this.rowMessages[row] = DurationFormatter.estimateRemaining( start, now, estimatedPercentage, 3 );
				this.lastUpdated[row] = now;
			}
			eta = this.rowMessages[row];
		} catch(Exception ex) {}
		return eta;
	}	

	@Override
	public void configureUnit(String unitName, Configuration configUnit) {
		// The restored sort toggle and table state take effect only through the refreshTasks call
		// below.
		Dialogs.configureDockable( unitName, configUnit, this );
		UnitConfigs.configureComponent( unitName, configUnit, this.toggleButtonSortAsc_I18N, "toggleButtonSortAsc" );
		UnitConfigs.configureComponent( unitName, configUnit, this.taskTable, "tableTasks" );
		// Forward a complete refresh
		refresh();
	}

	@Override
	public void storeUnit(String unitName, Configuration configUnit) {
		Dialogs.storeDockable( unitName, configUnit, this );
		UnitConfigs.storeComponent( unitName, configUnit, this.toggleButtonSortAsc_I18N, "toggleButtonSortAsc" );
		UnitConfigs.storeComponent( unitName, configUnit, this.taskTable, "tableTasks" );
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unitName) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unitName) {
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		JPanel taskPanel = new JPanel();
		JToolBar taskButtons = new JToolBar();
		this.toggleButtonSortAsc_I18N = new JToggleButton();
		this.buttonDeleteFinished_I18N = new JButton();
		this.buttonStop_I18N = new JButton();
		this.buttonRestart_I18N = new JButton();
		this.buttonDelete_I18N = new JButton();
		this.buttonReset_I18N = new JButton();
		JScrollPane jScrollPane1 = new JScrollPane();
		this.taskTable = new JTable();

		this.setBorder( new EtchedBorder() );
		this.setName("this"); // NOI18N
		this.setLayout( new BorderLayout() );

		taskPanel.setName( "panelTasks" ); // NOI18N
		// Two columns: the toolbar at its preferred width and the table filling the rest. Both
		// span the 25 pixel row and the fill row.
		taskPanel.setLayout(new TableLayout(new double [][] {{TableLayout.PREFERRED, TableLayout.FILL}, {25.0, TableLayout.FILL}}));

		taskButtons.setFloatable(false);
		taskButtons.setRollover(true);
		taskButtons.setOrientation(SwingConstants.VERTICAL);
		taskButtons.setName("toolBarTasks"); // NOI18N

		this.toggleButtonSortAsc_I18N.setIcon( new ImageIcon( getClass().getResource( "/com/lf/commons/resource/sort_ascending_16.png" ) ) ); // NOI18N
		this.toggleButtonSortAsc_I18N.setToolTipText("Show tasks in ascending order (newest on top)");
		this.toggleButtonSortAsc_I18N.setActionCommand("sort");
		this.toggleButtonSortAsc_I18N.setName("toggleButtonSortAsc_I18N"); // NOI18N
		taskButtons.add( this.toggleButtonSortAsc_I18N );

		this.buttonDeleteFinished_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/table_16.png")));
		this.buttonDeleteFinished_I18N.setToolTipText("Delete all finished tasks from the list (clear)");
		this.buttonDeleteFinished_I18N.setActionCommand("deleteFinished");
		this.buttonDeleteFinished_I18N.setName("buttonDeleteFinished_I18N"); // NOI18N
		taskButtons.add(this.buttonDeleteFinished_I18N);

		this.buttonStop_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_stop_red_16.png")));
		this.buttonStop_I18N.setToolTipText("Stop selected tasks if possible");
		this.buttonStop_I18N.setActionCommand("stop");
		this.buttonStop_I18N.setName("buttonStop_I18N"); // NOI18N
		taskButtons.add(this.buttonStop_I18N);

		this.buttonRestart_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
		this.buttonRestart_I18N.setToolTipText("Execute the selected task again if supported");
		this.buttonRestart_I18N.setActionCommand("restart");
		this.buttonRestart_I18N.setName("buttonRestart_I18N"); // NOI18N
		taskButtons.add(this.buttonRestart_I18N);

		this.buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		this.buttonDelete_I18N.setToolTipText("Remove selected tasks from list");
		this.buttonDelete_I18N.setActionCommand("delete");
		this.buttonDelete_I18N.setName("buttonDelete_I18N"); // NOI18N
		taskButtons.add(this.buttonDelete_I18N);

		this.buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/magic-wand2_16.png")));
		this.buttonReset_I18N.setToolTipText("Reset auto backgrounding mode (ask with dialog)");
		this.buttonReset_I18N.setActionCommand("reset");
		this.buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
		taskButtons.add(this.buttonReset_I18N);

		taskPanel.add( taskButtons, new TableLayoutConstraints( 0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL ) );

		jScrollPane1.setName( "scrollPane1" ); // NOI18N
		// A single-row placeholder model for the form designer. The constructor replaces it with
		// TaskTableModel outside design time.
		this.taskTable.setModel( new DefaultTableModel(
				new Object [][] {
					{null, null, null, null, null, null, null}
				},
				new String [] {
						"Task", "Priority", "Duration", "Status", "ETA", "Message", " "
				}
				) );
		this.taskTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.taskTable.setName("tableTasks"); // NOI18N
		jScrollPane1.setViewportView( this.taskTable );

		taskPanel.add( jScrollPane1, new TableLayoutConstraints( 1, 0, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL ) );

		this.add( taskPanel, BorderLayout.CENTER );
	}//GEN-END:initComponents

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while the selection is still being dragged, so the info line
		// and buttons update once per change.
		if( e.getValueIsAdjusting() )
			return;

		// Clear any other info line messages
		if( this.settings.dockingPanel != null )
			this.settings.dockingPanel.getDockingLayout().setInfoText("");

		// Determine if to show information about the selected task, but only
		// if a single task is selected
		TaskMonitor selectedTasks[] = getSelectedTasks();
		if( selectedTasks.length == 1 && this.settings.dockingPanel != null ) {
			String information = selectedTasks[0].getInformation();
			if( information != null ) {
				ImageIcon icon;
				// Show a complementing icon
				int status = selectedTasks[0].getStatus();
				// The status values pick the icon: 3 gives information, 4 gives warning, 5 gives
				// flash, and any other value gives check.
				if( status == 3 )
					icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconInformation.toString() );
				else if( status == 4 )
					icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconWarning.toString() );
				else if( status == 5 )
					icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconFlash.toString() );
				else
					icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconCheck.toString() );
				// Show the information in the info line for five seconds
				this.settings.dockingPanel.getDockingLayout().showInfo( information, icon, 5000 );
			}
		}
		// Update the other button states after the selection changed
		updateButtonStates();
	}

	/**
	 * Buttons and popup items share this handler. The command is matched against the buttons'
	 * action commands. The body is deferred to the EventDispatchThread and needs a docking panel.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Handle the command on the EventDispatchThread
		SwingUtilities.invokeLater( () -> {
			TaskMonitor2 monitorRegistry = this.settings.dockingPanel.getTaskRegistry();
			String command = e.getActionCommand();
			if( command.equals( buttonStop_I18N.getActionCommand() ) ) {
				// Stopping runs on its own thread so the EventDispatchThread is not blocked. The
				// selection is read again on that thread, not when the button is clicked.
				Runnable interr = () -> {
					TaskMonitor selectedTasks[] = getSelectedTasks();
					for(TaskMonitor monitor: selectedTasks) {
						if( monitorRegistry.isActive( monitor ) ) {
							// State 6 is requested for each active task. A null result counts as
							// failure and shows a 10 second warning instead of the 5 second
							// notice.
							if( monitorRegistry.setTaskState( monitor, 6 ) != null ) {
								// Get a message to be shown and cleared in the layout area
								String message = Localizer.getString( DockingPanel.class, "MESSAGE_INTERRUPTED" );
								// Show an information in the layout area
								ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconInformation.toString() );
								TaskPanel.this.settings.dockingPanel.getDockingLayout().showInfo( message, icon, 5000 );
							} else {
								// Get a message to be shown and cleared in the layout area
								String message = Localizer.getString( DockingPanel.class, "MESSAGE_INTERRUPT_FAILED" );
								// Show a warning in the layout area on the information display for 10 seconds
								ImageIcon icon = (ImageIcon)IconLoader.getInstance().getIcon( TaskDialog.iconWarning.toString() );
								TaskPanel.this.settings.dockingPanel.getDockingLayout().showInfo( message, icon, 10000 );
							}
						}
					}
				};
				Thread terminator = new Thread( interr, "[commons] Task Stopper" );
				terminator.start();
			} else if( command.equals( buttonDelete_I18N.getActionCommand() ) ) {
				deleteSelectedTasks();
			} else if( command.equals( buttonDeleteFinished_I18N.getActionCommand() ) ) {
				deleteFinishedTasks();
			} else if( command.equals( buttonRestart_I18N.getActionCommand() ) ) {
				restartSelectedTasks();
			} else if( command.equals( buttonReset_I18N.getActionCommand() ) ) {
				TaskMonitor selectedTasks[] = getSelectedTasks();
				for(TaskMonitor monitor: selectedTasks) {
					monitor.setAutoBackground( false );
					monitor.setAutoForeground( false );
				}
			} else if( command.equals( toggleButtonSortAsc_I18N.getActionCommand() ) ) {
				// Resort the data and update the view
				refresh();
			}
			updateButtonStates();
		} );
	}

	/**
	 * Needs a docking panel. Active tasks in the selection are skipped, and the panel is minimized
	 * when no rows remain.
	 */
	public void deleteSelectedTasks() {
		// The delete button must only eliminate non-running tasks
		TaskMonitor2 monitorRegistry = this.settings.dockingPanel.getTaskRegistry();
		TaskMonitor selectedTasks[] = getSelectedTasks();
		for(TaskMonitor monitor: selectedTasks) {
			if( ! monitorRegistry.isActive( monitor ) )
				monitorRegistry.removeTask( monitor );
		}
		// And refresh the tasks on the back end
		refresh();
		// Collapse the task list if it becomes empty
		if( this.rowData.length == 0 && DockingPanel.isItemEnabled( this ) )
			this.settings.dockingPanel.minimizeItem( this );
	}

	/**
	 * Removes every inactive task in the registry, whatever is selected.
	 */
	public void deleteFinishedTasks() {
		// Get the engines tasks
		TaskMonitor2 monitorRegistry = this.settings.dockingPanel.getTaskRegistry();
		String[] ids = monitorRegistry.getTaskIds();
		for(String id: ids) {
			TaskMonitor monitor = monitorRegistry.getTask( id );
			if( ! monitorRegistry.isActive( monitor ) )
				monitorRegistry.removeTask( monitor );
		}
		// And refresh the tasks on the back end
		refresh();
		// Collapse the task list if it becomes empty
		if( this.rowData.length == 0 && DockingPanel.isItemEnabled( this ) )
			this.settings.dockingPanel.minimizeItem( this );
	}

	/**
	 * Selected tasks that are not restartable are skipped.
	 */
	public void restartSelectedTasks() {
		// Get the engines tasks
		TaskMonitor2 monitorRegistry = this.settings.dockingPanel.getTaskRegistry();
		TaskMonitor selectedTasks[] = getSelectedTasks();
		for(TaskMonitor monitor: selectedTasks) {
			if( monitor.isRestartable() ) {
				monitorRegistry.restartTask( monitor );
			}
		}
		// And refresh the tasks on the back end
		refresh();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The menu is rebuilt each time it opens, so item states mirror the current button states.
		// Every item routes to actionPerformed through the matching button command.
		this.popupMenu.removeAll();
		JMenuItem item = new JMenuItem( Localizer.getString( TaskPanel.class, "ITEM_DELETE_FINISHED_TASKS" ) );
		item.setEnabled( this.buttonDeleteFinished_I18N.isEnabled() );
		item.setActionCommand( this.buttonDeleteFinished_I18N.getActionCommand() );
		item.addActionListener( this );
		this.popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( TaskPanel.class, "ITEM_STOP_TASKS" ) );
		item.setEnabled( this.buttonStop_I18N.isEnabled() );
		item.setActionCommand( this.buttonStop_I18N.getActionCommand() );
		item.addActionListener( this );
		this.popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( TaskPanel.class, "ITEM_RESTART_TASKS" ) );
		item.setEnabled( this.buttonRestart_I18N.isEnabled() );
		item.setActionCommand( this.buttonRestart_I18N.getActionCommand() );
		item.addActionListener( this );
		this.popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( TaskPanel.class, "ITEM_DELETE_TASKS" ) );
		item.setEnabled( this.buttonDelete_I18N.isEnabled() );
		item.setActionCommand( this.buttonDelete_I18N.getActionCommand() );
		item.addActionListener( this );
		this.popupMenu.add( item );

		item = new JMenuItem( Localizer.getString( TaskPanel.class, "ITEM_RESET_AUTO_MODE" ) );
		item.setEnabled( this.buttonReset_I18N.isEnabled() );
		item.setActionCommand( this.buttonReset_I18N.getActionCommand() );
		item.addActionListener( this );
		this.popupMenu.add( item );
	}

	@Override
	public void taskStarted(TaskMonitor monitor) {
	}

	@Override
	public void taskFinished(TaskMonitor monitor) {
		// Update the task status in all cases
		refresh();
		if( this.settings.dockingPanel == null )
			return;

		// Hide the panel after a short delay when no active task is left
		if( this.settings.dockingPanel.getTaskRegistry().getActiveTaskIds().length == 0 && isAutoHide() && isShowing() ) {
			Runnable runner = () -> {
				try {
					// Sleeps 3000 ms, that is 3 seconds. An interrupt skips the rest of the wait
					// but still minimizes. The docking panel is read again after the wait and may
					// be null by then.
					Thread.sleep( 3000 );
				} catch(Exception ex) {}
				this.settings.dockingPanel.minimizeItem( this );
			};
			// Do not block the EventDispatchThread with the delay
			if( SwingUtilities.isEventDispatchThread() ) {
				Thread clicker = new Thread( runner, "[commons] Final Task Detector" );
				// Make the clicker a low priority thread
				clicker.setPriority( Thread.MIN_PRIORITY );
				clicker.start();
			} else {
				// Execute the runner accordingly
				runner.run();
			}
		}
	}

	@Override
	public void taskProgress(TaskMonitor monitor) {
		// The renderers read the progress from the monitors: a repaint keeps the selection and the
		// cached ETA texts, which a refresh of the rows would reset
		this.taskTable.repaint();
	}


	@Override
	public int getMode() {
		return this.settings.mode;
	}

	@Override
	public void setMode(int mode) {
		this.settings.mode = mode;
	}

	@Override
	public boolean isFloating() {
		return this.settings.floating;
	}

	@Override
	public void setFloating(boolean floating) {
		this.settings.floating = floating;
	}

	@Override
	public boolean isVisibleByDefault() {
		return this.settings.visibleByDefault;
	}

	@Override
	public boolean isSelectedByDefault() {
		return this.settings.selectedByDefault;
	}

	@Override
	public void setShown(boolean shown) {
		this.settings.shown = shown;
	}

	@Override
	public void setActive(boolean active) {
		this.settings.active = active;
	}

	/**
	 * The rows of the task table: refresh fills rowData, the renderers show each cell.
	 */
	static class TaskTableModel extends AbstractTableModel {
		final TaskPanel panel;

		TaskTableModel(TaskPanel panel) {
			this.panel = panel;
		}

		@Override
		public int getRowCount() {
			return panel.rowData.length;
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
		public Class getColumnClass(int column) {
			return panel.columnTypes[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			return row < panel.rowData.length ? panel.rowData[row][column] : null;
		}
	}

	/**
	 * Shows the cells of a task's row from its monitor while painting: its name, priority, the
	 * time it has run, its estimated time left and its latest message.
	 */
	static class TaskCellRenderer extends DefaultTableCellRenderer {
		final TaskPanel panel;

		TaskCellRenderer(TaskPanel panel) {
			this.panel = panel;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			final Object cell = table.getValueAt(row, 0);
			setIcon(null);
			if (!(cell instanceof TaskMonitor monitor)) {
				setText("");
				return this;
			}
			switch (table.convertColumnIndexToModel(column)) {
				case 0 -> {
					setText(monitor.getName());
					setToolTipText(monitor.getName());
				}
				case 2 -> {
					final Date start = monitor.getStartTime();
					final Date end = monitor.isTerminated() && monitor.getEndTime() != null ? monitor.getEndTime() : new Date();
					setText(start != null ? DurationFormatter.formatElapsed(start, end, 3) : "");
				}
				case 4 -> {
					final String eta = monitor.isTerminated() ? "" : panel.formatEta(monitor, table.convertRowIndexToModel(row));
					setText(eta != null ? eta : "");
				}
				case 5 -> {
					final Vector messages = monitor.getMessages();
					final String message = messages != null && !messages.isEmpty() ? ((String[]) messages.lastElement())[0] : "";
					setText(message.trim());
					setToolTipText(message.trim().isEmpty() ? null : message.trim());
				}
				default -> setText(value != null ? String.valueOf(value) : "");
			}
			return this;
		}
	}

	/**
	 * Shows a task's progress as a bar; an indeterminate task that still runs as a moving bar.
	 */
	static class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {
		final TaskPanel panel;

		ProgressCellRenderer(TaskPanel panel) {
			super(0, 100);
			this.panel = panel;
			setStringPainted(true);
			setBorderPainted(false);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			final Object cell = table.getValueAt(row, 0);
			if (cell instanceof TaskMonitor monitor) {
				final boolean indeterminate = monitor.isIndeterminate() && !monitor.isTerminated();
				setIndeterminate(indeterminate);
				final int progress = monitor.isTerminated() && monitor.isIndeterminate() ? 100 : Math.round(monitor.getProgress());
				setValue(progress);
				setString(indeterminate ? "" : progress + "%");
			}
			else {
				setIndeterminate(false);
				setValue(0);
				setString("");
			}
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return this;
		}
	}

	/**
	 * Runs the link of the details column that the user clicks.
	 */
	static class TaskMouseListener extends MouseAdapter {
		final TaskPanel panel;

		TaskMouseListener(TaskPanel panel) {
			this.panel = panel;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
			final JTable table = panel.taskTable;
			final int row = table.rowAtPoint(e.getPoint());
			final int column = table.columnAtPoint(e.getPoint());
			if (row < 0 || column < 0)
				return;
			if (table.getValueAt(row, column) instanceof LinkValue link && link.isActive()) {
				table.setRowSelectionInterval(row, row);
				link.perform();
			}
		}
	}

	/**
	 * Opens the popup menu of the task table; a click on an unselected row selects it first.
	 */
	static class TaskPopupListener extends MouseAdapter {
		final TaskPanel panel;

		TaskPopupListener(TaskPanel panel) {
			this.panel = panel;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}

		private void showPopup(MouseEvent e) {
			if (!e.isPopupTrigger())
				return;
			final JTable table = panel.taskTable;
			final int row = table.rowAtPoint(e.getPoint());
			if (row >= 0 && !table.isRowSelected(row))
				table.setRowSelectionInterval(row, row);
			panel.popupMenu.show(table, e.getX(), e.getY());
		}
	}

	/**
	 * The action of the details links: shows the messages of the selected task.
	 */
	static class DetailsLinkAction implements Runnable {
		final TaskPanel panel;

		DetailsLinkAction(TaskPanel panel) {
			this.panel = panel;
		}

		@Override
		public void run() {
			final TaskMonitor[] tasks = panel.getSelectedTasks();
			if (tasks.length == 1 && tasks[0] != null && tasks[0].getMessages() != null)
				panel.showTaskDetails(tasks[0]);
		}
	}
}

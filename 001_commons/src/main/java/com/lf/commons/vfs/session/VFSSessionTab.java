/*
 * A Swing tab that browses one VFSConnection: a folder tree on the left holds only directories,
 * and a table on the right lists the folder selected in the tree. Connecting resolves the
 * connection's URI and passes it to showFolder, which builds the tree chain from the root down to
 * that folder and fills the table through loadTable. loadNodeChildren lists one node's folder and
 * replaces its "Reading..." placeholder child. The loading and updating flags mark running tree
 * and table loads; new loads return early while they are set, and showFile and the popup menu wait
 * on them. activate, deactivate and updateButtons keep the enabled state of components, actions
 * and the keep-alive task in line with the connected flag, and copy, paste and drag-and-drop go
 * through a clipboard and FileCopier.
 */
package com.lf.commons.vfs.session;

import com.lf.commons.docking.vfs.VFSSession;

import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.NetworkConnectionDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.codec.Configuration;
import com.lf.commons.task.ConnectionMessages;
import com.lf.commons.printing2.PeriodicTask;
import com.lf.commons.task.TaskFactory;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.Context;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.LoadingHandler;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.filebrowser.FileCellRenderer;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.ui.tree.FileTreeCellRenderer;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.virtual.VirtualFiles;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.filecopy.EntryFilter;
import com.lf.commons.filecopy.FileSystemWindow;
import com.lf.commons.filecopy.FileCopier;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.ui.LabelTextProvider;
import com.lf.commons.docking.search.SearchOptions;
import com.lf.commons.docking.search.SearchControls;
import com.lf.commons.vfs.tabs.SessionListener;
import com.lf.commons.docking.tabs.TabContainer;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabListener;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Implements TabItem for the tab container, Actionable for the host's menu and toolbar actions,
 * which are looked up by name, and ConfigurableUnit to save and restore the split pane, table and
 * field settings.
 */
public class VFSSessionTab
extends JPanel
implements TabItem, Actionable, ConfigurableUnit, com.lf.commons.editor.vfs.VfsSession {
	/**
	 * One shared empty FileObject that fills column 0 of the table's ".." row; getTableSelection
	 * drops it by reference comparison, and updateButtons counts it as neither a directory nor
	 * writable.
	 */
	public static final FileObject parentPlaceholder = VirtualFiles.createEmpty();
	/**
	 * getIcon loads this icon while connected is true and the disconnected one otherwise.
	 */
	public static URL connectedIconUrl = VFSSessionTab.class.getResource("/com/lf/commons/resource/client_network_16.png");
	public static URL disconnectedIconUrl = VFSSessionTab.class.getResource("/com/lf/commons/resource/plug_delete_16.png");
	/**
	 * Added as the single child of each new folder node, so the tree shows an expand handle before
	 * the folder has been listed; loadTable ignores a selection of it.
	 */
	public static FileObject readingPlaceholder = VirtualFiles.createLabeled(Localizer.getString(VFSSessionTab.class, "READING_CONTENTS"));
	protected TabContainer owner = null;
	/**
	 * Holds the constructor's autoConnect argument; isAutoConnect is its only reader in this
	 * class.
	 */
	protected boolean connectOnOpen = false;
	protected VFSConnection connection = null;
	protected String title = null;
	protected String description = null;
	/**
	 * handleAction, setActions and updateButtons match these names with string literals, so a
	 * renamed entry must also be renamed in those methods.
	 */
	protected String[] actionNames = {"Find", "Refresh", "Delete", "Cut", "Copy", "Paste", "Rename", "VFS Connect",
			"VFS Disconnect", "Close Tab", "Hide Window", "Help"};
	protected ActionHolder[] actionItems = null;
	/**
	 * Starts true; disconnect, a failed openConnection and checkConnection set it false. getIcon,
	 * syncActivation and reloadContents decide on it.
	 */
	protected boolean connected = true;
	/**
	 * Set by disconnect and cleared by openConnection; while it is set, checkConnection treats the
	 * session as down even if the connection itself still reports connected.
	 */
	protected boolean userDisconnected = false;
	protected SearchOptions searchOptions = null;
	protected SessionListener sessionListener = null;
	protected String[] columnNames = null;
	/**
	 * Same order as columnNames and the row arrays built by loadTable: name, drwx text, size,
	 * type, modified date. The Date column gets a DateCellRenderer and the other classes get the
	 * FileCellRenderer.
	 */
	protected Class[] columnClasses = {FileRow.class, String.class, Long.class, String.class, Date.class};
	/**
	 * loadTable replaces this array as a whole rather than editing it; SessionTableModel reads it
	 * directly, so each replacement is followed by fireTableDataChanged.
	 */
	protected Object[][] tableRows = null;
	/**
	 * clearTree and showFolder install new models; findNode and the load steps read whichever
	 * model is current.
	 */
	protected DefaultTreeModel treeModel;
	protected FileBrowserActions eventHandler = null;
	protected JPopupMenu popupMenu;
	/**
	 * Holds the EntryFilter objects given to addEntryFilter, despite its name.
	 */
	protected Vector statusListeners = new Vector<>(0);
	protected Vector tabListeners;
	protected String helpId = null;
	protected boolean dragEnabled = false;
	protected LoadingHandler loadingHandler = null;
	protected FileCellRenderer cellRenderer = null;
	protected boolean active = true;
	/**
	 * Set by the focus listeners, the popup and drops; it decides whether the tree or the table
	 * selection is the target of copy, paste, delete and the button states. While it is null,
	 * those selections are empty.
	 */
	protected Component focusedComponent = null;
	/**
	 * Set by showFolder and loadNodeChildren before their task starts and cleared in their finish
	 * step; showFolder returns null while it is set.
	 */
	protected boolean loading = false;
	/**
	 * Set while loadTable runs, cleared in its finish step; loadTable returns null while it is
	 * set, and loadNodeChildren waits for it to clear.
	 */
	protected boolean updating = false;
	/**
	 * The folder the table last loaded; loadTable skips a new load while the tree selection equals
	 * it, so setting it to null forces a relisting.
	 */
	protected FileObject cachedFolder = null;
	/**
	 * The listing read by loadTable for cachedFolder; loadNodeChildren reuses it when the node
	 * being expanded is that folder.
	 */
	protected FileObject[] cachedChildren = null;
	/**
	 * Table scroll positions saved before a reload and restored by loadTable's finish step; -1
	 * means nothing is saved.
	 */
	protected int savedVerticalScroll = -1;
	protected int savedHorizontalScroll = -1;
	/**
	 * When set, the next deactivate call clears it and returns without disabling anything.
	 */
	protected boolean suppressDeactivate = false;
	/**
	 * Recorded by deactivate so the tree or table that had the focus asks for it again afterwards.
	 */
	protected JComponent lastFocused = null;
	private JSplitPane splitPane;
	protected JToolBar mainToolBar;
	protected JButton buttonHome_I18N;
	protected JButton buttonReset_I18N;
	protected JButton buttonSystemOpen_I18N;
	protected JButton buttonSystemEdit_I18N;
	protected JButton buttonSystemHexEdit_I18N;
	protected JButton buttonNewDirectory_I18N;
	protected JButton buttonNewFile_I18N;
	protected JButton buttonDelete_I18N;
	protected JButton buttonRename_I18N;
	protected JButton buttonSearch_I18N;
	protected JPanel searchPanel;
	private JLabel labelSearch_I18N;
	protected SearchField searchField;
	private JToolBar searchToolBar;
	protected JButton buttonClose_I18N;
	private JScrollPane treeScrollPane;
	protected JTree folderTree;
	private JToolBar pathToolBar;
	protected JButton buttonUp_I18N;
	private JLabel labelPath_I18N;
	protected SearchField pathField;
	private JToolBar goToolBar;
	protected JButton buttonGo_I18N;
	protected JScrollPane tableScrollPane;
	protected JTable fileTable;
	protected StatusBar statusBar;
	protected JPanel sizePanel;
	protected JLabel sizeLabel;

	/**
	 * Default texts for the keys this class reads through Localizer with VFSSessionTab.class. The
	 * no-argument constructor serves GUI builders only: outside design time it throws
	 * InstantiationException.
	 */
	@I18nBundle(entries = {
		@I18nEntry(key = "COPIED_SELECTION", text = "Selection copied to clipboard"),
		@I18nEntry(key = "PASTE_EMPTY", text = "Clipboard is empty"),
		@I18nEntry(key = "PASTE_NO_ENTRIES", text = "No entries available"),
		@I18nEntry(key = "PASTE_EMPTY_LIST", text = "Clipboard contains empty entry list"),
		@I18nEntry(key = "PASTE_INVALID_ENTRY", text = "Invalid entries from clipboard"),
		@I18nEntry(key = "PASTE_INVALID_DATA", text = "Invalid data from clipboard"),
		@I18nEntry(key = "PASTE_NO_TARGETS", text = "No target directories selected"),
		@I18nEntry(key = "MOVE_TOO_MANY_TARGETS", text = "Multiple target directories selected"),
		@I18nEntry(key = "PASTE_INVALID_TARGET", text = "Targets are not all directories"),
		@I18nEntry(key = "PASTE_UNKNOWN_ERROR", text = "Unknown paste error"),
		@I18nEntry(key = "COLUMN_NAME", text = "Name"),
		@I18nEntry(key = "COLUMN_DRWX", text = "drwx"),
		@I18nEntry(key = "COLUMN_SIZE", text = "Size"),
		@I18nEntry(key = "COLUMN_TYPE", text = "Type"),
		@I18nEntry(key = "COLUMN_MODIFIED", text = "Modified"),
		@I18nEntry(key = "CONNECT_SUCCESS", text = "Connection established"),
		@I18nEntry(key = "CONNECT_FAILED", text = "Could not connect to file system, maybe the server is down"),
		@I18nEntry(key = "DISCONNECT_SUCCESS", text = "Session has been disconnected"),
		@I18nEntry(key = "DISCONNECT_FAILED", text = "Could not disconnect"),
		@I18nEntry(key = "SHOW_FOLDER_FAILED", text = "Folder %dir% could not be found"),
		@I18nEntry(key = "MISSING_SESSION", text = "Please connect to this server first"),
		@I18nEntry(key = "READING_CONTENTS", text = "Reading...")
	})
	public VFSSessionTab()
	throws InstantiationException {
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}

		initComponents();
	}

	/**
	 * Wires the components built by initComponents to a FileBrowserActions handler, the table
	 * model, renderers, listeners and clipboard actions, then leaves the tab deactivated until a
	 * connection attempt enables it.
	 */
	public VFSSessionTab(VFSConnection connection, String title, String description, boolean autoConnect) {
		// Rejected at once, since connecting, the icons, keep-alive and row creation all
		// dereference the connection.
		if (connection == null) {
			throw new NullPointerException();
		}

		// The components must exist before Localizer.localize runs on this panel.
		initComponents();
		Localizer.localize(this, VFSSessionTab.class);

		this.connection = connection;
		this.title = title;
		this.description = description;
		this.connectOnOpen = autoConnect;
		this.tabListeners = new Vector<>(0);

		this.eventHandler = new FileBrowserActions(this);

		// The status bar's progress bar is moved into sizePanel under the card name "progress", so
		// the size label ("label") and the progress bar share one slot and the load steps switch
		// between them with the CardLayout.
		ProgressHandle progressHandle = this.statusBar.getProgressHandle();
		progressHandle.setMaximum(100);

		progressHandle.getComponent().getParent().remove(progressHandle.getComponent());

		JProgressBar progressBar = progressHandle.getProgressBar();
		progressBar.getParent().remove(progressBar);
		this.sizePanel.add(progressBar, "progress");

		this.loadingHandler = new SessionLoadingHandler(this);
		// A null entry makes SessionLoadingHandler.getLabelText fall back to the status bar's
		// message.
		this.loadingHandler.update((Object)null);

		ComponentUtils.installTextProvider(this.statusBar, (SessionLoadingHandler)this.loadingHandler);

		this.folderTree.setShowsRootHandles(false);
		this.folderTree.addTreeSelectionListener(this.eventHandler);
		// Several folders can be selected at once; loadTable then shows an empty table, since it
		// lists a folder only when exactly one is selected.
		this.folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		ToolTipManager.sharedInstance().registerComponent(this.folderTree);
		this.folderTree.setCellRenderer(new FileTreeCellRenderer());
		this.folderTree.setLargeModel(true);
		this.folderTree.addTreeExpansionListener(this.eventHandler);

		this.statusBar.setMessage(" ");
		this.sizeLabel.setText(" ");

		this.columnNames = new String[]{Localizer.getString(VFSSessionTab.class, "COLUMN_NAME"), Localizer.getString(VFSSessionTab.class, "COLUMN_DRWX"), Localizer.getString(VFSSessionTab.class, "COLUMN_SIZE"), Localizer.getString(VFSSessionTab.class, "COLUMN_TYPE"), Localizer.getString(VFSSessionTab.class, "COLUMN_MODIFIED")};
		// An empty table with the right column count, so the model can answer before the first
		// folder is listed.
		this.tableRows = new Object[0][this.columnNames.length];
		SessionTableModel tableModel = new SessionTableModel(this);
		// setModel runs on the event dispatch thread, waiting for it when the tab is built on
		// another thread; any failure is ignored and the design-time model stays.
		try {
			Runnable runnable = () -> fileTable.setModel(tableModel);

			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (Exception e) {}

		// Preferred widths are scaled by 1.28 and truncated: 135, 45, 80, 100 and 130 become 172,
		// 57, 102, 128 and 166 pixels.
		double scale = 1.28D;
		this.fileTable.getColumnModel().getColumn(0).setPreferredWidth((int)(135D * scale));
		this.fileTable.getColumnModel().getColumn(1).setPreferredWidth((int)(45D * scale));
		this.fileTable.getColumnModel().getColumn(2).setPreferredWidth((int)(80D * scale));
		this.fileTable.getColumnModel().getColumn(3).setPreferredWidth((int)(100D * scale));
		this.fileTable.getColumnModel().getColumn(4).setPreferredWidth((int)(130D * scale));

		this.cellRenderer = new FileCellRenderer();
		// The renderer is registered for FileRow, String and Long; Date is skipped because the
		// DateCellRenderer below takes that class.
		for (int i = 0; i < this.fileTable.getColumnCount(); i++) {
			if (this.fileTable.getColumnClass(i) != Date.class) {
				this.fileTable.setDefaultRenderer(this.fileTable.getColumnClass(i), this.cellRenderer);
			}
		}

		// The locale comes from a localized StatusBar string; cells use the short pattern, and a
		// FULL date-time format in that locale is also handed to the renderer.
		Locale locale = new Locale(Localizer.getString(StatusBar.class, "DATE_TIME_LOCALE"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		DateFormat listFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
		DateCellRenderer dateRenderer = new DateCellRenderer(dateFormat, listFormat);
		this.fileTable.setDefaultRenderer(Date.class, dateRenderer);
		this.fileTable.setShowGrid(false);
		this.fileTable.setIntercellSpacing(new Dimension(0, 0));
		this.fileTable.getSelectionModel().addListSelectionListener(this.eventHandler);
		// Column reordering is off because getTableSelection reads column 0 through
		// JTable.getValueAt, which takes view column indices; a moved column would no longer hold
		// the FileRow.
		this.fileTable.getTableHeader().setReorderingAllowed(false);

		DoubleClickOpener tableMouseListener = new DoubleClickOpener(this);
		this.fileTable.addMouseListener(tableMouseListener);

		// Every JButton of the four toolbars reports to the same eventHandler; the action commands
		// set in initComponents tell the buttons apart.
		Vector buttons = new Vector<>(0);
		ComponentUtils.collectComponents(this.mainToolBar, buttons, JButton.class.getName());
		ComponentUtils.collectComponents(this.goToolBar, buttons, JButton.class.getName());
		ComponentUtils.collectComponents(this.searchToolBar, buttons, JButton.class.getName());
		ComponentUtils.collectComponents(this.pathToolBar, buttons, JButton.class.getName());
		int buttonCount = buttons.size();
		for (int i = 0; i < buttonCount; i++) {
			((JButton)buttons.elementAt(i)).addActionListener(this.eventHandler);
		}
		buttons.removeAllElements();

		ComponentUtils.installContextMenu((JTextComponent)this.searchField.getTextField());
		this.searchField.addKeyListener(new SearchKeyListener(this));
		this.searchField.addSearchListener(new SearchActionListener(this));
		this.searchField.addFocusListener(new SearchFocusListener(this));
		// The search panel stays hidden until the search button shows it; updateButtons checks
		// isShowing for the close and search buttons.
		this.searchPanel.setVisible(false);

		this.folderTree.addFocusListener(new FolderTreeFocusListener(this));
		this.fileTable.addFocusListener(new TableFocusListener(this));

		this.pathField.addKeyListener(new PathKeyListener(this));
		ComponentUtils.installContextMenu(this.pathField.getTextField());
		// Go stays disabled until PathKeyListener finds the typed path valid.
		this.buttonGo_I18N.setEnabled(false);

		this.popupMenu = new JPopupMenu();
		PopupMouseListener popupMouseListener = new PopupMouseListener(this);
		this.fileTable.addMouseListener(popupMouseListener);
		this.folderTree.addMouseListener(popupMouseListener);

		// "cut", "copy" and "paste" are the names that the JTree and JTable input maps bind to the
		// standard keys, so these entries replace the default transfer actions on both views.
		CutAction cutAction = new CutAction(this, "cut");
		this.folderTree.getActionMap().put("cut", cutAction);
		this.fileTable.getActionMap().put("cut", cutAction);

		CopyAction copyAction = new CopyAction(this, "copy");
		this.folderTree.getActionMap().put("copy", copyAction);
		this.fileTable.getActionMap().put("copy", copyAction);

		PasteAction pasteAction = new PasteAction(this, "paste");
		this.folderTree.getActionMap().put("paste", pasteAction);
		this.fileTable.getActionMap().put("paste", pasteAction);

		// One handler serves both views and tells them apart by the component it is given.
		SessionTransferHandler transferHandler = new SessionTransferHandler(this);
		this.folderTree.setTransferHandler(transferHandler);
		this.fileTable.setTransferHandler(transferHandler);

		// A model with a null root makes findNode return null and lets showFolder's load step
		// build the tree from scratch.
		this.treeModel = new DefaultTreeModel(null);
		this.folderTree.setModel(this.treeModel);

		// The tab starts disabled; activate or syncActivation enables it once a connection attempt
		// completes.
		deactivate();
	}

	@Override
	protected void finalize()
	throws Throwable {
		super.finalize();

		if (this.statusListeners != null) {
			this.statusListeners.removeAllElements();
		}

		if (this.tabListeners != null) {
			this.tabListeners.removeAllElements();
		}
	}

	/**
	 * Non-silent connects enable the tab first; silent ones let openConnection disable it and show
	 * the indeterminate progress bar while the URI is resolved.
	 */
	public void connect(boolean silent) {
		if (!silent) {
			activate();
		}

		openConnection(this.connection, this.title, this.description, silent);
	}

	protected void openConnection(VFSConnection connection, String title, String description, boolean silent) {
		// Resolving the URI is network work, so a call on the event dispatch thread restarts on a
		// new thread and returns at once.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> openConnection(connection, title, description, silent), "[commons] VFS Session Tab").start();

			return;
		}

		// connected is set before the attempt so showFolder's syncActivation enables the tab; the
		// catch block sets it back to false.
		this.connection = connection;
		this.userDisconnected = false;
		this.connected = true;

		// A null title or description keeps the current one, as the silent reconnect in
		// showConnectDialog passes nulls.
		if (title != null) {
			this.title = title;
		}

		if (description != null) {
			this.description = description;
		}

		// The first VFSSession found in the enclosing docking panel is told to update its state; a
		// tab outside such a panel skips this.
		DockingPanel window = Dialogs.findDockingPanel(this);
		VFSSession networkDock = null;

		if (window != null) {
			Dockable[] networkDocks = window.findItemsByClass(VFSSession.class);
			networkDock = networkDocks.length >= 1? (VFSSession)networkDocks[0]: null;

			if (networkDock != null) {
				networkDock.updateState();
				networkDock.deactivateAll();
			}
		}

		ProgressHandle progressHandle = this.statusBar.getProgressHandle();
		// Only silent connects set up the progress UI here, so only they undo it in the catch
		// block.
		if (silent) {
			deactivate();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			progressHandle.setProgress(0);
			progressHandle.getProgressBar().setIndeterminate(true);
			((CardLayout)this.sizePanel.getLayout()).show(this.sizePanel, "progress");

			String message = Localizer.getString(FileBrowserActions.class, "MSG_READING_FILE_SYSTEM");
			this.statusBar.showMessage(message, MessageType.INFO);

			this.loadingHandler.update((Object)null);
		}

		try {
			// The user and password getters take null as their argument; the resolved root goes to
			// showFolder with open and expand set, which returns null at once if another tree load
			// is running.
			showFolder(this.connection.getFileSystemManager().resolveFile(this.connection.getURI(this.connection.getUser(null), this.connection.getPassword(null)), this.connection), true, true);
		} catch (Exception e) {
			e.printStackTrace();
			this.connected = false;

			if (networkDock != null) {
				networkDock.updateState();
				networkDock.deactivateAll();
				networkDock.disconnectAll();
			}

			// Undoes the silent path's progress display, resets the loading flag and task state,
			// and shows the connect-failed message; a non-silent failure only marks the tab as
			// disconnected.
			if (silent) {
				try {
					syncActivation();
					progressHandle.getProgressBar().setIndeterminate(false);
					((CardLayout)this.sizePanel.getLayout()).show(this.sizePanel, "label");
					progressHandle.finish();

					this.statusBar.setMessage((String)null);
					this.loadingHandler.update((Object)null);

					setCursor(Cursor.getDefaultCursor());
				} catch (Exception ee) {}

				this.loading = false;
				this.eventHandler.finishTask();
				this.eventHandler.setTask((BackgroundTask)null);

				updateButtons();

				String message = Localizer.getString(VFSSessionTab.class, "CONNECT_FAILED");
				this.statusBar.showMessage(message, MessageType.ERROR);

				Localizer.log(Level.WARNING, "Detected dead peer " + this.connection.getName("?"));
			}
		}
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public String getTooltip() {
		return this.description;
	}

	/**
	 * IconLoader looks the icon up by the URL's string form, and the choice follows the connected
	 * flag.
	 */
	@Override
	public Icon getIcon() {
		String url = VFSSessionTab.disconnectedIconUrl.toString();
		if (this.connected) {
			url = VFSSessionTab.connectedIconUrl.toString();
		}

		return (ImageIcon)IconLoader.getInstance().getIcon(url);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public Context getState() {
		return null;
	}

	public boolean isAutoConnect() {
		return this.connectOnOpen;
	}

	/**
	 * The TabbedPanel is cast to TabContainer, so the tab must be attached to one; updateButtons
	 * then takes in the owner's state.
	 */
	@Override
	public void attach(TabbedPanel owner, String tab) {
		this.owner = (TabContainer)owner;
		updateButtons();
	}

	@Override
	public void onHide() {}

	/**
	 * The keep-alive task stored under this connection's ID is removed only when the dock reports
	 * no tasks for that ID; any failure is printed and ignored.
	 */
	@Override
	public void onDetach(TabbedPanel owner, String tab) {
		try {
			String id = this.connection.getID(null);
			if (((VFSSession)owner).getTasks(id).length == 0) {
				((VFSSession)owner).keepAliveTasks.removeTask(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * owner must already be set by attach, since it is dereferenced without a check.
	 */
	@Override
	public void onClose() {
		this.owner.getHost().refreshItemIcon(this.owner);
	}

	@Override
	public void onFocus() {}

	@Override
	public void onBlur() {}

	@Override
	public void onOpen() {}

	public TabContainer getOwner() {
		return this.owner;
	}

	@Override
	public void reload() {
		reloadContents();
	}

	@Override
	public boolean isCloseable() {
		return true;
	}

	/** The tab is closed: its session ends. */
	@Override
	public void dispose() {
		disconnect();
	}

	/**
	 * Saves the table's scroll position first so loadTable can restore it. With the table focused
	 * and a folder listed, only the table is relisted, with progress shown, and null is returned.
	 * Otherwise the tree is cleared and rebuilt to the first selected folder, or a fresh
	 * connect(false) runs when nothing is selected, and the worker thread is returned; a
	 * disconnected tab is only deactivated.
	 */
	public Thread reloadContents() {
		this.savedVerticalScroll = this.tableScrollPane.getVerticalScrollBar().getValue();
		this.savedHorizontalScroll = this.tableScrollPane.getHorizontalScrollBar().getValue();

		// The table path drops the cache so loadTable's "same folder" check cannot skip the
		// relisting.
		if (this.fileTable.hasFocus() && (this.cachedFolder != null)) {
			this.cachedFolder = null;
			this.cachedChildren = null;

			loadTable((TreeMap)null, true);

			return null;
		}

		Thread thread = null;
		FileObject[] selectedFolders = getTreeSelection();
		DefaultMutableTreeNode selectedNode = null;
		if (selectedFolders.length >= 1) {
			selectedNode = findNode(selectedFolders[0]);
		}
		// The rebuilt node is expanded again only if it was expanded before; a missing node counts
		// as collapsed.
		boolean toggle = (selectedNode != null) && this.folderTree.isExpanded(new TreePath(selectedNode.getPath()));

		if (this.connected) {
			boolean wasInactive = false;

			if (!isActive()) {
				activate();
				wasInactive = true;
			}

			// The worker thread is created here but started from the event dispatch thread after
			// clearTree, so showFolder finds an empty tree and rebuilds it from the root.
			thread = new Thread(() -> {
				if (selectedFolders.length >= 1) {
					showFolder(selectedFolders[0], true, toggle);
				} else {
					connect(false);
				}
			}, "[commons] VFS Session Tab");

			final Thread tthread = thread;
			SwingUtilities.invokeLater(() -> {
				clearTree();
				tthread.start();
			});

			// activate and deactivate already refresh the owner's icon, so those paths return
			// before the refresh below.
			if (wasInactive) {
				return thread;
			}
		} else if (isActive()) {
			deactivate();

			return thread;
		}

		this.owner.getHost().refreshItemIcon(this.owner);

		return thread;
	}

	/**
	 * Brings the active state in line with connected; activate and deactivate refresh the icon
	 * themselves, and the refresh at the end covers the case where nothing changed.
	 */
	protected void syncActivation() {
		if (this.connected) {
			if (!isActive()) {
				activate();
				return;
			}
		} else {
			if (isActive()) {
				deactivate();
				return;
			}
		}

		this.owner.getHost().refreshItemIcon(this.owner);
	}

	@Override
	public Actionable getActionable() {
		return this;
	}

	@Override
	public String[] getActionNames() {
		return this.actionNames;
	}

	/**
	 * Stores the host's action holders and sets their first states: Connect and Disconnect follow
	 * the connected flag in opposite ways, and Help is enabled when this tab or its owner has a
	 * help ID. The selection-dependent actions are left to updateButtons; a null array returns
	 * before any of this.
	 */
	@Override
	public void setActions(ActionHolder[] actions) {
		this.actionItems = actions;
		if (this.actionItems == null) {
			return;
		}

		ActionHolder action = ActionHolder.find(actions, "Hide Window");
		if (action != null) {
			action.setEnabled(true);
		}

		action = ActionHolder.find(actions, "VFS Connect");
		if (action != null) {
			action.setEnabled(!this.connected);
		}

		action = ActionHolder.find(actions, "VFS Disconnect");
		if (action != null) {
			action.setEnabled(this.connected);
		}

		action = ActionHolder.find(actions, "Close Tab");
		if (action != null) {
			action.setEnabled(true);
		}

		String ownerHelpId = this.owner != null? this.owner.getHelpId(): null;
		action = ActionHolder.find(actions, "Help");
		if (action != null) {
			if ((this.helpId != null) || (ownerHelpId != null)) {
				action.setEnabled(true);
			}
		}

		updateButtons();
	}

	@Override
	public void clearActions() {
		this.actionItems = null;
	}

	/**
	 * owner must be attached, as its host is read before the switch. Names match actionNames;
	 * unknown names do nothing.
	 */
	@Override
	public void handleAction(ActionHolder actionItem) {
		DockingPanel dockingPanel = this.owner.getHost();

		switch (actionItem.getName()) {
		case "Find":
			this.buttonSearch_I18N.doClick();
			break;
		case "Refresh":
			reload();
			break;
		case "Hide Window":
			if (dockingPanel != null) {
				dockingPanel.minimizeItem((Dockable)this.owner);
			}
			break;
		case "VFS Connect":
			showConnectDialog(false);
			break;
		case "VFS Disconnect":
			disconnect();
			break;
		case "Rename":
			this.eventHandler.renameEntry();
			break;
		case "Copy":
			copySelection();
			break;
		case "Paste":
			paste(false);
			break;
		// Delete and Cut share a case: both delete the selection of whichever view has the focus,
		// and nothing happens when neither view has it.
		case "Delete":
		case "Cut":
			if (this.focusedComponent == this.folderTree) {
				this.eventHandler.deleteEntries(getTreeSelection());
				break;
			}
			if (this.focusedComponent == this.fileTable) {
				this.eventHandler.deleteEntries(getTableSelection());
			}
			break;
		case "Close Tab":
			this.owner.closeSelectedTab();
			break;
		// The tab's own help ID wins over the owner's; with neither, nothing is shown.
		case "Help": {
			String ownerHelpId = this.owner != null? this.owner.getHelpId(): null;
			if (this.helpId != null) {
				ArrayUtil.showHelp(this.helpId);
			} else if (ownerHelpId != null) {
				ArrayUtil.showHelp(ownerHelpId);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each selected path ends in a node whose user object is a FileRow wrapping a FileObject; the
	 * result keeps the order of getSelectionPaths and is empty when nothing is selected.
	 */
	public FileObject[] getTreeSelection() {
		TreePath[] entries = this.folderTree.getSelectionPaths();
		if (entries == null) {
			return FileObject.EMPTY_ARRAY;
		}

		Vector files = new Vector<>(0);
		for (TreePath entry : entries) {
			files.addElement((FileObject)((FileRow)((DefaultMutableTreeNode)entry.getLastPathComponent()).getUserObject()).userObject);
		}

		int size = files.size();
		FileObject[] folders = new FileObject[size];
		for (int i = 0; i < size; i++) {
			folders[i] = (FileObject)files.elementAt(i);
		}
		files.removeAllElements();

		return folders;
	}

	/**
	 * Row indices are view indices, which equal model indices because no sorter is installed.
	 * Example: rows [.., a, b] with rows 0 and 2 selected gives [b], because the ".." row wraps
	 * parentPlaceholder.
	 */
	public FileObject[] getTableSelection() {
		int[] entries = this.fileTable.getSelectedRows();
		if (entries == null) {
			return FileObject.EMPTY_ARRAY;
		}

		Vector files = new Vector<>(0);
		for (int entry : entries) {
			// Skips selected indices past the current row count.
			if (entry >= this.fileTable.getRowCount()) {
				continue;
			}

			FileObject object = (FileObject)((FileRow)this.fileTable.getValueAt(entry, 0)).userObject;

			if (object != parentPlaceholder) {
				files.addElement(object);
			}
		}

		int size = files.size();
		FileObject[] folders = new FileObject[size];
		for (int i = 0; i < size; i++) {
			folders[i] = (FileObject)files.elementAt(i);
		}
		files.removeAllElements();

		return folders;
	}

	/**
	 * Empty until the tree or the table has had the focus.
	 */
	public FileObject[] getActiveSelection() {
		if (this.focusedComponent == this.fileTable) {
			return getTableSelection();
		} else if (this.focusedComponent == this.folderTree) {
			return getTreeSelection();
		}

		return FileObject.EMPTY_ARRAY;
	}

	/**
	 * Rebuilds or reselects the tree for a folder as a BackgroundTask of three steps: start
	 * disables the tab and shows progress, load walks and lists the chain of folders from the root
	 * down, and finish turns the listings into nodes, selects the folder and fills the table. The
	 * vectors and map below carry data between the steps. Returns null without doing anything
	 * while another tree load is running.
	 */
	public BackgroundTask showFolder(final FileObject folder, final boolean open, final boolean expand) {
		Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(true) + ": folder=" + VFSUtils.getDisplayURIWithoutCredentials(folder, this.connection) + ", select=" + open);

		// loading is set below, before the task starts, so a second call made meanwhile is
		// rejected here.
		if (this.loading) {
			return null;
		}

		final ProgressHandle progressHandle = this.statusBar.getProgressHandle();
		// roots receives the new root node when load builds one, and the finish step takes an
		// empty roots to mean the tree already existed; treePath is the folder chain, elementLists
		// maps each chain folder to its sorted children, folders collects the subdirectories, and
		// messages holds error contexts.
		final Vector roots = new Vector<>(0);
		final Vector treePath = new Vector<>(0);
		final TreeMap elementLists = new TreeMap<>(VFSUtils.getFileObjectComparator());
		final Vector folders = new Vector<>(0);
		final Vector messages = new Vector<>(0);

		// Start
		Runnable startRunnable = () -> {
			// The cursor and progress bar change before the check below, so they show even when
			// the existing tree is kept.
			try {
				deactivate();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				progressHandle.setProgress(0);
				progressHandle.getProgressBar().setIndeterminate(true);
				((CardLayout)sizePanel.getLayout()).show(sizePanel, "progress");

				String message = Localizer.getString(FileBrowserActions.class, "MSG_READING_FILE_SYSTEM");
				statusBar.showMessage(message, MessageType.INFO);

				loadingHandler.update((Object)null);

				// A tree that already contains the folder, or no tree at all, is left alone; a
				// tree lacking the folder is cleared so the load step rebuilds it from the root.
				if ((findNode(folder) != null) || (treeModel.getRoot() == null)){
					return;
				}

				clearTree();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Load
		Runnable loadRunnable = () -> {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// An existing root means the tree is kept; load then does nothing and finish only
				// selects the folder's node.
				DefaultMutableTreeNode rootNode = treeModel!=null? (DefaultMutableTreeNode)treeModel.getRoot(): null;
				if (rootNode != null) {
					return;
				}

				// Builds the chain root-first. For a directory /a/b it is [/, /a, /a/b]; for a
				// file /a/f.txt it is [/, /a]; a parentless non-directory gives just [itself].
				FileObject parent = folder;
				if (VFSUtils.isDirectory(parent, false)) {
					treePath.addElement(parent);
				}

				while (parent.getParent() != null) {
					treePath.insertElementAt(parent.getParent(), 0);
					parent = parent.getParent();
				}

				if (treePath.isEmpty()) {
					treePath.addElement(parent);
				}

				final FileObject root = (FileObject)treePath.elementAt(0);
				rootNode = new DefaultMutableTreeNode(FileRow.create(root));
				folderTree.setRootVisible(true);
				roots.addElement(rootNode);

				// Lists and sorts each chain folder and records its subdirectories; the first
				// failure queues an error message and ends the walk, leaving the deeper folders
				// out of elementLists.
				for (FileObject entry : (Vector<FileObject>)treePath) {
					try {
						Localizer.log(Level.CONFIG, "Reading directory " + VFSUtils.getDisplayURIWithoutCredentials(entry, null));
						FileObject[] elements = FileUtils.sortEntries(entry.getChildren(), false);
						elementLists.put(entry, elements);

						Arrays.stream(elements).forEach(object -> {
							if (Boolean.TRUE.equals(VFSUtils.isDirectory(object, false))) {
								folders.add(object);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();

						String message = Localizer.formatString(VFSSessionTab.class, "SHOW_FOLDER_FAILED", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(entry, null)});
						messages.addElement(Context.createMessage(message, 15000));

						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Finish
		Runnable finishRunnable = () -> {
			// Maps each child folder node created at one chain level, so the next level finds its
			// parent node by FileObject.
			TreeMap nodeLists = new TreeMap<>(VFSUtils.getFileObjectComparator());

			try {
				if (!roots.isEmpty()) { // root is being retrieved
					DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)roots.elementAt(0);
					treeModel = new DefaultTreeModel(rootNode);
					folderTree.setModel(treeModel);

					DefaultMutableTreeNode toShow = rootNode;

					// Level 0 uses the root node; each later level uses the child node created one
					// level up, clears its children and adds only subdirectories, each with a
					// placeholder. The first folder missing from elementLists ends the walk with
					// nothing to select.
					for (int i = 0, size = treePath.size(); i < size; i++) {
						FileObject entry = (FileObject)treePath.elementAt(i);

						if (!elementLists.containsKey(entry)) {
							toShow = null;
							break;
						}

						DefaultMutableTreeNode folderNode;
						if (i == 0) {
							folderNode = rootNode;
						} else {
							folderNode = (DefaultMutableTreeNode)nodeLists.get(entry);
							if (folderNode == null) {
								continue;
							}

							folderNode.removeAllChildren();
							treeModel.nodeStructureChanged(folderNode);
						}

						FileObject[] children = (FileObject[])elementLists.get(entry);
						for (FileObject child : children) {
							// Files stay out of the tree; the table lists them.
							if (!folders.contains(child)) {
								continue;
							}

							DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(FileRow.create(child));
							childNode.add(new DefaultMutableTreeNode(FileRow.create(VFSSessionTab.readingPlaceholder)));
							folderNode.add(childNode);
							treeModel.nodeStructureChanged(folderNode);
							nodeLists.put(child, childNode);

							// toShow moves to the folder's node when the folder appears as a
							// child; if the folder is the root itself, toShow stays the root node.
							if (child.equals(folder)) {
								toShow = childNode;
							}
						}

						TreePath folderPath = new TreePath(folderNode.getPath());
						// expand opens each chain level; scrolling happens whether or not it does.
						if (expand) {
							folderTree.expandPath(folderPath);
						}
						folderTree.scrollPathToVisible(folderPath);
					}

					// The selection listener is removed while the folder is selected, so the
					// selection does not trigger the handler's own reaction, and loadTable then
					// gets elementLists so the folder's listing is reused rather than read again.
					// The finally block puts the listener back even if selecting fails.
					if (open && (toShow != null)) {
						try {
							folderTree.removeTreeSelectionListener(eventHandler);

							TreePath rootPath = new TreePath(toShow.getPath());
							folderTree.setSelectionPath(rootPath);
						} catch (Exception e) {
						} finally {
							folderTree.addTreeSelectionListener(eventHandler);
						}

						loadTable(elementLists, false);
					}
				} else { // tree already exists, only select the folder
					// Here the tree already holds the folder, and the selection listener stays
					// attached while the node is selected.
					DefaultMutableTreeNode folderNode = findNode(folder);
					if (folderNode != null) {
						try {
							TreePath folderPath = new TreePath(folderNode.getPath());
							if (expand) {
								folderTree.expandPath(folderPath);
							}
							folderTree.scrollPathToVisible(folderPath);
							folderTree.setSelectionPath(folderPath);
						} catch (Exception e) {}
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs whatever happened above: it empties the shared collections, restores the
				// cursor and progress card, shows only the first queued error, and resets loading
				// and the handler's task. loading is reset outside the inner try, so a failing
				// cleanup cannot leave it set.
				try {
					treePath.removeAllElements();
					elementLists.clear();
					nodeLists.clear();
					roots.removeAllElements();

					syncActivation();
					progressHandle.getProgressBar().setIndeterminate(false);
					((CardLayout)sizePanel.getLayout()).show(sizePanel, "label");
					progressHandle.finish();

					statusBar.setMessage((String)null);
					loadingHandler.update((Object)null);

					setCursor(Cursor.getDefaultCursor());

					if (!messages.isEmpty()) {
						owner.getHost().getDockingLayout().addContext((Context)messages.elementAt(0));
					}
					messages.removeAllElements();
				} catch (Exception e) {}

				this.loading = false;
				this.eventHandler.finishTask();
				this.eventHandler.setTask((BackgroundTask)null);

				updateButtons();
			}
		};

		this.loading = true;
		// BackgroundTask receives the three steps in order; failures from start() are ignored, and
		// the task is returned so callers can follow it.
		BackgroundTask backgroundTask = BackgroundTask.create(1, startRunnable, loadRunnable, finishRunnable);
		try {
			backgroundTask.start();
		} catch (Exception e) {}

		updateButtons();

		return backgroundTask;
	}

	/**
	 * Shows a file by listing its parent folder, then selects and scrolls to the file's row once
	 * the loads are done. Calls on the event dispatch thread restart on a new thread; null,
	 * missing and non-file arguments return without any change.
	 */
	public void showFile(final FileObject folder, final boolean selectEntry) {
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> {
				showFile(folder, selectEntry);
			}, "[commons] VFS Session Tab").start();

			return;
		}

		FileObject parent = null;
		try {
			parent = folder.getParent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((folder == null) || !VFSUtils.exists(folder, false) || !VFSUtils.isFile(folder, false)) {
			return;
		}

		Localizer.log(Level.CONFIG, "showFile() " + VFSUtils.getDisplayURIObfuscated(folder, null));

		// showFolder sets loading before it returns, and its finish step starts loadTable, which
		// sets updating, before loading is cleared, so the wait below cannot see both flags clear
		// between the two loads.
		showFolder(parent, true, true);

		// tableRows indices are used as table rows, which holds because the table has no sorter;
		// no row is touched when the file is not in the listing.
		final Runnable selectRunnable = () -> {
			for (int i = 0; i < tableRows.length; i++) {
				if (((FileRow)tableRows[i][0]).userObject.equals(folder)) {
					if (selectEntry) {
						fileTable.getSelectionModel().setSelectionInterval(i, i);
					}

					Rectangle rect = fileTable.getCellRect(i, 0, true);
					fileTable.scrollRectToVisible(rect);

					break;
				}
			}
		};

		new Thread(() -> {
			try {
				// Polls every 10 milliseconds until both the tree and the table loads are over,
				// then selects on the event dispatch thread.
				while (this.loading || this.updating) {
					Thread.sleep(10L);
				}
			} catch (Exception e) {}

			SwingUtilities.invokeLater(selectRunnable);
		}, "[commons] VFS Session Tab").start();
	}

	/**
	 * Lists one folder node's children as a BackgroundTask and adds its subdirectories as nodes,
	 * each with a placeholder child. Unlike showFolder it starts even while loading is set, and it
	 * sets loading itself. Returns null only for a null node.
	 */
	protected BackgroundTask loadNodeChildren(final DefaultMutableTreeNode parent) {
		Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false) + ": node=" + (parent != null));

		if (parent == null) {
			return null;
		}

		// The node's FileRow wraps the folder that is to be listed.
		final ProgressHandle progressHandle = this.statusBar.getProgressHandle();
		final FileObject folder = (FileObject)((FileRow)parent.getUserObject()).userObject;

		// Start
		Runnable startRunnable = () -> {
			try {
				deactivate();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				progressHandle.setProgress(0);
				progressHandle.getProgressBar().setIndeterminate(true);
				((CardLayout)sizePanel.getLayout()).show(sizePanel, "progress");

				String message = Localizer.formatString(FileBrowserActions.class, "MSG_READING", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(folder, this.connection)});
				statusBar.setMessage(message);

				loadingHandler.update((Object)null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Load
		final Vector result = new Vector<>(0);
		final Vector folders = new Vector<>(0);
		Runnable loadRunnable = () -> {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Waits for a running table load, which may be filling cachedFolder and
				// cachedChildren for this same folder.
				try {
					while (updating) {
						Thread.sleep(10L);
					}
				} catch (Exception e) {}

				// Example: the table lists /a (cachedFolder /a) and the user expands /a; the
				// table's listing is reused and the folder is not read a second time.
				if ((this.cachedFolder != null) && this.cachedFolder.equals(folder) && (this.cachedChildren != null)) {
					result.addElement(this.cachedChildren);

					Arrays.stream(this.cachedChildren).forEach(object -> {
						if (Boolean.TRUE.equals(VFSUtils.isDirectory(object, false))) {
							folders.add(object);
						}
					});

					Localizer.log(Level.CONFIG, "Recycled directory contents for " + VFSUtils.getDisplayURIWithoutCredentials(folder, null) + " (createChildNodes)");
				} else {
					Localizer.log(Level.CONFIG, "Reading directory " + VFSUtils.getDisplayURIWithoutCredentials(folder, null));

					FileObject[] elements = VFSUtils.getChildren(folder);
					// A null listing is treated as an empty folder, so the node still loses its
					// placeholder.
					if (elements == null) {
						elements = FileObject.EMPTY_ARRAY;
					}
					elements = FileUtils.sortEntries(elements, false);
					result.addElement(elements);

					Arrays.stream(elements).forEach(object -> {
						if (Boolean.TRUE.equals(VFSUtils.isDirectory(object, false))) {
							folders.add(object);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Finish
		Runnable finishRunnable = () -> {
			try {
				// result stays empty only when the load step threw before it stored a listing.
				if (result.isEmpty()) { // load failed
					String message = Localizer.formatString(FileBrowserActions.class, "MSG_READ_ERROR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(folder, this.connection)});
					statusBar.setMessage(message);
					loadingHandler.update((Object)null);

					return;
				}

				// The placeholder is removed before the real children are added, so a folder
				// without subdirectories ends with no children.
				DefaultMutableTreeNode placeholder = this.eventHandler.getPlaceholderNode(parent);
				if (placeholder != null) {
					parent.remove(placeholder);
				}

				FileObject[] children = (FileObject[])result.elementAt(0);
				for (FileObject child : children) {
					if (!folders.contains(child)) { // do not show files in tree!
						continue;
					}

					DefaultMutableTreeNode node = new DefaultMutableTreeNode(FileRow.create(child));
					parent.add(node);

					node.add(new DefaultMutableTreeNode(FileRow.create(VFSSessionTab.readingPlaceholder)));
				}
				// The structure change drops the parent's own selection, which would empty the table.
				TreePath[] selection = folderTree.getSelectionPaths();
				treeModel.nodeStructureChanged(parent);
				folderTree.setSelectionPaths(selection);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					syncActivation();
					progressHandle.getProgressBar().setIndeterminate(false);
					((CardLayout)sizePanel.getLayout()).show(sizePanel, "label");
					progressHandle.finish();

					statusBar.setMessage((String)null);
					loadingHandler.update((Object)null);

					setCursor(Cursor.getDefaultCursor());
				} catch (Exception e) {}

				// Reset in the finally block, so a failed load still lets the next tree load
				// start.
				this.loading = false;
				this.eventHandler.finishTask();
				this.eventHandler.setTask((BackgroundTask)null);

				updateButtons();
			}
		};

		// Set before the task starts, so showFolder calls made during this load return null.
		this.loading = true;
		BackgroundTask backgroundTask = BackgroundTask.create(1, startRunnable, loadRunnable, finishRunnable);
		try {
			backgroundTask.start();
		} catch (Exception e) {}

		updateButtons();

		return backgroundTask;
	}

	/**
	 * Duplicates, by equals, are ignored.
	 */
	public void addEntryFilter(EntryFilter listener) {
		if (!this.statusListeners.contains(listener)) {
			this.statusListeners.addElement(listener);
		}
	}
	public void removeEntryFilter(EntryFilter listener) {
		this.statusListeners.removeElement(listener);
	}
	public Vector getStatusListeners() {
		return this.statusListeners;
	}

	/**
	 * Takes the focused view's selection; with neither view focused, the entries stay null. The
	 * confirmation appears only when the owner has a host, and failures are printed.
	 */
	protected void copySelection() {
		try {
			FileObject[] entries = null;

			if (this.focusedComponent == this.folderTree) {
				entries = getTreeSelection();
			} else if (this.focusedComponent == this.fileTable) {
				entries = getTableSelection();
			}

			ComponentUtils.copyFilesToClipboard(entries);

			if (this.owner.getHost() != null) {
				String message = Localizer.getString(VFSSessionTab.class, "COPIED_SELECTION");
				this.owner.getHost().getDockingLayout().showMessage(message, MessageType.SUCCESS, 5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the system clipboard.
	 */
	protected void paste(boolean move) {
		paste(move, Toolkit.getDefaultToolkit().getSystemClipboard());
	}

	/** Pastes the entries of the clipboard (the system's, or one that holds the entries dropped). */
	@SuppressWarnings("unchecked")
	protected void paste(boolean move, Clipboard clipboard) {
		// Checks, file access and the copy run off the event dispatch thread, so a call on it
		// restarts on a new thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> {
				paste(move, clipboard);
			}, "[commons] VFS Session Tab").start();

			return;
		}

		// clipboard has no content
		if (!ComponentUtils.hasClipboardContent(clipboard)) {
			showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_EMPTY"));

			return;
		}

		// clipboard does not contain file list
		if (!clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR) && !clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
			showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_NO_ENTRIES"));

			return;
		}

		try {
			Object data;

			// The file flavor is preferred when both flavors are offered.
			if (clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR)) {
				data = clipboard.getData(ComponentUtils.FILE_FLAVOR);
			} else {
				data = clipboard.getData(DataFlavor.javaFileListFlavor);
			}

			// A non-list payload falls through to the unknown-error message at the end.
			if (data instanceof java.util.List) {
				java.util.List ventries = (java.util.List)data;
				if (ventries.isEmpty()) {
					showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_EMPTY_LIST"));

					return;
				}

				// Each rejected entry returns at once, so when the loop ends len equals the list
				// size and the array is full.
				int len = 0;
				Object[] entries = new Object[ventries.size()];
				for (Object entry : ventries) {
					if (entry instanceof File) {
						File file = (File)entry;
						// A move also needs write access to the sources; a single bad entry aborts
						// the whole paste with one message.
						if (!file.exists() || !file.canRead() || (move && !file.canWrite())) {
							showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_INVALID_ENTRY"));

							return;
						}

						entries[len] = file;
					} else if (entry instanceof FileObject) {
						FileObject file = (FileObject)entry;
						if (!VFSUtils.exists(file, false) || !VFSUtils.canRead(file, false) || (move && !VFSUtils.canWrite(file, false))) {
							showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_INVALID_ENTRY"));

							return;
						}

						entries[len] = file;
					} else {
						showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_INVALID_DATA"));

						return;
					}

					len++;
				}

				FileObject[] targets = null;

				// Targets come from the focused view; the ".." row never counts, as
				// getTableSelection drops it.
				if (this.focusedComponent == this.folderTree) {
					targets = getTreeSelection();
				} else if (this.focusedComponent == this.fileTable) {
					targets = getTableSelection();
				}

				if ((targets == null) || (targets.length == 0)) {
					showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_NO_TARGETS"));

					return;
				}

				// A move accepts exactly one target folder; a copy may go to several.
				if (move && (targets.length >= 2)) {
					showStatus(Localizer.getString(VFSSessionTab.class, "MOVE_TOO_MANY_TARGETS"));

					return;
				}

				// Every target must exist, be a directory and be writable, or nothing is pasted.
				for (FileObject object : targets) {
					if (!object.exists() || !VFSUtils.isDirectory(object, false) || !VFSUtils.canWrite(object, false)) {
						showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_INVALID_TARGET"));

						return;
					}
				}

				Icon icon = getIcon();
				// The copy gets this tab's icon, its owner and its connection; the monitor then
				// drives the task dialog shown below.
				TaskMonitor taskMonitor = FileCopier.startCopy(entries, icon, targets,
				                                                  this.owner, 3,
				                                                  Localizer.getGlobalString("COMMONS_HELP_ID_TASK_DIALOG_PASTE"),
				                                                  true, this.connection, move);

				final FileObject[] ftargets = targets;
				taskMonitor.addCompletionListener(event -> {
					// Nothing is refreshed for other monitor statuses.
					if (taskMonitor.getStatus() == 2) {
						// After a copy into a single folder that has a tree node, only that node
						// and the table are reloaded, and the scroll position is kept. Any other
						// case refreshes this tab and every other tab of the dock.
						if ((ftargets.length == 1) && !move && (VFSSessionTab.this.findNode(ftargets[0]) != null)) {
							// Saved so the loadTable call below restores the table's scroll
							// position.
							VFSSessionTab.this.savedVerticalScroll = VFSSessionTab.this.tableScrollPane.getVerticalScrollBar().getValue();
							VFSSessionTab.this.savedHorizontalScroll = VFSSessionTab.this.tableScrollPane.getHorizontalScrollBar().getValue();

							DefaultMutableTreeNode node = VFSSessionTab.this.findNode(ftargets[0]);
							TreePath tpath = new TreePath(node.getPath());
							boolean expanded = VFSSessionTab.this.folderTree.isExpanded(tpath);

							// The node's children are replaced by a single placeholder, so the
							// pasted folders appear when the node is listed again.
							node.removeAllChildren();
							node.add(new DefaultMutableTreeNode(FileRow.create(VFSSessionTab.readingPlaceholder)));
							VFSSessionTab.this.treeModel.nodeStructureChanged(node);
							// The structure change drops the node's own selection, which would empty the table.
							VFSSessionTab.this.folderTree.setSelectionPath(tpath);

							// Clearing the cache keeps loadTable's "same folder" check from
							// skipping the relisting.
							VFSSessionTab.this.cachedFolder = null;
							VFSSessionTab.this.loadTable((TreeMap)null, false);

							// A collapsed node is expanded and its listing left to the tree's
							// expansion listener; expanding an already open node fires no event,
							// so that node is listed directly.
							if (!expanded) {
								VFSSessionTab.this.folderTree.expandPath(tpath);
							} else {
								VFSSessionTab.this.loadNodeChildren(node);
							}
						} else {
							VFSSessionTab.this.reload();

							// Every other tab of the same dock reloads on one extra thread, as the
							// target may be shown there too.
							VFSSession networkDock = (VFSSession)VFSSessionTab.this.owner;
							if (networkDock != null) {
								new Thread(() -> {
									try {
										for (TabItem networkTab : networkDock.getTabs()) {
											if (networkTab == VFSSessionTab.this) {
												continue;
											}

											networkTab.reload();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}, "[commons] VFS Session Tab").start();
							}
						}

						// The first FileSystemWindow in the docking panel, if any, also refreshes
						// its view.
						Dockable[] windows = Dialogs.findDockingPanel(VFSSessionTab.this).findItemsByClass(FileSystemWindow.class);
						FileSystemWindow fileSystemWindow = windows.length >= 1? (FileSystemWindow)windows[0]: null;
						if (fileSystemWindow != null) {
							fileSystemWindow.refreshView();
						}
					}
				});

				// The task dialog goes to the owner's host, which must exist at this point.
				owner.getHost().showTaskDialog(taskMonitor, icon, null, null);

				return;
			}
		} catch (Exception e) {}

		// Reached when the clipboard data is not a list or reading and copying threw.
		showStatus(Localizer.getString(VFSSessionTab.class, "PASTE_UNKNOWN_ERROR"));
	}

	/**
	 * Errors are shown only when the owner has a host.
	 */
	private void showStatus(String message) {
		if (this.owner.getHost() != null) {
			this.owner.getHost().getDockingLayout().showMessage(message, MessageType.ERROR, 5000);
		}
	}

	/**
	 * Connects the search controls to this tab: a change in the controls revalidates the filter
	 * and the buttons later on the event dispatch thread. A null argument prints a stack trace and
	 * leaves search without options, which keeps the search button disabled in updateButtons.
	 */
	public void setSearchOptions(SearchOptions searchOptions) {
		this.searchOptions = searchOptions;
		if (this.searchOptions == null) {
			System.out.println(new Throwable("Search options for VFSSessionTab is null!"));

			return;
		}

		SearchControls searchOptionsPanel = this.searchOptions.getSearchControls();
		searchOptionsPanel.addListener(e -> {
			SwingUtilities.invokeLater(() -> {
				VFSSessionTab.this.eventHandler.validateFilter(false);
				VFSSessionTab.this.updateButtons();
			});
		});

		// The options panel's search button takes buttonSearch_I18N's action command, so the
		// handler treats a click on it as a click on the toolbar button.
		JButton searchButton = searchOptionsPanel.getSearchButton();
		searchButton.setActionCommand(this.buttonSearch_I18N.getActionCommand());
		searchButton.addActionListener(this.eventHandler);
	}

	public void setSessionListener(SessionListener listener) {
		this.sessionListener = listener;
	}

	/**
	 * Restores the layout under the same four keys that storeUnit writes; the path field's Enter
	 * handling is also added here rather than in the constructor.
	 */
	@Override
	public void configureUnit(String version, Configuration literals) {
		UnitConfigs.load(version, literals, this.splitPane, "splitPane");
		UnitConfigs.load(version, literals, this.fileTable, "tableFiles");
		UnitConfigs.load(version, literals, this.pathField, "pathField");
		UnitConfigs.load(version, literals, this.searchField, "searchField");

		this.pathField.addSearchListener(new PathActionListener(this));
	}

	@Override
	public void storeUnit(String version, Configuration literals) {
		UnitConfigs.storeComponent(version, literals, this.splitPane, "splitPane");
		UnitConfigs.storeComponent(version, literals, this.fileTable, "tableFiles");
		UnitConfigs.storeComponent(version, literals, this.pathField, "pathField");
		UnitConfigs.storeComponent(version, literals, this.searchField, "searchField");
	}

	@Override
	public void unitRegistered(UnitRegistry root, String subnode) {}

	@Override
	public void unitUnregistered(UnitRegistry root, String subnode) {}

	public void addTabListener(TabListener listener) {
		if (!this.tabListeners.contains(listener)) {
			this.tabListeners.addElement(listener);
		}
	}
	public void removeTabListener(TabListener listener) {
		this.tabListeners.remove(listener);
	}

	public void setHelpId(String id) {
		this.helpId = id;
	}

	/**
	 * Finds the best matching connection for the file's string form and that connection's tab in
	 * the network dock; without a connected tab, an error message is shown and nothing opens. The
	 * dock and tab are selected on a new thread, then a folder is shown in the tree or a file is
	 * selected in its folder's table.
	 */
	public static void openFile(final FileObject file, final DockingPanel dockPanel) {
		VFSSession networkDock = Dialogs.findNetworkDock(dockPanel);
		if (networkDock == null) {
			return;
		}

		// The connection is chosen from the file's String.valueOf form.
		VFSConnection conn = VFSLibSettings.getManagerNetwork().getBestConnection(String.valueOf(file));
		VFSSessionTab sessionTab = conn != null? networkDock.findTabByConnection(conn): null;
		if ((sessionTab == null) || !sessionTab.isConnected()) {
			String message = Localizer.getString(VFSSessionTab.class, "MISSING_SESSION");
			dockPanel.getDockingLayout().showMessage(message, MessageType.ERROR, 15000);

			return;
		}

		final VFSSessionTab tab = sessionTab;
		new Thread(() -> {
			dockPanel.showItemSelection(networkDock, true);
			tab.getOwner().selectComponent((Component)tab);

			if (VFSUtils.isDirectory(file, false)) {
				tab.showFolder(file, true, true);
			} else {
				tab.showFile(file, true);
			}
		}).start();
	}

	/**
	 * Like openFile, but the URI is resolved to a FileObject with the chosen connection on the
	 * worker thread; a resolve failure is printed and nothing is shown.
	 */
	public static void openUri(VFSURI uri, final DockingPanel dockPanel) {
		VFSSession networkDock = Dialogs.findNetworkDock(dockPanel);
		if (networkDock == null) {
			return;
		}

		final VFSConnection conn = VFSLibSettings.getManagerNetwork().getBestConnection(String.valueOf(uri));
		VFSSessionTab sessionTab = conn != null? networkDock.findTabByConnection(conn): null;
		if ((sessionTab == null) || !sessionTab.isConnected()) {
			String message = Localizer.getString(VFSSessionTab.class, "MISSING_SESSION");
			dockPanel.getDockingLayout().showMessage(message, MessageType.ERROR, 15000);

			return;
		}

		final VFSSessionTab tab = sessionTab;
		new Thread(() -> {
			dockPanel.showItemSelection(networkDock, true);
			tab.getOwner().selectComponent((Component)tab);

			try {
				FileObject file = VFSLibSettings.getManagerNetwork().resolveFile(String.valueOf(uri), conn);
				if (VFSUtils.isDirectory(file, false)) {
					tab.showFolder(file, true, true);
				} else {
					tab.showFile(file, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Drags use the SessionTransferHandler installed on both views by the constructor.
	 */
	public void setDragEnabled(boolean drag) {
		this.dragEnabled = drag;

		this.folderTree.setDragEnabled(drag);
		this.fileTable.setDragEnabled(drag);
	}

	public VFSConnection getConnection() {
		return this.connection;
	}

	/**
	 * Checks the connection on a new thread and returns it; owner must be attached. Going from
	 * connected to down updates the flag and the icon and reloads, which disables the tab, while
	 * going from down to alive only refreshes the icon and leaves connected false, so a real
	 * reconnect still goes through openConnection. Example: after disconnect, userDisconnected
	 * makes the check report down even while the connection is alive.
	 */
	public Thread checkConnection() {
		final DockingPanel dockingPanel = this.owner.getHost();

		// Without a connection there is nothing to check: the tab is marked disconnected and null
		// is returned.
		if (this.connection == null) {
			this.connected = false;
			dockingPanel.refreshItemIcon(this.owner);

			return null;
		}

		Thread thread = new Thread(() -> {
			boolean connected = !VFSSessionTab.this.userDisconnected;
			if (!SwingUtilities.isEventDispatchThread()) {
				connected = (VFSSessionTab.this.connection != null) && VFSSessionTab.this.connection.isConnected() && !VFSSessionTab.this.userDisconnected;
			} else {
				System.out.println(new Throwable("Do not check connection from EDT!"));
			}

			// reload runs after the flag changes, so it takes its disconnected branch and
			// deactivates the tab.
			if (VFSSessionTab.this.connected && !connected) {
				VFSSessionTab.this.connected = connected;
				dockingPanel.refreshItemIcon(VFSSessionTab.this.owner);
				VFSSessionTab.this.reload();

				Localizer.log(Level.WARNING, "Detected dead peer " + VFSSessionTab.this.connection.getName("?"));

				return;
			}

			if (!VFSSessionTab.this.connected && connected) {
				dockingPanel.refreshItemIcon(VFSSessionTab.this.owner);

				return;
			}

			VFSSessionTab.this.connected = connected;
		}, "[commons] VFS Session Tab");

		thread.start();

		return thread;
	}

	/**
	 * With always false and the connection not asking for its dialog first, the same connection is
	 * reopened silently. Otherwise the connection dialog opens, and the entry with this
	 * connection's ID is cloned and opened under its own name and display URI. Nothing happens
	 * without a connection or a VFSSession dock.
	 */
	public void showConnectDialog(boolean always) {
		if (this.connection == null) {
			return;
		}

		Dockable[] networkDocks = Dialogs.findDockingPanel(this).findItemsByClass(VFSSession.class);
		VFSSession networkDock = networkDocks.length >= 1? (VFSSession)networkDocks[0]: null;
		if (networkDock == null) {
			return;
		}

		if (!always && !this.connection.getDisplayBefore(false)) {
			openConnection(this.connection, null, null, true);
		} else {
			NetworkConnectionDialog dialog = networkDock.getConnectionDialog().open(this.connection, null, true);
			if (dialog.getResult() == 3) {
				return;
			}

			VFSConnection connection = null;
			// The dialog may return several connections; only the one whose ID matches this tab's
			// is used, and a failed clone ends the search with no connection.
			VFSConnection[] connections = (VFSConnection[])dialog.getConnections().toArray(new VFSConnection[0]);
			if ((connections != null) && (connections.length >= 1)) {
				for (VFSConnection conn : connections) {
					if (!conn.getID("").equals(this.connection.getID(" "))) {
						continue;
					}

					try {
						connection = conn.clone();
						break;
					} catch (Exception e) {
						break;
					}
				}
			}

			if (connection != null) {
				String name = connection.getName(Localizer.getString(ConnectionMessages.class, "UNKNOWN_CONNECTION"));
				String description = connection.getDisplayURI();

				activate();
				openConnection(connection, name, description, true);
			}
		}
	}

	/**
	 * Only flags and UI state change here: the tab is marked disconnected by the user, and
	 * deactivate disables it, refreshes the icon and drops the keep-alive task once the dock holds
	 * no other tasks for the ID.
	 */
	public void disconnect() {
		if (this.connection == null) {
			return;
		}

		this.connected = false;
		DockingPanel dockingPanel = this.owner.getHost();

		if (this.connection == null) {
			dockingPanel.refreshItemIcon(this.owner);
		}

		this.userDisconnected = true;
		deactivate();
	}

	/**
	 * Disables the tab's collected child components while keeping the status bar enabled so its
	 * messages stay readable, then updates buttons, the keep-alive task and the icon. The view
	 * that had the focus asks for it again at the end.
	 */
	public void deactivate() {
		if (this.suppressDeactivate) {
			this.suppressDeactivate = false;

			return;
		}

		// Recorded before the views are disabled, while hasFocus still tells which one had it.
		if (this.folderTree.hasFocus()) {
			this.lastFocused = this.folderTree;
		} else if (this.fileTable.hasFocus()) {
			this.lastFocused = this.fileTable;
		}

		Localizer.log(Level.CONFIG, "Network session tab deactivated");

		this.active = false;
		Vector components = new Vector<>(0);
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			ComponentUtils.collectComponents(getComponent(i), components, null);
		}
		for (Object object : components) {
			((Component)object).setEnabled(false);
		}
		// Run after the loop, which also disabled the status bar.
		ComponentUtils.setEnabledRecursively(this.statusBar, true);

		updateButtons();
		// An inactive tab gets its keep-alive task removed there.
		updateKeepAlive();

		if (this.owner != null) {
			DockingPanel dockingPanel = this.owner.getHost();
			if (dockingPanel != null) {
				dockingPanel.refreshItemIcon(this.owner);
			}
		}

		if (this.lastFocused == this.folderTree) {
			this.folderTree.requestFocus();
		} else if (this.lastFocused == this.fileTable) {
			this.fileTable.requestFocus();
		}
	}

	/**
	 * Enables the collected child components, then lets updateButtons disable the buttons that the
	 * selection and busy state do not allow.
	 */
	public void activate() {
		Localizer.log(Level.CONFIG, "Network session tab activated");

		this.active = true;
		Vector components = new Vector<>(0);
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			ComponentUtils.collectComponents(getComponent(i), components, null);
		}
		for (Object object : components) {
			((Component)object).setEnabled(true);
		}

		updateButtons();
		updateKeepAlive();

		if (this.owner != null) {
			DockingPanel dockingPanel = this.owner.getHost();
			if (dockingPanel != null) {
				dockingPanel.refreshItemIcon(this.owner);
			}
		}
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Keep-alive tasks are stored in the owning dock under the connection's ID. An active tab
	 * whose connection wants keep-alive gets a periodic task if none exists yet; an inactive one,
	 * or one without keep-alive, removes the task only when the dock reports no tasks for that ID.
	 * Nothing happens without a connection or owner.
	 */
	protected void updateKeepAlive() {
		VFSSession networkDock = (VFSSession)this.owner;

		if ((this.connection == null) || (networkDock == null)) {
			return;
		}

		String id = this.connection.getID(null);
		boolean exists = networkDock.keepAliveTasks.hasTask(id);

		if (isActive() && this.connection.getKeepAlive(false)) {
			if (!exists) {
				Runnable task;
				String description;

				// The keep-alive task either pings the connection's host or resolves the
				// connection's URI through its file system manager, as the connection's ping
				// setting decides.
				if (this.connection.getKeepAlivePing(true)) {
					task = TaskFactory.createPingTask(this.connection.getURIHost(), 1000);
					description = Localizer.getString(this.getClass(), "DESCRIPTION_PING");
				} else {
					task = TaskFactory.createResolveTask(this.connection.getFileSystemManager(), this.connection.getURI(), this.connection.getDisplayURI());
					description = Localizer.getString(this.getClass(), "DESCRIPTION_RESOLVE");
				}

				// 30 is the argument passed to the getter.
				int interval = this.connection.getKeepAliveSeconds(30);
				String name = "Keep Alive Task " + this.connection.getName("");
				description += " (" + this.connection.getName("") + ")";
				// after each keep-alive run the connection is checked: a lost one disables the tab
				PeriodicTask pingTask = new PeriodicTask(() -> {
					task.run();
					checkConnection();
				}, description, name, interval, 1, false);

				networkDock.keepAliveTasks.addTask(id, pingTask);
			}
		} else {
			if (networkDock.getTasks(id).length == 0) {
				networkDock.keepAliveTasks.removeTask(id);
			}
		}
	}

	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * Collects the nodes of the current tree and returns the first whose FileObject equals the
	 * given folder, or null when there is no root or no match; the cost grows with the size of the
	 * tree on each call.
	 */
	protected DefaultMutableTreeNode findNode(FileObject folder) {
		Vector nodes = new Vector<>(0);

		try {
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.treeModel.getRoot();
			if (rootNode == null) {
				return null;
			}

			ComponentUtils.collectNodes(nodes, rootNode);
			for (Object object : nodes) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)object;
				if (((FileObject)((FileRow)node.getUserObject()).userObject).equals(folder)) {
					return node;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			nodes.removeAllElements();
		}

		return null;
	}

	/**
	 * Lists the single selected tree folder into the table. With entertainmentMode set, it runs as
	 * a BackgroundTask with the tab disabled and progress shown; otherwise start runs on the event
	 * dispatch thread, load on a new thread and finish back on the event dispatch thread, without
	 * progress. A listing found in the given map is reused; otherwise the folder is read and its
	 * listing kept in the cachedChildren field.
	 */
	protected BackgroundTask loadTable(final TreeMap cachedChildren, final boolean entertainmentMode) {
		Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false) + ": cachechildren=" + (cachedChildren != null) + ", entertainment=" + entertainmentMode);

		// Only one table load runs at a time; a call made meanwhile returns null.
		if (this.updating) {
			return null;
		}

		TreePath[] selected = this.folderTree.getSelectionPaths();
		FileObject folder = null;
		// No folder is taken when zero or several paths are selected.
		if ((selected != null) && (selected.length == 1)) {
			folder = (FileObject)((FileRow)((DefaultMutableTreeNode)selected[0].getLastPathComponent()).getUserObject()).userObject;
		}
		final FileObject file = folder;

		// An unchanged selection only refreshes the selection info, which also covers null equal
		// to null.
		if (ArrayUtil.areEqual(file, this.cachedFolder)) {
			this.eventHandler.showSelectionInfo((FileObject[])null);

			return null;
		} else if (ArrayUtil.areEqual(file, VFSSessionTab.readingPlaceholder)) {
			return null;
		}

		this.cachedFolder = file;
		this.cachedChildren = null;
		// The table is emptied on the event dispatch thread and no load starts.
		if (file == null) { // no selection or multiple folders selected
			SwingUtilities.invokeLater(() -> {
				VFSSessionTab.this.tableRows = new Object[0][VFSSessionTab.this.columnNames.length];
				((AbstractTableModel)VFSSessionTab.this.fileTable.getModel()).fireTableDataChanged();
				VFSSessionTab.this.fileTable.invalidate();
				VFSSessionTab.this.fileTable.repaint();
			});

			return null;
		}

		final Vector result = new Vector<>(0);
		final ProgressHandle progressHandle = this.statusBar.getProgressHandle();

		// Start
		Runnable startRunnable = () -> {
			try {
				if (entertainmentMode) {
					deactivate();

					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					progressHandle.setProgress(0);
					progressHandle.getProgressBar().setIndeterminate(true);
					((CardLayout)sizePanel.getLayout()).show(sizePanel, "progress");

					String message = Localizer.formatString(FileBrowserActions.class, "MSG_READING", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(file, this.connection)});
					statusBar.setMessage(message);
					loadingHandler.update((Object)null);
				}

				// The old rows go right away, so stale entries are not shown during the listing.
				VFSSessionTab.this.tableRows = new Object[0][VFSSessionTab.this.columnNames.length];
				((AbstractTableModel)VFSSessionTab.this.fileTable.getModel()).fireTableDataChanged();
				VFSSessionTab.this.fileTable.invalidate();
				VFSSessionTab.this.fileTable.repaint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		// Load
		Runnable loadRunnable = () -> {
			try {
				FileObject[] filez = null;
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// The parent decides whether a ".." row is needed.
				FileObject parent = file.getParent();

				// Here cachedChildren is the map parameter, which shadows the field; the field is
				// written through VFSSessionTab.this below.
				if (cachedChildren != null) {
					if (cachedChildren.containsKey(file)) {
						filez = (FileObject[])cachedChildren.get(file);
						Localizer.log(Level.CONFIG, "Recycled directory contents for " + VFSUtils.getDisplayURIWithoutCredentials(file, null) + " (updateFilesTable)");
					}
				}
				if (filez == null) {
					Localizer.log(Level.CONFIG, "Listing directory " + VFSUtils.getDisplayURIWithoutCredentials(file, null));

					filez = VFSUtils.getChildren(file);
					VFSSessionTab.this.cachedChildren = filez;
				}
				filez = FileUtils.sortEntries(filez, false);

				// Example: folder /a/b with entries x and y gives three rows, [.., x, y]; the root
				// folder gives just [x, y].
				int startRow = (parent != null) ? 1:0;
				Object[][] currentRows = new Object[filez.length + startRow][VFSSessionTab.this.columnNames.length];

				if (parent != null) {
					Date modified = new Date(VFSUtils.lastModified(parent, 0L));
					String type = FileBrowserActions.getEntryTypeName(parent);

					// The ".." row shows the parent's attributes, but its FileRow wraps
					// parentPlaceholder so selection code can tell it apart by reference.
					currentRows[0][0] = FileRow.create(VFSSessionTab.parentPlaceholder, VFSSessionTab.this.connection);
					currentRows[0][1] = VFSUtils.getDRWX(parent);
					currentRows[0][2] = VFSUtils.getLength(parent, 0L);
					currentRows[0][3] = type;
					currentRows[0][4] = modified;
				}

				for (int i = 0; i < filez.length; i++) {
					Date modified = new Date(VFSUtils.lastModified(filez[i], 0L));
					String type = FileBrowserActions.getEntryTypeName(filez[i]);

					currentRows[i+startRow][0] = FileRow.create(filez[i], VFSSessionTab.this.connection);
					currentRows[i+startRow][1] = VFSUtils.getDRWX(filez[i]);
					currentRows[i+startRow][2] = VFSUtils.getLength(filez[i], 0L);
					currentRows[i+startRow][3] = type;
					currentRows[i+startRow][4] = modified;
				}

				result.addElement(currentRows);
				VFSSessionTab.this.eventHandler.showSelectionInfo(filez);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty result tells the finish step the load failed.
				result.removeAllElements();
			}
		};

		// Finish
		Runnable finishRunnable = () -> {
			try {
				if (result.isEmpty()) { // load failed
					String message = Localizer.formatString(FileBrowserActions.class, "MSG_READ_ERROR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(file, VFSSessionTab.this.connection)});
					statusBar.setMessage(message);
					loadingHandler.update((Object)null);

					// A failed load still replaces the rows, with an empty table.
					result.addElement(new Object[0][VFSSessionTab.this.columnNames.length]);
				}

				// Cleared before the rows are swapped, so old selected indices cannot point into
				// the new rows.
				VFSSessionTab.this.fileTable.clearSelection();
				VFSSessionTab.this.tableRows = (Object[][])result.elementAt(0);
				((AbstractTableModel)VFSSessionTab.this.fileTable.getModel()).fireTableDataChanged();
				VFSSessionTab.this.fileTable.invalidate();
				VFSSessionTab.this.fileTable.repaint();

				// Restore is skipped when the GUIUnitScrollRestore setting is "false" or nothing
				// was saved; it runs later, after the table is laid out again, and resets both
				// values to -1 so it applies once.
				if (!"false".equals(Localizer.getValue("GUIUnitScrollRestore")) && (VFSSessionTab.this.savedHorizontalScroll != -1) && (VFSSessionTab.this.savedVerticalScroll != -1)) {
					SwingUtilities.invokeLater(() -> {
						VFSSessionTab.this.tableScrollPane.getVerticalScrollBar().setValue(VFSSessionTab.this.savedVerticalScroll);
						VFSSessionTab.this.tableScrollPane.getHorizontalScrollBar().setValue(VFSSessionTab.this.savedHorizontalScroll);
						VFSSessionTab.this.savedVerticalScroll = -1;
						VFSSessionTab.this.savedHorizontalScroll = -1;
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (entertainmentMode) {
						syncActivation();

						progressHandle.getProgressBar().setIndeterminate(false);
						((CardLayout)VFSSessionTab.this.sizePanel.getLayout()).show(VFSSessionTab.this.sizePanel, "label");
						progressHandle.finish();

						setCursor(Cursor.getDefaultCursor());
					}
					result.removeAllElements();
				} catch (Exception e) {}

				// Reset outside the inner try so a failing cleanup cannot block later table loads.
				VFSSessionTab.this.updating = false;
				VFSSessionTab.this.updateButtons();
			}
		};

		// Set before either path starts, so a call made before the start step runs already returns
		// null.
		this.updating = true;

		if (entertainmentMode) {
			BackgroundTask backgroundTask = BackgroundTask.create(1, startRunnable, loadRunnable, finishRunnable);
			try {
				backgroundTask.start();
			} catch (Exception e) {}

			updateButtons();

			return backgroundTask;
		}

		// Either way, start runs on the event dispatch thread, the listing on a separate thread,
		// and finish back on the event dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			startRunnable.run();

			new Thread(() -> {
				loadRunnable.run();
				SwingUtilities.invokeLater(finishRunnable);
			}).start();
		} else {
			SwingUtilities.invokeLater(() -> {
				startRunnable.run();
				new Thread(() -> {
					loadRunnable.run();
					SwingUtilities.invokeLater(finishRunnable);
				}).start();
			});
		}

		return null;
	}

	/**
	 * Empties the tree and installs a model with a null root, so findNode returns null and the
	 * next showFolder builds the tree from the root. Always runs on the event dispatch thread.
	 */
	protected void clearTree() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::clearTree);

			return;
		}

		try {
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.treeModel.getRoot();
			if (rootNode != null) {
				rootNode.removeAllChildren();
				this.treeModel.nodeStructureChanged(rootNode);
			}
			this.treeModel = new DefaultTreeModel(null);
			this.folderTree.setModel(this.treeModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the enabled state of the buttons and actions from the focused view's selection
	 * and the busy flags. A call on the event dispatch thread restarts on a new thread, since the
	 * directory and write checks may go to the remote file system.
	 */
	protected void updateButtons() {
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::updateButtons).start();

			return;
		}

		FileObject[] selection;
		if (this.focusedComponent == this.folderTree) {
			selection = getTreeSelection();
		} else if (this.focusedComponent == this.fileTable) {
			selection = getTableSelection();
		} else {
			selection = FileObject.EMPTY_ARRAY;
		}

		// All four start true only for a non-empty selection and turn false at the first entry
		// that breaks them. Example: a writable directory d plus a writable file f gives directory
		// false, file false and writable and removable true.
		boolean directory = selection.length != 0;
		boolean file = selection.length != 0;
		boolean writable = selection.length != 0;
		boolean removable = selection.length != 0;

		boolean active = isActive();

		for (FileObject object : selection) {
			if (!VFSUtils.isDirectory(object, false) || object.equals(VFSSessionTab.parentPlaceholder)) {
				directory = false;
			}
			if (VFSUtils.isDirectory(object, false)) {
				file = false;
			}
			if (!VFSUtils.canWrite(object, false) || object.equals(VFSSessionTab.parentPlaceholder)) {
				writable = false;
			}
			if (!VFSUtils.canWrite(object, false) || object.equals(VFSSessionTab.parentPlaceholder)) {
				removable = false;
			}
		}
		FileObject[] treeSelection = getTreeSelection();

		// A running tree or table load disables most controls below.
		boolean busy = this.loading || this.updating;

		// Up needs exactly one selected tree folder that is not a root; the length check runs
		// before treeSelection[0] is read.
		this.buttonUp_I18N.setEnabled(active && !busy && (treeSelection.length == 1) && !VFSUtils.isRoot(treeSelection[0]));
		this.buttonReset_I18N.setEnabled(active && !busy);
		this.buttonHome_I18N.setEnabled(active && !busy);

		// New directory and new file need a single kind of target, writable folders, chosen in the
		// tree.
		this.buttonNewDirectory_I18N.setEnabled(active && !busy && directory && writable && (this.focusedComponent == this.folderTree));
		this.buttonNewFile_I18N.setEnabled(active && this.buttonNewDirectory_I18N.isEnabled());
		this.buttonDelete_I18N.setEnabled(active && !busy && removable);

		// Delete, Cut and Copy share the removable rule; Paste asks the handler whether the
		// clipboard can be pasted.
		if (this.actionItems != null) {
			ActionHolder action = ActionHolder.find(this.actionItems, "Delete");
			if (action != null) {
				action.setEnabled(active && !busy && removable);
			}

			action = ActionHolder.find(this.actionItems, "Cut");
			if (action != null) {
				action.setEnabled(active && !busy && removable);
			}

			action = ActionHolder.find(this.actionItems, "Copy");
			if (action != null) {
				action.setEnabled(active && !busy && removable);
			}

			action = ActionHolder.find(this.actionItems, "Paste");
			if (action != null) {
				action.setEnabled(active && !busy && this.eventHandler.canPaste(false));
			}

			action = ActionHolder.find(this.actionItems, "Refresh");
			if (action != null) {
				action.setEnabled(active && !busy);
			}
		}

		// Rename needs exactly one removable entry.
		this.buttonRename_I18N.setEnabled(active && !busy && removable && (selection.length == 1));

		if (this.actionItems != null) {
			ActionHolder action = ActionHolder.find(this.actionItems, "Rename");
			if (action != null) {
				action.setEnabled(active && !busy && removable && (selection.length == 1));
			}
		}

		// The open and edit buttons also depend on what java.awt.Desktop supports on this
		// platform; the hex edit button does not.
		boolean open = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
		this.buttonSystemOpen_I18N.setEnabled(active && !busy && open && file);

		boolean edit = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT);
		this.buttonSystemEdit_I18N.setEnabled(active && !busy && edit && file);

		this.buttonSystemHexEdit_I18N.setEnabled(active && !busy && file);

		this.buttonClose_I18N.setEnabled(active && !busy && this.searchPanel.isShowing());

		// Search needs an attached owner with a host, search options and a session listener, and
		// its pattern must validate while the search panel is showing.
		boolean vfsAvailable = (this.owner != null) && (this.owner.getHost() != null) && (this.searchOptions != null) && (this.sessionListener != null);
		boolean vfsNotEmpty = true;
		if ((this.owner != null) && (this.owner.getHost() != null)) {
			if (this.searchPanel.isShowing()) {
				vfsNotEmpty = this.eventHandler.validateFilter(true);
			}
		}

		this.buttonSearch_I18N.setEnabled(active && !busy && vfsAvailable && vfsNotEmpty && directory);

		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(() -> this.eventHandler.validatePath()).start();
		}

		if (this.actionItems == null) {
			return;
		}

		// The host's Find buttons follow buttonSearch_I18N; the options panel's search button also
		// needs the search panel showing.
		AbstractButton[] buttons = ActionHolder.findButtons(this.actionItems, "Find");
		if (buttons == null) {
			return;
		}

		boolean enabled = this.buttonSearch_I18N.isEnabled();
		for (AbstractButton button : buttons) {
			button.setEnabled(active && !busy && enabled);
		}
		if (this.searchOptions != null) {
			boolean showing = this.searchPanel.isShowing();

			this.searchOptions.getSearchControls().getSearchButton().setEnabled(active && !busy && enabled && showing);
		}
	}

	/**
	 * Builds the layout: a split pane with the toolbar, the hidden search panel and the tree on
	 * the left, the path row and the file table on the right, and a bottom row with the status bar
	 * and the sizePanel CardLayout. Each button gets an action command for the shared handler.
	 */
	private void initComponents() {
		this.splitPane = new JSplitPane();
		JPanel panel1 = new JPanel();
		JPanel panel4 = new JPanel();
		JPanel panel2 = new JPanel();
		this.mainToolBar = new JToolBar();
		this.buttonHome_I18N = new JButton();
		this.buttonReset_I18N = new JButton();
		this.buttonSystemOpen_I18N = new JButton();
		this.buttonSystemEdit_I18N = new JButton();
		this.buttonSystemHexEdit_I18N = new JButton();
		this.buttonNewDirectory_I18N = new JButton();
		this.buttonNewFile_I18N = new JButton();
		this.buttonDelete_I18N = new JButton();
		this.buttonRename_I18N = new JButton();
		this.buttonSearch_I18N = new JButton();
		this.searchPanel = new JPanel();
		this.labelSearch_I18N = new JLabel();
		this.searchField = new SearchField();
		this.searchToolBar = new JToolBar();
		this.buttonClose_I18N = new JButton();
		this.treeScrollPane = new JScrollPane();
		this.folderTree = new JTree();
		JPanel panel6 = new JPanel();
		JPanel panel7 = new JPanel();
		this.pathToolBar = new JToolBar();
		this.buttonUp_I18N = new JButton();
		this.labelPath_I18N = new JLabel();
		this.pathField = new SearchField();
		this.goToolBar = new JToolBar();
		this.buttonGo_I18N = new JButton();
		this.tableScrollPane = new JScrollPane();
		this.fileTable = new JTable();
		JPanel panel3 = new JPanel();
		this.statusBar = new StatusBar();
		this.sizePanel = new JPanel();
		this.sizeLabel = new JLabel();

		setBorder(new EtchedBorder());
		setName("this");
		setLayout(new BorderLayout());

		this.splitPane.setContinuousLayout(true);
		// 260 pixels is the initial divider position; configureUnit may restore a saved one.
		this.splitPane.setDividerLocation(260);
		this.splitPane.setName("splitPane");

		panel1.setName("panel1");
		panel1.setLayout(new BorderLayout());

		panel4.setName("panel4");
		panel4.setLayout(new BorderLayout());

		panel2.setMinimumSize(new Dimension(0, 31));
		panel2.setName("panel2");
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		this.mainToolBar.setFloatable(false);
		this.mainToolBar.setMinimumSize(new Dimension(0, 31));
		this.mainToolBar.setName("toolBar");

		this.buttonHome_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/home_16.png")));
		this.buttonHome_I18N.setToolTipText("Go to the connection's base directory");
		this.buttonHome_I18N.setActionCommand("home");
		this.buttonHome_I18N.setName("buttonHome_I18N");
		this.mainToolBar.add(this.buttonHome_I18N);

		this.buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_closed_16.png")));
		this.buttonReset_I18N.setToolTipText("Close all open directories and create initial view");
		this.buttonReset_I18N.setActionCommand("reset");
		this.buttonReset_I18N.setName("buttonReset_I18N");
		this.mainToolBar.add(this.buttonReset_I18N);

		this.buttonSystemOpen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
		this.buttonSystemOpen_I18N.setToolTipText("Let the system open/execute the entry if an application is configured");
		this.buttonSystemOpen_I18N.setActionCommand("sysopen");
		this.buttonSystemOpen_I18N.setName("buttonSystemOpen_I18N");
		this.mainToolBar.add(this.buttonSystemOpen_I18N);

		this.buttonSystemEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
		this.buttonSystemEdit_I18N.setToolTipText("Let the system start an editor for the entry if configured");
		this.buttonSystemEdit_I18N.setActionCommand("sysedit");
		this.buttonSystemEdit_I18N.setName("buttonSystemEdit_I18N");
		this.mainToolBar.add(this.buttonSystemEdit_I18N);

		this.buttonSystemHexEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png")));
		this.buttonSystemHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the entry if configured");
		this.buttonSystemHexEdit_I18N.setActionCommand("syshexedit");
		this.buttonSystemHexEdit_I18N.setName("buttonSystemHexEdit_I18N");
		this.mainToolBar.add(this.buttonSystemHexEdit_I18N);

		this.buttonNewDirectory_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_add_16.png")));
		this.buttonNewDirectory_I18N.setToolTipText("Create new directories in the selected folders");
		this.buttonNewDirectory_I18N.setActionCommand("newdirectory");
		this.buttonNewDirectory_I18N.setName("buttonNewDirectory_I18N");
		this.mainToolBar.add(this.buttonNewDirectory_I18N);

		this.buttonNewFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/document_add_16.png")));
		this.buttonNewFile_I18N.setToolTipText("Create new files in the selected folders");
		this.buttonNewFile_I18N.setActionCommand("newfile");
		this.buttonNewFile_I18N.setName("buttonNewFile_I18N");
		this.mainToolBar.add(this.buttonNewFile_I18N);

		this.buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		this.buttonDelete_I18N.setToolTipText("Delete the selected entries");
		this.buttonDelete_I18N.setActionCommand("delete");
		this.buttonDelete_I18N.setName("buttonDelete_I18N");
		this.mainToolBar.add(this.buttonDelete_I18N);

		this.buttonRename_I18N.setToolTipText("Renames the selected entry");
		this.buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png")));
		this.buttonRename_I18N.setActionCommand("rename");
		this.buttonRename_I18N.setName("buttonRename_I18N");
		this.mainToolBar.add(this.buttonRename_I18N);

		this.buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
		this.buttonSearch_I18N.setToolTipText("Shows the search panel or starts searching after a valid pattern was entered");
		this.buttonSearch_I18N.setActionCommand("search");
		this.buttonSearch_I18N.setName("buttonSearch_I18N");
		this.mainToolBar.add(this.buttonSearch_I18N);
		panel2.add(this.mainToolBar);

		panel4.add(panel2, BorderLayout.NORTH);

		this.searchPanel.setBorder(new EmptyBorder(3, 3, 5, 3));
		this.searchPanel.setMinimumSize(new Dimension(0, 28));
		this.searchPanel.setName("panelSearch");
		// Label, a field that fills the remaining width, and the close toolbar, in one row.
		this.searchPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));

		this.labelSearch_I18N.setText("Search:  ");
		this.labelSearch_I18N.setName("labelSearch_I18N");
		this.searchPanel.add(this.labelSearch_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		this.searchField.setName("searchField");
		this.searchPanel.add(this.searchField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		this.searchToolBar.setFloatable(false);
		this.searchToolBar.setName("toolBar2");

		this.buttonClose_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		this.buttonClose_I18N.setToolTipText("Close the search panel");
		this.buttonClose_I18N.setActionCommand("close");
		this.buttonClose_I18N.setName("buttonClose_I18N");
		this.searchToolBar.add(this.buttonClose_I18N);
		this.searchPanel.add(this.searchToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

		panel4.add(this.searchPanel, BorderLayout.SOUTH);

		panel1.add(panel4, BorderLayout.NORTH);

		this.treeScrollPane.setName("scrollPaneTree");

		this.folderTree.setName("treeFolders");
		this.treeScrollPane.setViewportView(this.folderTree);

		panel1.add(this.treeScrollPane, BorderLayout.CENTER);

		this.splitPane.setLeftComponent(panel1);

		panel6.setName("panel6");
		panel6.setLayout(new BorderLayout());

		panel7.setBorder(new EmptyBorder(0, 3, 0, 1));
		panel7.setName("panel7");
		// Columns: up toolbar, path label, a 5-pixel gap, the path field filling the rest, and the
		// go toolbar.
		panel7.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		((TableLayout)panel7.getLayout()).setHGap(5);

		this.pathToolBar.setFloatable(false);
		this.pathToolBar.setName("toolBar5");

		this.buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/nav_up_blue_16.png")));
		this.buttonUp_I18N.setToolTipText("Go one directory level up");
		this.buttonUp_I18N.setActionCommand("up");
		this.buttonUp_I18N.setName("buttonUp_I18N");
		this.pathToolBar.add(this.buttonUp_I18N);
		panel7.add(this.pathToolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		this.labelPath_I18N.setText("Path:");
		this.labelPath_I18N.setName("labelPath_I18N");
		panel7.add(this.labelPath_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		this.pathField.setName("pathField");
		panel7.add(this.pathField, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));

		this.goToolBar.setFloatable(false);
		this.goToolBar.setName("toolBar1");

		this.buttonGo_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png")));
		this.buttonGo_I18N.setToolTipText("Show path in tree or table");
		this.buttonGo_I18N.setActionCommand("go");
		this.buttonGo_I18N.setName("buttonGo_I18N");
		this.goToolBar.add(this.buttonGo_I18N);
		panel7.add(this.goToolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.CENTER));

		panel6.add(panel7, BorderLayout.NORTH);

		this.tableScrollPane.setName("scrollPaneTable");

		// A one-row design-time model; the constructor replaces it with SessionTableModel.
		this.fileTable.setModel(new FileTableModel(this, new Object[][]{{null, null, null, null, null}}, new String[]{"Name", "drwx", "Size", "Type", "Modified"}));
		this.fileTable.setShowHorizontalLines(false);
		this.fileTable.setShowVerticalLines(false);
		this.fileTable.setFocusTraversalPolicyProvider(true);
		// 0 is JTable.AUTO_RESIZE_OFF: columns keep their preferred widths and the table scrolls
		// sideways, which is why the horizontal scroll position is saved as well.
		this.fileTable.setAutoResizeMode(0);
		this.fileTable.setName("tableFiles");
		this.tableScrollPane.setViewportView(this.fileTable);

		panel6.add(this.tableScrollPane, BorderLayout.CENTER);

		this.splitPane.setRightComponent(panel6);

		add(this.splitPane, BorderLayout.CENTER);

		panel3.setBorder(new EmptyBorder(0, 5, 0, 5));
		panel3.setName("panel3");
		panel3.setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		((TableLayout)panel3.getLayout()).setHGap(10);

		this.statusBar.setIconVisible(false);
		this.statusBar.setProgressVisible(false);
		this.statusBar.setBorder(null);
		this.statusBar.setName("statusBar");
		panel3.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		this.sizePanel.setName("panelSize");
		// Cards "label" and "progress" are switched by the load steps; the constructor adds the
		// progress card.
		this.sizePanel.setLayout(new CardLayout());

		// Design-time text; the constructor sets it to a single space.
		this.sizeLabel.setText("203 KB");
		this.sizeLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
		this.sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.sizeLabel.setName("labelSize");
		this.sizePanel.add(this.sizeLabel, "label");

		panel3.add(this.sizePanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		add(panel3, BorderLayout.SOUTH);
	}

	/** Keeps the entry the status bar tells of; the status bar's Copy takes its URI. */
	static class SessionLoadingHandler extends LabelTextProvider implements LoadingHandler {
		private final VFSSessionTab tab;
		private Object entry;

		SessionLoadingHandler(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void update(Object entry) {
			setEntry(entry);
		}

		@Override
		public void setEntry(Object entry) {
			this.entry = entry;
		}

		/**
		 * A FileObject entry shows its display URI for the tab's connection; otherwise the status
		 * bar's current message is used, and every update call in this class passes null.
		 */
		@Override
		public String getLabelText(Component component) {
			return this.entry instanceof FileObject ? VFSUtils.getDisplayURIObfuscated((FileObject)this.entry, this.tab.connection)
					: this.tab.statusBar.getMessage();
		}
	}

	/** The rows of the file table: the tab's table rows. */
	static class SessionTableModel extends AbstractTableModel {
		private final VFSSessionTab tab;

		SessionTableModel(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public int getRowCount() {
			return this.tab.tableRows.length;
		}

		@Override
		public int getColumnCount() {
			return this.tab.columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return this.tab.columnNames[column];
		}

		@Override
		public Class getColumnClass(int column) {
			return this.tab.columnClasses[column];
		}

		/**
		 * Rows and columns are model indices into the tab's current tableRows, which loadTable
		 * swaps as a whole.
		 */
		@Override
		public Object getValueAt(int row, int column) {
			return this.tab.tableRows[row][column];
		}
	}

	/** The table model shown at design time. */
	static class FileTableModel extends javax.swing.table.DefaultTableModel {
		/**
		 * The tab argument is not used.
		 */
		FileTableModel(VFSSessionTab tab, Object[][] data, String[] names) {
			super(data, names);
		}
	}

	/** Checks the search pattern as it is typed; Escape closes the search panel. */
	static class SearchKeyListener extends java.awt.event.KeyAdapter {
		private final VFSSessionTab tab;

		SearchKeyListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void keyReleased(java.awt.event.KeyEvent event) {
			// Escape closes the panel through its button; other keys rerun updateButtons, which
			// revalidates the pattern.
			if (event.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE)
				this.tab.buttonClose_I18N.doClick();
			else
				this.tab.updateButtons();
		}
	}

	/** Enter in the search field starts the search. */
	static class SearchActionListener implements java.awt.event.ActionListener {
		private final VFSSessionTab tab;

		SearchActionListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// An invalid pattern leaves the button disabled, so Enter then does nothing.
			if (this.tab.buttonSearch_I18N.isEnabled())
				this.tab.buttonSearch_I18N.doClick();
		}
	}

	/** Enables the search button as the typed pattern becomes valid. */
	static class SearchFocusListener extends java.awt.event.FocusAdapter {
		private final VFSSessionTab tab;

		SearchFocusListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void focusGained(java.awt.event.FocusEvent event) {
			this.tab.updateButtons();
		}
	}

	/** The tree or the table becomes the active view when it gains the focus. */
	static class FolderTreeFocusListener extends java.awt.event.FocusAdapter {
		protected final VFSSessionTab tab;

		FolderTreeFocusListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void focusGained(java.awt.event.FocusEvent event) {
			// The component comes from the event, so the same code serves the tree and, through
			// TableFocusListener, the table.
			this.tab.focusedComponent = event.getComponent();
			this.tab.eventHandler.updateActiveView();
			this.tab.eventHandler.refreshStatus((BackgroundTask)null);
			this.tab.updateButtons();
		}
	}

	/**
	 * Inherits the tree's handling unchanged, so the table becomes the focused view the same way.
	 */
	static class TableFocusListener extends FolderTreeFocusListener {
		TableFocusListener(VFSSessionTab tab) {
			super(tab);
		}
	}

	/** Checks the path as it is typed. */
	static class PathKeyListener extends java.awt.event.KeyAdapter {
		private final VFSSessionTab tab;

		PathKeyListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void keyReleased(java.awt.event.KeyEvent event) {
			// Rechecks the typed path on every key release.
			this.tab.buttonGo_I18N.setEnabled(this.tab.eventHandler.validatePath());
		}
	}

	/** Enter in the path field shows the path. */
	static class PathActionListener implements java.awt.event.ActionListener {
		private final VFSSessionTab tab;

		PathActionListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// Only a valid path, judged by the Go button's state, is shown.
			if (this.tab.buttonGo_I18N.isEnabled())
				this.tab.buttonGo_I18N.doClick();
		}
	}

	/** Shows the context menu of the tree and the table, for the entry under the mouse. */
	static class PopupMouseListener extends java.awt.event.MouseAdapter {
		private final VFSSessionTab tab;

		PopupMouseListener(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public void mousePressed(java.awt.event.MouseEvent event) {
			showPopup(event);
		}

		@Override
		public void mouseReleased(java.awt.event.MouseEvent event) {
			showPopup(event);
		}

		private void showPopup(java.awt.event.MouseEvent event) {
			// Both press and release are checked because platforms differ in which of them is the
			// popup trigger; inactive tabs show no menu.
			if (!event.isPopupTrigger() || !this.tab.isActive())
				return;
			Component component = event.getComponent();
			component.requestFocusInWindow();
			// Right-clicking outside the selection selects just that row or path; right-clicking
			// inside keeps a multiple selection.
			if (component == this.tab.fileTable) {
				int row = this.tab.fileTable.rowAtPoint(event.getPoint());
				if (row >= 0 && !this.tab.fileTable.isRowSelected(row))
					this.tab.fileTable.setRowSelectionInterval(row, row);
			} else {
				TreePath path = this.tab.folderTree.getPathForLocation(event.getX(), event.getY());
				if (path != null && !this.tab.folderTree.isPathSelected(path))
					this.tab.folderTree.setSelectionPath(path);
			}
			// Set directly, as requestFocusInWindow may not have delivered the focus event yet.
			this.tab.focusedComponent = component;
			// The menu copies the buttons' states, so it is built once they follow the new
			// selection, after the folder it selected is listed.
			new Thread(() -> {
				try {
					while (this.tab.loading || this.tab.updating)
						Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				this.tab.updateButtons();
				this.tab.eventHandler.buildPopupMenu(() -> this.tab.popupMenu.show(component, event.getX(), event.getY()));
			}, "[commons] VFS Session Popup").start();
		}
	}

	/**
	 * Bound to the "copy" key of both views.
	 */
	static class CopyAction extends javax.swing.AbstractAction {
		private final VFSSessionTab tab;

		CopyAction(VFSSessionTab tab, String name) {
			super(name);
			this.tab = tab;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			this.tab.copySelection();
		}
	}

	/** Cut deletes the selection, as the Cut action of the tab does. */
	static class CutAction extends javax.swing.AbstractAction {
		private final VFSSessionTab tab;

		CutAction(VFSSessionTab tab, String name) {
			super(name);
			this.tab = tab;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// The selection of the focused view is deleted.
			this.tab.eventHandler.deleteEntries(this.tab.getActiveSelection());
		}
	}

	/** Pastes the entries of the clipboard into the selected folder, moved after Cut. */
	static class PasteAction extends javax.swing.AbstractAction {
		private final VFSSessionTab tab;

		PasteAction(VFSSessionTab tab, String name) {
			super(name);
			this.tab = tab;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// The key paste copies; it runs only when the handler says the clipboard can be
			// pasted.
			if (this.tab.eventHandler.canPaste(false))
				this.tab.paste(false);
		}
	}

	/**
	 * Drags the selected entries out of the tree and the table, and drops files and network
	 * entries on a folder: they are copied there (moved where the drop says so) as a paste does.
	 */
	static class SessionTransferHandler extends javax.swing.TransferHandler {
		private final VFSSessionTab tab;

		SessionTransferHandler(VFSSessionTab tab) {
			this.tab = tab;
		}

		@Override
		public int getSourceActions(JComponent component) {
			// Drags may copy or move.
			return COPY_OR_MOVE;
		}

		@Override
		protected java.awt.datatransfer.Transferable createTransferable(JComponent component) {
			// The source view decides which selection is dragged; an empty selection starts no
			// drag.
			FileObject[] entries = component == this.tab.folderTree ? this.tab.getTreeSelection() : this.tab.getTableSelection();
			return entries.length == 0 ? null : ComponentUtils.createFileTransferable(entries);
		}

		@Override
		public boolean canImport(TransferSupport support) {
			// Only drops are taken, not clipboard pastes, only on an active tab, and only with one
			// of the two file flavors.
			return support.isDrop() && this.tab.isActive() && (support.isDataFlavorSupported(ComponentUtils.FILE_FLAVOR)
					|| support.isDataFlavorSupported(DataFlavor.javaFileListFlavor));
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			Component component = support.getComponent();
			if (component == this.tab.folderTree) {
				// The folder under the drop becomes the selected target; a drop off any path is
				// refused.
				TreePath path = ((JTree.DropLocation)support.getDropLocation()).getPath();
				if (path == null)
					return false;
				this.tab.folderTree.setSelectionPath(path);
			} else {
				// The row under the drop becomes the target. Dropping on the ".." row gives an
				// empty target list, because getTableSelection drops the placeholder, so the paste
				// reports that no target is selected.
				int row = ((JTable.DropLocation)support.getDropLocation()).getRow();
				if (row < 0 || row >= this.tab.fileTable.getRowCount())
					return false;
				this.tab.fileTable.setRowSelectionInterval(row, row);
			}
			this.tab.focusedComponent = component;
			// the entries are read now: the drop's data can't be read once the drop has ended
			Clipboard dropped = new Clipboard("drop");
			try {
				DataFlavor flavor = support.isDataFlavorSupported(ComponentUtils.FILE_FLAVOR) ? ComponentUtils.FILE_FLAVOR : DataFlavor.javaFileListFlavor;
				dropped.setContents(ComponentUtils.createFileTransferable(((java.util.List)support.getTransferable().getTransferData(flavor)).toArray()), null);
			} catch (Exception e) {
				return false;
			}
			// A MOVE drop moves and any other drop copies; the paste itself runs on another
			// thread, so true is returned even if it is later rejected.
			this.tab.paste(support.getDropAction() == MOVE, dropped);
			return true;
		}
	}
}

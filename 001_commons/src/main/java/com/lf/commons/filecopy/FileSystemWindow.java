/*
 * Shows a dockable Swing panel for browsing the local file system, with a folder tree on the left,
 * a file table on the right, toolbars, a hidden search panel, a path field and a status bar. The
 * constructor builds the components and wires one FileSystemActions handler as the listener for
 * the tree, the table and every toolbar button, then installs clipboard and drag-and-drop support.
 * Folders are read in three phases (prepare the UI, list the folder, show the result) guarded by
 * the loadingTree and loadingTable flags, which background threads poll before they act on the
 * selection. The tree selection drives the table, and the table's last listing is kept in
 * currentDirectory and cachedFiles so that createChildNodes can reuse it. Docking attributes live
 * in a shared FileSystemState, and the tree stays empty until configureUnit or refreshView calls
 * startFillingTree.
 */
package com.lf.commons.filecopy;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.FileSystemState;
import com.lf.commons.docking.Dialogs;
import com.lf.commons.docking.dialogs.SearchDialog;
import com.lf.commons.docking.logtab.LogTabHost;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.docking.search.SearchControls;
import com.lf.commons.docking.search.SearchOptions;
import com.lf.commons.docking.session.SessionDockable;
import com.lf.commons.ui.ActionHolder;
import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.gui.BusyIndicator;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.cells.DateCellRenderer;
import com.lf.commons.ui.table.FileRow;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.settings.pages.UnitMode;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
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
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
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
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Displays files and directories and provides functionality to access and
 * manipulate files.
 */
public class FileSystemWindow extends JPanel implements Dockable, Actionable,
        ConfigurableUnit {
    /**
     * Sentinel File for the parent row, with two spaces before "..". updateFilesTable puts it in
     * row 0 whenever the listed folder has a parent. The mouse listener, updateButtons and the
     * drop target recognise it with equals. getSelectedTableFiles instead trims its string form
     * and compares it with "..", so the leading spaces do not matter there.
     */
    public static final File PARENT_DIRECTORY = new File("  ..");

    /**
     * Placeholder entry named by the localized READING_CONTENTS string. It is added as the only
     * child of a folder node that has not been read yet, so the tree draws an expand handle for
     * that node. updateFilesTable ignores a selection of it, and getSelectedTreeFiles returns it
     * like any other File.
     */
    public static File READING_FILE = new File(Localizer.getString(
            FileSystemActions.class, "READING_CONTENTS"));

    /**
     * Holds every docking attribute that the getters and setters below read and write. It is
     * created in the constructor only outside design time.
     */
    protected FileSystemState state;
    protected boolean autoRefresh = true;
    /**
     * Stays null until setSearchOptions runs. notifyActivated then fails on its first call and
     * skips its work, and updateButtons treats a null value as "not searchable", so the search
     * button stays disabled.
     */
    protected SearchOptions searchOptions = null;
    /**
     * Set through setHost. In the shown code it is only checked for null, as one part of the
     * searchable condition in updateButtons.
     */
    protected LogTabHost host = null;
    /**
     * Localized headers filled in the constructor. Their length, five, sets the width of every
     * tableData row, so it must match columnClasses index by index.
     */
    protected String[] columnNames = null;
    /**
     * Column types that FileTableModel reports. In order they are: the FileRow name cell, the
     * access string, the size as Long, the type text and the modification Date. The constructor
     * picks renderers by these classes: Date gets the DateCellRenderer and the others share
     * FileTableCellRenderer.
     */
    protected Class[] columnClasses = new Class[]{FileRow.class, String.class,
            Long.class, String.class, Date.class};
    /**
     * Rows that FileTableModel reads directly. updateFilesTable replaces the whole array rather
     * than editing it in place, then fires tableDataChanged. showFile and the drop target also
     * index into it by row.
     */
    protected Object[][] tableData = null;
    /**
     * Model of folderTree. Its root is null until the handler's read task fills it, which is why
     * findTreeNode returns null for an empty tree.
     */
    protected DefaultTreeModel treeModel;
    /**
     * Shared listener and action executor created in the constructor. It receives tree selection
     * and expansion events, table selection events, and the action events of every toolbar button
     * and of the external search button.
     */
    protected FileSystemActions handler = null;
    protected JPopupMenu popupMenu;
    /**
     * ChangeListeners that receive a bare ChangeEvent when the window is added to or removed from
     * a docking panel, and when it gains or loses focus.
     */
    protected Vector changeListeners = new Vector(0);
    /**
     * Filled by addActionListener with EntryFilter objects. getRegisteredListeners hands out this
     * vector itself, so callers see later additions and removals.
     */
    protected Vector actionListeners = new Vector(0);
    /**
     * TabListeners, kept without duplicates by addResultListener. The vector is created in the
     * constructor, so it is null at design time.
     */
    protected Vector resultListeners;
    /**
     * Help page ID. The Help action is enabled by setActions and run by handleAction only while
     * this is non-null.
     */
    protected String helpId = null;
    /**
     * Remembers the last value given to setDragEnabled, so isDragEnabled does not have to ask the
     * two components.
     */
    protected boolean dragEnabled = false;
    protected BusyIndicator busyIndicator = null;
    /**
     * Backing flag of isActive. activate and deactivate change it together with the enabled state
     * of every child component, and updateButtons disables everything selection-based while it is
     * false.
     */
    protected boolean enabled = true;
    /**
     * The tree or table that last gained focus or was right-clicked. Copy, paste, delete, cut and
     * the button states take their files from this pane only. While it is neither pane, they see
     * an empty selection.
     */
    protected Component focusedComponent = null;
    /**
     * True from the start of a tree read in createChildNodes until the end of its show phase.
     * showFile, the popup listener and createChildNodes itself poll it every 10 ms, and
     * updateButtons disables most buttons while it is set.
     */
    protected boolean loadingTree = false;
    /**
     * The table's counterpart of loadingTree, set for one updateFilesTable run. While it is true,
     * further updateFilesTable calls return at once and createChildNodes waits before it reads.
     */
    protected boolean loadingTable = false;
    /**
     * The folder the table currently lists, or null. updateFilesTable skips the reload when the
     * selection equals it, so setting it to null forces the next update to read the folder again.
     */
    protected File currentDirectory = null;
    /**
     * The raw listFiles result for currentDirectory from its last table read. createChildNodes
     * reuses it when it expands that same folder. It stays null when the listing came from the
     * caller's map in updateFilesTable.
     */
    protected File[] cachedFiles = null;
    /**
     * Table scroll offsets saved before a reload and restored afterwards by updateFilesTable's
     * show phase. A value of -1 means there is nothing to restore, and both are set back to -1
     * after a restore.
     */
    protected int savedVerticalScroll = -1;
    protected int savedHorizontalScroll = -1;
    /**
     * When true, the next deactivate call only clears this flag and returns, so the unit stays
     * active through that one call.
     */
    protected boolean skipNextActivate = false;
    /**
     * The pane that had focus when deactivate ran. activate requests the focus back for it.
     */
    protected JComponent lastFocused = null;
    /**
     * Set by configureUnit. startFillingTree builds the key unitId + ":directory" from it to find
     * the custom start folder.
     */
    protected String unitId = null;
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
    /**
     * Search pattern input. Its key, focus and search listeners keep the search button state
     * current and start the search on Enter.
     */
    protected SearchField searchField;
    private JToolBar searchToolBar;
    protected JButton buttonClose_I18N;
    protected JScrollPane treeScrollPane;
    protected JTree folderTree;
    private JToolBar upToolBar;
    protected JButton buttonUp_I18N;
    private JLabel labelPath_I18N;
    /**
     * Path input. PathKeyListener validates it on every key release, and PathFieldListener, added
     * in configureUnit, presses Go on Enter.
     */
    protected SearchField pathField;
    private JToolBar goToolBar;
    protected JButton buttonGo_I18N;
    protected JScrollPane tableScrollPane;
    protected JTable fileTable;
    protected StatusBar statusBar;
    /**
     * CardLayout panel that switches between the size label ("label") and the status bar's
     * progress bar ("progress") while a folder is read.
     */
    protected JPanel sizeCards;
    protected JLabel sizeLabel;

    /**
     * Creates the {@link FileSystemWindow} instance. Sets only layout-specific
     * attributes, not any content.
     */
    @I18nBundle(entries = {
            @I18nEntry(key = "TITLE", value = "File System"),
            @I18nEntry(key = "TOOLTIP", value = "Shows files and directories of the local file system"),
            @I18nEntry(key = "COPIED_SELECTION", value = "Selection copied to clipboard"),
            @I18nEntry(key = "PASTE_EMPTY", value = "Clipboard is empty"),
            @I18nEntry(key = "PASTE_NO_FILES", value = "No files available"),
            @I18nEntry(key = "PASTE_EMPTY_LIST", value = "Clipboard contains empty files list"),
            @I18nEntry(key = "PASTE_INVALID_FILE", value = "Invalid files from clipboard"),
            @I18nEntry(key = "PASTE_INVALID_DATA", value = "Invalid data from clipboard"),
            @I18nEntry(key = "PASTE_NO_TARGETS", value = "No target directories selected"),
            @I18nEntry(key = "MOVE_TOO_MANY_TARGETS", value = "Multiple target directories selected"),
            @I18nEntry(key = "PASTE_INVALID_TARGET", value = "Targets are not all directories"),
            @I18nEntry(key = "PASTE_UNKNOWN_ERROR", value = "Unknown paste error"),
            @I18nEntry(key = "COLUMN_NAME", value = "Name"),
            @I18nEntry(key = "COLUMN_DRWX", value = "drwx"),
            @I18nEntry(key = "COLUMN_SIZE", value = "Size"),
            @I18nEntry(key = "COLUMN_TYPE", value = "Type"),
            @I18nEntry(key = "COLUMN_MODIFIED", value = "Modified"),
            @I18nEntry(key = "SHOW_FOLDER_FAILED", value = "Folder %dir% could not be found")})
    public FileSystemWindow() {
        // Must run first, because every later step configures the components it creates.
        initComponents();
        // In a GUI builder only the layout is built. Localization, window state, the handler and
        // all listeners exist only at run time, so the fields they set stay null there.
        if (Beans.isDesignTime())
            return;
        // Applies the localized texts to this panel's components, using FileSystemWindow's string
        // bundle.
        Localizer.localize(this, FileSystemWindow.class);
        //
        // Create window attributes
        //
        this.state = new FileSystemState();
        // Title and tooltip come from the TITLE and TOOLTIP entries declared in the I18nBundle
        // annotation above.
        this.state.title = Localizer.getString(FileSystemWindow.class, "TITLE");
        this.state.tooltip = Localizer.getString(FileSystemWindow.class,
                "TOOLTIP");
        // getIcon later loads the icon through IconLoader by this URL's string form.
        this.state.iconUrl = FileSystemWindow.class
                .getResource("/com/lf/commons/resource/folder_16.png");
        this.state.minWidth = 100;
        this.state.minHeight = 100;
        this.state.maxWidth = 1;
        this.state.autoRefresh = true;
        this.state.draggable = false;
        this.state.enabledState = true;
        this.state.closeable = false;
        this.state.pinned = false;
        this.state.stackable = false;
        // The five dock indexes all start at -1 through one chained assignment.
        this.state.leftIndex =
                this.state.rightIndex =
                        this.state.topIndex =
                                this.state.bottomIndex = this.state.floatIndex = -1;
        this.state.host = null;
        // Action names offered to the docking framework. handleAction switches on these exact
        // strings, and setActions and updateButtons look holders up by them, so renaming one means
        // changing all three places.
        this.state.actionNames = new String[]{"Find", "Refresh", "Delete", "Cut",
                "Copy", "Paste", "Rename", "Hide Window", "Help"};
        this.state.actionItems = null;
        this.state.groupName = FileSystemWindow.class.getSimpleName();
        this.resultListeners = new Vector(0);
        // Created before any listener registration below, because the tree, the table and the
        // buttons all register this same object.
        this.handler = new FileSystemActions(this);
        //
        // Handle status bar
        //
        ProgressHandle progress = this.statusBar.getProgressHandle();
        progress.getComponent().getParent().remove(progress.getComponent());
        JProgressBar bar = progress.getProgressBar();
        this.sizeCards.add(bar, "progress");
        // setBusy(null) sets the bar to determinate, so it starts idle.
        this.busyIndicator = new DialogsBusy(this);
        this.busyIndicator.setBusy((Object) null);
        //
        // Adjust tree
        //
        this.folderTree.setShowsRootHandles(false);
        // The handler reacts to tree selection changes. Selecting a single folder is how the table
        // gets its content.
        this.folderTree.addTreeSelectionListener(this.handler);
        // Several folders may be selected at once. updateFilesTable then lists nothing, because it
        // needs exactly one selected path, while New Directory and paste can act on all of the
        // selected folders.
        this.folderTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // Registering with the shared ToolTipManager makes JTree show the tooltips that the cell
        // renderer supplies.
        ToolTipManager.sharedInstance().registerComponent(this.folderTree);
        this.folderTree.setCellRenderer(new FileTreeCellRenderer(this));
        this.folderTree.setLargeModel(true);
        // The handler also receives expansion events, so expanding a node can lead to its children
        // being read.
        this.folderTree.addTreeExpansionListener(this.handler);
        // A single space keeps the label height when there is no text.
        this.statusBar.setMessage(" ");
        this.sizeLabel.setText(" ");
        //
        // Adjust table
        //
        this.columnNames = new String[]{Localizer.getString(
                FileSystemWindow.class, "COLUMN_NAME"), Localizer.getString(
                FileSystemWindow.class, "COLUMN_DRWX"), Localizer.getString(
                FileSystemWindow.class, "COLUMN_SIZE"), Localizer.getString(
                FileSystemWindow.class, "COLUMN_TYPE"), Localizer.getString(
                FileSystemWindow.class, "COLUMN_MODIFIED")};
        // The table starts with zero rows but the full column count, so FileTableModel reports
        // five columns right away.
        this.tableData = new Object[0][this.columnNames.length];
        final FileTableModel model = new FileTableModel(this);
        try {
            // The model is set on the event dispatch thread: directly if this is already that
            // thread, otherwise invokeAndWait blocks until it is done. Either way, the column
            // model used below already holds the five FileTableModel columns.
            Runnable runnable = () -> {
                FileSystemWindow.this.fileTable.setModel(model);
            };
            if (SwingUtilities.isEventDispatchThread())
                runnable.run();
            else
                SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
        }
        // Each preferred width is the base value times 1.28, truncated to int: 135 gives 172, 45
        // gives 57, 80 gives 102, 100 gives 128 and 130 gives 166.
        double ratioLarge = 1.28;
        this.fileTable.getColumnModel().getColumn(0)
                .setPreferredWidth((int) (135.0 * ratioLarge));
        this.fileTable.getColumnModel().getColumn(1)
                .setPreferredWidth((int) (45.0 * ratioLarge));
        this.fileTable.getColumnModel().getColumn(2)
                .setPreferredWidth((int) (80.0 * ratioLarge));
        this.fileTable.getColumnModel().getColumn(3)
                .setPreferredWidth((int) (100.0 * ratioLarge));
        this.fileTable.getColumnModel().getColumn(4)
                .setPreferredWidth((int) (130.0 * ratioLarge));
        FileTableCellRenderer renderer = new FileTableCellRenderer();
        // The FileRow, String and Long column classes share one FileTableCellRenderer. Date is
        // skipped so that the DateCellRenderer registered below handles that column.
        for (int i = 0; i < this.fileTable.getColumnCount(); i++)
            if (this.fileTable.getColumnClass(i) != Date.class)
                this.fileTable.setDefaultRenderer(this.fileTable
                        .getColumnClass(i), renderer);
        // The locale is built from the StatusBar's localized DATE_TIME_LOCALE string.
        Locale locale = new Locale(Localizer.getString(StatusBar.class,
                "DATE_TIME_LOCALE"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(
                DateFormat.FULL, DateFormat.FULL, locale);
        // The date renderer gets two formats: the compact "yyyy-MM-dd  HH:mm" pattern and a FULL
        // date-and-time format in that locale.
        DateCellRenderer dateRenderer = new DateCellRenderer(format, dateTimeInstance);
        this.fileTable.setDefaultRenderer(Date.class, dateRenderer);
        this.fileTable.setShowGrid(false);
        this.fileTable.setIntercellSpacing(new Dimension(0, 0));
        // Table selection changes go to the same handler as the tree events.
        this.fileTable.getSelectionModel().addListSelectionListener(
                this.handler);
        // Column reordering is off, so view column 0 always holds the FileRow that
        // getSelectedTableFiles and the mouse listener read with getValueAt(row, 0).
        this.fileTable.getTableHeader().setReorderingAllowed(false);
        BrowserMouseListener mouseListener = new BrowserMouseListener(this);
        this.fileTable.addMouseListener(mouseListener);
        //
        // Adjust buttons
        //
        Vector vector = new Vector(0);
        ComponentUtils.collectComponents(this.mainToolBar, vector, JButton.class
                .getName());
        ComponentUtils.collectComponents(this.goToolBar, vector, JButton.class
                .getName());
        ComponentUtils.collectComponents(this.searchToolBar, vector,
                JButton.class.getName());
        ComponentUtils.collectComponents(this.upToolBar, vector,
                JButton.class.getName());
        int i = vector.size();
        for (int k = 0; k < i; k++)
            ((JButton) vector.elementAt(k)).addActionListener(this.handler);
        // Only the temporary list is emptied, not the buttons or their listeners.
        vector.removeAllElements();
        //
        // Initialize search field
        //
        ComponentUtils.installContextMenu(this.searchField
                .getTextField());
        // Three listeners on the search field: key releases re-check the buttons and Escape closes
        // the panel, Enter presses Search, and gaining focus refreshes the button states.
        this.searchField.addKeyListener(new SearchKeyListener(this));
        this.searchField
                .addSearchListener(new SearchFieldListener(this));
        this.searchField.addFocusListener(new SearchFocusListener(this));
        // The search panel starts hidden. buttonClose_I18N and the external search button are
        // enabled only while it is showing.
        this.searchPanel.setVisible(false);
        //
        // Initialize shortcuts and menu
        //
        this.folderTree.addFocusListener(new TreeFocusListener(this));
        this.fileTable.addFocusListener(new TableFocusListener(this));
        this.pathField.addKeyListener(new PathKeyListener(this));
        ComponentUtils.installContextMenu(this.pathField.getTextField());
        // Go starts disabled. It is managed after that through the handler's validatePath, which
        // PathKeyListener and updateButtons call.
        this.buttonGo_I18N.setEnabled(false);
        this.popupMenu = new JPopupMenu();
        PopupListener popupListener = new PopupListener(this);
        this.fileTable.addMouseListener(popupListener);
        this.folderTree.addMouseListener(popupListener);
        // The tree and the table share one instance of each clipboard action, stored under the
        // "cut", "copy" and "paste" names that Swing's default key bindings for JTree and JTable
        // look up. The standard shortcuts therefore run these actions instead of Swing's own
        // transfer actions.
        CutAction cutAction = new CutAction(this, "cut");
        this.folderTree.getActionMap().put("cut", cutAction);
        this.fileTable.getActionMap().put("cut", cutAction);
        CopyAction copyAction = new CopyAction(this, "copy");
        this.folderTree.getActionMap().put("copy", copyAction);
        this.fileTable.getActionMap().put("copy", copyAction);
        PasteAction pasteAction = new PasteAction(this, "paste");
        this.folderTree.getActionMap().put("paste", pasteAction);
        this.fileTable.getActionMap().put("paste", pasteAction);
        // One handler serves both components for dragging out and for dropping files on a folder.
        FileTransferHandler transferHandler = new FileTransferHandler(this);
        this.folderTree.setTransferHandler(transferHandler);
        this.fileTable.setTransferHandler(transferHandler);
        //
        // Initialize tree with no content
        //
        this.treeModel = new DefaultTreeModel(null);
        this.folderTree.setModel(this.treeModel);
        this.helpId = Localizer
                .getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_WINDOW");
    }

    @Override
    protected void finalize() throws Throwable {
        // Empties the three listener vectors after the superclass hook when the window is
        // finalized.
        super.finalize();
        if (this.changeListeners != null)
            this.changeListeners.removeAllElements();
        if (this.actionListeners != null)
            this.actionListeners.removeAllElements();
        if (this.resultListeners != null)
            this.resultListeners.removeAllElements();
    }

    /**
     * Returns the ID allocated to this instance.
     *
     * @return String
     */
    @Override
    public String getId() {
        // The ID is the groupName stored in the state. It defaults to the simple class name and
        // setWindowId replaces it.
        return this.state.groupName;
    }

    /**
     * Registers an ID to be allocated to this instance.
     *
     * @param windowId Value to assign to windowId.
     */
    public void setWindowId(String windowId) {
        this.state.groupName = windowId;
    }

    /**
     * Returns the title of the window.
     *
     * @return String
     */
    @Override
    public String getTitle() {
        return this.state.title;
    }

    /**
     * Returns the tool tip of this window.
     *
     * @return String
     */
    @Override
    public String getToolTip() {
        return this.state.tooltip;
    }

    /**
     * Returns the icon of this window.
     *
     * @return ImageIcon
     */
    @Override
    public ImageIcon getIcon() {
        // Asks the shared IconLoader for an icon by the string form of the folder_16.png URL set
        // in the constructor.
        return (ImageIcon) IconLoader.getInstance().getIcon(
                this.state.iconUrl.toString());
    }

    /**
     * Returns the Swing component of this window.
     *
     * @return Component
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Returns the minimum width.
     *
     * @return int
     */
    @Override
    public int getMinWidth() {
        return this.state.minWidth;
    }

    /**
     * Sets the minimum width
     *
     * @param minWidth Value to assign to minWidth
     */
    public void setMinWidth(int minWidth) {
        this.state.minWidth = minWidth;
    }

    /**
     * Returns the minimum height.
     *
     * @return int
     */
    public int getMinHeight() {
        return this.state.minHeight;
    }

    /**
     * Sets the minimum height.
     *
     * @param minHeight Value to assign to minHeight
     */
    public void setMinHeight(int minHeight) {
        this.state.minHeight = minHeight;
    }

    /**
     * Returns the maximum width.
     *
     * @return int
     */
    public int getMaxWidth() {
        return this.state.maxWidth;
    }

    /**
     * Sets the maximum width.
     *
     * @param maxWidth Value to assign to maxWidth
     */
    public void setMaxWidth(int maxWidth) {
        this.state.maxWidth = maxWidth;
    }

    /**
     * Returns true if the window provides an action to refresh its contents.
     *
     * @return boolean
     */
    public boolean isAutoRefresh() {
        return this.state.autoRefresh;
    }

    /**
     * Sets if this window shall provide an action to refresh its contents.
     *
     * @param autoRefresh Value to assign to autoRefresh
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.state.autoRefresh = autoRefresh;
    }

    /**
     * Returns true if the window can be dragged.
     *
     * @return boolean
     */
    public boolean isDraggable() {
        return this.state.draggable;
    }

    /**
     * Sets if the window can be dragged.
     *
     * @param draggable Value to assign to draggable
     */
    public void setDraggable(boolean draggable) {
        this.state.draggable = draggable;
    }

    /**
     * Returns true if the enabled-state can be controlled through a menu or the
     * title bar.
     *
     * @return boolean
     */
    public boolean isEnabledState() {
        return this.state.enabledState;
    }

    /**
     * Sets if the enabled-state can be controlled through a menu or the title
     * bar.
     *
     * @param enabledState Value to assign to enabledState.
     */
    public void setEnabledState(boolean enabledState) {
        this.state.enabledState = enabledState;
    }

    /**
     * Returns true if the window can be closed.
     *
     * @return boolean
     */
    public boolean isClosable() {
        return this.state.closeable;
    }

    /**
     * Specifies if the window can be closed.
     *
     * @param closable Value to assign to closable
     */
    public void setClosable(boolean closable) {
        this.state.closeable = closable;
    }

    /**
     * Returns the pinnable state.
     *
     * @return boolean
     */
    public boolean isPinnable() {
        return this.state.pinned;
    }

    /**
     * Specifies if the window can be pinned.
     *
     * @param pinnable Value to assign to pinnable
     */
    public void setPinnable(boolean pinnable) {
        this.state.pinned = pinnable;
    }

    /**
     * Returns the stackable state.
     *
     * @return boolean
     */
    public boolean isStackable() {
        return this.state.stackable;
    }

    /**
     * Specifies if the window can be added to a stack.
     *
     * @param stackable Value to assign to stackable
     */
    public void setStackable(boolean stackable) {
        this.state.stackable = stackable;
    }

    /**
     * Gets the index of the list of windows on the left side.
     *
     * @return int
     */
    public int getLeftIndex() {
        return this.state.leftIndex;
    }

    /**
     * Sets the index for the list of windows on the left side.
     *
     * @param leftIndex Value to assign to leftIndex.
     */
    public void setLeftIndex(int leftIndex) {
        this.state.leftIndex = leftIndex;
    }

    /**
     * Gets the index of the list of windows on the right side.
     *
     * @return int
     */
    public int getRightIndex() {
        return this.state.rightIndex;
    }

    /**
     * Sets the index of the list of windows on the right side.
     *
     * @param rightIndex Value to assign to rightIndex.
     */
    public void setRightIndex(int rightIndex) {
        this.state.rightIndex = rightIndex;
    }

    /**
     * Gets the index of the list of windows on the top side.
     *
     * @return int
     */
    public int getTopIndex() {
        return this.state.topIndex;
    }

    /**
     * Sets the index of the list of windows on the top side.
     *
     * @param topIndex Value to assign to topIndex.
     */
    public void setTopIndex(int topIndex) {
        this.state.topIndex = topIndex;
    }

    /**
     * Gets the index of the list of windows on the bottom side.
     *
     * @return int
     */
    public int getBottomIndex() {
        return this.state.bottomIndex;
    }

    /**
     * Sets the index of the list of windows on the bottom side.
     *
     * @param bottomIndex Value to assign to bottomIndex.
     */
    public void setBottomIndex(int bottomIndex) {
        this.state.bottomIndex = bottomIndex;
    }

    /**
     * Gets the index of the list of windows at the top-level.
     *
     * @return int
     */
    public int getFloatIndex() {
        return this.state.floatIndex;
    }

    /**
     * Sets the index of the list of windows at the top-level.
     *
     * @param floatIndex Value to assign to floatIndex.
     */
    public void setFloatIndex(int floatIndex) {
        this.state.floatIndex = floatIndex;
    }

    /**
     * Informs this window as it being attached to the given handler.
     *
     * @param host Handler for this window.
     */
    @Override
    public void onAdded(DockingPanel host, int index) {
        // The host is stored before the listeners run, so a listener that calls getDockingPanel
        // already sees the new panel.
        this.state.host = host;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : (Vector<ChangeListener>) this.changeListeners)
            listener.stateChanged(event);
    }

    /**
     * Informs this window as it being detached from the given handler.
     *
     * @param host Leaving handler.
     */
    @Override
    public void onRemoved(DockingPanel host, int index) {
        // The host is cleared first, so listeners see a detached window and getPosition returns
        // -1.
        this.state.host = null;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : (Vector<ChangeListener>) this.changeListeners)
            listener.stateChanged(event);
    }

    /**
     * Informs this window as being moved within the current handler.
     *
     * @param index New index.
     */
    public void onMoved(int index) {
    }

    /**
     * Informs this window as being activated within the current handler.
     *
     * @param index New index.
     */
    @Override
    public void notifyActivated(int index) {
        // Update search options
        try {
            // When searchOptions is still null, this first call throws, and the empty catch ends
            // the method without touching any dialog. Otherwise the dialog message is refreshed,
            // and an open search dialog is closed through its own host.
            this.searchOptions.validate();
            SearchDialog dialog = (SearchDialog) this.searchOptions.getDialog();
            dialog.setMessage(this.searchOptions.getMessage());
            if (dialog.isOpen())
                dialog.getHost().closeItem((Dockable) dialog, false);
        } catch (Exception e) {
        }
    }

    /**
     * Informs this window as being hidden within the current handler.
     *
     * @param index New index.
     */
    @Override
    public void notifyDeactivated(int index) {
    }

    /**
     * Notifies listeners that window has gained the focus.
     *
     * @param index New index.
     */
    @Override
    public void notifyFocused(int index) {
        // Focus and blur fire the same kind of event with no detail. Listeners must ask the window
        // for its current state.
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : (Vector<ChangeListener>) this.changeListeners)
            listener.stateChanged(event);
    }

    /**
     * Notifies listeners that window has lost the focus.
     *
     * @param index New index.
     */
    @Override
    public void notifyBlurred(int index) {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : (Vector<ChangeListener>) this.changeListeners)
            listener.stateChanged(event);
    }

    /**
     * Notifies listener that window was redocked.
     *
     * @param index Current index.
     */
    public void onDocked(int index) {
    }

    /**
     * Notifies listener that window was undocked.
     *
     * @param index Old index.
     */
    public void onUndocked(int index) {
    }

    @Override
    public int getMode() {
        return this.state.mode;
    }

    @Override
    public void setMode(int mode) {
        this.state.mode = mode;
    }

    @Override
    public boolean isFloating() {
        return this.state.floating;
    }

    @Override
    public void setFloating(boolean floating) {
        this.state.floating = floating;
    }

    @Override
    public boolean isFloatable() {
        return this.state.floatable;
    }

    @Override
    public boolean isVisibleByDefault() {
        return this.state.visibleByDefault;
    }

    @Override
    public boolean isSelectedByDefault() {
        return this.state.selectedByDefault;
    }

    @Override
    public void setShown(boolean shown) {
        this.state.shown = shown;
    }

    @Override
    public void setActive(boolean active) {
        this.state.active = active;
    }

    @Override
    public int getPreferredHeight() {
        return this.state.preferredHeight;
    }

    @Override
    public void notifySelecting(int index) {
    }

    @Override
    public void notifyDeselecting(int index) {
    }

    @Override
    public void notifyClosed(int index) {
    }

    /**
     * Returns the handler currently attached to this window.
     *
     * @return DockingPanel
     */
    @Override
    public DockingPanel getDockingPanel() {
        return this.state.host;
    }

    /**
     * Refreshes the view of the file system.
     *
     * @see com.lf.commons.docking.Dockable#refresh()
     */
    @Override
    public void refresh() {
        refreshView();
    }

    /**
     * Refreshes the view of the file system, and returns the thread working on
     * it.
     *
     * @return Thread
     */
    public Thread refreshView() {
        // Saves the table's scroll offsets first. updateFilesTable restores them after the rows
        // are replaced, unless the GUIUnitScrollRestore value is "false".
        this.savedVerticalScroll = this.tableScrollPane.getVerticalScrollBar().getValue();
        this.savedHorizontalScroll = this.tableScrollPane.getHorizontalScrollBar().getValue();
        // While the table has focus and lists a folder, only the table is read again. Clearing
        // currentDirectory and cachedFiles bypasses both the same-folder shortcut and the cache in
        // updateFilesTable, which then lists the selected folder with progress feedback. No thread
        // is returned in this case.
        if (this.fileTable.hasFocus() && this.currentDirectory != null) {
            this.currentDirectory = null;
            this.cachedFiles = null;
            updateFilesTable((TreeMap) null, true);
            return null;
        }
        Thread thread = null;
        // Remembers the first selected folder and whether its node is expanded. Rebuilding the
        // tree replaces the nodes, so the selection has to be found again by File rather than by
        // node.
        File[] files = getSelectedTreeFiles();
        DefaultMutableTreeNode node = null;
        if (files.length >= 1)
            node = findTreeNode(files[0]);
        final boolean expanded
                = node != null
                && this.folderTree
                .isExpanded(new TreePath(node.getPath()));
        // With auto refresh on, the unit is activated if needed and the tree is rebuilt on a
        // worker thread. That thread joins startFillingTree's thread, then reselects the
        // remembered folder on the event thread, expanding it only if it was expanded before.
        if (this.state.autoRefresh) {
            boolean activated = false;
            if (!isActive()) {
                activate();
                activated = true;
            }
            thread = new Thread(() -> {
                Thread thread1 = FileSystemWindow.this.startFillingTree(false);
                try {
                    thread1.join();
                } catch (Exception e) {
                }
                if (files.length >= 1)
                    SwingUtilities.invokeLater(() -> {
                        FileSystemWindow.this.showFolder(files[0], true, expanded);
                    });
            }, "[commons] File System Selector");
            thread.start();
            // If this call activated the unit, activate has already refreshed the host's info, so
            // the method returns the thread without doing that again.
            if (activated)
                return thread;
        } else {
            // With auto refresh off, an active unit is deactivated, which refreshes the host's
            // info. Nothing is rebuilt and the null thread is returned.
            if (isActive()) {
                deactivate();
                return thread;
            }
        }
        // Reached when the active state did not change, so the host's selected info is refreshed
        // here instead.
        getDockingPanel().refreshSelectedInfo(this);
        return thread;
    }

    /**
     * Activates or deactivates the unit according to the refresh setting.
     */
    protected void updateEnabledState() {
        // Brings the active state in line with state.autoRefresh. activate and deactivate each
        // refresh the host's info themselves, so the explicit call at the end runs only when
        // nothing changed. Every read that showed progress calls this at the end, which re-enables
        // the unit that its prepare phase deactivated.
        if (this.state.autoRefresh) {
            if (!isActive()) {
                activate();
                return;
            }
        } else if (isActive()) {
            deactivate();
            return;
        }
        getDockingPanel().refreshSelectedInfo(this);
    }

    /**
     * Returns the actionable unit of this window.
     *
     * @return Actionable
     */
    @Override
    public Actionable getActionable() {
        return this;
    }

    /**
     * Return the position of this window in the current tab.
     *
     * @return The position, starting with 0, if available, otherwise -1.
     */
    public int getPosition() {
        // Returns the index of this window in its host, or -1 while the window is not docked.
        if (this.state.host != null)
            return this.state.host.getItemIndex(this);
        else
            return -1;
    }

    /**
     * Returns the actions of this unit.
     *
     * @return String[]
     */
    @Override
    public String[] getActionNames() {
        return this.state.actionNames;
    }

    /**
     * Integrates the provided action items into the current action set.
     *
     * @param actionItems Actions to integrate.
     */
    @Override
    public void setActions(ActionHolder[] actionItems) {
        // The holders are stored first so that updateButtons can find them. Refresh and Hide
        // Window are enabled whenever they are present, and Help only when a help ID is set.
        // Delete, Cut, Copy, Paste, Rename and Find depend on the selection and are left to
        // updateButtons. A null array clears the holders and skips that update.
        this.state.actionItems = actionItems;
        if (this.state.actionItems == null)
            return;
        ActionHolder holder = ActionHolder.find(actionItems, "Refresh");
        if (holder != null)
            holder.setEnabled(true);
        holder = ActionHolder.find(actionItems, "Hide Window");
        if (holder != null)
            holder.setEnabled(true);
        holder = ActionHolder.find(actionItems, "Help");
        if (holder != null && this.helpId != null)
            holder.setEnabled(true);
        updateButtons();
    }

    /**
     * Clears special actions and restores default actions.
     */
    @Override
    public void clearActions() {
        // After this, updateButtons updates only the window's own buttons and skips holder
        // lookups.
        this.state.actionItems = null;
    }

    /**
     * Executes the action.
     *
     * @param holder Action to execute.
     */
    @Override
    public void handleAction(ActionHolder holder) {
        // The holder name must equal one of the actionNames set in the constructor. Unknown names
        // reach the default branch and do nothing.
        switch (holder.getName()) {
            case "Find":
                // Find goes through the toolbar search button, so the handler decides between
                // opening the panel and searching.
                this.buttonSearch_I18N.doClick();
                break;
            case "Refresh":
                refresh();
                break;
            case "Delete":
            case "Cut":
                // Cut shares the Delete branch. Both pass the selection of the focused pane to the
                // handler's deleteEntries, and they do nothing while neither pane has been
                // focused.
                if (this.focusedComponent == this.folderTree)
                    this.handler.deleteEntries(getSelectedTreeFiles());
                else if (this.focusedComponent == this.fileTable)
                    this.handler.deleteEntries(getSelectedTableFiles());
                break;
            case "Copy":
                copySelection();
                break;
            case "Paste":
                // The Paste action always copies. Moving through pasteFromClipboard(true) is not
                // reached from here.
                pasteFromClipboard(false);
                break;
            case "Rename":
                this.handler.renameEntry();
                break;
            case "Hide Window":
                // Hide Window first closes a visible search panel by clicking its close button.
                // Only a request made while the panel is hidden closes the window through its
                // host.
                if (this.searchPanel.isVisible()) {
                    this.buttonClose_I18N.doClick();
                } else {
                    if (this.state.host != null)
                        this.state.host.closeItem(this, false);
                }
                break;
            case "Help":
                if (this.helpId != null)
                    ArrayUtil.openHelp(this.helpId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns all selected files from the tree.
     *
     * @return File[]
     */
    public File[] getSelectedTreeFiles() {
        // getSelectionPaths returns null when nothing is selected, hence the empty array. Each
        // node's user object is cast to FileRow, and its userObject to File, so every node in this
        // tree must carry a File, including the READING_FILE placeholders.
        TreePath[] paths = this.folderTree.getSelectionPaths();
        if (paths == null)
            return new File[0];
        Vector vector = new Vector(0);
        for (TreePath path : paths) {
            vector
                    .addElement((File) ((FileRow) ((DefaultMutableTreeNode) path
                            .getLastPathComponent()).getUserObject()).userObject);
        }
        // Copies the collected files into an array in selection order.
        int i = vector.size();
        File[] files = new File[i];
        for (int k = 0; k < i; k++)
            files[k] = (File) vector.elementAt(k);
        vector.removeAllElements();
        return files;
    }

    /**
     * Returns all selected files from the table, exluding "..".
     *
     * @return File[]
     */
    public File[] getSelectedTableFiles() {
        int[] rows = this.fileTable.getSelectedRows();
        // getSelectedRows returns an empty array rather than null when no row is selected, so an
        // empty selection passes through the loop and gives an empty array.
        if (rows == null)
            return new File[0];
        Vector vector = new Vector(0);
        for (int row : rows) {
            // Selected indices at or beyond the current row count are skipped instead of read.
            if (row < this.fileTable.getRowCount()) {
                File file = (File) ((FileRow) this.fileTable.getValueAt(row, 0)).userObject;
                // The parent row is left out by comparing the trimmed name with "..". A selection
                // made only of that row therefore gives an empty array.
                if (!file.toString().trim().equals(".."))
                    vector.addElement(file);
            }
        }
        int i = vector.size();
        File[] files = new File[i];
        for (int k = 0; k < i; k++)
            files[k] = (File) vector.elementAt(k);
        vector.removeAllElements();
        return files;
    }

    /**
     * Returns all selected files from the focused file component.
     *
     * @return File[]
     */
    public File[] getSelectedFiles() {
        // Follows focusedComponent rather than the actual keyboard focus. With neither pane
        // recorded, the result is empty.
        if (this.focusedComponent == this.fileTable)
            return getSelectedTableFiles();
        else if (this.focusedComponent == this.folderTree)
            return getSelectedTreeFiles();
        return new File[0];
    }

    /**
     * Selects the specified directory, and also its parent directories and
     * expands it.
     *
     * @param forFile        Directory to show.
     * @param doSelect       Set true if the directory should be appear selected.
     * @param doScrollExpand Set true if the directory should be expanded.
     * @return Thread
     */
    public Thread showFolder(final File forFile, final boolean doSelect,
                             final boolean doScrollExpand) {
        // Anything that is not an existing directory returns null without any work. refreshView
        // and the double-click listener ignore the returned thread.
        if (!forFile.exists() || !forFile.isDirectory())
            return null;
        Localizer.log(Level.CONFIG, "showFolder() " + forFile);
        // The slot stays null when the walk runs on the calling thread, so only callers on the
        // event thread get a thread back.
        final Thread[] thread = new Thread[1];
        Runnable runnable = () -> {
            // After the insert, index 0 is forFile, and the last element is taken as the top
            // directory to find in the tree.
            Vector paths = FileUtils.getParentPath(String.valueOf(forFile));
            paths.insertElementAt(forFile, 0);
            File topDirectory = (File) paths.elementAt(paths.size() - 1);
            DefaultMutableTreeNode node = null;
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) FileSystemWindow.this.treeModel
                    .getRoot();
            // Searches every node collected from the root for the one holding topDirectory. If the
            // tree does not contain it, a warning is logged and the walk stops.
            Vector nodes = new Vector(0);
            ComponentUtils.collectNodes(nodes, rootNode);
            for (DefaultMutableTreeNode node1 : (Vector<DefaultMutableTreeNode>) nodes) {
                if (((File) ((FileRow) node1.getUserObject()).userObject)
                        .equals(topDirectory)) {
                    node = node1;
                    break;
                }
            }
            nodes.removeAllElements();
            if (node == null) {
                paths.removeAllElements();
                Localizer.log(Level.WARNING,
                        "Top-level node could not be found for " + forFile);
                return;
            }
            // For the Unix root "/" there is no level to descend: its node is scrolled into view
            // and selected when doSelect is set.
            if (forFile.getPath().equals("/")) {
                // Assume Unix-type root node
                TreePath path = new TreePath(node.getPath());
                FileSystemWindow.this.folderTree.scrollPathToVisible(path);
                if (doSelect)
                    FileSystemWindow.this.handler.selectAndWait(node);
                paths.removeAllElements();
                return;
            }
            // Builds the chain down from the tree root. Every ancestor of the top node except the
            // tree root is appended to paths, nearest first, and node moves to the tree root.
            // Example: with root R holding A holding the top node D, paths ends with D, A and node
            // becomes R, so the loop below descends R, A, D and on to forFile. When the top node
            // is itself the root, it is dropped from paths and the descent starts from it.
            DefaultMutableTreeNode child;
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
                    .getParent();
            if (parent != null) {
                child = parent;
                while (parent != null) {
                    File file = (File) ((FileRow) parent.getUserObject()).userObject;
                    parent = (DefaultMutableTreeNode) parent.getParent();
                    if (parent != null) {
                        child = parent;
                        paths.addElement(file);
                    }
                }
                node = child;
            } else
                paths.removeElementAt(paths.size() - 1);
            // Descends one level per entry, from the end of paths back to forFile at index 0. Each
            // node is expanded through the handler's expandAndWait before its children are
            // searched for the next file, so lazily read folders are filled first. If a level
            // cannot be found, a warning is logged and the walk stops.
            for (int i = paths.size() - 1; i >= 0; i--) {
                File file = (File) paths.elementAt(i);
                TreePath path = new TreePath(node.getPath());
                FileSystemWindow.this.handler.expandAndWait(node);
                FileSystemWindow.this.folderTree.scrollPathToVisible(path);
                boolean found = false;
                int count = node.getChildCount();
                for (int k = 0; k < count; k++) {
                    File file2 = (File) ((FileRow)
                            ((DefaultMutableTreeNode) node
                                    .getChildAt(k)).getUserObject()).userObject;
                    if (!file.equals(file2))
                        continue;
                    found = true;
                    node = (DefaultMutableTreeNode) node.getChildAt(k);
                    // Only the final level expands the folder (when doScrollExpand is set),
                    // scrolls to it and selects it (when doSelect is set). Intermediate levels are
                    // only expanded and scrolled.
                    if (file2.equals(forFile)) {
                        TreePath path2 = new TreePath(node.getPath());
                        if (doScrollExpand)
                            FileSystemWindow.this.folderTree.expandPath(path2);
                        FileSystemWindow.this.folderTree.scrollPathToVisible(path2);
                        if (doSelect)
                            FileSystemWindow.this.handler.selectAndWait(node);
                    }
                    break;
                }
                if (!found) {
                    paths.removeAllElements();
                    Localizer.log(Level.WARNING,
                            "Parent node could not be found for " + forFile);
                    return;
                }
            }
            paths.removeAllElements();
        };
        // On the event thread, the walk runs on a new thread so that the event thread is not held
        // while every level is expanded. From any other thread it runs inline and null is
        // returned.
        if (SwingUtilities.isEventDispatchThread()) {
            thread[0] = new Thread(runnable,
                    "[commons] File System Window Displayer");
            thread[0].start();
        } else
            runnable.run();
        return thread[0];
    }

    /**
     * Selects the specified file and shows its directory.
     *
     * @param forFile  Directory to show.
     * @param doSelect Set true if the directory should be appear selected.
     */
    public void showFile(File forFile, final boolean doSelect) {
        File parent = null;
        try {
            parent = new File(forFile.getParent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only existing regular files are handled here. Folders go through showFolder.
        if (forFile == null || !forFile.exists() || !forFile.isFile())
            return;
        Localizer.log(Level.CONFIG, "showFile() " + forFile);
        // Shows and selects the parent folder. The row search below waits until loadingTree and
        // loadingTable are false, so it scans the rows listed at that point.
        showFolder(parent, true, true);
        final File file = forFile;
        // Search for the row containing the file
        final Runnable runnable = () -> {
            for (int i = 0; i < tableData.length; i++) {
                File file1 = (File) ((FileRow) tableData[i][0]).userObject;
                if (file1.equals(file)) {
                    if (doSelect)
                        FileSystemWindow.this.fileTable.getSelectionModel()
                                .setSelectionInterval(i, i);
                    Rectangle rect = FileSystemWindow.this.fileTable
                            .getCellRect(i, 0, true);
                    FileSystemWindow.this.fileTable.scrollRectToVisible(rect);
                    return;
                }
            }
        };
        // Polls every 10 ms until neither the tree nor the table is loading, then runs the row
        // search on the event thread.
        new Thread(() -> {
            try {
                while (FileSystemWindow.this.loadingTree
                        || FileSystemWindow.this.loadingTable)
                    Thread.sleep(10);
            } catch (Exception e) {
            }
            SwingUtilities.invokeLater(runnable);
        }, "[commons] File System Displayer").start();
    }

    /**
     * Creates all child nodes of the given node, without waiting for the
     * operation to complete.
     *
     * @param node Internal tree node.
     * @return Task to wait for, if any.
     */
    protected BackgroundTask createChildNodes(DefaultMutableTreeNode node) {
        Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false) + ": node="
                + (node != null));
        // A null node gives no task and sets no loading flag.
        if (node == null)
            return null;
        final ProgressHandle progress = this.statusBar.getProgressHandle();
        final File file = (File) ((FileRow) node.getUserObject()).userObject;
        // Prepare phase: disables the unit, shows the wait cursor, replaces the size label with an
        // indeterminate progress bar and shows the reading message for the folder.
        Runnable fillRunnable = () -> {
            try {
                deactivate();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                progress.start();
                progress.getProgressBar().setIndeterminate(true);
                ((CardLayout) FileSystemWindow.this.sizeCards.getLayout())
                        .show(FileSystemWindow.this.sizeCards, "progress");
                String message = Localizer.formatString(FileSystemActions.class,
                        "MSG_READING", new String[]{"(%dir%)"},
                        new String[]{FileUtils.getDisplayPath(file)});
                FileSystemWindow.this.statusBar.setMessage(message);
                FileSystemWindow.this.busyIndicator.setBusy((Object) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        // Carries the listing from the load phase to the show phase. It stays empty when loading
        // threw, and the show phase reports that as a read error.
        final Vector newFiles = new Vector(0);
        Runnable loadRunnable = () -> {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Wait for table to complete its work
                try {
                    // Waits for a running table load first, because that load may be about to
                    // store the listing that the check below can reuse.
                    while (FileSystemWindow.this.loadingTable)
                        Thread.sleep(10);
                } catch (Exception e) {
                }
                // Reuse the contents last listed for the table if they belong
                // to the same directory
                if (FileSystemWindow.this.currentDirectory != null
                        && FileSystemWindow.this.currentDirectory.equals(file)
                        && FileSystemWindow.this.cachedFiles != null) {
                    newFiles.addElement(FileSystemWindow.this.cachedFiles);
                    Localizer.log(Level.CONFIG, "Recycled directory contents for "
                            + FileUtils.getDisplayPath(file) + " (createChildNodes)");
                } else {
                    Localizer.log(Level.CONFIG,
                            "Reading directory " + FileUtils.getDisplayPath(file));
                    File[] files = file.listFiles();
                    // listFiles returns null when the folder cannot be read. That becomes an empty
                    // listing, so the node gets no children.
                    if (files == null)
                        files = new File[0];
                    newFiles.addElement(FileUtils.sortFiles(files, false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        // Show phase: adds one node for each directory in the listing, skipping plain files, and
        // gives each new node a READING_FILE child so that it can be expanded and read later.
        Runnable showRunnable = () -> {
            try {
                if (newFiles.isEmpty()) {
                    String message = Localizer.formatString(FileSystemActions.class,
                            "MSG_READ_ERROR", new String[]{"(%dir%)"},
                            new String[]{FileUtils.getDisplayPath(file)});
                    FileSystemWindow.this.statusBar.setMessage(message);
                    FileSystemWindow.this.busyIndicator.setBusy((Object) null);
                } else {
                    // When the handler's getDummyChild finds a child, all children are removed
                    // before the folders are added.
                    if (FileSystemWindow.this.handler
                            .getDummyChild(node) != null)
                        node.removeAllChildren();
                    for (File child : ((File[]) newFiles.elementAt(0))) {
                        if (child.isDirectory()) {
                            DefaultMutableTreeNode childNode
                                    = new DefaultMutableTreeNode(FileRow.of(child));
                            node.add(childNode);
                            // Placeholder child so that the node can be expanded
                            childNode.add(new DefaultMutableTreeNode(FileRow
                                    .of(READING_FILE)));
                        }
                    }
                    // Tells the tree that the whole subtree under node changed, so it redraws the
                    // node's new children.
                    FileSystemWindow.this.treeModel.nodeStructureChanged(node);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    updateEnabledState();
                    progress.getProgressBar().setIndeterminate(false);
                    ((CardLayout) FileSystemWindow.this.sizeCards.getLayout())
                            .show(FileSystemWindow.this.sizeCards, "label");
                    progress.finish();
                    FileSystemWindow.this.statusBar.setMessage((String) null);
                    FileSystemWindow.this.busyIndicator.setBusy((Object) null);
                    setCursor(Cursor.getDefaultCursor());
                } catch (Exception e) {
                }
                FileSystemWindow.this.loadingTree = false;
                FileSystemWindow.this.handler.updateActivePane();
                FileSystemWindow.this.handler.updateStatusBar();
                updateButtons();
            }
        };
        // Set before the task starts, so any poller started afterwards waits for this read.
        this.loadingTree = true;
        BackgroundTask task = BackgroundTask.create(1,
                fillRunnable,
                loadRunnable, showRunnable);
        try {
            task.start();
        } catch (Exception e) {
        }
        // Updates the buttons right away so that they reflect the read in progress.
        updateButtons();
        return task;
    }

    /**
     * Creates an HTML description of the properties of the file.
     *
     * @param file File to describe.
     * @return String
     */
    public static String describeFile(File file) {
        // Builds a two-column HTML table from File and FileSystemView properties.
        // DialogsBusy.setTarget shows it as the status bar tooltip for a File target.
        FileSystemView system = FileSystemView.getFileSystemView();
        StringBuilder builder = new StringBuilder(0);
        builder.append("<html><table>");
        builder.append("<tr><td>Name:</td><td>").append(file.toString())
                .append("</td></tr>");
        builder.append("<tr><td colspan='2'><hr></td></tr>");
        // For a floppy drive, the rows that read the file itself (type, length, date and access)
        // are left out, and only the FileSystemView flags follow.
        if (!system.isFloppyDrive(file)) {
            builder.append("<tr><td>").append("File:").append("</td><td>")
                    .append(file.isFile()).append("</td></tr>");
            builder.append("<tr><td>").append("Directory:").append("</td><td>")
                    .append(file.isDirectory()).append("</td></tr>");
            builder.append("<tr><td>").append("Length:").append("</td><td>")
                    .append(file.length()).append("</td></tr>");
            builder.append("<tr><td>").append("Last Modified:")
                    .append("</td><td>").append(new Date(file.lastModified()))
                    .append("</td></tr>");
            builder.append("<tr><td>").append("Access:").append("</td><td>")
                    .append(FileUtils.getAccess(file)).append("</td></tr>");
            builder.append("<tr><td colspan='2'><hr></td></tr>");
        }
        builder.append("<tr><td>").append("Computer Node:").append("</td><td>")
                .append(system.isComputerNode(file)).append("</td></tr>");
        builder.append("<tr><td>").append("Drive:").append("</td><td>")
                .append(system.isDrive(file)).append("</td></tr>");
        builder.append("<tr><td>").append("File System:").append("</td><td>")
                .append(system.isFileSystem(file)).append("</td></tr>");
        builder.append("<tr><td>").append("File System Root:")
                .append("</td><td>").append(system.isFileSystemRoot(file))
                .append("</td></tr>");
        builder.append("<tr><td>").append("Floppy Drive:").append("</td><td>")
                .append(system.isFloppyDrive(file)).append("</td></tr>");
        builder.append("<tr><td>").append("Hidden:").append("</td><td>")
                .append(system.isHiddenFile(file)).append("</td></tr>");
        builder.append("<tr><td>").append("Root:").append("</td><td>")
                .append(system.isRoot(file)).append("</td></tr>");
        builder.append("<tr><td>").append("Traversable:").append("</td><td>")
                .append(system.isTraversable(file)).append("</td></tr>");
        builder.append("</table></html>");
        return builder.toString();
    }

    /**
     * Adds a change listener.
     *
     * @param listener Listener to add.
     */
    public void addChangeListener(ChangeListener listener) {
        this.changeListeners.addElement(listener);
    }

    /**
     * Removes a change listener.
     *
     * @param listener Listener to remove.
     */
    public void removeChangeListener(ChangeListener listener) {
        this.changeListeners.removeElement(listener);
    }

    /**
     * Adds an action listener.
     *
     * @param listener Listener to add.
     */
    public void addActionListener(EntryFilter listener) {
        // Despite the method name, the objects registered here are EntryFilter instances kept in
        // actionListeners.
        this.actionListeners.addElement(listener);
    }

    /**
     * Removes the action listener.
     *
     * @param listener Listener to remove.
     */
    public void removeActionListener(EntryFilter listener) {
        this.actionListeners.removeElement(listener);
    }

    /**
     * Returns all registered listeners.
     *
     * @return Vector
     */
    public Vector getRegisteredListeners() {
        // Returns the live vector itself, not a copy.
        return this.actionListeners;
    }

    /**
     * Copies the selected files from the tree or table.
     */
    protected void copySelection() {
        try {
            File[] selectedFiles = null;
            // Reads the files from the focused pane only.
            if (this.focusedComponent == this.folderTree)
                selectedFiles = getSelectedTreeFiles();
            else if (this.focusedComponent == this.fileTable)
                selectedFiles = getSelectedTableFiles();
            ComponentUtils.copyFilesToClipboard(selectedFiles);
            // The confirmation shows for 5000 ms and only while the window is docked. An exception
            // skips the message.
            if (this.state.host != null) {
                String message = Localizer.getString(FileSystemWindow.class,
                        "COPIED_SELECTION");
                this.state.host.getDockingLayout().showMessage(message,
                        MessageType.INFO, 5000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pastes the clipboard contents.
     *
     * @param cutMode Set true if move operation should be executed.
     */
    protected void pasteFromClipboard(final boolean cutMode) {
        // Called on the event thread, the method runs itself again on a new thread and returns, so
        // the clipboard reads and the per-file checks below do not hold the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                pasteFromClipboard(cutMode);
            }).start();
            return;
        }
        final Clipboard clipboard = Toolkit.getDefaultToolkit()
                .getSystemClipboard();
        // Each failed check shows a localized error for five seconds through showClipboardMessage
        // and stops before anything is copied.
        if (!ComponentUtils.hasClipboardContent(clipboard)) {
            showClipboardMessage(Localizer.getString(FileSystemWindow.class,
                    "PASTE_EMPTY"));
            return;
        }
        // Accepts either the library's FILE_FLAVOR or the standard Java file list flavor, and
        // prefers FILE_FLAVOR when both are available.
        if (!clipboard.isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR)
                && !clipboard
                .isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
            showClipboardMessage(Localizer.getString(FileSystemWindow.class,
                    "PASTE_NO_FILES"));
            return;
        }
        try {
            Object data
                    = clipboard
                    .isDataFlavorAvailable(ComponentUtils.FILE_FLAVOR) ? clipboard
                    .getData(ComponentUtils.FILE_FLAVOR) : clipboard
                    .getData(DataFlavor.javaFileListFlavor);
            // Only list data is handled. Any other data falls through to the unknown-error message
            // at the end.
            if (data instanceof java.util.List) {
                Vector names = new Vector((java.util.List) data);
                if (names.isEmpty()) {
                    showClipboardMessage(Localizer.getString(
                            FileSystemWindow.class, "PASTE_EMPTY_LIST"));
                    return;
                }
                // Every entry must be a local File or a VFS FileObject that exists and is
                // readable, and also writable when moving. One bad entry rejects the whole paste.
                // Example: with cutMode true, one read-only file in the list shows
                // PASTE_INVALID_FILE and nothing is moved.
                int i = 0;
                Object[] sources = new Object[names.size()];
                for (Object entry : names) {
                    if (entry instanceof File) {
                        final File file = (File) entry;
                        if (!file.exists() || !file.canRead()
                                || cutMode && !file.canWrite()) {
                            showClipboardMessage(Localizer.getString(
                                    FileSystemWindow.class, "PASTE_INVALID_FILE"));
                            return;
                        }
                        sources[i] = file;
                    } else if (entry instanceof FileObject) {
                        final FileObject object = (FileObject) entry;
                        if (!VFSUtils.exists(object, false)
                                || !VFSUtils.canRead(object, false)
                                || cutMode && !VFSUtils.canWrite(object, false)) {
                            showClipboardMessage(Localizer.getString(
                                    FileSystemWindow.class, "PASTE_INVALID_FILE"));
                            return;
                        }
                        sources[i] = object;
                    } else {
                        showClipboardMessage(Localizer.getString(
                                FileSystemWindow.class, "PASTE_INVALID_DATA"));
                        return;
                    }
                    i++;
                }
                File[] targets = null;
                // The targets are the selected entries of the focused pane, so in the table the
                // selected rows are the targets, not the listed folder.
                if (this.focusedComponent == this.folderTree)
                    targets = getSelectedTreeFiles();
                else if (this.focusedComponent == this.fileTable)
                    targets = getSelectedTableFiles();
                if (targets == null || targets.length == 0) {
                    showClipboardMessage(Localizer.getString(
                            FileSystemWindow.class, "PASTE_NO_TARGETS"));
                    return;
                }
                // A move accepts exactly one target folder, while a copy may go into several.
                if (cutMode && targets.length >= 2) {
                    showClipboardMessage(Localizer.getString(
                            FileSystemWindow.class, "MOVE_TOO_MANY_TARGETS"));
                    return;
                }
                // Every target must be an existing, writable directory. Selecting a file row as
                // the target therefore rejects the paste.
                for (File target : targets) {
                    if (!target.exists() || !target.isDirectory()
                            || !target.canWrite()) {
                        showClipboardMessage(Localizer.getString(
                                FileSystemWindow.class, "PASTE_INVALID_TARGET"));
                        return;
                    }
                }
                ImageIcon icon = getIcon();
                // Starts copying, or moving when cutMode is set, the checked sources into the
                // targets, and returns the monitor that the completion listener and the task
                // dialog follow.
                final TaskMonitor monitor = FileCopier.startCopy(sources,
                        icon, targets, this, 3,
                        Localizer
                                .getHelpId("COMMONS_HELP_ID_TASK_DIALOG_PASTE"),
                        true, null, cutMode);
                final File[] directories = targets;
                // Reacts only when the monitor reports state 2. A copy into a single directory
                // that has a tree node reloads just that node and the table. Every other
                // successful case refreshes the whole view.
                monitor.addCompletionListener(task -> {
                    if (monitor.getStatus() == 2) {
                        DefaultMutableTreeNode node = directories.length == 1 && !cutMode
                                ? findTreeNode(directories[0]) : null;
                        if (node != null) {
                            // Saves the scroll offsets so that updateFilesTable can restore them
                            // after the table is refilled.
                            FileSystemWindow.this.savedVerticalScroll
                                    = FileSystemWindow.this.tableScrollPane.getVerticalScrollBar().getValue();
                            FileSystemWindow.this.savedHorizontalScroll
                                    = FileSystemWindow.this.tableScrollPane.getHorizontalScrollBar().getValue();
                            TreePath path = new TreePath(node.getPath());
                            boolean expanded
                                    = FileSystemWindow.this.folderTree.isExpanded(path);
                            // Replaces the node's children with one READING_FILE placeholder so
                            // that they are read again. Clearing currentDirectory makes
                            // updateFilesTable list the folder anew, without progress UI.
                            node.removeAllChildren();
                            node.add(new DefaultMutableTreeNode(FileRow
                                    .of(READING_FILE)));
                            FileSystemWindow.this.treeModel.nodeStructureChanged(node);
                            FileSystemWindow.this.currentDirectory = null;
                            updateFilesTable((TreeMap) null, false);
                            // A collapsed node is expanded, which leaves the read to the tree's
                            // expansion handling. An expanded node is read directly with
                            // createChildNodes.
                            if (!expanded)
                                FileSystemWindow.this.folderTree.expandPath(path);
                            else
                                createChildNodes(node);
                        } else
                            refresh();
                        // Then the first SessionDockable in the same docking panel, if there is
                        // one, has its tab item reloaded on a separate thread.
                        Dockable[] items = Dialogs
                                .findDockingPanel(FileSystemWindow.this)
                                .findItemsByClass(SessionDockable.class);
                        final SessionDockable dockable
                                = items.length >= 1 ? (SessionDockable) items[0] : null;
                        if (dockable != null)
                            new Thread(() -> {
                                try {
                                    TabItem item = dockable.getTabItem();
                                    if (item != null)
                                        item.reload();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }, "[commons] File System Window Selector")
                                    .start();
                    }
                });
                // Shows the task dialog for the monitor through the window's host.
                this.state.host.showTaskDialog(monitor, icon,
                        "Commons_PasteTaskDialog", null);
                return;
            }
        } catch (Exception e) {
        }
        // Reached when the data is not a list or an exception occurred.
        showClipboardMessage(Localizer.getString(FileSystemWindow.class,
                "PASTE_UNKNOWN_ERROR"));
    }

    /**
     * Shows an error message.
     *
     * @param message Message to show.
     */
    private void showClipboardMessage(String message) {
        // While the window is not docked, the message is dropped without being shown.
        if (this.state.host != null)
            this.state.host.getDockingLayout().showMessage(message,
                    MessageType.ERROR, 5000);
    }

    /**
     * Sets search information for this complex unit.
     *
     * @param options Search options to use.
     */
    public void setSearchOptions(SearchOptions options) {
        this.searchOptions = options;
        // A null value prints a throwable with a message to standard output and wires nothing.
        // searchOptions still becomes null.
        if (this.searchOptions == null) {
            System.out.println(new Throwable(
                    "Search options for FileSystemWindow is null!"));
            return;
        }
        SearchControls controls = this.searchOptions
                .getSearchControls();
        // Any change of the search controls re-validates the pattern and the button states later,
        // on the event thread.
        controls.addListener(event -> {
            SwingUtilities.invokeLater(() -> {
                FileSystemWindow.this.handler.validateSearchPattern(false);
                updateButtons();
            });
        });
        JButton button = controls.getSearchButton();
        // The external search button gets the toolbar search button's action command, so the
        // handler treats a click on either one the same way.
        button.setActionCommand(this.buttonSearch_I18N.getActionCommand());
        button.addActionListener(this.handler);
    }

    /**
     * Sets the parent tab handler.
     *
     * @param host Associated handler.
     */
    public void setHost(LogTabHost host) {
        this.host = host;
    }

    /**
     * Configures the unit.
     *
     * @param unitId ID
     * @param c1     Configuration store.
     */
    @Override
    public void configureUnit(String unitId, Configuration c1) {
        // Restores the docking settings and the split pane, table, path field and search field
        // state from the store. It then adds the Enter listener for the path field and fills the
        // tree with showInitialDir set, so the configured start folder is opened.
        this.unitId = unitId;
        Dialogs.configureDockable(unitId, c1, this);
        UnitConfigs.load(unitId, c1, this.splitPane, "splitPane");
        UnitConfigs.load(unitId, c1, this.fileTable, "tableFiles");
        UnitConfigs.load(unitId, c1, this.pathField, "pathField");
        UnitConfigs.load(unitId, c1, this.searchField, "searchField");
        this.pathField.addSearchListener(new PathFieldListener(this));
        // Fill tree
        startFillingTree(true);
    }

    /**
     * Stores the unit configuration.
     *
     * @param unitId ID
     * @param c1     Configuration store.
     */
    @Override
    public void storeUnit(String unitId, Configuration c1) {
        Dialogs.storeDockable(unitId, c1, this);
        UnitConfigs.store(unitId, c1, this.splitPane, "splitPane");
        UnitConfigs.store(unitId, c1, this.fileTable, "tableFiles");
        UnitConfigs.store(unitId, c1, this.pathField, "pathField");
        UnitConfigs.store(unitId, c1, this.searchField, "searchField");
        // Save a directory name for startup configuration
        try {
            // Saves the first selected tree folder under unitId + ":directory", or an empty string
            // when none is selected. startFillingTree looks up a value under the same key when the
            // start mode is MODE_CUSTOM.
            File[] files = getSelectedTreeFiles();
            String dir
                    = files == null || files.length < 1 ? "" : files[0]
                    .getAbsolutePath();
            c1.putEntry(unitId + ":directory", dir);
        } catch (Exception e) {
        }
    }

    /**
     * Called if the unit was registered.
     *
     * @param registry Registry.
     * @param unitId   ID
     */
    @Override
    public void unitRegistered(UnitRegistry registry, String unitId) {
    }

    /**
     * Called if the unit was unregistered.
     *
     * @param registry Registry.
     * @param unitId   ID
     */
    @Override
    public void unitUnregistered(UnitRegistry registry, String unitId) {
    }

    /**
     * Adds a listener to the handler.
     *
     * @param listener Listener to add.
     */
    public void addResultListener(TabListener listener) {
        // A listener that is already registered is not added twice.
        if (!this.resultListeners.contains(listener))
            this.resultListeners.addElement(listener);
    }

    /**
     * Removes a search listener from the handler.
     *
     * @param listener Listener to remove.
     */
    public void removeResultListener(TabListener listener) {
        this.resultListeners.remove(listener);
    }

    /**
     * Sets the ID pattern for help pages.
     *
     * @param helpId Value to assign to helpId
     */
    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    /**
     * Searches for the first instance of the {@link FileSystemWindow} and shows
     * the specified file path in the tree and table.
     *
     * @param file File or directory to show.
     * @param host Parent host to search in.
     */
    public static void showPath(final File file, DockingPanel host) {
        // Uses the first FileSystemWindow found in the host and does nothing when there is none.
        // The work runs on a new thread, so showFolder walks the tree inline there instead of
        // starting another thread.
        Dockable[] items = host.findItemsByClass(FileSystemWindow.class);
        if (items.length == 0)
            return;
        final FileSystemWindow fileWindow = (FileSystemWindow) items[0];
        new Thread(() -> {
            host.showItem(fileWindow);
            if (file.isDirectory())
                fileWindow.showFolder(file, true, true);
            else
                fileWindow.showFile(file, true);
        }, "[commons] File System Window Searcher").start();
    }

    /**
     * Enables or disables dragging for all source components.
     *
     * @param state Use true to enable.
     */
    public void setDragEnabled(boolean state) {
        // Sets the flag and turns dragging on or off for both source components.
        this.dragEnabled = state;
        this.folderTree.setDragEnabled(state);
        this.fileTable.setDragEnabled(state);
    }

    /**
     * Returns true if dragging is possible.
     *
     * @return boolean
     */
    public boolean isDragEnabled() {
        return this.dragEnabled;
    }

    /**
     * Deactivates the unit.
     */
    public void deactivate() {
        // A pending skipNextActivate uses up this call entirely. Focus, components and buttons
        // stay as they are.
        if (this.skipNextActivate) {
            this.skipNextActivate = false;
            return;
        }
        // Remembers which pane had focus so that activate can return the focus to it.
        if (this.folderTree.hasFocus())
            this.lastFocused = this.folderTree;
        else if (this.fileTable.hasFocus())
            this.lastFocused = this.fileTable;
        Localizer.log(Level.CONFIG, "File system deactivated");
        this.enabled = false;
        // Collects the descendants of each direct child and disables them, then disables the
        // status bar recursively as well.
        Vector components = new Vector(0);
        int count = getComponentCount();
        for (int i = 0; i < count; i++)
            ComponentUtils.collectComponents(getComponent(i), components,
                    null);
        for (Component c : (Vector<Component>) components)
            c.setEnabled(false);
        ComponentUtils.setEnabledRecursively(this.statusBar, false);
        updateButtons();
        DockingPanel host = getDockingPanel();
        if (host != null)
            host.refreshSelectedInfo(this);
    }

    /**
     * Activates the unit.
     */
    public void activate() {
        Localizer.log(Level.CONFIG, "File system activated");
        // Re-enables every collected component, then updates the buttons, because a blanket enable
        // also turns on buttons that the current selection should leave off.
        this.enabled = true;
        Vector components = new Vector(0);
        int count = getComponentCount();
        for (int i = 0; i < count; i++)
            ComponentUtils.collectComponents(getComponent(i), components,
                    null);
        for (Component c : (Vector<Component>) components)
            c.setEnabled(true);
        updateButtons();
        DockingPanel host = getDockingPanel();
        if (host != null)
            host.refreshSelectedInfo(this);
        // Gives the focus back to the pane that had it when the unit was deactivated.
        if (this.lastFocused == this.folderTree)
            this.folderTree.requestFocus();
        else if (this.lastFocused == this.fileTable)
            this.fileTable.requestFocus();
    }

    /**
     * Returns true if the unit is active.
     *
     * @return boolean
     */
    public boolean isActive() {
        return this.enabled;
    }

    /**
     * Returns the tree node for the file, or null.
     *
     * @param file File to search for.
     * @return DefaultMutableTreeNode
     */
    protected DefaultMutableTreeNode findTreeNode(File file) {
        // Linear search over every node collected from the root. It returns the first node whose
        // File equals the argument, or null for an empty tree, no match or an exception.
        Vector nodes = new Vector(0);
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.treeModel
                    .getRoot();
            if (node == null)
                return null;
            ComponentUtils.collectNodes(nodes, node);
            for (Object obj : nodes) {
                node = (DefaultMutableTreeNode) obj;
                File file2 = (File) ((FileRow) node.getUserObject()).userObject;
                if (file2.equals(file))
                    return node;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Only the temporary node list is emptied. The tree itself is not changed.
            nodes.removeAllElements();
        }
    }

    /**
     * Fills the file table with all contents of the currently selected
     * directory.
     * <p>
     * The given map (if not null) will be used to get the previous content
     * of the current directory, if existing, rather than calling the method for
     * reading the directory a second time.
     *
     * @param may           Previous directories contents.
     * @param enterTainment true if a background thread and GUI entertainment
     *                      should be used, false otherwise.
     * @return BackgroundTask
     */
    protected BackgroundTask updateFilesTable(TreeMap may, boolean enterTainment) {
        Localizer.log(Level.CONFIG, ArrayUtil.describeCaller(false)
                + ": cachechildren=" + (may != null) + ", entertainment="
                + enterTainment);
        // Only one table load runs at a time. A call made during a load returns null and is
        // dropped, not queued.
        if (this.loadingTable)
            return null;
        TreePath[] paths = this.folderTree.getSelectionPaths();
        File file = null;
        Object o = null;
        // The table follows the tree only when exactly one folder is selected. No selection or
        // several give null, which empties the table.
        if (paths != null && paths.length == 1)
            file = (File) ((FileRow) ((DefaultMutableTreeNode) paths[0]
                    .getLastPathComponent()).getUserObject()).userObject;
        final File forFile = file;
        // When the folder is already listed, only the status text is updated, with null in place
        // of a listing. Two nulls also land here, so an empty table with no selection is not
        // cleared again.
        if (java.util.Objects.equals(forFile, this.currentDirectory)) {
            this.handler.showDirectoryStatus((File[]) null);
            return null;
        }
        // A selected placeholder node loads nothing and leaves currentDirectory as it is.
        if (java.util.Objects.equals(forFile, READING_FILE))
            return null;
        // currentDirectory is claimed before loading starts, and cachedFiles is reset so that a
        // listing of the previous folder is never reused for this one.
        this.currentDirectory = forFile;
        this.cachedFiles = null;
        if (forFile == null) {
            // No single folder is selected: the rows are cleared later on the event thread,
            // without any read or progress UI.
            SwingUtilities.invokeLater(() -> {
                FileSystemWindow.this.tableData = new Object[0][FileSystemWindow.this.columnNames.length];
                ((AbstractTableModel) FileSystemWindow.this.fileTable.getModel())
                        .fireTableDataChanged();
                FileSystemWindow.this.fileTable.invalidate();
                FileSystemWindow.this.fileTable.repaint();
            });
            return null;
        }
        // Carries the built rows from the load phase to the show phase. An empty vector means the
        // load failed.
        final Vector newValues = new Vector(0);
        final ProgressHandle progress = this.statusBar.getProgressHandle();
        // With entertainment, shows the same progress UI as createChildNodes. In every case the
        // table is emptied first, so old rows are not visible while the folder is read.
        Runnable fillRunnable = () -> {
            try {
                if (enterTainment) {
                    deactivate();
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    progress.start();
                    progress.getProgressBar().setIndeterminate(true);
                    ((CardLayout) FileSystemWindow.this.sizeCards.getLayout())
                            .show(FileSystemWindow.this.sizeCards, "progress");
                    String message = Localizer.formatString(FileSystemActions.class,
                            "MSG_READING", new String[]{"(%dir%)"},
                            new String[]{FileUtils.getDisplayPath(forFile)});
                    FileSystemWindow.this.statusBar.setMessage(message);
                    FileSystemWindow.this.busyIndicator.setBusy((Object) null);
                }
                FileSystemWindow.this.tableData = new Object[0][FileSystemWindow.this.columnNames.length];
                ((AbstractTableModel) FileSystemWindow.this.fileTable
                        .getModel()).fireTableDataChanged();
                FileSystemWindow.this.fileTable.invalidate();
                FileSystemWindow.this.fileTable.repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        Runnable loadRunnable = () -> {
            try {
                File[] files = null;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                File parent = forFile.getParentFile();
                // Reuses a listing from the caller's map when it has one for this folder.
                // Otherwise the folder is listed and the unsorted result is stored in cachedFiles
                // for createChildNodes.
                if (may != null && may.containsKey(forFile)) {
                    files = (File[]) may.get(forFile);
                    Localizer
                            .log(Level.CONFIG, "Recycled directory contents for "
                                    + FileUtils.getDisplayPath(forFile) + " (updateFilesTable)");
                }
                if (files == null) {
                    Localizer.log(Level.CONFIG,
                            "Listing directory " + FileUtils.getDisplayPath(forFile));
                    files = forFile.listFiles();
                    FileSystemWindow.this.cachedFiles = files;
                }
                files = FileUtils.sortFiles(files, false);
                // Row 0 is the ".." entry whenever the folder has a parent, and it carries the
                // parent's access, size, type and date. The file rows are then shifted by used.
                // Example: a folder with three entries and a parent gives four rows, with the
                // entries in rows 1 to 3, while a drive root with three entries gives three rows.
                int used = parent != null ? 1 : 0;
                Object[][] newTableData = new Object[files.length + used][FileSystemWindow.this.columnNames.length];
                if (parent != null) {
                    Date date = new Date(parent.lastModified());
                    String type = FileSystemActions.describeFile(parent);
                    newTableData[0][0] = FileRow.of(PARENT_DIRECTORY);
                    newTableData[0][1] = FileUtils.getAccess(parent);
                    newTableData[0][2] = Long.valueOf(parent.length());
                    newTableData[0][3] = type;
                    newTableData[0][4] = date;
                }
                for (int i = 0; i < files.length; i++) {
                    Date date = new Date(files[i].lastModified());
                    String type = FileSystemActions.describeFile(files[i]);
                    newTableData[i + used][0] = FileRow.of(files[i]);
                    newTableData[i + used][1] = FileUtils.getAccess(files[i]);
                    newTableData[i + used][2] = Long.valueOf(files[i].length());
                    newTableData[i + used][3] = type;
                    newTableData[i + used][4] = date;
                }
                newValues.addElement(newTableData);
                // Passes the sorted listing to the handler for the status text before the rows are
                // shown.
                FileSystemWindow.this.handler.showDirectoryStatus(files);
            } catch (Exception e) {
                e.printStackTrace();
                // Emptying the vector makes the show phase report a read error and show an empty
                // table.
                newValues.removeAllElements();
            }
        };
        // Show phase: a failed load shows MSG_READ_ERROR and an empty table. Otherwise the new
        // rows replace tableData, with the selection cleared first, because old row indices would
        // now point at other files.
        Runnable showRunnable = () -> {
            try {
                if (newValues.isEmpty()) {
                    String message = Localizer.formatString(FileSystemActions.class,
                            "MSG_READ_ERROR", new String[]{"(%dir%)"},
                            new String[]{FileUtils.getDisplayPath(forFile)});
                    FileSystemWindow.this.statusBar.setMessage(message);
                    FileSystemWindow.this.busyIndicator.setBusy((Object) null);
                    newValues.addElement(new Object[0][FileSystemWindow.this.columnNames.length]);
                }
                FileSystemWindow.this.fileTable.clearSelection();
                FileSystemWindow.this.tableData = ((Object[][]) newValues.elementAt(0));
                ((AbstractTableModel) FileSystemWindow.this.fileTable
                        .getModel()).fireTableDataChanged();
                FileSystemWindow.this.fileTable.invalidate();
                FileSystemWindow.this.fileTable.repaint();
                // The scroll restore is skipped when GUIUnitScrollRestore is "false" or no offsets
                // were saved. It runs in a later event, so the scroll bars already span the new
                // rows.
                if (!"false".equals(Localizer.getValue("GUIUnitScrollRestore"))
                        && FileSystemWindow.this.savedHorizontalScroll != -1
                        && FileSystemWindow.this.savedVerticalScroll != -1)
                    SwingUtilities.invokeLater(() -> {
                        FileSystemWindow.this.tableScrollPane
                                .getVerticalScrollBar().setValue(
                                FileSystemWindow.this.savedVerticalScroll);
                        FileSystemWindow.this.tableScrollPane
                                .getHorizontalScrollBar().setValue(
                                FileSystemWindow.this.savedHorizontalScroll);
                        FileSystemWindow.this.savedVerticalScroll = -1;
                        FileSystemWindow.this.savedHorizontalScroll = -1;
                    });
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The progress UI is undone only when it was shown, that is, with
                    // entertainment.
                    if (enterTainment) {
                        updateEnabledState();
                        progress.getProgressBar().setIndeterminate(false);
                        ((CardLayout) FileSystemWindow.this.sizeCards
                                .getLayout()).show(FileSystemWindow.this.sizeCards,
                                "label");
                        progress.finish();
                        setCursor(Cursor.getDefaultCursor());
                    }
                    newValues.removeAllElements();
                } catch (Exception e) {
                }
                // Cleared after the UI is reset, so pollers such as showFile and the popup
                // listener find the new rows in place.
                FileSystemWindow.this.loadingTable = false;
                updateButtons();
            }
        };
        // Set before any phase runs, so a second call made in the meantime returns early.
        this.loadingTable = true;
        // With entertainment, the three phases run as a BackgroundTask, which is returned. Without
        // it, the prepare phase runs on the event thread (directly, or queued when called from
        // another thread), the listing runs on a new thread and the show phase is queued back on
        // the event thread. Both of those paths return null.
        if (enterTainment) {
            BackgroundTask task = BackgroundTask.create(
                    1, fillRunnable,
                    loadRunnable,
                    showRunnable);
            try {
                task.start();
            } catch (Exception e) {
            }
            updateButtons();
            return task;
        } else if (SwingUtilities.isEventDispatchThread()) {// No task
            fillRunnable.run();
            new Thread(() -> {
                loadRunnable.run();
                SwingUtilities.invokeLater(showRunnable);
            }).start();
        } else {
            SwingUtilities.invokeLater(() -> {
                fillRunnable.run();
                new Thread(() -> {
                    loadRunnable.run();
                    SwingUtilities.invokeLater(showRunnable);
                }).start();
            });
        }
        return null;
    }

    /**
     * Starts the thread and task for filling the tree with the root node and
     * its children, returning the thread job.
     *
     * @param showInitialDir Set true to show the initial directory.
     * @return Recreation thread.
     */
    protected Thread startFillingTree(final boolean showInitialDir) {
        // Runs the handler's read task to completion on a new thread, then on the event thread
        // expands and reveals the root and expands the drives when the system has them.
        // refreshView joins the returned thread before it reselects a folder.
        BackgroundTask task = this.handler.createReadTask();
        Thread readThread = new Thread(() -> {
            task.start();
            task.waitFor();
            SwingUtilities.invokeLater(() -> {
                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.treeModel
                        .getRoot();
                TreePath path = new TreePath(rootNode.getPath());
                this.folderTree.expandPath(path);
                this.folderTree.makeVisible(path);
                this.folderTree.scrollPathToVisible(path);
                if (ArrayUtil.hasDrives())
                    this.handler.expandDrives(rootNode);
                if (showInitialDir) {
                    // Chooses the start folder by mode. MODE_HOME opens the user.home folder,
                    // MODE_CUSTOM the non-blank value stored under unitId + ":directory", and
                    // MODE_DIRECTORY the FileSystemUnitDir setting when it names an existing
                    // directory. Any other mode opens nothing.
                    int mode = (Integer) Localizer.getValue("FileSystemUnitMode", UnitMode.MODE_NONE);
                    if (mode == UnitMode.MODE_HOME)
                        showFolder(
                                new File(System.getProperty("user.home")),
                                true, true);
                    else if (mode == UnitMode.MODE_CUSTOM) {
                        String value = Localizer.getValue(this.unitId + ":directory");
                        if (value != null && !value.trim().isEmpty())
                            showFolder(new File(value), true, true);
                    } else if (mode == UnitMode.MODE_DIRECTORY) {
                        File dir = new File(String.valueOf(Localizer.getValue("FileSystemUnitDir")));
                        if (dir.exists() && dir.isDirectory())
                            showFolder(dir, true, true);
                    }
                }
                updateButtons();
            });
        }, "[commons] File System Window Filler");
        readThread.start();
        return readThread;
    }

    /**
     * Enables or disables buttons.
     */
    protected void updateButtons() {
        // Called on the event thread, the method runs itself again on a new thread and returns,
        // because it checks every selected file on disk.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                updateButtons();
            }).start();
            return;
        }
        FileSystemView system = FileSystemView.getFileSystemView();
        File[] files;
        if (this.focusedComponent == this.folderTree)
            files = getSelectedTreeFiles();
        else if (this.focusedComponent == this.fileTable)
            files = getSelectedTableFiles();
        else
            files = new File[0];
        // The four "all" flags start true only for a non-empty selection, and any file that fails
        // a test clears them, so an empty selection enables none of the selection-based buttons.
        // Example: selecting one writable folder and one writable file clears allDirectories
        // (because of the file) and allFiles (because of the folder), and leaves allWriteable set.
        boolean allDirectories = files.length != 0;
        boolean allFiles = files.length != 0;
        boolean allWriteable = files.length != 0;
        boolean allDeletable = files.length != 0;
        boolean visible = isActive();
        for (File file : files) {
            if (!file.isDirectory() || file.equals(PARENT_DIRECTORY))
                allDirectories = false;
            if (file.isDirectory())
                allFiles = false;
            if (!file.canWrite() || file.equals(PARENT_DIRECTORY))
                allWriteable = false;
            // An entry counts as deletable only when it is writable and is not a computer node, a
            // drive, a floppy, a file system root, special according to FileUtils, or the ".."
            // row.
            if (!file.canWrite() || system.isComputerNode(file)
                    || system.isDrive(file) || system.isFloppyDrive(file)
                    || system.isFileSystemRoot(file)
                    || FileUtils.isSpecial(file)
                    || file.equals(PARENT_DIRECTORY))
                allDeletable = false;
        }
        // Up uses the tree selection whatever pane has focus. It needs exactly one selected entry
        // that is not a FileSystemView root.
        File[] selection = getSelectedTreeFiles();
        boolean readingProgress = this.loadingTree || this.loadingTable;
        this.buttonUp_I18N.setEnabled(visible && !readingProgress
                && selection.length == 1 && !system.isRoot(selection[0]));
        this.buttonReset_I18N.setEnabled(visible && !readingProgress);
        this.buttonHome_I18N.setEnabled(visible && !readingProgress);
        // New Directory needs the tree as the focused pane and every selected entry to be a
        // writable folder. New File copies its state.
        this.buttonNewDirectory_I18N.setEnabled(visible && !readingProgress
                && allDirectories && allWriteable
                && this.focusedComponent == this.folderTree);
        this.buttonNewFile_I18N
                .setEnabled(visible && this.buttonNewDirectory_I18N.isEnabled());
        this.buttonDelete_I18N.setEnabled(visible && !readingProgress
                && allDeletable);
        // The Delete, Cut and Copy holders share the deletable test. Paste asks the handler's
        // canPaste(false), and Refresh depends only on activity.
        if (this.state.actionItems != null) {
            ActionHolder holder = ActionHolder.find(this.state.actionItems,
                    "Delete");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress && allDeletable);
            holder = ActionHolder.find(this.state.actionItems, "Cut");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress && allDeletable);
            holder = ActionHolder.find(this.state.actionItems, "Copy");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress && allDeletable);
            holder = ActionHolder.find(this.state.actionItems, "Paste");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress
                        && this.handler.canPaste(false));
            holder = ActionHolder.find(this.state.actionItems, "Refresh");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress);
        }
        // Rename also needs exactly one selected entry, in addition to the deletable test.
        this.buttonRename_I18N.setEnabled(visible && !readingProgress
                && allDeletable && files.length == 1);
        if (this.state.actionItems != null) {
            ActionHolder holder = ActionHolder.find(this.state.actionItems,
                    "Rename");
            if (holder != null)
                holder.setEnabled(visible && !readingProgress && allDeletable
                        && files.length == 1);
        }
        // Open and edit with the system need Desktop support for that action and a selection made
        // only of files. Hex edit needs only the files.
        boolean openSupported = Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
        this.buttonSystemOpen_I18N.setEnabled(visible && !readingProgress
                && openSupported && allFiles);
        boolean editSupported = Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.EDIT);
        this.buttonSystemEdit_I18N.setEnabled(visible && !readingProgress
                && editSupported && allFiles);
        this.buttonSystemHexEdit_I18N.setEnabled(visible && !readingProgress
                && allFiles);
        this.buttonClose_I18N.setEnabled(visible && !readingProgress
                && this.searchPanel.isShowing());
        // Searching needs a docking host, search options and a LogTabHost, a valid pattern while
        // the search panel is showing, and a selection made only of folders.
        boolean searchable = this.state.host != null
                && this.searchOptions != null && this.host != null;
        boolean patternValid = true;
        if (this.state.host != null && this.searchPanel.isShowing())
            patternValid = this.handler.validateSearchPattern(true);
        this.buttonSearch_I18N.setEnabled(visible && !readingProgress
                && searchable && patternValid && allDirectories);
        // Without action holders, the method ends here.
        if (this.state.actionItems == null)
            return;
        AbstractButton[] buttons = ActionHolder.findButtons(
                this.state.actionItems, "Find");
        if (buttons == null)
            return;
        // The Find buttons follow buttonSearch_I18N's state. The external search button also needs
        // the search panel to be showing.
        boolean state = this.buttonSearch_I18N.isEnabled();
        for (AbstractButton button : buttons)
            button.setEnabled(visible && !readingProgress && state);
        if (this.searchOptions != null) {
            boolean showing = this.searchPanel.isShowing();
            this.searchOptions.getSearchControls().getSearchButton().setEnabled(
                    visible && !readingProgress && state && showing);
        }
        // Refreshes the path field check through the handler after all buttons are set.
        this.handler.validatePath(false);
    }

    /**
     * Returns the status bar.
     *
     * @return StatusBar
     */
    public StatusBar getStatusBar() {
        return this.statusBar;
    }

    /**
     * initComponents
     */
    private void initComponents() {
        // Creates the components and places them: a split pane with the toolbar, the hidden search
        // panel and the folder tree on the left, and the path bar and the file table on the right.
        // Below it is a bottom row with the status bar and the size cards.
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
        this.upToolBar = new JToolBar();
        this.buttonUp_I18N = new JButton();
        this.labelPath_I18N = new JLabel();
        this.pathField = new SearchField();
        this.goToolBar = new JToolBar();
        this.buttonGo_I18N = new JButton();
        this.tableScrollPane = new JScrollPane();
        this.fileTable = new JTable();
        JPanel panel3 = new JPanel();
        this.statusBar = new StatusBar();
        this.sizeCards = new JPanel();
        this.sizeLabel = new JLabel();

        // ======== this ========
        this.setBorder(new EtchedBorder());
        this.setName("this");
        this.setLayout(new BorderLayout());

        // ======== splitPane ========
        {
            this.splitPane.setContinuousLayout(true);
            // The tree side starts 260 pixels wide, and continuous layout redraws both sides while
            // the divider is dragged.
            this.splitPane.setDividerLocation(260);
            this.splitPane.setName("splitPane");

            // ======== panel1 ========
            {
                panel1.setName("panel1");
                panel1.setLayout(new BorderLayout());

                // ======== panel4 ========
                {
                    panel4.setName("panel4");
                    panel4.setLayout(new BorderLayout());

                    // ======== panel2 ========
                    {
                        panel2.setMinimumSize(new Dimension(0, 31));
                        panel2.setName("panel2");
                        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                        // ======== mainToolBar ========
                        {
                            this.mainToolBar.setFloatable(false);
                            this.mainToolBar.setMinimumSize(new Dimension(0, 31));
                            this.mainToolBar.setName("toolBar");

                            // ---- buttonHome_I18N ----
                            this.buttonHome_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/home_16.png")));
                            this.buttonHome_I18N.setToolTipText("Go to the user's home directory");
                            // The action command identifies the button to the handler, which
                            // listens to every toolbar button.
                            this.buttonHome_I18N.setActionCommand("home");
                            this.buttonHome_I18N.setName("buttonHome_I18N");
                            this.mainToolBar.add(this.buttonHome_I18N);

                            // ---- buttonReset_I18N ----
                            this.buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_closed_16.png")));
                            this.buttonReset_I18N.setToolTipText("Close all open directories and create initial view");
                            this.buttonReset_I18N.setActionCommand("reset");
                            this.buttonReset_I18N.setName("buttonReset_I18N");
                            this.mainToolBar.add(this.buttonReset_I18N);

                            // ---- buttonSystemOpen_I18N ----
                            this.buttonSystemOpen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
                            this.buttonSystemOpen_I18N.setToolTipText("Let the system open/execute the file if an application is configured");
                            this.buttonSystemOpen_I18N.setActionCommand("sysopen");
                            this.buttonSystemOpen_I18N.setName("buttonSystemOpen_I18N");
                            this.mainToolBar.add(this.buttonSystemOpen_I18N);

                            // ---- buttonSystemEdit_I18N ----
                            this.buttonSystemEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                            this.buttonSystemEdit_I18N.setToolTipText("Let the system start an editor for the file if configured");
                            this.buttonSystemEdit_I18N.setActionCommand("sysedit");
                            this.buttonSystemEdit_I18N.setName("buttonSystemEdit_I18N");
                            this.mainToolBar.add(this.buttonSystemEdit_I18N);

                            // ---- buttonSystemHexEdit_I18N ----
                            this.buttonSystemHexEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png")));
                            this.buttonSystemHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the file if configured");
                            this.buttonSystemHexEdit_I18N.setActionCommand("syshexedit");
                            this.buttonSystemHexEdit_I18N.setName("buttonSystemHexEdit_I18N");
                            this.mainToolBar.add(this.buttonSystemHexEdit_I18N);

                            // ---- buttonNewDirectory_I18N ----
                            this.buttonNewDirectory_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_add_16.png")));
                            this.buttonNewDirectory_I18N.setToolTipText("Create new directories in the selected folders");
                            this.buttonNewDirectory_I18N.setActionCommand("newdirectory");
                            this.buttonNewDirectory_I18N.setName("buttonNewDirectory_I18N");
                            this.mainToolBar.add(this.buttonNewDirectory_I18N);

                            // ---- buttonNewFile_I18N ----
                            this.buttonNewFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/document_add_16.png")));
                            this.buttonNewFile_I18N.setToolTipText("Create new files in the selected folders");
                            this.buttonNewFile_I18N.setActionCommand("newfile");
                            this.buttonNewFile_I18N.setName("buttonNewFile_I18N");
                            this.mainToolBar.add(this.buttonNewFile_I18N);

                            // ---- buttonDelete_I18N ----
                            this.buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
                            this.buttonDelete_I18N.setToolTipText("Delete the selected entries");
                            this.buttonDelete_I18N.setActionCommand("delete");
                            this.buttonDelete_I18N.setName("buttonDelete_I18N");
                            this.mainToolBar.add(this.buttonDelete_I18N);

                            // ---- buttonRename_I18N ----
                            this.buttonRename_I18N.setToolTipText("Renames the selected entry");
                            this.buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png")));
                            this.buttonRename_I18N.setActionCommand("rename");
                            this.buttonRename_I18N.setName("buttonRename_I18N");
                            this.mainToolBar.add(this.buttonRename_I18N);

                            // ---- buttonSearch_I18N ----
                            this.buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
                            this.buttonSearch_I18N.setToolTipText("Shows the search panel or starts searching after a valid pattern was entered");
                            this.buttonSearch_I18N.setActionCommand("search");
                            this.buttonSearch_I18N.setName("buttonSearch_I18N");
                            this.mainToolBar.add(this.buttonSearch_I18N);
                        }
                        panel2.add(this.mainToolBar);
                    }
                    panel4.add(panel2, BorderLayout.NORTH);

                    // ======== searchPanel ========
                    {
                        this.searchPanel.setBorder(new EmptyBorder(3, 3, 5, 3));
                        this.searchPanel.setMinimumSize(new Dimension(0, 28));
                        this.searchPanel.setName("panelSearch");
                        // Columns: the label at its preferred width, the search field filling the
                        // rest, and the close button at its preferred width.
                        this.searchPanel.setLayout(new TableLayout(new double[][]{
                                {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));

                        // ---- labelSearch_I18N ----
                        this.labelSearch_I18N.setText("Search:  ");
                        this.labelSearch_I18N.setName("labelSearch_I18N");
                        this.searchPanel.add(this.labelSearch_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        // ---- searchField ----
                        this.searchField.setName("searchField");
                        this.searchPanel.add(this.searchField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        // ======== searchToolBar ========
                        {
                            this.searchToolBar.setFloatable(false);
                            this.searchToolBar.setName("toolBar2");

                            // ---- buttonClose_I18N ----
                            this.buttonClose_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
                            this.buttonClose_I18N.setToolTipText("Close the search panel");
                            this.buttonClose_I18N.setActionCommand("close");
                            this.buttonClose_I18N.setName("buttonClose_I18N");
                            this.searchToolBar.add(this.buttonClose_I18N);
                        }
                        this.searchPanel.add(this.searchToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel4.add(this.searchPanel, BorderLayout.SOUTH);
                }
                panel1.add(panel4, BorderLayout.NORTH);

                // ======== treeScrollPane ========
                {
                    this.treeScrollPane.setName("scrollPaneTree");

                    // ---- folderTree ----
                    this.folderTree.setName("treeFolders");
                    this.treeScrollPane.setViewportView(this.folderTree);
                }
                panel1.add(this.treeScrollPane, BorderLayout.CENTER);
            }
            this.splitPane.setLeftComponent(panel1);

            // ======== panel6 ========
            {
                panel6.setName("panel6");
                panel6.setLayout(new BorderLayout());

                // ======== panel7 ========
                {
                    panel7.setBorder(new EmptyBorder(0, 3, 0, 1));
                    panel7.setName("panel7");
                    // Columns: the up button, the path label, a fixed 5-pixel column, the path
                    // field filling the rest and the Go button, with an extra 5-pixel gap between
                    // columns.
                    panel7.setLayout(new TableLayout(new double[][]{
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, 5.0, TableLayout.FILL, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                    ((TableLayout) panel7.getLayout()).setHGap(5);

                    // ======== upToolBar ========
                    {
                        this.upToolBar.setFloatable(false);
                        this.upToolBar.setName("toolBar5");

                        // ---- buttonUp_I18N ----
                        this.buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/nav_up_blue_16.png")));
                        this.buttonUp_I18N.setToolTipText("Go one directory level up");
                        this.buttonUp_I18N.setActionCommand("up");
                        this.buttonUp_I18N.setName("buttonUp_I18N");
                        this.upToolBar.add(this.buttonUp_I18N);
                    }
                    panel7.add(this.upToolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                    // ---- labelPath_I18N ----
                    this.labelPath_I18N.setText("Path:");
                    this.labelPath_I18N.setName("labelPath_I18N");
                    panel7.add(this.labelPath_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                    // ---- pathField ----
                    this.pathField.setName("pathField");
                    panel7.add(this.pathField, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));

                    // ======== goToolBar ========
                    {
                        this.goToolBar.setFloatable(false);
                        this.goToolBar.setName("toolBar1");

                        // ---- buttonGo_I18N ----
                        this.buttonGo_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png")));
                        this.buttonGo_I18N.setToolTipText("Show path in tree or table");
                        this.buttonGo_I18N.setActionCommand("go");
                        this.buttonGo_I18N.setName("buttonGo_I18N");
                        this.goToolBar.add(this.buttonGo_I18N);
                    }
                    panel7.add(this.goToolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.CENTER));
                }
                panel6.add(panel7, BorderLayout.NORTH);

                // ======== tableScrollPane ========
                {
                    this.tableScrollPane.setName("scrollPaneTable");

                    // ---- fileTable ----
                    this.fileTable.setModel(new ColumnTableModel(this,
                            new Object[][]{{null, null, null, null, null}},
                            new String[]{"Name", "drwx", "Size", "Type", "Modified"}));
                    this.fileTable.setShowHorizontalLines(false);
                    this.fileTable.setShowVerticalLines(false);
                    this.fileTable.setFocusTraversalPolicyProvider(true);
                    // Columns keep their preferred widths and the table scrolls sideways instead,
                    // which is why the horizontal offset is saved and restored too.
                    this.fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    this.fileTable.setName("tableFiles");
                    this.tableScrollPane.setViewportView(this.fileTable);
                }
                panel6.add(this.tableScrollPane, BorderLayout.CENTER);
            }
            this.splitPane.setRightComponent(panel6);
        }
        this.add(this.splitPane, BorderLayout.CENTER);

        // ======== panel3 ========
        {
            panel3.setBorder(new EmptyBorder(0, 5, 0, 5));
            panel3.setName("panel3");
            // The status bar fills the width, and the size cards take their preferred width on the
            // right, 10 pixels away.
            panel3.setLayout(new TableLayout(new double[][]{
                    {TableLayout.FILL, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}}));
            ((TableLayout) panel3.getLayout()).setHGap(10);

            // ---- statusBar ----
            this.statusBar.setProgressVisible(false);
            this.statusBar.setBorder(null);
            this.statusBar.setName("statusBar");
            panel3.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

            // ======== sizeCards ========
            {
                this.sizeCards.setName("panelSize");
                // The first card added, "label", is shown at first. The constructor adds the
                // progress bar as the "progress" card.
                this.sizeCards.setLayout(new CardLayout());

                // ---- sizeLabel ----
                this.sizeLabel.setText("203 KB");
                this.sizeLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
                this.sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                this.sizeLabel.setName("labelSize");
                this.sizeCards.add(this.sizeLabel, "label");
            }
            panel3.add(this.sizeCards, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
        }
        this.add(panel3, BorderLayout.SOUTH);
    }

    /**
     * Shows the entry that the status bar names in its tool tip, and the busy state as an
     * indeterminate progress bar.
     */
    static class DialogsBusy implements BusyIndicator {
        private final FileSystemWindow window;

        DialogsBusy(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void setTarget(Object target) {
            // The tooltip holds describeFile's HTML for a File target and is cleared for any other
            // value.
            this.window.statusBar.setToolTipText(target instanceof File ? describeFile((File) target) : null);
        }

        @Override
        public void setBusy(Object target) {
            // A non-null target makes the progress bar indeterminate, and null turns that off.
            // Every call in this window passes null.
            this.window.statusBar.getProgressHandle().getProgressBar().setIndeterminate(target != null);
        }
    }

    /** The rows of the file table: the window's table data. */
    static class FileTableModel extends AbstractTableModel {
        private final FileSystemWindow window;

        FileTableModel(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public int getRowCount() {
            // Reads window.tableData on every call, so replacing the array and firing
            // tableDataChanged is all the model needs.
            return this.window.tableData.length;
        }

        @Override
        public int getColumnCount() {
            return this.window.columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return this.window.columnNames[column];
        }

        @Override
        public Class getColumnClass(int column) {
            // Reports the classes from columnClasses, which is how the per-class renderers set in
            // the constructor are chosen.
            return this.window.columnClasses[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            return this.window.tableData[row][column];
        }
    }

    /** The table model shown at design time. */
    static class ColumnTableModel extends javax.swing.table.DefaultTableModel {
        ColumnTableModel(FileSystemWindow window, Object[][] data, String[] names) {
            super(data, names);
        }
    }

    /** A double click on a folder row shows the folder, on ".." the parent, on a file opens it. */
    static class BrowserMouseListener extends MouseAdapter {
        private final FileSystemWindow window;

        BrowserMouseListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // Only double clicks on a row count. A click below the last row gives -1 and is
            // ignored.
            int row = this.window.fileTable.rowAtPoint(event.getPoint());
            if (event.getClickCount() != 2 || row < 0)
                return;
            File file = (File) ((FileRow) this.window.fileTable.getValueAt(row, 0)).userObject;
            // The ".." row goes to the handler's selectParent, a folder is shown, selected and
            // expanded in the tree, and a file goes to the handler's openWithSystem.
            if (file.equals(PARENT_DIRECTORY))
                this.window.handler.selectParent();
            else if (file.isDirectory())
                this.window.showFolder(file, true, true);
            else
                this.window.handler.openWithSystem();
        }
    }

    /** Shows the context menu of the tree and the table, for the entry under the mouse. */
    static class PopupListener extends MouseAdapter {
        private final FileSystemWindow window;

        PopupListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void mousePressed(MouseEvent event) {
            // Both press and release are checked, because platforms differ in which of them is the
            // popup trigger.
            showPopup(event);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            showPopup(event);
        }

        private void showPopup(MouseEvent event) {
            // Ordinary clicks are left to the other listeners.
            if (!event.isPopupTrigger())
                return;
            Component component = event.getComponent();
            component.requestFocusInWindow();
            if (component == this.window.fileTable) {
                int row = this.window.fileTable.rowAtPoint(event.getPoint());
                // Right-clicking an unselected row selects only that row, while a click inside an
                // existing selection keeps it.
                if (row >= 0 && !this.window.fileTable.isRowSelected(row))
                    this.window.fileTable.setRowSelectionInterval(row, row);
                // focusedComponent is set directly, because the focus request above may arrive
                // later than the menu needs it.
                this.window.focusedComponent = this.window.fileTable;
            } else {
                // The tree gets the same selection rule as the table: an unselected path under the
                // mouse becomes the only selection.
                TreePath path = this.window.folderTree.getPathForLocation(event.getX(), event.getY());
                if (path != null && !this.window.folderTree.isPathSelected(path))
                    this.window.folderTree.setSelectionPath(path);
                this.window.focusedComponent = this.window.folderTree;
            }
            // The menu copies the buttons' states, so it is built once they follow the new
            // selection, after the folder it selected is listed.
            new Thread(() -> {
                // Polls every 10 ms until neither the tree nor the table is loading, then computes
                // the button states on this thread before building the menu on the event thread.
                try {
                    while (this.window.loadingTree || this.window.loadingTable)
                        Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                this.window.updateButtons();
                SwingUtilities.invokeLater(() -> {
                    this.window.handler.buildPopupMenu();
                    this.window.popupMenu.show(component, event.getX(), event.getY());
                });
            }, "[commons] File System Popup").start();
        }
    }

    /** The tree or the table becomes the active pane when it gains the focus. */
    static class PaneFocusListener extends FocusAdapter {
        protected final FileSystemWindow window;
        private final Component pane;

        PaneFocusListener(FileSystemWindow window, Component pane) {
            this.window = window;
            this.pane = pane;
        }

        @Override
        public void focusGained(FocusEvent event) {
            // Records the pane before the status bar and button updates, which both read
            // focusedComponent.
            this.window.focusedComponent = this.pane;
            this.window.handler.updateStatusBar();
            this.window.updateButtons();
        }
    }

    static class TreeFocusListener extends PaneFocusListener {
        TreeFocusListener(FileSystemWindow window) {
            super(window, window.folderTree);
        }
    }

    static class TableFocusListener extends PaneFocusListener {
        TableFocusListener(FileSystemWindow window) {
            super(window, window.fileTable);
        }
    }

    /** Enables the search button as the typed pattern becomes valid. */
    static class SearchFocusListener extends FocusAdapter {
        private final FileSystemWindow window;

        SearchFocusListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void focusGained(FocusEvent event) {
            // Gaining focus re-evaluates the buttons, so the search button reflects the pattern
            // already in the field.
            this.window.updateButtons();
        }
    }

    /** Checks the search pattern as it is typed; Escape closes the search panel. */
    static class SearchKeyListener extends KeyAdapter {
        private final FileSystemWindow window;

        SearchKeyListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void keyReleased(KeyEvent event) {
            // Escape goes through the close button's click, so the handler's own close handling
            // runs. Every other key re-checks the buttons.
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
                this.window.buttonClose_I18N.doClick();
            else
                this.window.updateButtons();
        }
    }

    /** Enter in the search field starts the search. */
    static class SearchFieldListener implements ActionListener {
        private final FileSystemWindow window;

        SearchFieldListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Enter searches only while the search button is enabled, so an invalid pattern or a
            // selection that is not all folders does nothing.
            if (this.window.buttonSearch_I18N.isEnabled())
                this.window.buttonSearch_I18N.doClick();
        }
    }

    /** Checks the path as it is typed. */
    static class PathKeyListener extends KeyAdapter {
        private final FileSystemWindow window;

        PathKeyListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void keyReleased(KeyEvent event) {
            // Checks the path text after every key release, including keys that do not change it.
            this.window.handler.validatePath(false);
        }
    }

    /** Enter in the path field shows the path. */
    static class PathFieldListener implements ActionListener {
        private final FileSystemWindow window;

        PathFieldListener(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Enter follows the Go button only while it is enabled.
            if (this.window.buttonGo_I18N.isEnabled())
                this.window.buttonGo_I18N.doClick();
        }
    }

    static class CopyAction extends AbstractAction {
        private final FileSystemWindow window;

        CopyAction(FileSystemWindow window, String name) {
            super(name);
            this.window = window;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Runs the same copy as the Copy action, from the focused pane.
            this.window.copySelection();
        }
    }

    /** Cut deletes the selection, as the Cut action of the window does. */
    static class CutAction extends AbstractAction {
        private final FileSystemWindow window;

        CutAction(FileSystemWindow window, String name) {
            super(name);
            this.window = window;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Passes the focused pane's selection to the handler's deleteEntries. Nothing is put
            // on the clipboard.
            this.window.handler.deleteEntries(this.window.getSelectedFiles());
        }
    }

    static class PasteAction extends AbstractAction {
        private final FileSystemWindow window;

        PasteAction(FileSystemWindow window, String name) {
            super(name);
            this.window = window;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Always copies, in the same way as the Paste action.
            this.window.pasteFromClipboard(false);
        }
    }

    /**
     * Drags the selected entries out of the tree or the table, and copies (or moves) the entries
     * dropped on a folder into it, as a task.
     */
    static class FileTransferHandler extends TransferHandler {
        private final FileSystemWindow window;

        FileTransferHandler(FileSystemWindow window) {
            this.window = window;
        }

        @Override
        public int getSourceActions(JComponent component) {
            // Drags from the tree or the table offer both copy and move. importData picks the mode
            // from the drop action.
            return COPY_OR_MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent component) {
            File[] files = component == this.window.folderTree ? this.window.getSelectedTreeFiles()
                    : this.window.getSelectedTableFiles();
            // Returning null cancels the drag when nothing is selected. The ".." row is never part
            // of the dragged files.
            return files.length == 0 ? null : ComponentUtils.createFileTransferable(files);
        }

        @Override
        public boolean canImport(TransferSupport support) {
            // Accepts only drops of a Java file list onto a valid target folder. Imports that are
            // not drops are refused.
            return support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                    && getTarget(support) != null;
        }

        @Override
        public boolean importData(TransferSupport support) {
            // canImport is checked again here, so the drop target is confirmed before any data is
            // read.
            File target = canImport(support) ? getTarget(support) : null;
            if (target == null)
                return false;
            try {
                java.util.List files = (java.util.List) support.getTransferable()
                        .getTransferData(DataFlavor.javaFileListFlavor);
                // A drop with the MOVE action moves the files, and any other action copies them.
                boolean move = support.getDropAction() == MOVE;
                TaskMonitor monitor = FileCopier.startCopy(files.toArray(), this.window.getIcon(),
                        new File[]{target}, this.window, FileCopier.MODE_ASK,
                        Localizer.getHelpId("COMMONS_HELP_ID_TASK_DIALOG_PASTE"), true, null, move);
                // Any completion refreshes the whole view, unlike the clipboard paste, which
                // checks the monitor status first.
                monitor.addCompletionListener(task -> this.window.refresh());
                // The task dialog is shown from a separate thread, so importData returns to the
                // drag-and-drop code right away.
                new Thread(() -> this.window.getDockingPanel().showTaskDialog(monitor, this.window.getIcon(),
                        "Commons_PasteTaskDialog", null), "[commons] File System Drop").start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /** The writable folder the entries are dropped on: a tree node, a table row or the table's folder. */
        private File getTarget(TransferSupport support) {
            File target = null;
            // A drop on the tree targets the node under the pointer, and a drop outside any node
            // has no target.
            if (support.getComponent() == this.window.folderTree) {
                TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
                if (path != null)
                    target = (File) ((FileRow) ((DefaultMutableTreeNode) path.getLastPathComponent())
                            .getUserObject()).userObject;
            } else {
                // A drop on the table falls back to the folder it lists when the row is a file,
                // the ".." row or below the last row. Example: dropping on row 0 (the ".." row)
                // targets currentDirectory, not the parent.
                int row = ((JTable.DropLocation) support.getDropLocation()).getRow();
                if (row >= 0 && row < this.window.tableData.length)
                    target = (File) ((FileRow) this.window.tableData[row][0]).userObject;
                if (target == null || !target.isDirectory() || target.equals(PARENT_DIRECTORY))
                    target = this.window.currentDirectory;
            }
            // Only a writable directory is returned. Any other target gives null, which rejects
            // the drop.
            return target != null && target.isDirectory() && target.canWrite() ? target : null;
        }
    }
}

package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.VfsComboBox;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * A network file browser, the counterpart of {@link FileSystemPanel} over the folder of a network
 * connection: the connection chosen in its combo box is connected (ConnectTask), the files of the
 * folder chosen in the path combo are listed in the table (".." leads to the parent folder, a
 * double click opens a folder), the names of the chosen files in the path field (one name, or
 * several in quotes), and the file type filters in a combo box. Its {@link FileBrowserController}
 * lists the folders and makes, deletes and renames entries.
 */
public class FileBrowserPanel extends FileListPanel {
    /**
     * Set by reconnect before its task starts, so a failed connect can name it.
     */
    private VFSConnection connection;
    private boolean cacheEnabled = true;
    StatusBar statusBar;
    /** Where a listing shows its progress: the status bar. */
    StatusBar loadingPanel;
    private Component extraComponent;
    /**
     * Hidden until setFileFilters offers at least one connection.
     */
    private final JComboBox<Object> connectionComboBox = new JComboBox<>();
    /** The folders of the connection; the one chosen is listed. */
    final VfsComboBox pathComboBox = new VfsComboBox();
    /**
     * Each button's component name is its field name. The text is its label.
     */
    final JButton buttonEdit_I18N = button("buttonEdit_I18N", "Edit...");
    final JButton buttonConnect_I18N = button("buttonConnect_I18N", "Connect");
    final JButton buttonDisconnect_I18N = button("buttonDisconnect_I18N", "Disconnect");
    final JButton buttonUp_I18N = button("buttonUp_I18N", "Up");
    final JButton buttonHome_I18N = button("buttonHome_I18N", "Home");
    final JButton buttonNew_I18N = button("buttonNew_I18N", "New Folder");
    final JButton buttonDelete_I18N = button("buttonDelete_I18N", "Delete");
    final JButton buttonRename_I18N = button("buttonRename_I18N", "Rename");
    final JTextField textFieldUser_I18N = new JTextField(8);
    final JPasswordField textFieldPassword_I18N = new JPasswordField(8);
    /**
     * Starts with a space, so its preferred height is one text line before any name is shown.
     */
    final JLabel selectionLabel = new JLabel(" ");
    final JPopupMenu popupMenu = new JPopupMenu();
    final NavigationPanel navigationPanel = new NavigationPanel();
    /** The same panel, as the connect task and the double click set its folder. */
    final NavigationPanel fileSystemPanel = navigationPanel;
    /**
     * The inherited table, under the name the connect task and controller use.
     */
    final JTable fileTable = table;
    /**
     * The fourth column has no title. Each row needs five cells.
     */
    final String[] columns = { "Name", "Attributes", "Size", "", "Modified" };
    /**
     * No rows until a folder is listed.
     */
    Object[][] rows = new Object[0][columns.length];
    /** Whether a selection updates the buttons: while connected. */
    boolean listingEnabled = false;
    /** The connections a connection's name is checked against: none, it is checked where the connections are kept. */
    final Vector validationContext = new Vector();
    /**
     * Non-null while a connect runs. Then reconnect and configureUnit do nothing.
     */
    BackgroundTask currentTask;
    /**
     * Set in addNotify, so it is null until the panel is in a window.
     */
    Window ownerWindow;
    /**
     * Gets the panel during field initialization, before the constructor body adds the table model
     * and listeners.
     */
    private final FileBrowserController controller = new FileBrowserController(this);
    private final FileCellRenderer renderer = new FileCellRenderer();

    @I18nBundle({ @I18nEntry(key = "MSG_READING", text = "Reading network file system...") })
    public FileBrowserPanel() {
        JPanel north = new JPanel(new BorderLayout(5, 5));
        JPanel connectionBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for (Component c : new Component[] { connectionComboBox, textFieldUser_I18N, textFieldPassword_I18N, buttonConnect_I18N, buttonDisconnect_I18N, buttonEdit_I18N }) connectionBar.add(c);
        north.add(connectionBar, BorderLayout.NORTH);
        north.add(navigationPanel, BorderLayout.CENTER);
        north.add(selectionLabel, BorderLayout.SOUTH);
        // One line high also when no name is chosen, so that the table doesn't move up under a double click.
        selectionLabel.setPreferredSize(new Dimension(0, selectionLabel.getPreferredSize().height));
        add(north, BorderLayout.NORTH);
        textFieldPassword_I18N.setName("textFieldPassword_I18N");
        connectionComboBox.setVisible(false);
        connectionComboBox.addActionListener(e -> {
            // Ignored while adjusting, so filling or selecting from code doesn't connect. Choosing
            // the connection already shown doesn't reconnect either.
            if (!adjusting && connectionComboBox.getSelectedItem() instanceof VFSConnection chosen && chosen != connection) setConnection(chosen);
        });
        // Reads the rows field on every call, so a new rows array shows once the table is told of
        // the change.
        table.setModel(new AbstractTableModel() {
            public int getRowCount() { return rows.length; }
            public int getColumnCount() { return columns.length; }
            public String getColumnName(int column) { return columns[column]; }
            public Object getValueAt(int row, int column) { return rows[row][column]; }
        });
        table.setDefaultRenderer(Object.class, renderer);
        table.setComponentPopupMenu(popupMenu);
        // Double clicks open folders here, which is why openFolder is empty.
        table.addMouseListener(new DoubleClickOpener(this));
        // After the path field took the chosen names, which getSelectedFiles reads.
        table.getSelectionModel().addListSelectionListener(e -> SwingUtilities.invokeLater(() -> controller.valueChanged(e)));
        pathComboBox.addItemListener(controller);
        popupMenu.addPopupMenuListener(controller);
        for (JButton b : new JButton[] { buttonEdit_I18N, buttonConnect_I18N, buttonDisconnect_I18N, buttonUp_I18N, buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N }) b.addActionListener(controller);
        // failed is false here because connection is still null, and the failure message reads it.
        setConnectionState(true, false);
    }

    private static JButton button(String name, String text) {
        JButton button = new JButton(text);
        button.setName(name);
        return button;
    }

    /** The path combo with the buttons that move in the connection's folders and change them. */
    class NavigationPanel extends JPanel {
        NavigationPanel() {
            super(new BorderLayout(5, 5));
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            for (JButton b : new JButton[] { buttonUp_I18N, buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N }) buttons.add(b);
            add(pathComboBox, BorderLayout.CENTER);
            add(buttons, BorderLayout.EAST);
        }

        void setNavigationEnabled(boolean enabled) {
            for (Component c : new Component[] { pathComboBox, buttonUp_I18N, buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N }) c.setEnabled(enabled);
        }

        /**
         * Lists the folders of the connection logged in as the user (called off the event thread);
         * the combo fills them in a task of its own, which is waited for (five seconds at most).
         */
        void setConnection(VFSConnection connection, String user, String password) throws InterruptedException {
            // The typed user and password go on the clone, not on the connection passed in.
            VFSConnection login = connection.clone();
            login.setUser(user);
            login.setPassword(password);
            pathComboBox.setConnection(login);
            // Polls every 50 ms, at most 100 times. It returns as soon as the combo has an item,
            // or after about five seconds, filled or not.
            for (int i = 0; i < 100 && pathComboBox.getItemCount() == 0; i++) Thread.sleep(50);
        }

        /** Empties the folders and the table. */
        void clearCurrentFolder() {
            pathComboBox.clearEntries();
            // Passes false, where reload passes true.
            controller.refreshListing(false);
        }

        Object getSelectedItem() {
            return pathComboBox.getSelectedItem();
        }

        /** Lists the folder. */
        void setCurrentFolder(FileObject folder) {
            pathComboBox.selectFolder(folder);
        }

        /** No folder is chosen, so that choosing the connection's folder lists it. */
        void initialize() {
            pathComboBox.setSelectedIndex(-1);
        }

        /** Lists the connection's folder, as the combo resolved it (called off the event thread). */
        void switchParentFolder() {
            // Enabled before the folder is resolved, so a resolve failure still leaves navigation
            // usable.
            setNavigationEnabled(true);
            VFSConnection login = pathComboBox.getConnection();
            try {
                // Resolved on the combo's login connection, which carries the typed user.
                setCurrentFolder(login.getFileSystemManager().resolveFile(login.getFolderURI(null, null), login));
            } catch (FileSystemException e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }

        void moveUp() {
            controller.goUp();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Looked up each time the panel is added to a component tree.
        ownerWindow = SwingUtilities.getWindowAncestor(this);
    }

    /** The buttons and fields of connecting: enabled or not; a failed connect is told. */
    void setConnectionState(boolean enabled, boolean failed) {
        for (Component c : new Component[] { buttonConnect_I18N, buttonEdit_I18N, textFieldUser_I18N, textFieldPassword_I18N }) c.setEnabled(enabled);
        // Disconnect stays disabled here, even when connecting is enabled.
        buttonDisconnect_I18N.setEnabled(false);
        navigationPanel.setNavigationEnabled(false);
        // Reads connection, so a failure may only be reported after reconnect stored one.
        if (failed) showMessage("Could not connect to " + connection.getDisplayURI(), MessageType.ERROR);
    }

    /** Connected: a selection updates the buttons. */
    void onConnected() {
        listingEnabled = true;
    }

    /** Connects to the connection and lists its folder, unless a connect runs. */
    void reconnect(VFSConnection connection) {
        // Only one connect runs at a time. A call during a connect is dropped, and its connection
        // is not stored.
        if (currentTask != null) return;
        this.connection = connection;
        renderer.setConnection(connection);
        // Without a status bar, the task gets no progress handle.
        currentTask = new ConnectTask(this, 1, loadingPanel != null ? loadingPanel.getProgressHandle() : null, connection);
        currentTask.start();
    }

    /** Empties the table and offers to connect again; release closes the connections' server clients too. */
    void disconnect(boolean release, boolean enable) {
        // Cleared first, so selection changes during the emptying don't update the buttons.
        listingEnabled = false;
        // Releases the pool returned by getSharedInstance, not only this panel's clients.
        if (release) ClientPool.getSharedInstance().releaseForced();
        controller.refreshListing(false);
        setConnectionState(enable, false);
    }

    /** Where the panel tells what it lists and why a folder can't be read. */
    public void setStatusBar(StatusBar statusBar) {
        // One bar takes both the messages and the listing progress.
        this.statusBar = loadingPanel = statusBar;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** The program's docking panel: the browser opens no docked windows, so it keeps none. */
    public void setSource(DockingPanel source) {
    }

    /** The same as {@link #setSource(DockingPanel)}. */
    public void setFilter(DockingPanel source) {
        setSource(source);
    }

    /** Whether a folder read before is listed without reading it again. */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public VFSConnection getConnection() {
        return connection;
    }

    /** Connects to the connection and shows its folder. */
    public void setConnection(VFSConnection connection) {
        // adjusting keeps the combo's listener from calling setConnection again.
        adjusting = true;
        connectionComboBox.setSelectedItem(connection);
        adjusting = false;
        // Fills the fields with the connection's user and password, or "" where it has none.
        textFieldUser_I18N.setText(connection.getUser(""));
        textFieldPassword_I18N.setText(connection.getPassword(""));
        reconnect(connection);
    }

    /** The folder listed, or null. */
    public FileObject getCurrentDirectory() {
        return pathComboBox.getSelectedFolder();
    }

    public FileObject getCurrentFolder() {
        return getCurrentDirectory();
    }

    /** Lists the folder; the chosen names are cleared. */
    public void setCurrentDirectory(FileObject directory) {
        // A null entry, or an entry that isn't a folder, is ignored. The folder and the chosen
        // names stay.
        if ((directory == null) || !VFSUtils.isDirectory(directory, !cacheEnabled)) {
            return;
        }
        pathComboBox.selectFolder(directory);
        clearSelection();
    }

    public void navigateTo(FileObject directory) {
        setCurrentDirectory(directory);
    }

    /** A new listing is shown from its top. */
    void restoreScroll() {
        // An empty rectangle at 0,0, so the table scrolls to its top-left.
        table.scrollRectToVisible(new Rectangle());
    }

    public com.lf.commons.io.FileEntry getFileFilter() {
        return getFocusedItem();
    }

    /** Shows the component beside the path field while enabled. */
    public void setExtraComponentEnabled(Component component, boolean enabled) {
        // The old component is removed first, so at most one sits in the south panel's WEST slot.
        if (extraComponent != null) south.remove(extraComponent);
        extraComponent = enabled ? component : null;
        if (extraComponent != null) south.add(extraComponent, BorderLayout.WEST);
        south.revalidate();
    }

    public Component getExtraComponent() {
        return extraComponent;
    }

    public void removeAllItems() {
        filterComboBox.removeAllItems();
    }

    /** Offers the connections of the vector (VFSConnection) in the connection box; the one chosen is shown. */
    public void setFileFilters(Vector connections) {
        // Null keeps the offered connections as they are.
        if (connections == null) return;
        // adjusting is set around the refill, so the combo's own selection changes don't connect.
        adjusting = true;
        connectionComboBox.removeAllItems();
        for (Object connection : connections) connectionComboBox.addItem(connection);
        connectionComboBox.setSelectedItem(connection);
        adjusting = false;
        // Hidden when the vector is empty.
        connectionComboBox.setVisible(!connections.isEmpty());
    }

    public void setConnections(Vector connections) {
        setFileFilters(connections);
    }

    /** The connections offered. */
    public Vector getFileFilters() {
        Vector connections = new Vector();
        for (int i = 0; i < connectionComboBox.getItemCount(); i++) connections.add(connectionComboBox.getItemAt(i));
        return connections;
    }

    /**
     * The chosen files: the names in the path field, taken in the current folder. Names that don't
     * exist are given too (a file to save).
     */
    public FileObject[] getSelectedFiles() {
        // A name that fails to resolve is reported and left out, so the array can be shorter than
        // the names. It is empty, never null.
        List<String> names = getChosenNames();
        List<FileObject> files = new ArrayList<>();
        for (String name : names) {
            try {
                files.add(getCurrentDirectory().resolveFile(name));
            } catch (Exception e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }
        return files.toArray(FileObject.EMPTY_ARRAY);
    }

    /** The first chosen file, or null. */
    public FileObject getSelectedFile() {
        FileObject[] files = getSelectedFiles();
        return files.length > 0 ? files[0] : null;
    }

    /** Shows the folder, or opens the file's folder and chooses the file. */
    public void setSelectedFile(FileObject file) {
        // A folder is listed, not chosen.
        if (VFSUtils.isDirectory(file, false)) {
            setCurrentDirectory(file);
            return;
        }
        try {
            FileObject parent = file.getParent();
            // The parent is listed only when it differs from the current folder. If it can't be
            // read, the failure is reported and the selection goes on in the folder shown.
            if ((parent != null) && !parent.equals(getCurrentDirectory())) {
                setCurrentDirectory(parent);
            }
        } catch (FileSystemException e) {
            showMessage(e.getMessage(), MessageType.ERROR);
        }
        // Every row whose entry equals the file is selected, with adjusting set.
        adjusting = true;
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            if (getEntry(row).equals(file)) {
                table.addRowSelectionInterval(row, row);
            }
        }
        adjusting = false;
        // The path field gets the base name even when no row matched, as for a file still to be
        // saved.
        pathField.setText(file.getName().getBaseName());
    }

    /** The URIs of the chosen files. */
    public Vector getUrls() {
        Vector urls = new Vector();
        for (FileObject file : getSelectedFiles()) urls.add(file.getName().getURI());
        return urls;
    }

    /** Chooses the files of the URIs, in the folder of the first. */
    public void setUrls(Vector urls) {
        List<String> names = new ArrayList<>();
        for (Object url : urls) {
            try {
                FileObject file = connection.getFileSystemManager().resolveFile(String.valueOf(url), connection.getFileSystemOptions());
                // Only the first resolved file opens its folder. Later files are chosen by base
                // name in that folder, whatever folder they are in.
                if (names.isEmpty()) setSelectedFile(file);
                names.add(file.getName().getBaseName());
            } catch (FileSystemException e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }
        // The collected names replace the chosen ones in one step, after the first file's folder
        // is shown.
        setChosenNames(names);
    }

    /**
     * Loads the connection's folder shown last, unless a connect runs: that lists the connection's
     * folder, and a folder chosen before the folder combo is filled would empty it.
     */
    public void configureUnit(String prefix, Configuration configuration) {
        // A missing key gives null, and nothing is loaded.
        String directory = configuration.get(prefix + ".directory", String.class, null);
        if ((directory != null) && (connection != null) && (currentTask == null)) {
            try {
                // The stored value is a path, the one storeUnit wrote. It is resolved on the
                // connection.
                setCurrentDirectory(connection.getFileSystemManager().resolveFile(directory, connection));
            } catch (FileSystemException e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }
    }

    public void storeUnit(String prefix, Configuration configuration) {
        if (getCurrentDirectory() != null) {
            // its path on the connection's server: the URI would carry the password into the settings
            configuration.set(prefix + ".directory", getCurrentDirectory().getName().getPath());
        }
    }

    /**
     * Without a status bar, messages are dropped.
     */
    private void showMessage(String message, java.net.URL type) {
        if (statusBar != null) statusBar.showMessage(message, type, 15000);
    }

    @Override
    boolean isFolder(Object entry) {
        return VFSUtils.isDirectory((FileObject) entry, false);
    }

    /** The double click opens folders (DoubleClickOpener). */
    @Override
    void openFolder(Object entry) {
    }

    @Override
    void reload() {
        // Passes true, where clearing the folder passes false.
        controller.refreshListing(true);
    }
}

package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.table.FileRow;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * A network file browser, the counterpart of {@link FileSystemPanel} over the folder of a network
 * connection: the files of the current folder in a table (".." leads to the parent folder, a
 * double click opens a folder), the names of the chosen files in the path field (one name, or
 * several in quotes), and the file type filters in a combo box.
 */
public class FileBrowserPanel extends FileListPanel {
    private VFSConnection connection;
    private FileObject currentDirectory;
    private boolean cacheEnabled = true;
    private StatusBar statusBar;
    private Component extraComponent;
    private final JComboBox<Object> connectionComboBox = new JComboBox<>();

    public FileBrowserPanel() {
        JPanel north = new JPanel(new BorderLayout(5, 5));
        north.add(connectionComboBox, BorderLayout.WEST);
        north.add(directoryLabel, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        connectionComboBox.setVisible(false);
        connectionComboBox.addActionListener(e -> {
            if (!adjusting && connectionComboBox.getSelectedItem() instanceof VFSConnection chosen && chosen != connection) setConnection(chosen);
        });
    }

    /** Where the panel tells what it lists and why a folder can't be read. */
    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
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

    /** Shows the connection's folder. */
    public void setConnection(VFSConnection connection) {
        this.connection = connection;
        connectionComboBox.setSelectedItem(connection);
        try {
            setCurrentDirectory(connection.getFileSystemManager().resolveFile(connection.getURI(), connection.getFileSystemOptions()));
        } catch (FileSystemException e) {
            showMessage(e.getMessage(), MessageType.ERROR);
        }
    }

    public FileObject getCurrentDirectory() {
        return currentDirectory;
    }

    /** Shows the folder's files; the chosen names are cleared. */
    public void setCurrentDirectory(FileObject directory) {
        if ((directory == null) || !VFSUtils.isDirectory(directory, !cacheEnabled)) {
            return;
        }
        currentDirectory = directory;
        directoryLabel.setText(VFSUtils.getDisplayURIWithoutCredentials(directory, connection));
        reload();
        clearSelection();
    }

    /** Shows the component beside the path field while enabled. */
    public void setExtraComponentEnabled(Component component, boolean enabled) {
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
        if (connections == null) return;
        adjusting = true;
        connectionComboBox.removeAllItems();
        for (Object connection : connections) connectionComboBox.addItem(connection);
        connectionComboBox.setSelectedItem(connection);
        adjusting = false;
        connectionComboBox.setVisible(!connections.isEmpty());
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
        List<String> names = getChosenNames();
        List<FileObject> files = new ArrayList<>();
        for (String name : names) {
            try {
                files.add(currentDirectory.resolveFile(name));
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
        if (VFSUtils.isDirectory(file, false)) {
            setCurrentDirectory(file);
            return;
        }
        try {
            FileObject parent = file.getParent();
            if ((parent != null) && !parent.equals(currentDirectory)) {
                setCurrentDirectory(parent);
            }
        } catch (FileSystemException e) {
            showMessage(e.getMessage(), MessageType.ERROR);
        }
        adjusting = true;
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            if (getEntry(row).equals(file)) {
                table.addRowSelectionInterval(row, row);
            }
        }
        adjusting = false;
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
                if (names.isEmpty()) setSelectedFile(file);
                names.add(file.getName().getBaseName());
            } catch (FileSystemException e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }
        setChosenNames(names);
    }

    /** Loads the connection's folder shown last. */
    public void configureUnit(String prefix, Configuration configuration) {
        String directory = configuration.get(prefix + ".directory", String.class, null);
        if ((directory != null) && (connection != null)) {
            try {
                setCurrentDirectory(connection.getFileSystemManager().resolveFile(directory, connection.getFileSystemOptions()));
            } catch (FileSystemException e) {
                showMessage(e.getMessage(), MessageType.ERROR);
            }
        }
    }

    public void storeUnit(String prefix, Configuration configuration) {
        if (currentDirectory != null) {
            configuration.set(prefix + ".directory", currentDirectory.getName().getURI());
        }
    }

    private void showMessage(String message, java.net.URL type) {
        if (statusBar != null) statusBar.showMessage(message, type, 15000);
    }

    @Override
    boolean isFolder(Object entry) {
        return VFSUtils.isDirectory((FileObject) entry, false);
    }

    @Override
    void openFolder(Object entry) {
        setCurrentDirectory((FileObject) entry);
    }

    @Override
    void reload() {
        if (currentDirectory == null) {
            return;
        }
        adjusting = true;
        model.setRowCount(0);
        try {
            if (!cacheEnabled) currentDirectory.refresh();
            FileObject parent = currentDirectory.getParent();
            if (parent != null) {
                model.addRow(new Object[] { new FileRow(parent, ".."), "", "" });
            }
            FileObject[] files = currentDirectory.getChildren();
            Arrays.sort(files, Comparator.comparing((FileObject f) -> !isFolder(f)).thenComparing(f -> f.getName().getBaseName()));
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (FileObject file : files) {
                boolean folder = isFolder(file);
                if (isShown(folder, file.isHidden(), file.getName().getBaseName())) {
                    model.addRow(new Object[] { new FileRow(file, file.getName().getBaseName()), folder ? "" : file.getContent().getSize(),
                            format.format(new Date(file.getContent().getLastModifiedTime())) });
                }
            }
            showMessage(files.length + " entries", MessageType.INFO);
        } catch (FileSystemException e) {
            showMessage(e.getMessage(), MessageType.ERROR);
        }
        adjusting = false;
    }
}

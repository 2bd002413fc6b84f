package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.io.FileEntry;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.table.FileRow;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * A network file browser, the counterpart of {@link FileSystemPanel} over the folder of a network
 * connection: the files of the current folder in a table (".." leads to the parent folder, a
 * double click opens a folder), the names of the chosen files in the path field (one name, or
 * several in quotes), and the file type filters in a combo box.
 */
public class FileBrowserPanel extends JPanel {
    private final JLabel directoryLabel = new JLabel(" ");
    private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Size", "Modified" }, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JTextField pathField = new JTextField();
    private final JComboBox<FileEntry> filterComboBox = new JComboBox<>();
    private final JPanel south = new JPanel(new BorderLayout(5, 5));
    private VFSConnection connection;
    private FileObject currentDirectory;
    private int selectionMode = JFileChooser.FILES_ONLY;
    private boolean showHidden = false;
    private boolean showFiles = true;
    private boolean cacheEnabled = true;
    private StatusBar statusBar;
    private DockingPanel source;
    private Component extraComponent;
    // Set while the panel itself writes the path field or the table selection.
    private boolean adjusting = false;

    public FileBrowserPanel() {
        super(new BorderLayout(5, 5));
        table.setShowGrid(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!adjusting && !e.getValueIsAdjusting()) {
                writePathField();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = table.getSelectedRow();
                if ((e.getClickCount() == 2) && (row >= 0) && VFSUtils.isDirectory(getFile(row), false)) {
                    setCurrentDirectory(getFile(row));
                }
            }
        });
        filterComboBox.addActionListener(e -> reload());
        south.add(pathField, BorderLayout.CENTER);
        south.add(filterComboBox, BorderLayout.EAST);
        add(directoryLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public JTable getTable() {
        return table;
    }

    /** The field with the names of the chosen files. */
    public JTextField getPathField() {
        return pathField;
    }

    /** Where the panel tells what it lists and why a folder can't be read. */
    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    /** The program's docking panel, whose window the browser belongs to. */
    public void setSource(DockingPanel source) {
        this.source = source;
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

    public void setHiddenFilesShown(boolean showHidden) {
        this.showHidden = showHidden;
        reload();
    }

    public boolean isHiddenFilesShown() {
        return showHidden;
    }

    /** Whether files are listed, or folders only. */
    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
        reload();
    }

    /** One of JFileChooser's FILES_ONLY, DIRECTORIES_ONLY and FILES_AND_DIRECTORIES. */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        reload();
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public boolean isMultiple() {
        return table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
    }

    public void setMultiple(boolean multiple) {
        table.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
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

    /** The file type filters offered. */
    public FileEntry[] getItems() {
        FileEntry[] items = new FileEntry[filterComboBox.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = filterComboBox.getItemAt(i);
        }
        return items;
    }

    /** Offers the filter, unless it is offered already. */
    public void addItem(FileEntry item) {
        if (!containsItem(item)) {
            filterComboBox.addItem(item);
        }
    }

    public boolean containsItem(FileEntry item) {
        return Arrays.asList(getItems()).contains(item);
    }

    /** Takes the filter out; whether it was offered. */
    public boolean removeItem(FileEntry item) {
        boolean contained = containsItem(item);
        filterComboBox.removeItem(item);
        return contained;
    }

    public void removeAllItems() {
        filterComboBox.removeAllItems();
    }

    /** Offers the filters of the vector (FileEntry) instead of those offered. */
    public void setFileFilters(Vector filters) {
        if (filters == null) return;
        removeAllItems();
        for (Object filter : filters) addItem((FileEntry) filter);
    }

    public Vector getFileFilters() {
        return new Vector(Arrays.asList(getItems()));
    }

    /** The filter in use, or null. */
    public FileEntry getFocusedItem() {
        return (FileEntry) filterComboBox.getSelectedItem();
    }

    /** Offers the filter and puts it in use. */
    public void setFileFilter(FileEntry filter) {
        addItem(filter);
        filterComboBox.setSelectedItem(filter);
    }

    /** Clears the chosen names and the table's selection. */
    public void clearSelection() {
        adjusting = true;
        table.clearSelection();
        pathField.setText("");
        adjusting = false;
    }

    /**
     * The chosen files: the names in the path field, taken in the current folder. Names that don't
     * exist are given too (a file to save).
     */
    public FileObject[] getSelectedFiles() {
        String text = pathField.getText().trim();
        List<String> names = new ArrayList<>();
        if (text.startsWith("\"")) {
            Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(text);
            while (m.find()) {
                names.add(m.group(1));
            }
        } else if (!text.isEmpty()) {
            names.add(text);
        }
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
            if (getFile(row).equals(file)) {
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
        pathField.setText(names.size() == 1 ? names.get(0) : names.stream().map(n -> '"' + n + '"').reduce((a, b) -> a + " " + b).orElse(""));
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

    private FileObject getFile(int row) {
        return (FileObject) ((FileRow) table.getValueAt(row, 0)).userObject;
    }

    private void showMessage(String message, java.net.URL type) {
        if (statusBar != null) statusBar.showMessage(message, type, 15000);
    }

    /** Fills the table with the current folder's entries that the mode and filter let through. */
    private void reload() {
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
            FileEntry filter = getFocusedItem();
            Arrays.sort(files, Comparator.comparing((FileObject f) -> !VFSUtils.isDirectory(f, false)).thenComparing(f -> f.getName().getBaseName()));
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (FileObject file : files) {
                boolean directory = VFSUtils.isDirectory(file, false);
                boolean shown = (showHidden || !file.isHidden())
                        && (directory || (showFiles && (selectionMode != JFileChooser.DIRECTORIES_ONLY)))
                        && (directory || (filter == null) || filter.accept(new java.io.File(file.getName().getBaseName())));
                if (shown) {
                    model.addRow(new Object[] { new FileRow(file, file.getName().getBaseName()), directory ? "" : file.getContent().getSize(),
                            format.format(new Date(file.getContent().getLastModifiedTime())) });
                }
            }
            showMessage(files.length + " entries", MessageType.INFO);
        } catch (FileSystemException e) {
            showMessage(e.getMessage(), MessageType.ERROR);
        }
        adjusting = false;
    }

    /** Writes the names of the table's chosen rows that the selection mode allows. */
    private void writePathField() {
        List<String> chosen = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            boolean directory = VFSUtils.isDirectory(getFile(row), false);
            boolean parentRow = "..".equals(String.valueOf(table.getValueAt(row, 0)));
            boolean allowed = directory ? (selectionMode != JFileChooser.FILES_ONLY) : (selectionMode != JFileChooser.DIRECTORIES_ONLY);
            if (allowed && !parentRow) {
                chosen.add(getFile(row).getName().getBaseName());
            }
        }
        StringBuilder names = new StringBuilder();
        for (String name : chosen) {
            names.append(names.length() > 0 ? " " : "").append('"').append(name).append('"');
        }
        pathField.setText(chosen.size() == 1 ? chosen.get(0) : names.toString());
    }
}

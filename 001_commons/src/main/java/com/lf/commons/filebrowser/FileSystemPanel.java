package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.table.FileRow;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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
import javax.swing.table.DefaultTableModel;

/**
 * A local file browser: the files of the current folder in a table (".." leads to the parent
 * folder, a double click opens a folder), the names of the chosen files in the path field (one
 * name, or several in quotes), and the file type filters in a combo box.
 */
public class FileSystemPanel extends JPanel {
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
    private File currentDirectory;
    private int selectionMode = JFileChooser.FILES_ONLY;
    private boolean showHidden = false;
    private boolean showFiles = true;
    private com.lf.commons.ui.StatusBar statusBar;
    // Set while the panel itself writes the path field or the table selection.
    private boolean adjusting = false;

    public FileSystemPanel() {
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
                if ((e.getClickCount() == 2) && (row >= 0) && getFile(row).isDirectory()) {
                    setCurrentDirectory(getFile(row));
                }
            }
        });
        filterComboBox.addActionListener(e -> reload());
        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.add(pathField, BorderLayout.CENTER);
        south.add(filterComboBox, BorderLayout.EAST);
        add(directoryLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        setCurrentDirectory(new File(System.getProperty("user.home")));
    }

    public JTable getTable() {
        return table;
    }

    /** The field with the names of the chosen files. */
    public JTextField getPathField() {
        return pathField;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /** Shows the folder's files; the chosen names are cleared. */
    public void setCurrentDirectory(File directory) {
        if ((directory == null) || !directory.isDirectory()) {
            return;
        }
        currentDirectory = directory.getAbsoluteFile();
        directoryLabel.setText(currentDirectory.getPath());
        if (statusBar != null) statusBar.setMessage(currentDirectory.getPath());
        reload();
        clearSelection();
    }

    /** Whether files are listed, or folders only. */
    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
        reload();
    }

    /** Whether the folder shown holds files that are listed. */
    public boolean hasFiles() {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (getFile(row).isFile()) return true;
        }
        return false;
    }

    public boolean hasSelection() {
        return getSelectedFiles().length > 0;
    }

    /** The status bar that shows the folder listed. */
    public void setFileSystemSource(com.lf.commons.ui.StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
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

    public void removeItem(FileEntry item) {
        filterComboBox.removeItem(item);
    }

    /** The filter offered last, or null. */
    public FileEntry getLastItem() {
        int count = filterComboBox.getItemCount();
        return count > 0 ? filterComboBox.getItemAt(count - 1) : null;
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

    public boolean isFileFilterEnabled() {
        return getFocusedItem() != null;
    }

    /** Clears the chosen names and the table's selection. */
    public void clearSelection() {
        adjusting = true;
        table.clearSelection();
        pathField.setText("");
        adjusting = false;
    }

    /**
     * The chosen files: the names in the path field, taken in the current folder unless they are
     * absolute paths. Names that don't exist are given too.
     */
    public File[] getSelectedFiles() {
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
        File[] files = new File[names.size()];
        for (int i = 0; i < files.length; i++) {
            File f = new File(names.get(i));
            files[i] = f.isAbsolute() ? f : new File(currentDirectory, names.get(i));
        }
        return files;
    }

    /** The first chosen file, or null. */
    public File getSelectedFile() {
        File[] files = getSelectedFiles();
        return files.length > 0 ? files[0] : null;
    }

    /** Opens the folder of the first file and chooses the files; null or none clears the choice. */
    public void setSelectedFiles(File[] files) {
        if ((files == null) || (files.length == 0)) {
            clearSelection();
            return;
        }
        File parent = files[0].getAbsoluteFile().getParentFile();
        if ((parent != null) && !parent.equals(currentDirectory)) {
            setCurrentDirectory(parent);
        }
        adjusting = true;
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (File file : files) {
                if (getFile(row).equals(file.getAbsoluteFile())) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        }
        adjusting = false;
        pathField.setText(namesOf(files));
    }

    public void setSelectedFile(File file) {
        setSelectedFiles(new File[] { file });
    }

    /** Loads the folder last shown. */
    public void configureUnit(String prefix, Configuration configuration) {
        String directory = configuration.get(prefix + ".directory", String.class, null);
        if (directory != null) {
            setCurrentDirectory(new File(directory));
        }
    }

    public void storeUnit(String prefix, Configuration configuration) {
        configuration.set(prefix + ".directory", currentDirectory.getPath());
    }

    private File getFile(int row) {
        return (File) ((FileRow) table.getValueAt(row, 0)).userObject;
    }

    /** Fills the table with the current folder's entries that the mode and filter let through. */
    private void reload() {
        if (currentDirectory == null) {
            return;
        }
        adjusting = true;
        model.setRowCount(0);
        File parent = currentDirectory.getParentFile();
        if (parent != null) {
            model.addRow(new Object[] { new FileRow(parent, ".."), "", "" });
        }
        File[] files = currentDirectory.listFiles();
        if (files != null) {
            FileEntry filter = getFocusedItem();
            Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (File file : files) {
                boolean shown = (showHidden || !file.isHidden())
                        && (file.isDirectory() || (showFiles && (selectionMode != JFileChooser.DIRECTORIES_ONLY)))
                        && ((filter == null) || filter.accept(file));
                if (shown) {
                    model.addRow(new Object[] { new FileRow(file, file.getName()), file.isDirectory() ? "" : file.length(),
                            format.format(new Date(file.lastModified())) });
                }
            }
        }
        adjusting = false;
    }

    /** Writes the names of the table's chosen rows that the selection mode allows. */
    private void writePathField() {
        List<File> chosen = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            File file = getFile(row);
            boolean parentRow = "..".equals(String.valueOf(table.getValueAt(row, 0)));
            boolean allowed = file.isDirectory() ? (selectionMode != JFileChooser.FILES_ONLY) : (selectionMode != JFileChooser.DIRECTORIES_ONLY);
            if (allowed && !parentRow) {
                chosen.add(file);
            }
        }
        pathField.setText(namesOf(chosen.toArray(new File[0])));
    }

    private static String namesOf(File[] files) {
        if (files.length == 1) {
            return files[0].getName();
        }
        StringBuilder names = new StringBuilder();
        for (File file : files) {
            names.append(names.length() > 0 ? " " : "").append('"').append(file.getName()).append('"');
        }
        return names.toString();
    }
}

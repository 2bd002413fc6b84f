package com.lf.commons.filebrowser;

import com.lf.commons.io.FileEntry;
import com.lf.commons.ui.table.FileRow;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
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
 * What the local and the network file browsers share: the entries of the current folder in a
 * table (".." leads to the parent folder, a double click opens a folder), the names of the chosen
 * entries in the path field (one name, or several in quotes), and the file type filters in a combo
 * box.
 */
abstract class FileListPanel extends JPanel {
    protected final JLabel directoryLabel = new JLabel(" ");
    protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Size", "Modified" }, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    protected final JTable table = new JTable(model);
    protected final JTextField pathField = new JTextField();
    protected final JComboBox<FileEntry> filterComboBox = new JComboBox<>();
    protected final JPanel south = new JPanel(new BorderLayout(5, 5));
    protected int selectionMode = JFileChooser.FILES_ONLY;
    protected boolean showHidden = false;
    protected boolean showFiles = true;
    // Set while the panel itself writes the path field or the table selection.
    protected boolean adjusting = false;

    /**
     * Rows are only ever changed by the panel, so turning off cell editing keeps a double click
     * free to open a folder instead of starting an edit.
     */
    FileListPanel() {
        super(new BorderLayout(5, 5));
        table.setShowGrid(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Ignored while adjusting is set, so that reload and the panel's own selection changes
        // don't overwrite the path field.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!adjusting && !e.getValueIsAdjusting()) {
                writePathField();
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // This reads the selected row, not the row under the pointer. The first press of
                // the double click has already selected it.
                int row = table.getSelectedRow();
                if ((e.getClickCount() == 2) && (row >= 0) && isFolder(getEntry(row))) {
                    openFolder(getEntry(row));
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

    /** Whether the entry (a row's file) is a folder. */
    abstract boolean isFolder(Object entry);

    /** Shows the folder's entries. */
    abstract void openFolder(Object entry);

    /** Fills the table with the current folder's entries that the mode and filter let through. */
    abstract void reload();

    public JTable getTable() {
        return table;
    }

    /** The field with the names of the chosen files. */
    public JTextField getPathField() {
        return pathField;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        reload();
    }

    public boolean isShowHidden() {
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

    /**
     * The combo box has no contains method, so the offered items are compared with equals.
     */
    public boolean containsItem(FileEntry item) {
        return Arrays.asList(getItems()).contains(item);
    }

    /** Takes the filter out; whether it was offered. */
    public boolean removeItem(FileEntry item) {
        // This is checked first because the combo box's removeItem returns nothing.
        boolean contained = containsItem(item);
        filterComboBox.removeItem(item);
        return contained;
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
        // With adjusting set, the selection listener skips writePathField while the table is
        // cleared.
        adjusting = true;
        table.clearSelection();
        pathField.setText("");
        adjusting = false;
    }

    /** The row's file. */
    Object getEntry(int row) {
        // Column 0 of every row must hold a FileRow, or this cast fails.
        return ((FileRow) table.getValueAt(row, 0)).userObject;
    }

    /** Whether the entry is shown: hidden ones only where asked for, files only where files are listed and the filter accepts them. */
    boolean isShown(boolean folder, boolean hidden, String name) {
        FileEntry filter = getFocusedItem();
        return (showHidden || !hidden) && (folder || (showFiles && (selectionMode != JFileChooser.DIRECTORIES_ONLY)
                && ((filter == null) || filter.accept(new java.io.File(name)))));
    }

    /** The names in the path field. */
    List<String> getChosenNames() {
        // Text starting with a quote is read as quoted names, and anything outside quotes is
        // dropped. Other text is one name, spaces included. For example, "a.txt" "b c.txt" gives
        // a.txt and b c.txt, and my file.txt gives one name. Blank text gives an empty list.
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
        return names;
    }

    /** Writes the names into the path field: one as it is, several each in quotes. */
    void setChosenNames(List<String> names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() > 0 ? " " : "").append('"').append(name).append('"');
        }
        // A single name is written without quotes, so getChosenNames reads it back whole. No names
        // give an empty field.
        pathField.setText(names.size() == 1 ? names.get(0) : text.toString());
    }

    /** Writes the names of the table's chosen rows that the selection mode allows. */
    private void writePathField() {
        List<String> chosen = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            boolean folder = isFolder(getEntry(row));
            // The ".." row is a folder and would pass in any mode but FILES_ONLY, so it is singled
            // out by its shown text.
            boolean parentRow = "..".equals(String.valueOf(table.getValueAt(row, 0)));
            // FILES_AND_DIRECTORIES lets both kinds through.
            boolean allowed = folder ? (selectionMode != JFileChooser.FILES_ONLY) : (selectionMode != JFileChooser.DIRECTORIES_ONLY);
            if (allowed && !parentRow) {
                chosen.add(String.valueOf(table.getValueAt(row, 0)));
            }
        }
        setChosenNames(chosen);
    }
}

package com.lf.commons.ui.table;

/**
 * A cell value of a file table: the file (or other object) of the row and the text shown for it.
 */
public class FileRow {
    /** The file of the row. */
    public final Object userObject;
    public final String text;
    /** The icon and the tool tip shown with the text, or null. */
    public javax.swing.Icon icon;
    public String tooltip;

    public FileRow(Object userObject, String text) {
        this.userObject = userObject;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /** The row of a local file: its name (its path for a root), its system icon, its path as tool tip. */
    public static FileRow of(java.io.File file) {
        FileRow row = new FileRow(file, file.getName().isEmpty() ? file.getPath() : file.getName());
        if (file.exists())
            row.icon = javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemIcon(file);
        row.tooltip = file.getAbsolutePath();
        return row;
    }
}

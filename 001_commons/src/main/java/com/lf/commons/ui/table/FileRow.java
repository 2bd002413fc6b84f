package com.lf.commons.ui.table;

/**
 * A cell value of a file table: the file (or other object) of the row and the text shown for it.
 */
public class FileRow {
    /** The file of the row. */
    public final Object userObject;
    private final String text;

    public FileRow(Object userObject, String text) {
        this.userObject = userObject;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

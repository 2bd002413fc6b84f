package com.lf.commons.ui.table;

/**
 * A cell value of a file table: the file (or other object) of the row and the text shown for it.
 */
public class FileRow {
    /** The file of the row. */
    public final Object userObject;
    /**
     * The text shown for the row; toString returns it, so a plain renderer shows it.
     */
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
        // A root such as "C:\" has an empty name, so its path is shown instead.
        FileRow row = new FileRow(file, file.getName().isEmpty() ? file.getPath() : file.getName());
        // A missing file keeps a null icon.
        if (file.exists())
            row.icon = javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemIcon(file);
        row.tooltip = file.getAbsolutePath();
        return row;
    }

    /** The row of a network entry: its name (".." for the parent placeholder, the path for a root) and a folder or file icon. */
    public static FileRow create(org.apache.commons.vfs2.FileObject file) {
        return create(file, null);
    }

    /** The row of a network entry of the connection; its tooltip is its URI without the password. */
    public static FileRow create(org.apache.commons.vfs2.FileObject file, com.lf.vfslib.net.VFSConnection connection) {
        // Compared by identity: only the one shared placeholder object shows as "..".
        boolean parent = file == com.lf.commons.vfs.session.VFSSessionTab.parentPlaceholder;
        String name = file.getName().getBaseName();
        // A root has an empty base name, so its path is shown.
        FileRow row = new FileRow(file, parent ? ".." : name.isEmpty() ? file.getName().getPath() : name);
        row.icon = javax.swing.UIManager.getIcon(com.lf.vfslib.net.VFSUtils.isFile(file, false) ? "FileView.fileIcon" : "FileView.directoryIcon");
        // The ".." row has no tooltip.
        row.tooltip = parent ? null : com.lf.vfslib.net.VFSUtils.getDisplayURIObfuscated(file, connection);
        return row;
    }

    /** The row of a network folder shown by its path. */
    public static FileRow pathOf(org.apache.commons.vfs2.FileObject folder, com.lf.vfslib.net.VFSConnection connection) {
        // No icon is set here; it stays null.
        FileRow row = new FileRow(folder, com.lf.vfslib.net.VFSUtils.getDisplayPath(folder, connection));
        row.tooltip = com.lf.vfslib.net.VFSUtils.getDisplayURIObfuscated(folder, connection);
        return row;
    }
}

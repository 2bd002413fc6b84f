package com.lf.commons.filebrowser;

import com.lf.commons.codec.Configuration;
import com.lf.commons.ui.table.FileRow;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A local file browser: the files of the current folder in a table (".." leads to the parent
 * folder, a double click opens a folder), the names of the chosen files in the path field (one
 * name, or several in quotes), and the file type filters in a combo box.
 */
public class FileSystemPanel extends FileListPanel {
    private File currentDirectory;
    private com.lf.commons.ui.StatusBar statusBar;
    /** The password that the chosen files are encrypted with, or null where they are not. */
    private char[] encryptionPassword;

    public FileSystemPanel() {
        setCurrentDirectory(new File(System.getProperty("user.home")));
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /** Shows the folder's files; the chosen names are cleared. */
    public void setCurrentDirectory(File directory) {
        // Null and anything that is not a folder are ignored, and the current folder stays as it
        // was.
        if ((directory == null) || !directory.isDirectory()) {
            return;
        }
        // Stored absolute, so that getParentFile in reload yields the real parent and
        // setSelectedFiles can compare folders.
        currentDirectory = directory.getAbsoluteFile();
        directoryLabel.setText(currentDirectory.getPath());
        if (statusBar != null) statusBar.setMessage(currentDirectory.getPath());
        reload();
        // Cleared after reload so that no names from the previous folder remain in the path field.
        clearSelection();
    }

    /** Whether the folder shown holds files that are listed. */
    public boolean hasFiles() {
        for (int row = 0; row < table.getRowCount(); row++) {
            // The ".." row holds a folder, so it never counts as a file.
            if (((File) getEntry(row)).isFile()) return true;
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

    /**
     * The chosen files: the names in the path field, taken in the current folder unless they are
     * absolute paths. Names that don't exist are given too.
     */
    public File[] getSelectedFiles() {
        List<String> names = getChosenNames();
        File[] files = new File[names.size()];
        for (int i = 0; i < files.length; i++) {
            File f = new File(names.get(i));
            // Relative names are taken in the current folder. For example, a.txt in /home/u gives
            // /home/u/a.txt. Absolute paths are used as they are.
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
        // Only the first file decides which folder is shown.
        File parent = files[0].getAbsoluteFile().getParentFile();
        if ((parent != null) && !parent.equals(currentDirectory)) {
            setCurrentDirectory(parent);
        }
        // Keeps the selection listener from rewriting the path field while rows are selected one
        // by one.
        adjusting = true;
        table.clearSelection();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (File file : files) {
                // Files are matched by path through File.equals, so only files in the shown folder
                // that are listed get selected.
                if (getEntry(row).equals(file.getAbsoluteFile())) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        }
        adjusting = false;
        // All the given names are written, including files that are not listed. Only the names are
        // kept, so getSelectedFiles resolves them in the current folder.
        setChosenNames(Arrays.stream(files).map(File::getName).toList());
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

    @Override
    boolean isFolder(Object entry) {
        return ((File) entry).isDirectory();
    }

    @Override
    void openFolder(Object entry) {
        setCurrentDirectory((File) entry);
    }

    @Override
    void reload() {
        if (currentDirectory == null) {
            return;
        }
        adjusting = true;
        // Emptying the model also fires selection events, which adjusting keeps from reaching the
        // path field.
        model.setRowCount(0);
        File parent = currentDirectory.getParentFile();
        // A root folder has no parent, so it gets no ".." row.
        if (parent != null) {
            model.addRow(new Object[] { new FileRow(parent, ".."), "", "" });
        }
        // Null where the folder can't be read. Then only the ".." row is shown.
        File[] files = currentDirectory.listFiles();
        if (files != null) {
            // Folders sort first, since false sorts before true. Then names follow in String
            // order, which is case-sensitive, so B comes before a.
            Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            for (File file : files) {
                if (isShown(file.isDirectory(), file.isHidden(), file.getName())) {
                    // The size column stays empty for folders.
                    model.addRow(new Object[] { new FileRow(file, file.getName()), file.isDirectory() ? "" : file.length(),
                            format.format(new Date(file.lastModified())) });
                }
            }
        }
        adjusting = false;
    }

    public void setEncryption(char[] password, boolean refresh) {
        encryptionPassword = password;
        if (refresh) reload();
    }
}

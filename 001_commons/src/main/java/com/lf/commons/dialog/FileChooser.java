package com.lf.commons.dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import com.lf.commons.io.FileEntry;
import com.lf.commons.unit.UnitRegistry;

/**
 * Lets the user choose local files to open or save, in the folder chosen last under the same name.
 */
public class FileChooser {
    public static final int MODE_SAVE = 1;
    public static final int DEFAULT_OPTIONS = 0;
    public static final int DEFAULT_MODE = DEFAULT_OPTIONS;

    /**
     * @param filters the file types offered, the selected one first shown
     * @param acceptAll whether "All files" is offered too
     * @param selectionMode JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     * @param directory the folder shown first, or null for the one chosen last
     * @param units where the last folder is kept under name, or null
     * @param mode MODE_SAVE, or any other value to open
     * @param fileName the name proposed, or null
     * @param handler a file filter that the chooser then shows, or null
     * @return the files chosen, or null if cancelled
     */
    public static File[] chooseFiles(Component parent, String title, String helpId, FileEntry[] filters,
            boolean acceptAll, FileEntry selected, int selectionMode, boolean multiple, File directory,
            UnitRegistry units, String name, int mode, String fileName, Object accessory, Object approveText,
            Object handler) {
        String key = name + ".directory";
        if (directory == null && units != null) {
            String last = units.getConfiguration().getObject(key, String.class, null);
            directory = (last != null) ? new File(last) : null;
        }
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(selectionMode);
        chooser.setMultiSelectionEnabled(multiple);
        chooser.setAcceptAllFileFilterUsed(acceptAll);
        if (filters != null) {
            for (FileEntry entry : filters) {
                FileFilter filter = new FileFilter() {
                    public boolean accept(File f) {
                        return entry.accept(f);
                    }

                    public String getDescription() {
                        return entry.toString();
                    }
                };
                chooser.addChoosableFileFilter(filter);
                if (entry == selected) chooser.setFileFilter(filter);
            }
        }
        if (handler instanceof FileFilter filter) chooser.setFileFilter(filter);
        if (fileName != null) chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
        int answer = (mode == MODE_SAVE) ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (answer != JFileChooser.APPROVE_OPTION) return null;
        if (units != null) units.getConfiguration().putEntry(key, chooser.getCurrentDirectory().getPath());
        return multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
    }
}

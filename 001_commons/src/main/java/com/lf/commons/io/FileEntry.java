package com.lf.commons.io;

import java.io.File;
import java.util.Locale;

/**
 * A file type filter: the file name extensions it accepts, its description and the extension
 * that a new file of the type gets.
 */
public class FileEntry {
    private final String[] extensions;
    private final String description;
    private final boolean showExtensions;
    private final String defaultExtension;

    /**
     * @param extensions the accepted extensions, without the dot
     * @param description the text shown for the filter
     * @param showExtensions whether the text lists the extensions after the description
     * @param defaultExtension the extension of a new file of the type
     */
    public FileEntry(String[] extensions, String description, boolean showExtensions, String defaultExtension) {
        this.extensions = extensions;
        this.description = description;
        this.showExtensions = showExtensions;
        this.defaultExtension = defaultExtension;
    }

    /** Accepts folders and the files with one of the extensions. */
    public boolean accept(File file) {
        if (file.isDirectory()) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return showExtensions ? description + " (*." + String.join(", *.", extensions) + ")" : description;
    }
}

package com.lf.commons.io;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.vfs2.FileObject;

import com.lf.vfslib.net.VFSUtils;

/**
 * A file type filter: the file name extensions (or the name pattern) it accepts, its description
 * and the extension that a new file of the type gets.
 */
public class FileEntry {
    private final String[] extensions;
    private final String description;
    private final boolean showExtensions;
    private final String defaultExtension;
    private Pattern pattern;
    private boolean caseSensitive;
    private String patternDescription;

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

    /**
     * A filter of a file type's name pattern: of type 1 a space separated list of extensions, 2 the
     * same with their case, 4 a regular expression that the whole file name matches.
     *
     * @param patternDescription the text shown for the pattern, or null to show the pattern
     */
    public FileEntry(String pattern, int type, String description, boolean showPattern, String patternDescription) {
        // The pattern split on whitespace gives the extensions, so "txt  log" becomes {"txt",
        // "log"}. A pattern filter has no default extension.
        this(pattern.trim().split("\\s+"), description, showPattern, null);
        // A type-4 pattern is matched against the whole name, so "data_\\d+\\.csv" accepts
        // "data_7.csv" and not "old_data_7.csv".
        this.pattern = type == 4 ? Pattern.compile(pattern) : null;
        // Every type but 2 compares extensions without case, type 1 included.
        this.caseSensitive = type == 2;
        this.patternDescription = patternDescription;
    }

    /** Accepts folders and the files with one of the extensions, or whose name matches the pattern. */
    public boolean accept(File file) {
        // Folders are always accepted, whatever the extensions or pattern.
        return file.isDirectory() || acceptName(file.getName());
    }

    public boolean accept(FileObject file) {
        return acceptObject(file);
    }

    /** Like {@link #accept(File)}, for a file of a network file system. */
    public boolean acceptObject(FileObject file) {
        return VFSUtils.isDirectory(file, false) || acceptName(file.getName().getBaseName());
    }

    /** The text shown for the filter, by which it is also known. */
    public String getName() {
        return description;
    }

    private boolean acceptName(String fileName) {
        // A pattern takes precedence; the extensions are then never consulted.
        if (pattern != null) return pattern.matcher(fileName).matches();
        // The dot is added before the extension, so "txt" matches "a.txt" but neither "atxt" nor a
        // file named "txt".
        if (caseSensitive) return Arrays.stream(extensions).anyMatch(e -> fileName.endsWith("." + e));
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // For a pattern filter the text in brackets is the pattern description, or else the
        // regular expression itself, for example "Logs (log\\d+)".
        if (patternDescription != null || pattern != null) return showExtensions ? description + " (" + (patternDescription != null ? patternDescription : pattern) + ")" : description;
        // {"jpg", "png"} under "Images" gives "Images (*.jpg, *.png)".
        return showExtensions ? description + " (*." + String.join(", *.", extensions) + ")" : description;
    }
}

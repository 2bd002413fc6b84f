package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static file helpers.
 */
public class FileUtils {
    private FileUtils() {
    }

    /** Creates the directory with its parents where it does not exist yet. */
    public static void prepareDirectory(File dir) throws IOException {
        Files.createDirectories(dir.toPath());
    }

    /** Writes the stream into a new temporary file in dir, named with the given suffix. */
    public static File writeTempFile(File dir, InputStream in, String suffix) throws IOException {
        File file = File.createTempFile("tmp", suffix, dir);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Writes the stream into the file, appending or replacing; false where it cannot be written. */
    public static boolean write(String path, InputStream in, boolean append) {
        try (java.io.OutputStream out = new java.io.FileOutputStream(path, append)) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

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
        // createTempFile needs a prefix of at least three characters. A null suffix gives ".tmp",
        // and a null dir means the system temporary folder.
        File file = File.createTempFile("tmp", suffix, dir);
        // The temporary file already exists when it is created, so without REPLACE_EXISTING the
        // copy would fail with FileAlreadyExistsException. The stream is not closed here.
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** The path without the extension of its file name: "dir/app.exe" gives "dir/app". */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last separator, so "a.b/c" stays unchanged and
        // "dir/app.tar.gz" gives "dir/app.tar". Both '/' and the platform separator are checked,
        // for mixed paths.
        return dot > Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) ? path.substring(0, dot) : path;
    }

    /**
     * Puts the name of every class on the class path (in its folders and jars) into the table,
     * with the folder or jar that holds it.
     */
    public static void collectResources(java.util.Hashtable classes) throws IOException {
        // Entries that are neither a folder nor a file, such as missing jars or the empty entry of
        // an empty class path, are skipped.
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File root = new File(entry);
            if (root.isDirectory()) {
                try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
                    // The relative path uses the platform separator; it is turned into '/' so that
                    // folder and jar names convert alike. The root itself relativizes to "" and is
                    // filtered out.
                    paths.map(p -> root.toPath().relativize(p).toString().replace(File.separatorChar, '/'))
                            .filter(n -> n.endsWith(".class")).forEach(n -> classes.put(toClassName(n), entry));
                }
            } else if (root.isFile()) {
                try (java.util.jar.JarFile jar = new java.util.jar.JarFile(root)) {
                    jar.stream().map(java.util.jar.JarEntry::getName).filter(n -> n.endsWith(".class")).forEach(n -> classes.put(toClassName(n), entry));
                }
            }
        }
    }

    private static String toClassName(String resource) {
        // "com/lf/A$B.class" gives "com.lf.A$B". Nested classes are listed too.
        return resource.substring(0, resource.length() - ".class".length()).replace('/', '.');
    }
    /** Writes the stream into the file, appending or replacing; false where it cannot be written. */
    public static boolean write(String path, InputStream in, boolean append) {
        // With append false, an existing file is truncated. The input stream stays open and
        // belongs to the caller. On false, the file may already be partly written.
        try (java.io.OutputStream out = new java.io.FileOutputStream(path, append)) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeBytes(String path, byte[] bytes) throws IOException {
        java.nio.file.Files.write(new File(path).toPath(), bytes);
    }

    public static String formatPath(String path) {
        return getDisplayPath(path);
    }

    /** The path shown to the user for a file (its absolute path) or a path. */
    public static String getDisplayPath(Object path) {
        // Anything other than a File goes through String.valueOf, so null gives "null".
        return path instanceof File ? ((File) path).getAbsolutePath() : String.valueOf(path);
    }

    /** The entries of the directory, none where it can't be read. */
    public static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles gives null for a non-folder or an I/O error.
        return files != null ? files : new File[0];
    }

    /** The files sorted A to Z by name (case ignored): alphabetically by name alone, else folders first. */
    public static File[] sortFiles(File[] files, boolean alphabetically) {
        // Sorting a copy leaves the caller's array in its own order.
        File[] sorted = files.clone();
        java.util.Comparator<File> byName = java.util.Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
        java.util.Arrays.sort(sorted, alphabetically ? byName
                : java.util.Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(byName));
        return sorted;
    }

    /** The access of the entry as "drwx": directory, readable, writable, executable, '-' where not. */
    public static String getAccess(File file) {
        return (file.isDirectory() ? "d" : "-") + (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-")
                + (file.canExecute() ? "x" : "-");
    }

    /** Whether the entry is neither a plain file nor a folder (a device or a broken link). */
    public static boolean isSpecial(File file) {
        // A path that doesn't exist counts as special too.
        return !file.isFile() && !file.isDirectory();
    }

    /** The parent folders of the path, the nearest first. */
    public static java.util.Vector<File> getParentPath(String path) {
        java.util.Vector<File> parents = new java.util.Vector<>(0);
        // The path is taken as written: "/a/b/c" gives /a/b, /a, /, a relative "x" gives none, and
        // ".." is not resolved.
        for (File parent = new File(path).getParentFile(); parent != null; parent = parent.getParentFile())
            parents.addElement(parent);
        return parents;
    }

    /** Whether the file lies in the folder or one of its subfolders. */
    public static boolean isChildOf(File file, File folder) {
        // File.equals compares the path text, so a relative folder never matches the parents of an
        // absolute file.
        return getParentPath(file.getPath()).contains(folder);
    }

    /** Whether the folder is one of the file's parent folders. */
    public static boolean isParentOf(File folder, File file) {
        return isChildOf(file, folder);
    }

    /** The entries of the directory, or null where it can't be read within 5 seconds. */
    public static File[] listFilesWithTimeout(File dir) throws Exception {
        // Listing on its own thread keeps a hanging mount from blocking the caller past 5 seconds.
        // On timeout the thread is left running, and a listing error arrives as an
        // ExecutionException.
        java.util.concurrent.FutureTask<File[]> list = new java.util.concurrent.FutureTask<>(dir::listFiles);
        new Thread(list, "[commons] List " + dir).start();
        try {
            return list.get(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            return null;
        }
    }

    /** Creates a new empty file in the folder, named with the prefix (or "tmp") and suffix. */
    public static File createTempFile(File dir, String prefix, String suffix) throws IOException {
        // A failed mkdirs is not checked here; createTempFile then throws.
        if (dir != null) dir.mkdirs();
        return File.createTempFile(prefix != null ? prefix : "tmp", suffix, dir);
    }

    /** @return all bytes of the stream (null for a null stream) */
    public static byte[] readBytes(InputStream in) throws IOException {
        return in == null ? null : in.readAllBytes();
    }

    public static byte[] readBytes(java.net.URL url) throws IOException {
        // Closed here, because readBytes(InputStream) never closes its stream.
        try (InputStream in = url.openStream()) {
            return readBytes(in);
        }
    }

    public static byte[] readBytes(javax.activation.DataSource source) throws IOException {
        try (InputStream in = source.getInputStream()) {
            return readBytes(in);
        }
    }

    /** @return all characters of the reader (null for a null reader) */
    public static char[] readChars(java.io.Reader reader) throws IOException {
        if (reader == null) return null;
        java.io.CharArrayWriter out = new java.io.CharArrayWriter();
        reader.transferTo(out);
        return out.toCharArray();
    }

    /** The network entries sorted: folders first, then by name (case ignored), descending if asked. */
    public static org.apache.commons.vfs2.FileObject[] sortEntries(org.apache.commons.vfs2.FileObject[] entries, boolean descending) {
        org.apache.commons.vfs2.FileObject[] sorted = entries.clone();
        java.util.Comparator<org.apache.commons.vfs2.FileObject> order = java.util.Comparator
                .comparing((org.apache.commons.vfs2.FileObject f) -> !com.lf.vfslib.net.VFSUtils.isDirectory(f, false))
                .thenComparing(f -> f.getName().getBaseName(), String.CASE_INSENSITIVE_ORDER);
        // reversed() reverses both keys, so descending order also puts folders last.
        java.util.Arrays.sort(sorted, descending ? order.reversed() : order);
        return sorted;
    }

    public static org.apache.commons.vfs2.FileObject[] filterFiles(org.apache.commons.vfs2.FileObject[] entries, boolean descending) {
        return sortEntries(entries, descending);
    }

    /** Deletes the contents of the folder, and the folder itself where asked. */
    public static void clearDirectory(File dir, boolean removeDir) {
        for (File entry : listFiles(dir)) {
            // A link to a folder is deleted as a link and not followed, so its target's contents
            // stay.
            if (entry.isDirectory() && !java.nio.file.Files.isSymbolicLink(entry.toPath()))
                clearDirectory(entry, true);
            else
                entry.delete();
        }
        if (removeDir)
            dir.delete();
    }

    /** Whether the entry may not be removed: a root of the file system or the user's home folder. */
    public static boolean isProtected(File file) {
        File absolute = file.getAbsoluteFile();
        // A root is the only absolute path without a parent. The home folder is compared by path
        // text.
        return absolute.getParentFile() == null || absolute.equals(new File(System.getProperty("user.home")).getAbsoluteFile());
    }
}

/*
 * Stand-in for VFSUtils of the maker's file-system library com.lf.vfslib, which cannot be had:
 * static helpers over commons-vfs file objects.
 */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

public class VFSUtils {
    private VFSUtils() {
    }

    /** Whether the file's provider needs the content length before the content is written (HTTP and WebDAV). */
    public static boolean isContentLengthRequired(FileObject file) {
        String scheme = file.getName().getScheme();
        return scheme.startsWith("http") || scheme.startsWith("webdav");
    }

    /** Whether the file exists (false where that cannot be found out); with refresh, its state is read again first. */
    public static boolean exists(FileObject file, boolean refresh) {
        try {
            if (refresh) file.refresh();
            return file.exists();
        } catch (FileSystemException e) {
            return false;
        }
    }

    /** Whether the file exists, or null where that cannot be found out. */
    public static Boolean exists(FileObject file) {
        try {
            return file.exists();
        } catch (FileSystemException e) {
            return null;
        }
    }

    /** Whether the file is a plain file (false where that cannot be found out); with refresh, its state is read again first. */
    public static boolean isFile(FileObject file, boolean refresh) {
        try {
            if (refresh) file.refresh();
            return file.isFile();
        } catch (FileSystemException e) {
            return false;
        }
    }

    /** The file's URI without user and password, for showing to the user. */
    public static String getDisplayURIWithoutCredentials(FileObject file, VFSConnection connection) {
        return file.getName().getFriendlyURI().replaceFirst("//[^/@]*@", "//");
    }

    /** The URI without its user and password, for showing to the user. */
    public static String getDisplayURIWithoutCredentials(VFSURI uri, VFSConnection connection) {
        return uri.toString().replaceFirst("//[^/@]*@", "//");
    }

    /** The file's URI with its user but without the password, for showing to the user. */
    public static String getDisplayURIUsernameOnly(FileObject file, VFSConnection connection) {
        return file.getName().getURI().replaceFirst("//([^/:@]*):[^/@]*@", "//$1@");
    }

    /** Whether the file is a folder (false where that cannot be found out); with refresh, its state is read again first. */
    public static boolean isDirectory(FileObject file, boolean refresh) {
        try {
            if (refresh) file.refresh();
            return file.isFolder();
        } catch (FileSystemException e) {
            return false;
        }
    }

    /** The protocol's well-known port, or -1 for protocols without a server port (file, the cloud services). */
    public static int getDefaultPort(String protocol) {
        switch (protocol) {
            case "sftp": return 22;
            case "ftp": return 21;
            case "ftps": return 990;
            case "http": case "webdav": return 80;
            case "https": return 443;
            case "smb": return 445;
            default: return -1;
        }
    }

    /** Whether the file can be read (false where that cannot be found out). */
    public static boolean canRead(FileObject file, boolean refresh) {
        try {
            // commons-vfs' SFTP permission check locks the file, then its file system; a refresh
            // locks them the other way round, so the file system is locked first here too.
            synchronized (file.getFileSystem()) {
                if (refresh) file.refresh();
                return file.isReadable();
            }
        } catch (FileSystemException e) {
            return false;
        }
    }

    /** Whether the file's file system can do it. */
    public static boolean hasCapability(FileObject file, org.apache.commons.vfs2.Capability capability, boolean refresh) {
        return file.getFileSystem().hasCapability(capability);
    }

    public static long lastModified(FileObject file) throws FileSystemException {
        return file.getContent().getLastModifiedTime();
    }

    /** Whether the file can be written (false where that cannot be found out). */
    public static boolean canWrite(FileObject file, boolean refresh) {
        try {
            // commons-vfs' SFTP permission check locks the file, then its file system; a refresh
            // locks them the other way round, so the file system is locked first here too.
            synchronized (file.getFileSystem()) {
                if (refresh) file.refresh();
                return file.isWriteable();
            }
        } catch (FileSystemException e) {
            return false;
        }
    }

    /** The folder of the file, or null. */
    public static FileObject getParent(FileObject file) {
        try {
            return file.getParent();
        } catch (FileSystemException e) {
            return null;
        }
    }

    /** The size of the file's content, or the fallback where it cannot be read. */
    public static long getLength(FileObject file, long fallback) {
        try {
            return file.getContent().getSize();
        } catch (FileSystemException e) {
            return fallback;
        }
    }

    /** The entries of the folder. */
    public static FileObject[] getChildren(FileObject folder) throws FileSystemException {
        return folder.getChildren();
    }

    /** Whether both files are on the same file system (the same scheme, host, port and user). */
    public static boolean isSameServer(FileObject file1, FileObject file2) {
        return file1.getName().getRootURI().equals(file2.getName().getRootURI());
    }

    /** The file's URI with its password replaced by stars, for the log and the user. */
    public static String getDisplayURIObfuscated(FileObject file, VFSConnection connection) {
        return file.getName().getURI().replaceFirst("//([^/:@]*):[^/@]*@", "//$1:***@");
    }

    /** Whether the file lies in the folder or below it. */
    public static boolean isChildOf(FileObject file, FileObject folder) {
        return folder.getName().isDescendent(file.getName());
    }

    /** Whether the folder is one of the file's parent folders. */
    public static boolean isParentOf(FileObject folder, FileObject file) {
        return isChildOf(file, folder);
    }

    /** The parent folders of the file, the nearest first. */
    public static java.util.Vector<FileObject> getParents(FileObject file) {
        java.util.Vector<FileObject> parents = new java.util.Vector<>(0);
        for (FileObject parent = getParent(file); parent != null; parent = getParent(parent)) parents.addElement(parent);
        return parents;
    }

    /** The path of the file within its file system, as shown to the user. */
    public static String getDisplayPath(FileObject file, VFSConnection connection) {
        return file.getName().getPath();
    }

    /** The file's name without its folder. */
    public static String getDisplayBaseName(FileObject file, VFSConnection connection) {
        return file.getName().getBaseName();
    }

    /** Orders files by their URIs. */
    public static java.util.Comparator<FileObject> getFileObjectComparator() {
        return java.util.Comparator.comparing((FileObject file) -> file.getName().getURI());
    }

    /** The time the file was last changed (milliseconds), the fallback where it can't be read. */
    public static long lastModified(FileObject file, long fallback) {
        try {
            return file.getContent().getLastModifiedTime();
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The access of the entry as "drwx": folder, readable, writable, executable, '-' where not. */
    public static String getDRWX(FileObject file) {
        // the file system is locked first, as in canRead
        try {
            synchronized (file.getFileSystem()) {
                return (isDirectory(file, false) ? "d" : "-") + (file.isReadable() ? "r" : "-") + (file.isWriteable() ? "w" : "-")
                        + (file.isExecutable() ? "x" : "-");
            }
        } catch (FileSystemException e) {
            return "----";
        }
    }

    /** Whether the file is the root of its file system. */
    public static boolean isRoot(FileObject file) {
        return getParent(file) == null;
    }

    /** Deletes the contents of the folder; the folder stays. */
    public static void clearDirectory(FileObject folder) throws FileSystemException {
        for (FileObject child : folder.getChildren())
            child.deleteAll();
    }
}

/*
 * Stand-in for VFSUtils of the maker's file-system library com.lf.vfslib, which cannot be had:
 * static helpers over commons-vfs file objects.
 */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;

public class VFSUtils {
    private VFSUtils() {
    }

    /** Whether the file's provider needs the content length before the content is written (HTTP and WebDAV). */
    public static boolean isContentLengthRequired(FileObject file) {
        String scheme = file.getName().getScheme();
        return scheme.startsWith("http") || scheme.startsWith("webdav");
    }
}

/*
 * Stand-in for VFSFileSystemManager of the maker's file-system library com.lf.vfslib, which
 * cannot be had: resolves file URIs through commons-vfs2.
 */
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;

public class VFSFileSystemManager {
    private final FileSystemManager manager;

    public VFSFileSystemManager(FileSystemManager manager) {
        this.manager = manager;
    }

    public FileObject resolveFile(String uri) throws FileSystemException {
        return manager.resolveFile(uri);
    }
}

/*
 * Stand-in for VFSLibSettings of the maker's file-system library com.lf.vfslib, which cannot be
 * had: hands out the file-system manager for network files, on commons-vfs2.
 */
package com.lf.vfslib.core;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

import com.lf.vfslib.net.VFSFileSystemManager;

public class VFSLibSettings {
    private VFSLibSettings() {
    }

    public static VFSFileSystemManager getManagerNetwork() throws FileSystemException {
        return new VFSFileSystemManager(VFS.getManager());
    }
}

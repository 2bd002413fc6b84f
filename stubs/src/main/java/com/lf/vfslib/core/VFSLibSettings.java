/*
 * Stand-in for VFSLibSettings of the maker's file-system library com.lf.vfslib, which cannot be
 * had: hands out the file-system manager for network files, on commons-vfs2.
 */
package com.lf.vfslib.core;

import org.apache.commons.vfs2.FileSystemException;

import com.lf.vfslib.net.VFSFileSystemManager;

public class VFSLibSettings {
    private VFSLibSettings() {
    }

    private static VFSFileSystemManager network;

    /** The one manager of network files, set up on first use (an IllegalStateException where that fails). */
    public static synchronized VFSFileSystemManager getManagerNetwork() {
        if (network == null) {
            try {
                VFSFileSystemManager manager = new VFSFileSystemManager();
                manager.init();
                network = manager;
            } catch (FileSystemException e) {
                throw new IllegalStateException(e);
            }
        }
        return network;
    }
}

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

    /** The one manager of network files, set up on first use. */
    public static synchronized VFSFileSystemManager getManagerNetwork() throws FileSystemException {
        if (network == null) {
            network = new VFSFileSystemManager();
            network.init();
        }
        return network;
    }
}

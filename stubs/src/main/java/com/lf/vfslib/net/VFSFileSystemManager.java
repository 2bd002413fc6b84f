/*
 * Stand-in for VFSFileSystemManager of the maker's file-system library com.lf.vfslib, which cannot
 * be had: a commons-vfs file system manager that also keeps the user's network connections.
 */
package com.lf.vfslib.net;

import java.util.Vector;

import org.apache.commons.vfs2.impl.StandardFileSystemManager;

public class VFSFileSystemManager extends StandardFileSystemManager {
    private final Vector<VFSConnection> connections = new Vector<>();

    /** A manager of the standard providers (to be set up with init()). */
    public VFSFileSystemManager() {
        setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
    }

    /** The connections, live: callers add and remove connections in it. */
    public Vector getConnections() {
        return connections;
    }

    /** The file of the URI, resolved with the connection's file system options (none without a connection). */
    public org.apache.commons.vfs2.FileObject resolveFile(String uri, VFSConnection connection)
            throws org.apache.commons.vfs2.FileSystemException {
        return resolveFile(uri, connection != null ? connection.getFileSystemOptions() : null);
    }
}

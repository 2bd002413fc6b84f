/*
 * Stand-in for VFSFileSystemManager of the maker's file-system library com.lf.vfslib, which cannot
 * be had: a commons-vfs file system manager that also keeps the user's network connections and
 * has the providers of the cloud services (Dropbox, Google Drive, Amazon S3) beside the standard ones.
 */
package com.lf.vfslib.net;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.dropbox.DbxFileProvider;
import com.lf.vfslib.gdrive.GDriveFileProvider;
import com.lf.vfslib.s3.S3FileProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.FileProvider;

public class VFSFileSystemManager extends StandardFileSystemManager {
    private final Vector<VFSConnection> connections = new Vector<>();
    final Map<String, FileProvider> providers = new HashMap<>();

    /** A manager of the standard providers (to be set up with init()). */
    public VFSFileSystemManager() {
        setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
        ClientPool.getSharedInstance().managers.add(this);
    }

    /** Sets up the standard providers and those of the cloud services. */
    @Override
    public void init() throws FileSystemException {
        super.init();
        VFSLib lib = VFSLib.getSharedInstance();
        addProvider(lib.getSchemeDropbox(), new DbxFileProvider());
        addProvider(lib.getSchemeGoogleDrive(), new GDriveFileProvider());
        addProvider(lib.getSchemeAmazonS3(), new S3FileProvider());
    }

    @Override
    public void addProvider(String[] urlSchemes, FileProvider provider) throws FileSystemException {
        super.addProvider(urlSchemes, provider);
        for (String scheme : urlSchemes) providers.put(scheme, provider);
    }

    /** The provider of the scheme, or null. */
    public FileProvider getProvider(String scheme) {
        return providers.get(scheme);
    }

    /** The connections, live: callers add and remove connections in it. */
    public Vector getConnections() {
        return connections;
    }

    /**
     * The file of the URI, resolved with the connection's file system options (none without a
     * connection); a path (beginning with /) is one on the connection's server.
     */
    public org.apache.commons.vfs2.FileObject resolveFile(String uri, VFSConnection connection)
            throws org.apache.commons.vfs2.FileSystemException {
        if (connection != null && uri.startsWith("/")) uri = connection.getFolderURI(uri, null);
        return resolveFile(uri, connection != null ? connection.getFileSystemOptions() : null);
    }

    /** The connection whose URI begins the longest part of the URI given, null where none does. */
    public VFSConnection getBestConnection(String uri) {
        VFSConnection best = null;
        for (Object connection : connections) {
            String root = ((VFSConnection) connection).getDisplayURI();
            String base = root == null ? null : root.endsWith("/") ? root : root + "/";
            if (base != null && (uri + "/").replaceFirst("//[^/@]*@", "//").startsWith(base.replaceFirst("//[^/@]*@", "//"))
                    && (best == null || root.length() > best.getDisplayURI().length()))
                best = (VFSConnection) connection;
        }
        return best;
    }
}

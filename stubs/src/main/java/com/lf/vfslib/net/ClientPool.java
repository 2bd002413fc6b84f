/*
 * Stand-in for ClientPool of the maker's file-system library com.lf.vfslib, which cannot be had:
 * the server clients that the file-system managers keep open, that is the file systems of their
 * providers, shared by all connections.
 */
package com.lf.vfslib.net;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.vfs2.provider.AbstractFileProvider;
import org.apache.commons.vfs2.provider.FileProvider;

public class ClientPool {
    private static final ClientPool SHARED_INSTANCE = new ClientPool();

    final Set<VFSFileSystemManager> managers = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static ClientPool getSharedInstance() {
        return SHARED_INSTANCE;
    }

    /** Closes the file systems that the managers' providers hold, in use or not: the next file resolved logs in again. */
    public void releaseForced() {
        Set<FileProvider> providers = new HashSet<>();
        synchronized (managers) {
            for (VFSFileSystemManager manager : managers) providers.addAll(manager.providers.values());
        }
        for (FileProvider provider : providers) {
            if (provider instanceof AbstractFileProvider closable) closable.close();
        }
    }
}

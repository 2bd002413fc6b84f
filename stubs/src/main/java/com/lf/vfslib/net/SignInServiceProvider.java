/*
 * Stand-in for the cloud file providers of the maker's file-system library com.lf.vfslib, which
 * cannot be had: Dropbox, Google Drive and Amazon S3 are sign-in services, so their providers give
 * the connection panels what they need to ask the service (app keys, request settings), and
 * opening a file system of them is refused here.
 */
package com.lf.vfslib.net;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;

public abstract class SignInServiceProvider extends AbstractOriginatingFileProvider {
    /** The setting (system property) of the service's app key or client id, or the fallback. */
    protected static String getSetting(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    @Override
    protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) throws FileSystemException {
        throw new FileSystemException("The sign-in service of " + name.getScheme() + " is not reached from here: " + name);
    }

    @Override
    public Collection<Capability> getCapabilities() {
        return Collections.emptyList();
    }
}

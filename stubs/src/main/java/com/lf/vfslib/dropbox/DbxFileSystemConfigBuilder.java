/*
 * Stand-in for DbxFileSystemConfigBuilder of the maker's file-system library com.lf.vfslib, which
 * cannot be had: keeps the Dropbox provider's accessToken in commons-vfs file system options.
 */
package com.lf.vfslib.dropbox;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

public class DbxFileSystemConfigBuilder extends FileSystemConfigBuilder {
    private static final DbxFileSystemConfigBuilder SHARED_INSTANCE = new DbxFileSystemConfigBuilder();
    private static final String ACCESSTOKEN = "dropbox.accessToken";

    public static DbxFileSystemConfigBuilder getSharedInstance() {
        return SHARED_INSTANCE;
    }

    public void setAccessToken(FileSystemOptions options, String value) {
        setParam(options, ACCESSTOKEN, value);
    }

    public String getAccessToken(FileSystemOptions options) {
        return getString(options, ACCESSTOKEN);
    }

    public void setAccountDisplayName(FileSystemOptions options, String value) {
        setParam(options, "dropbox.accountDisplayName", value);
    }

    @Override
    protected Class<? extends FileSystem> getConfigClass() {
        return AbstractFileSystem.class;
    }
}

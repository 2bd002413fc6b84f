/*
 * Stand-in for GDriveFileSystemConfigBuilder of the maker's file-system library com.lf.vfslib, which
 * cannot be had: keeps the GoogleDrive provider's accessToken in commons-vfs file system options.
 */
package com.lf.vfslib.gdrive;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

public class GDriveFileSystemConfigBuilder extends FileSystemConfigBuilder {
    private static final GDriveFileSystemConfigBuilder SHARED_INSTANCE = new GDriveFileSystemConfigBuilder();
    private static final String ACCESSTOKEN = "gdrive.accessToken";

    public static GDriveFileSystemConfigBuilder getSharedInstance() {
        return SHARED_INSTANCE;
    }

    public void setAccessToken(FileSystemOptions options, String value) {
        setParam(options, ACCESSTOKEN, value);
    }

    public String getAccessToken(FileSystemOptions options) {
        return getString(options, ACCESSTOKEN);
    }

    @Override
    protected Class<? extends FileSystem> getConfigClass() {
        return AbstractFileSystem.class;
    }
}

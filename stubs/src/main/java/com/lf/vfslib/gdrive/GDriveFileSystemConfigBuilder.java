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

    public void setAccountDisplayName(FileSystemOptions options, String value) {
        setParam(options, "gdrive.accountDisplayName", value);
    }

    public void setUseTrash(FileSystemOptions options, boolean value) {
        setParam(options, "gdrive.useTrash", value);
    }

    public Boolean getUseTrash(FileSystemOptions options) {
        return getBoolean(options, "gdrive.useTrash");
    }

    public void setConnectTimeoutSeconds(FileSystemOptions options, int value) {
        setParam(options, "gdrive.connectTimeoutSeconds", value);
    }

    public Integer getConnectTimeoutSeconds(FileSystemOptions options) {
        return getInteger(options, "gdrive.connectTimeoutSeconds");
    }

    public void setReadTimeoutSeconds(FileSystemOptions options, int value) {
        setParam(options, "gdrive.readTimeoutSeconds", value);
    }

    public Integer getReadTimeoutSeconds(FileSystemOptions options) {
        return getInteger(options, "gdrive.readTimeoutSeconds");
    }

    @Override
    protected Class<? extends FileSystem> getConfigClass() {
        return AbstractFileSystem.class;
    }
}

/*
 * Stand-in for S3FileSystemConfigBuilder of the maker's file-system library com.lf.vfslib, which
 * cannot be had: keeps the AmazonS3 provider's secretKey in commons-vfs file system options.
 */
package com.lf.vfslib.s3;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

public class S3FileSystemConfigBuilder extends FileSystemConfigBuilder {
    private static final S3FileSystemConfigBuilder SHARED_INSTANCE = new S3FileSystemConfigBuilder();
    private static final String SECRETKEY = "s3.secretKey";

    public static S3FileSystemConfigBuilder getSharedInstance() {
        return SHARED_INSTANCE;
    }

    public void setSecretKey(FileSystemOptions options, String value) {
        setParam(options, SECRETKEY, value);
    }

    public String getSecretKey(FileSystemOptions options) {
        return getString(options, SECRETKEY);
    }

    @Override
    protected Class<? extends FileSystem> getConfigClass() {
        return AbstractFileSystem.class;
    }
}
